/*
 * Shows the lock screen for lock style 2 using the core passcode layout. It drives that screen
 * through an ImagePassCodeController built from the activity and the inflated view, set up with
 * true in onViewCreated and released in onDestroy.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.passcode.ImagePassCodeController;

public class IPhonePasscodeFragment extends BaseLockFragment {
    LockController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again replaces the controller, so the old one is released first.
        if (controller != null) controller.release();
        // Created only now because the controller needs getView(), which is null until
        // onCreateView has returned.
        controller = createController();
        controller.setup(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.release();
    }

    @Override
    protected LockController createController() {
        return new ImagePassCodeController(getActivity(), getView());
    }

}

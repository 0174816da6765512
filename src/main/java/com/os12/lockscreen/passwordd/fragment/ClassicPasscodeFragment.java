/*
 * Shows the classic passcode lock screen. It inflates the classic layout, makes the date-time
 * block and the indicator visible, then builds a BlurPassCodeController over the activity and the
 * inflated view and calls setup(true). The controller lives until onDestroy, which releases it.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.passcode.BlurPassCodeController;

public class ClassicPasscodeFragment extends BaseLockFragment {
    BlurPassCodeController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout_classic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.idicator).setVisibility(View.VISIBLE);
        // A view made again replaces the controller, so the old one is released first.
        if (controller != null) controller.release();
        // The cast holds because createController below always returns a BlurPassCodeController;
        // it has to run here, after onCreateView, since getView() is passed to the controller.
        controller = (BlurPassCodeController) createController();
        controller.setup(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.release();
    }

    @Override
    protected LockController createController() {
        return new BlurPassCodeController(getActivity(), getView());
    }

}

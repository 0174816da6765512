/*
 * Shows the keypad passcode layout inside a fragment and gives it a KeyPadController in setup
 * mode, not lock mode; the controller lives from view creation until the fragment is destroyed.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.keypad.KeyPadController;

public class KeyPadPasscodeFragment extends Fragment {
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
        if (controller != null) controller.destroy();
        // Uses the two-argument constructor, unlike the lock screen, and binds to the view just
        // created.
        controller = new KeyPadController(getActivity(), getView());
        controller.setSetupMode(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller made in the latest onViewCreated.
        controller.destroy();
    }
}

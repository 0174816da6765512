/*
 * Keeps KeyPadController's input, indicator and submit handling but draws each key from a pair of
 * bundled drawables, normal and pressed, instead of a themed bitmap shape, and uses the blurred
 * background from BlurPassCodeController.
 */
package com.os12.lockscreen.passwordd.controller.passcode;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.os12.lockscreen.passwordd.controller.keypad.KeyPadController;
import com.os12.lockscreen.passwordd.custom.KeyPadView;

public class ImagePassCodeController extends KeyPadController{
    public ImagePassCodeController(Activity activity, View view) {
        super(activity, view);
    }

    public ImagePassCodeController(Activity activity, View view, boolean isPrimary) {
        super(activity, view, isPrimary);
    }

    @Override
    protected void styleKey(KeyPadView keypad, int index) {
        keypad.setClickable(true);
        keypad.setEnableFunction(false);
        // Drawables are found by the names btn<index>_normal and btn<index>_press; getIdentifier
        // returns 0 for a missing name and getDrawable then throws.
        int keyId = rootView.getContext().getResources().getIdentifier("btn"+index+"_normal","drawable",rootView.getContext().getPackageName());
        int keyPressedId = rootView.getContext().getResources().getIdentifier("btn"+index+"_press","drawable",rootView.getContext().getPackageName());

        final StateListDrawable states = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching entry
        // and the empty state set matches any state.
        states.addState(new int[]{android.R.attr.state_pressed}, rootView.getResources().getDrawable(keyPressedId));
        states.addState(new int[]{}, rootView.getResources().getDrawable(keyId));
        keypad.setImageDrawable(states);
        keypad.setOnClickListener(this);
    }

    @Override
    public void refreshBackground() {
        BlurPassCodeController.applyBlur(activity,background,isPrimary);
    }
}

package com.os12.lockscreen.passwordd.fragment;

import android.os.Bundle;

import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;

/**
 * Base of the change-passcode screens. Step 1 confirms the old passcode, 2 takes the new one and 3
 * confirms it; with no passcode saved the screen starts at step 2.
 */
public abstract class PasscodeFragment extends BaseLockFragment {
    protected int step;
    protected String firstPasscode;
    protected int passcodeLength;
    protected PasscodeListener listener;

    public interface PasscodeListener {
        void onPasscodeSet(String passcode);
    }

    public void setPasscodeListener(PasscodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        step = PassCodePrefs.getPasscode(getActivity()) == null ? 2 : 1;
        passcodeLength = getResources().getInteger(R.integer.max_passcode_length);
    }

    protected abstract void setStep(int step);
}

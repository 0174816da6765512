/*
 * Screen for changing the passcode on a keypad, in three steps: check the current passcode, enter
 * a new one, then confirm it. The keypad controller reports a finished entry through
 * onPasscodeCompleted, which passes it to handleNewPasscode. That method compares the entry with
 * the stored passcode or with firstPasscode, then moves the step forward or back through setStep.
 * Within this class only setStep assigns step, and it also clears the keypad and updates the
 * title. After a confirmed match the passcode is saved, the fragment pops itself off the back
 * stack and the listener is told once.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.banner.BannerAdHelper;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.controller.keypad.KeyPadController;
import com.os12.lockscreen.passwordd.util.AppUtils;

public class ModernPasscodeFragment extends PasscodeFragment {
    private static final long ANIMATION_DURATION = 200;

    private StringBuilder inputBuffer = new StringBuilder();
    private TextView titleView;
    private KeyPadController presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        // The controller is created here, after the view is inflated, because createController
        // builds it from getView(). Subclasses change the input controller by overriding
        // createController.
        presenter = (KeyPadController)createController();
        // Only the completion callback is acted on here. Digit changes, checks and slot selections
        // are ignored on this screen.
        presenter.setPasscodeListener(new LockController.PasscodeListener() {
            @Override
            public void onPasscodeChanged(String passcode) {

            }

            @Override
            public void onSlotSelected(int slot) {

            }

            @Override
            public void onPasscodeChecked(String passcode) {

            }

            @Override
            public void onPasscodeCompleted(String passcode) {
                handleNewPasscode(passcode);
            }
        });

        // Shows the prompt for the step value the superclass holds when the view is created.
        updateTitle();

        loadBannerAd(view);
    }

    private void loadBannerAd(View view) {
        FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
        BannerAdHelper bannerAdHelper = new BannerAdHelper(getContext(), adContainer);
        bannerAdHelper.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                .setAdUnitId(getString(R.string.bnnad))
                .load();
    }

    @Override
    protected void setStep(int step) {
        this.step = step;
        presenter.reset();
        updateTitle();
    }

    // step 1: verify the old passcode, 2: enter the new one, 3: confirm it
    private void handleNewPasscode(String passcode) {
        inputBuffer = new StringBuilder();
        // Example: the stored passcode is 1234. Entering 1234 in step 1 moves to step 2. Entering
        // 5678 stores it as firstPasscode and moves to step 3. Entering 5679 shows the mismatch
        // toast and returns to step 2, so the new passcode has to be entered twice again.
        switch (step) {
            case 1: {
                String savedPasscode = PassCodePrefs.getPasscode(getActivity());
                // The entry is trimmed before it is compared with the stored value. A wrong entry
                // stays on step 1 and only clears the keypad.
                if (passcode.trim().equals(savedPasscode)) {
                    setStep(2);
                } else {
                    AppUtils.playErrorFeedback(getActivity());
                    AppUtils.showToast(getActivity(), R.string.error_old_password);
                    presenter.reset();
                }
                break;
            }
            case 2: {
                firstPasscode = passcode;
                setStep(3);
                break;
            }

            case 3: {
                if (passcode.trim().equals(firstPasscode)) {
                    PassCodePrefs.savePasscode(passcode, getActivity());
                    getFragmentManager().popBackStack();

                    if(listener != null) {
                        listener.onPasscodeSet(passcode);
                        // Nulling the listener after the call means onPasscodeSet fires at most
                        // once for this fragment.
                        listener = null;
                    }
                    AppUtils.showToast(getActivity(), R.string.msg_change_password_successfully);
                } else {
                    AppUtils.playErrorFeedback(getActivity());
                    AppUtils.showToast(getActivity(), R.string.error_new_password_not_match);
                    setStep(2);
                }
                break;
            }
        }
    }

    /**
     * A step outside 1 to 3 leaves the title as it is.
     */
    private void updateTitle() {
        switch (step) {
            case 1: {
                titleView.setText(R.string.text_07);
                break;
            }
            case 2: {
                titleView.setText(R.string.text_05);
                break;
            }
            case 3: {
                titleView.setText(R.string.text_06);
                break;
            }
        }
    }

    @Override
    protected LockController createController() {
        return new KeyPadController(getActivity(), getView());
    }
}

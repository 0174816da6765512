/*
 * Screen for changing the passcode with a PassCodeView instead of a keypad controller, in three
 * steps: check the stored passcode, enter a new one, confirm it. The view's text-change callback
 * passes the text to handleNewPasscode only when it reaches passcodeLength, so partial entries are
 * never checked. setStep moves the flow forward or back and updates the title. The first new entry
 * waits in firstPasscode until it is confirmed. On a match the passcode is saved, a success toast
 * is shown, the fragment is popped and the listener is told at most once.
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
import com.os12.lockscreen.passwordd.controller.passcode.BlurPassCodeController;
import com.os12.lockscreen.passwordd.util.AppUtils;

import in.arjsna.passcodeview.PassCodeView;

public class StandardPasscodeFragment extends PasscodeFragment {

    private TextView titleView;
    private PassCodeView passcodeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_layout_ver2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        passcodeView = view.findViewById(R.id.passcode_view);
        passcodeView.setOnTextChangeListener(new PassCodeView.b_2() {
            @Override
            public void a(String text) {
                // The length must match exactly. For example, with passcodeLength 4, only the
                // fourth character triggers a check; shorter text is ignored.
                if(text.length() == passcodeLength){
                    handleNewPasscode(text);
                }
            }
        });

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

    private void updateTitle() {
        switch (step){
            case 1:{
                titleView.setText(R.string.text_07);
                break;
            }
            case 2:{
                titleView.setText(R.string.text_05);
                break;
            }
            case 3:{
                titleView.setText(R.string.text_06);
                break;
            }
        }
    }

    // step 1: verify the old passcode, 2: enter the new one, 3: confirm it
    private void handleNewPasscode(String passcode) {
        // Example: entering the stored passcode 1111 moves to step 2. Entering 2222 becomes
        // firstPasscode and moves to step 3. Entering 2222 again saves it, while 2223 goes back to
        // step 2.
        switch (step) {
            case 1: {
                String savedPasscode = PassCodePrefs.getPasscode(getActivity());
                // The entry is trimmed before it is compared with the stored value. A mismatch
                // stays on step 1.
                if (passcode.trim().equals(savedPasscode)) {
                    setStep(2);
                } else {
                    AppUtils.playErrorFeedback(getActivity());
                    AppUtils.showToast(getActivity(), R.string.error_old_password);
                    passcodeView.a();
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
                    AppUtils.showToast(getActivity(), R.string.msg_change_password_successfully);
                    getFragmentManager().popBackStack();
                    if(listener != null) {
                        listener.onPasscodeSet(passcode);
                        // Nulling the listener stops onPasscodeSet from firing a second time.
                        listener = null;
                    }
                } else {
                    AppUtils.playErrorFeedback(getActivity());
                    AppUtils.showToast(getActivity(), R.string.error_new_password_not_match);
                    setStep(2);
                }
                break;
            }
        }
    }

    @Override
    protected void setStep(int step) {
        this.step = step;
        passcodeView.a();
        updateTitle();
    }

    @Override
    protected LockController createController() {
        // The controller is built from the current view. Input on this screen itself arrives
        // through the passcodeView callback.
        return new BlurPassCodeController(getActivity(), getView());
    }
}

/*
 * Changes the passcode with the same three steps as ModernPasscodeFragment: check the old one,
 * enter a new one, confirm it. It also uses the same layout. The difference is createController,
 * which returns an ImagePassCodeController; the parent calls it from its own onViewCreated. After
 * the parent's setup, a banner ad is loaded into the layout's banner container.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.banner.BannerAdHelper;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.passcode.ImagePassCodeController;

public class SlidePasscodeFragment extends ModernPasscodeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_layout, container, false);
    }

    @Override
    protected LockController createController() {
        return new ImagePassCodeController(getActivity(), getView());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBannerAd(view);
    }

    private void loadBannerAd(View view) {
        FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
        BannerAdHelper bannerAdHelper = new BannerAdHelper(getContext(), adContainer);
        bannerAdHelper.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                .setAdUnitId(getString(R.string.bnnad))
                .load();
    }
}

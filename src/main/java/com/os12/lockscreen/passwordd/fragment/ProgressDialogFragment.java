/*
 * Full-screen progress dialog that cannot be cancelled and shows a processing message. When its
 * view is created, it keeps the screen on and dims what lies behind it by dimAmount over a
 * transparent background. It also finds the progress bar and text, which are kept in protected
 * fields for subclasses. onResume then stretches the window to fill the screen. dimAmount is read
 * only in onViewCreated, so setDimAmount has to be called before the view is created.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.os12.lockscreen.R;

public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = "b";

    /**
     * Dim level on the window's 0 to 1 scale, where 1 is fully dark.
     */
    private float dimAmount = 0.9f;

    protected TextView percentText;
    protected ProgressBar progressBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // keep the screen on while the dialog is shown
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setDimAmount(dimAmount);
        // FLAG_DIM_BEHIND is the flag that makes the window manager apply the dim amount.
        // setAttributes below applies it.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setAttributes(params);
        // Back presses and taps outside cannot close the dialog, so code has to dismiss it.
        setCancelable(false);

        progressBar = getView().findViewById(R.id.progress);
        percentText = getView().findViewById(R.id.percent_tv);
        percentText.setText(R.string.processing);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_saving_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the size on every resume makes the window fill the screen each time it becomes
        // visible.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}

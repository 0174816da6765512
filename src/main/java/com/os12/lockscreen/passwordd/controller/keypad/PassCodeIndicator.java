/*
 * Shows passcode progress as a row of dot views, one per allowed digit, added to the given
 * container at construction. filledCount is the index of the last filled dot, -1 when none, and
 * addDigit, removeDigit and clear move it while swapping the filled and empty drawables. Every
 * method does nothing while the container is GONE.
 */
package com.os12.lockscreen.passwordd.controller.keypad;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.os12.lockscreen.R;

public class PassCodeIndicator {
    private static final String TAG = "a";
    private ViewGroup container;
    final int maxLength;
    int filledCount;

    public PassCodeIndicator(View container) {
        this.container = (ViewGroup)container;

        maxLength = container.getContext().getResources().getInteger(R.integer.max_passcode_length);
        // A GONE container gets no dots, and filledCount keeps its default of 0.
        if(!isVisible())
            return;

        filledCount = -1;
        for(int i=1; i<=maxLength;i++) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly.
            ImageView imageView = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_indicator,this.container,false);
            this.container.addView(imageView);
        }
    }

    private boolean isVisible() {
        return container.getVisibility() != View.GONE;
    }

    public void addDigit() {
        if(!isVisible())
            return;

        // Caps at the last dot: with a max of 4, filledCount goes from -1 up to 3 and further
        // calls are ignored.
        if(filledCount>=maxLength-1)
            return;

        filledCount++;
        ImageView filled = (ImageView) container.getChildAt(filledCount);
        filled.setImageResource(R.drawable.circle_shape_filled);
        Log.d(TAG, "increase state = "+filledCount);
    }

    public void removeDigit() {
        if(!isVisible())
            return;

        if(filledCount<0)
            return;

        // The current last dot is emptied before the index drops, so a later addDigit refills that
        // same dot.
        ImageView filled = (ImageView) container.getChildAt(filledCount);
        filled.setImageResource(R.drawable.circle_shape);
        Log.d(TAG, "decrease state = "+filledCount);
        filledCount--;
    }

    public void shake() {
        if(!isVisible())
            return;

        Animation animation = AnimationUtils.loadAnimation(container.getContext(),R.anim.shake);
        container.startAnimation(animation);
    }

    public void clear() {
        if(!isVisible())
            return;

        // Every child of the container is cast to ImageView, so it must hold only the dots.
        for(int i=0; i<container.getChildCount(); i++) {
            ((ImageView)container.getChildAt(i)).setImageResource(R.drawable.circle_shape);
        }
        filledCount = -1;
    }
}

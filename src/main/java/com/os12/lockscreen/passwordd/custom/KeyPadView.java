package com.os12.lockscreen.passwordd.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A key of the keypad: its picture, with its digit (the Integer tag) drawn over it once the
 * numbers are shown. Keys whose pictures carry the digit turn that off.
 */
public class KeyPadView extends ImageView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showNumber;
    private boolean enableFunction = true;

    public KeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(4, 0, 0, Color.BLACK);
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
        invalidate();
    }

    public void setEnableFunction(boolean enableFunction) {
        this.enableFunction = enableFunction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNumber && enableFunction && getTag() instanceof Integer) {
            textPaint.setTextSize(getHeight() / 3f);
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(getTag()), getWidth() / 2f, baseline, textPaint);
        }
    }
}

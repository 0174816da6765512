/*
 * Runs a ten-key numeric passcode pad whose keys are drawn as images clipped to a theme shape.
 * setupViews loads the theme, styles each key and tags it with its digit (the delete button with
 * -1), so every click reaches onClick, which passes the tag to onKeyPressed. Digits are appended
 * to input and mirrored in the PassCodeIndicator; when input reaches the max passcode length the
 * controller posts itself on a Handler, and after SUBMIT_DELAY_MS run hands the code to the
 * listener and checkPasscode. The checking flag blocks key handling while that submit is pending.
 * The nested drawables fill a circle or a theme path with a bitmap scaled into the drawable's
 * bounds.
 */
package com.os12.lockscreen.passwordd.controller.keypad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.util.AppUtils;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.custom.KeyPadView;
import com.os12.lockscreen.passwordd.custom.theme.KeyPadThemes;

import java.io.File;

public class KeyPadController extends LockController implements View.OnClickListener, Runnable {
    private static final long SUBMIT_DELAY_MS = 300;
    /**
     * Digits typed so far; reset replaces it with a new builder and run reads it when the delayed
     * submit fires.
     */
    protected StringBuilder input = new StringBuilder();

    /**
     * Indexed by digit, 0 to 9; filled by setupViews and setupRow and used by refreshKey and
     * showNumbers, which expect every slot set.
     */
    private KeyPadView[] keyPads;
    private View deleteButton;
    private PassCodeIndicator indicator;
    private Handler handler;
    /**
     * True from scheduleSubmit until run finishes; onClick skips onKeyPressed meanwhile.
     */
    private boolean checking = false;

    public KeyPadController(Activity activity, View view) {
        super(activity, view);
    }

    public KeyPadController(Activity activity, View view, boolean isPrimary) {
        super(activity, view, isPrimary);
    }

    /**
     * Shape source for the key drawables; stays null if loading fails, and styleKey then tries
     * loadTheme again.
     */
    KeyPadThemes.KeyPadTheme theme = null;

    @Override
    protected void setupIndicator() {
        indicator = new PassCodeIndicator(rootView.findViewById(R.id.idicator));
    }

    @Override
    protected void setupViews() {
        int position = PassCodePrefs.getKeyPadTheme(rootView.getContext());
        try {
            // An out-of-range stored position is caught like any other exception here, is only
            // printed, and leaves theme unchanged.
            theme = KeyPadThemes.load(rootView.getResources(), KeyPadThemes.THEMES[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //setup numbers
        keyPads = new KeyPadView[10];

        // Key 0 sits outside the numbered rows, so it is set up on its own.
        final KeyPadView keyPad0 = rootView.findViewById(R.id.keypad0);
        styleKey(keyPad0,0);
        keyPad0.setTag(0);
        keyPad0.setOnClickListener(this);
        keyPads[0] = keyPad0;

        // Rows 0 to 2 hold keys 1 to 9.
        for(int i=0; i<3; i++)
            setupRow(i);

        //setup delete button
        deleteButton = rootView.findViewById(R.id.del_btn);
        if (deleteButton.getVisibility() != View.GONE) {
            // Hidden until the first digit; a GONE button is left GONE, here and in showDelete and
            // hideDelete.
            deleteButton.setVisibility(View.INVISIBLE);
        }
        // The negative tag makes onKeyPressed treat this click as delete.
        deleteButton.setTag(-1);
        deleteButton.setOnClickListener(this);
    }

    protected void setupRow(int index) {
        // Row views are looked up by the resource names row0, row1 and row2.
        int rowId = rootView.getContext().getResources().getIdentifier("row"+index,"id",rootView.getContext().getPackageName());
        ViewGroup row = rootView.findViewById(rowId);
        for(int i=0; i<row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if(child instanceof KeyPadView) {
                KeyPadView keyPadView = (KeyPadView)child;
                // Numbers follow the child position, counting children that are not KeyPadViews
                // too: in row 1 the third child is 1*3+2+1 = 6.
                int number = index*3+i+1;
                styleKey(keyPadView,number);
                child.setTag(number);
                child.setOnClickListener(this);
                keyPads[number] = keyPadView;
            }
        }
    }
    
    protected void styleKey(KeyPadView keyView,int index) {
        // A user image p<index>.jpg in the app files directory takes precedence over the bundled
        // asset pad/a<index>.png.
        File file = new File(keyView.getContext().getFilesDir(), "p" + index + ".jpg");
        Uri uri;
        if (file.exists()) {
            uri = Uri.fromFile(file);
        } else
            uri = Uri.parse("assets://pad/a" + index + ".png");

        // loadImageSync decodes on the calling thread, with the key's layout params size as the
        // target.
        int w = keyView.getLayoutParams().width;
        int h = keyView.getLayoutParams().height;

        Bitmap bitmap = ImageLoader
                .getInstance()
                .loadImageSync(uri.toString()
                        ,new ImageSize(w,h)
                        ,AppUtils.getDisplayOptions());
        // Loads the theme here if setupViews has not set it or its load failed.
        if (theme == null) {
            loadTheme();
        }

        // A failed load gets a plain gray bitmap of the key size, so the drawable always has
        // something to fill.
        if(bitmap==null) {
            bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
        }

        // Each key gets a white outline of width 4 along the theme path, scaled from the theme's
        // width and height to the key bounds.
        Drawable drawable = new PathBitmapDrawable(
                bitmap,
                Color.WHITE,
                4,
                theme.path,
                theme.width,
                theme.height
        );

        keyView.setImageDrawable(null);
        keyView.setImageDrawable(drawable);
        keyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Restyles one key with the current theme, e.g. after its image file changed.
     */
    public void refreshKey(int index) {
        keyPads[index].setImageBitmap(null);
        styleKey(keyPads[index], index);
    }

    public void refreshAllKeys() {
        // Reloading the theme first makes every key pick up a changed theme preference.
        loadTheme();
        for(int i=0; i<10; i++){
            refreshKey(i);
        }
    }

    private void loadTheme() {
        int position = PassCodePrefs.getKeyPadTheme(rootView.getContext());
        try {
            theme = KeyPadThemes.load(rootView.getResources(), KeyPadThemes.THEMES[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        if(indicator!=null)
            indicator.clear();

        input = new StringBuilder();
    }

    @Override
    public void refreshBackground() {
        String path = PassCodePrefs.getBackgroundPath(rootView.getContext());
        Bitmap bitmap = ImageLoader
                .getInstance()
                .loadImageSync(path,
                        AppUtils.getDisplayOptions());
        background.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        // Tags are Integers set in setupViews and setupRow: digits 0 to 9, or -1 for delete.
        int keyTag = (int)v.getTag();
        // The listener hears every click, even one ignored below while a submit is pending.
        if(listener!=null)
            listener.onKeyClicked(keyTag);

        if(checking)
            return;
        onKeyPressed(keyTag);
    }

    private void hideDelete() {
        if (deleteButton.getVisibility() != View.GONE)
            deleteButton.setVisibility(View.INVISIBLE);
    }

    private void showDelete() {
        if (deleteButton.getVisibility() != View.GONE)
            deleteButton.setVisibility(View.VISIBLE);
    }

    protected void onKeyPressed(int value) {
        if (value < 0) {

            // On empty input removeDigit does nothing and deleteCharAt(-1) throws; the catch then
            // just hides the delete button.
            try {
                keyFeedback
                        .play();
                indicator.removeDigit();
                input.deleteCharAt(input.length() - 1);
                // Hiding at zero keeps delete visible only while there are digits to remove.
                if (input.length() == 0)
                    hideDelete();
            } catch (Exception e) {
                e.printStackTrace();
                hideDelete();
            }
        } else {

            // codeWatcher sees the digit as a character before the length check, so it tracks keys
            // even past the maximum length.
            codeWatcher.add(String.valueOf(value).charAt(0));
            // The trigger reports input as it was before this digit is appended.
            if (codeWatcher.isTriggered())
                if (listener != null) listener.onCodeTriggered(input.toString());

            // Appending stops once input already holds more than the max length.
            if (input.length() > rootView.getContext().getResources().getInteger(R.integer.max_passcode_length))
                return;

            // Keys are set to show their numbers on every digit press.
            showNumbers();
            showDelete();
            keyFeedback
                    .play();

            indicator.addDigit();
            input.append(value);
        }

        // Submission starts when the length equals the max exactly: with a max of 4 the fourth
        // digit schedules it, after which onClick ignores keys until run clears checking. A delete
        // also reaches this check.
        if (input.length() == rootView.getContext().getResources().getInteger(R.integer.max_passcode_length))
            scheduleSubmit(input.toString());
    }

    private void showNumbers() {
        // Every entry of keyPads must be set, or this loop throws.
        for(KeyPadView keyPadView : keyPads) {
            keyPadView.setShowNumber(true);
        }
    }

    private void scheduleSubmit(String text) {
        if(handler==null) {
            // Created on first use with the calling thread's looper, which for click events is the
            // UI thread.
            handler = new Handler();
        }
        checking = true;
        // run reads input when it fires, not the text passed here.
        handler.postDelayed(this, SUBMIT_DELAY_MS);
    }

    @Override
    public void run() {
        // The listener first, then checkPasscode, both get the digits typed so far; checking is
        // cleared only after both return, so keys stay blocked during the check.
        if (listener != null) listener.onPasscodeEntered(input.toString());
        checkPasscode(input.toString());
        checking = false;
    }

    /**
     * Fills a theme path instead of a circle, reusing the parent's shader-backed paints and bounds
     * handling.
     */
    public static class PathBitmapDrawable extends KeyPadController.CircleBitmapDrawable {

        private Path path, shape;
        private RectF shapeBounds;

        public PathBitmapDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth, Path path, float w, float h) {
            super(bitmap, strokeColor, strokeWidth);
            // Copies, because the theme's own path must not change: shape keeps the theme's outline,
            // and each bounds change transforms it anew into path.
            this.path = new Path(path);
            this.shape = new Path(path);
            // Coordinate space of the theme path, mapped onto the drawable bounds.
            shapeBounds = new RectF(0, 0, w, h);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // super runs first, so this.bounds and the shader matrix are updated before the path
            // is mapped.
            super.onBoundsChange(bounds);
            Matrix matrix = new Matrix();
            // CENTER keeps the aspect ratio: a 100x100 shape in 200x100 bounds stays 100x100 and
            // is offset 50 from the left.
            matrix.setRectToRect(shapeBounds, this.bounds, Matrix.ScaleToFit.CENTER);
            // The unchanged shape is the source each time, so repeated bounds changes do not
            // compound the scaling.
            shape.transform(matrix, path);
            path.close();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The path is filled with the bitmap shader, then outlined with strokePaint centered
            // on it.
            canvas.drawPath(path, fillPaint);
            if(strokePaint!=null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    /**
     * Shows a bitmap cropped to a circle with an optional ring; the radii and the shader matrix
     * are recomputed whenever the bounds change.
     */
    public static class CircleBitmapDrawable extends Drawable {
        protected final BitmapShader shader;
        protected final RectF imageRect,bounds = new RectF();
        protected final Paint fillPaint, strokePaint;
        protected final float strokeWidth;
        protected  float radius, innerRadius;

        public CircleBitmapDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth) {
            // Initial radius from the bitmap size with integer division, e.g. 101x80 gives 40;
            // onBoundsChange replaces it.
            radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
            // CLAMP repeats the edge pixels wherever the scaled image does not cover the bounds.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);
            fillPaint.setFilterBitmap(true);
            fillPaint.setDither(true);

            // A null color means no ring; draw checks strokePaint for null.
            if(strokeColor==null) {
                strokePaint = null;
            }else {
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAntiAlias(true);
            }

            this.strokeWidth = strokeWidth;
            // Moving the stroke center in by half its width keeps the ring inside the circle:
            // radius 40 and width 4 give a ring from 36 to 40.
            this.innerRadius = radius - strokeWidth / 2f;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            this.bounds.set(bounds);
            // Integer division of the bounds size, e.g. 120x90 bounds give radius 45.
            radius = Math.min(bounds.width(), bounds.height()) / 2;
            innerRadius = radius - strokeWidth/2f;

            // Resize the original bitmap to fit the new bound
            Matrix shaderMatrix = new Matrix();
            // CENTER scales the whole image to fit inside the bounds with its aspect ratio kept,
            // centered.
            shaderMatrix.setRectToRect(imageRect, this.bounds, Matrix.ScaleToFit.CENTER);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // getBounds is the same rect stored in bounds, so the circle sits at the center of the
            // shader-mapped image.
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, fillPaint);
            if(strokePaint!=null) {
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), innerRadius, strokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter affect only the fill; the ring keeps its own paint.
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            fillPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Reported translucent since the area outside the circle or path is left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

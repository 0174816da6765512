/*
 * Passcode controller built on PassCodeView, with a blurred copy of the background image behind
 * it. applyBlur either loads a blurred image whose path is already stored in prefs or creates one
 * from the background path, shows it, and can save it to the files directory so later calls take
 * the load path instead. setupViews wires the view's text and key callbacks to the listener,
 * codeWatcher and checkPasscode. setupIndicator is empty, so no separate indicator is created.
 */
package com.os12.lockscreen.passwordd.controller.passcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.util.AppUtils;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;

import in.arjsna.passcodeview.PassCodeView;
import jp.wasabeef.blurry.Blurry;

import java.io.File;

public class BlurPassCodeController extends LockController{
    private PassCodeView passCodeView;

    public BlurPassCodeController(Activity activity, View view) {
        super(activity, view);
    }

    public BlurPassCodeController(Activity activity, View view, boolean isPrimary) {
        super(activity, view, isPrimary);
    }

    /**
     * Loads the blurred image stored in prefs if there is one. Otherwise it blurs the background
     * into imageView. When showOnly is true the result is only shown: no file is written and no
     * path is stored.
     */
    public static void applyBlur(final Activity activity, final ImageView imageView, boolean showOnly){
        String blurPath = PassCodePrefs.getBlurPath(imageView.getContext());

        // A null path means no blurred image has been stored yet.
        if(blurPath==null) {
            Log.d("classic","create blur image");
            String path = PassCodePrefs.getBackgroundPath(imageView.getContext());
            int[] screenSize = AppUtils.getScreenSize(activity);
            // Decoding at 60 percent of the screen keeps the blur input small: a 1080x1920 screen
            // asks for 648x1152.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                    path,
                    new ImageSize(
                            (int)(0.6f*screenSize[0]),
                            (int)(0.6f*screenSize[1])
                    ),
                    AppUtils.getDisplayOptions());
            // A failed load leaves imageView untouched and saves nothing.
            if(bitmap!=null) {
                Blurry.with(imageView.getContext())
                        .radius(16)
                        .sampling(1)
                        .from(bitmap)
                        .into(imageView);
                // The blurred bitmap is read back from imageView, so Blurry must have set a
                // BitmapDrawable there by this point.
                Bitmap blurBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                // refreshBackground passes isPrimary here, so the primary controller only displays
                // the blur.
                if (showOnly) return;
                final File file = new File(imageView.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                // The blur subdirectory is created first so the file can be written into it.
                file.getParentFile().mkdirs();
                // Saved as JPEG at quality 80; the path is stored in prefs only from the callback
                // passed to saveBitmap.
                AppUtils.saveBitmap(blurBitmap, 80, file.getPath(),
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.d("classic","save save");
                                PassCodePrefs.setBlurPath(Uri.fromFile(file).toString(), imageView.getContext());
                            }
                        });
            }
        }else{
            Log.d("classic","load blur path");
            // Loaded without target dimensions.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(blurPath, AppUtils.getDisplayOptions());
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void setupViews() {
        //find views
        passCodeView = rootView.findViewById(R.id.passcode_view);
        //setup views
        passCodeView.setOnTextChangeListener(new PassCodeView.b_2() {
            @Override
            public void a(String text) {
                // Submission fires when the text length equals passcodeLength.
                if (text.length() == passcodeLength) {
                    if (listener != null) listener.onPasscodeEntered(text);
                    checkPasscode(text);

                }
            }
        });

        passCodeView.setOnKeypadPressListener(new PassCodeView.a_2() {
            @Override
            public void a(char key) {
                codeWatcher.add(key);
                // Unlike KeyPadController, the trigger passes null instead of the typed text.
                if (codeWatcher.isTriggered())
                    if (listener != null) listener.onCodeTriggered(null);
            }

            @Override
            public void b(char key) {
                keyFeedback.play();
            }
        });
    }

    @Override
    public void reset() {
        if(passCodeView!=null)
            passCodeView.a();
    }

    @Override
    public void refreshBackground() {
        applyBlur(activity,background,isPrimary);
    }

    @Override
    protected void setupIndicator() {

    }
}

/*
 * Lets the user pick a lock-screen wallpaper, either one of twelve bundled asset images shown in a
 * two-column grid or an image chosen in another app through the floating button. Either choice is
 * stored with PassCodePrefs.setWallpaper as a URI string. showLockStyleFragment then shows a toast
 * and replaces R.id.root with the preview fragment for the current lock style. Picked images are
 * decoded at screen size and saved as JPEG files under the app's backup folder before their file
 * URI is stored.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ads.banner.BannerAdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.util.AppUtils;

import java.io.File;

public class WallpaperFragment extends Fragment {
    private static final String TAG = "g";
    /**
     * Number of columns in the grid, and also the divisor for each cell's width.
     */
    private static final int SPAN_COUNT = 2;
    private static final int REQUEST_PICK_IMAGE = 0x111;
    /**
     * Static, and reset to 12 in setupRecyclerView; the adapter reports it as its item count,
     * which matches asset files s1 to s12.
     */
    private static int ITEM_COUNT = 12;
    RecyclerView recyclerView;

    private int lockStyle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_wallpaper_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four setup steps read views through getView(), so they run here rather than in
        // onCreateView, which is still building that view.
        setupRecyclerView();
        setupFab();
        setupToolbar();
        loadBannerAd(view);
    }

    private void loadBannerAd(View view) {
        FrameLayout adPlaceholder = view.findViewById(R.id.fl_ad_banner);
        new BannerAdHelper(getContext(), adPlaceholder)
                .setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                .setAdUnitId(getString(R.string.bnnad))
                .load();
    }

    private void setupToolbar() {
        final Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wallpaper);
        // The back arrow calls onBackPressed, so it behaves like the system Back key.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void setupFab() {
        FloatingActionButton fab = getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)), REQUEST_PICK_IMAGE);
            }
        });
    }

    /**
     * Maps lock style 0, 1 and 2 to the classic, keypad and style-2 preview fragments and shows a
     * short toast. It then swaps the preview into R.id.root on an unnamed back-stack entry, so
     * Back returns to this grid.
     */
    private void showLockStyleFragment() {
        Fragment fragment = null;
        int type = PassCodePrefs.getLockStyle(getActivity());
        switch (type) {
            case 0:
                fragment = new ClassicPasscodeFragment();
                break;
            case 1:
                fragment = new KeyPadPasscodeFragment();
                break;
            case 2:
                fragment = new IPhonePasscodeFragment();
                break;

        }
        Toast toast = Toast.makeText(getActivity(), R.string.text_11, Toast.LENGTH_SHORT);
        // From Android 11 a text toast has no view of its own to style.
        if (toast.getView() != null) {
            // Accent colour and padding are applied only when the toast still has a view;
            // otherwise the toast shows with the system look.
            toast.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
            toast.getView().setPadding(getResources().getDimensionPixelOffset(R.dimen.small),
                    toast.getView().getPaddingTop(),
                    getResources().getDimensionPixelOffset(R.dimen.small),
                    toast.getView().getPaddingBottom());
        }
        toast.show();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.root, fragment, null)
                .addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // A cancelled pick or an empty result does nothing, leaving the stored wallpaper
            // unchanged.
            if (data != null && data.getData() != null) {
                // The timestamp makes each saved wallpaper's file name, and so its stored URI,
                // differ from the previous one.
                File tmpPicture = new File(getActivity().getFilesDir().getAbsolutePath() + "/backup",
                        "wallpaper" + System.currentTimeMillis() + ".jpg");
                tmpPicture.getParentFile().mkdirs();
                // cleanDirectory runs on the backup folder before the new file is written, so the
                // new image is not touched by it.
                AppUtils.cleanDirectory(new File(getActivity().getFilesDir().getAbsolutePath() + "/backup"));
                // The screen's width and height are the target size, so the bitmap is decoded for
                // the screen rather than at the source image's size.
                int[] screenSize = AppUtils.getScreenSize(getActivity());
                // loadImageSync blocks the calling thread, here the UI thread, until the image is
                // decoded.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(data.getData().toString(),
                        new com.nostra13.universalimageloader.core.assist.ImageSize(screenSize[0], screenSize[1]),
                        AppUtils.wallpaperOptions());
                if (bitmap != null) {
                    // The bitmap is written out before its file URI is stored in the preferences.
                    AppUtils.saveBitmap(bitmap, 90, tmpPicture.getPath());
                    Log.d(TAG, "putting wallpaper path = " + Uri.fromFile(tmpPicture).toString());
                    PassCodePrefs.setWallpaper(Uri.fromFile(tmpPicture).toString(), getContext());
                    showLockStyleFragment();
                } else {
                    // When decoding yields no bitmap the user sees error_image and nothing is
                    // stored.
                    AppUtils.showMessage(getActivity(), R.string.error_image);
                }
            }
        }
    }


    private void setupRecyclerView() {
        lockStyle = PassCodePrefs.getLockStyle(getActivity());
        ITEM_COUNT = 12;
        recyclerView = getView().findViewById(R.id.recycler_view);
        // Posted so that the code runs after layout, when recyclerView.getWidth() is known; before
        // layout the width is 0 and every cell would be zero wide.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Example: 1080 px wide gives 540 px cells, 873 px tall (540 × 1.61803 = 873.7,
                // truncated).
                final int itemWidth = recyclerView.getWidth() / SPAN_COUNT;
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        // item height follows the golden ratio of its width
                        FrameLayout fl = new FrameLayout(parent.getContext());
                        fl.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * 1.61803f)));
                        ImageView imageView = new ImageView(parent.getContext());
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * 1.61803f)));
                        // CENTER_CROP fills the golden-ratio cell, trimming whichever sides of the
                        // picture overflow.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        fl.addView(imageView);
                        TypedValue outValue = new TypedValue();
                        // Resolves the theme's borderless selectable background to a drawable id
                        // and sets it as the frame's foreground, so a tapped cell shows its
                        // feedback over the image.
                        getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
                        fl.setForeground(ContextCompat.getDrawable(parent.getContext(), outValue.resourceId));
                        fl.setClickable(true);
                        return new RecyclerView.ViewHolder(fl) {
                            @Override
                            public String toString() {
                                return super.toString();
                            }
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                        ImageView imageView = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
                        final Uri uri = Uri.parse("assets://wallpaper/s" + (position+1) + ".jpg");
                        ImageLoader.getInstance().displayImage(uri.toString(), imageView, AppUtils.thumbnailOptions());
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A bundled choice stores the asset URI itself, and no copy is
                                // written to the backup folder.
                                PassCodePrefs.setWallpaper(uri.toString(), getContext());
                                showLockStyleFragment();
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return ITEM_COUNT;
                    }
                });
                // A vertical grid of SPAN_COUNT columns, matching the width each cell was given.
                recyclerView.setLayoutManager(new GridLayoutManager(null, SPAN_COUNT));
            }
        });

    }

}

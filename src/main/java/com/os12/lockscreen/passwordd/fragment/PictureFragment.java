/*
 * Lets the user attach a picture to each of the ten keypad keys and pick a key shape. The keypad
 * runs in edit mode, and tapping a key calls onSlotSelected, which opens the system image chooser.
 * The chosen image goes to a square crop screen that writes into the cache directory. The cropped
 * result is then downscaled and saved as p<slot>.jpg in internal storage, and that key is redrawn.
 * selectedSlot carries the chosen key across the two activity results and blocks a second pick
 * while one is running. The options menu can delete all key images or open a bottom-sheet grid of
 * shapes; tapping a shape stores its index and redraws every key.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ads.banner.BannerAdHelper;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.LockController;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.controller.keypad.KeyPadController;
import com.os12.lockscreen.passwordd.custom.theme.KeyPadThemes;
import com.os12.lockscreen.passwordd.util.AppUtils;
import com.os12.lockscreen.passwordd.util.BitmapLoader;
import com.os12.lockscreen.passwordd.util.UriUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class PictureFragment extends BaseLockFragment implements View.OnClickListener, LockController.PasscodeListener {

    private static final String TAG = "f";
    /**
     * Request code for the image chooser. It differs from UCrop.REQUEST_CROP, which lets
     * onActivityResult tell the two results apart.
     */
    private static final int REQUEST_GALLERY = 111;
    private KeyPadController presenter;
    /**
     * -1 means no pick is in progress. Set when the picker starts. Cleared on cancel, on crop
     * cancel or error, when the cropped image can't be loaded, and after the image is saved.
     */
    private int selectedSlot = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pic_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupIndicators creates the presenter, so it runs before anything that uses presenter.
        // It also needs the inflated view from getView().
        setupIndicators();
        setupToolbar();
        // Without this call, the reset and shape menu items would not be created.
        setHasOptionsMenu(true);
        loadBannerAd(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    private void loadBannerAd(View view) {
        FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
        BannerAdHelper bannerAdHelper = new BannerAdHelper(getContext(), adContainer);
        bannerAdHelper.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                .setAdUnitId(getString(R.string.bnnad))
                .load();
    }

    private View findChildView(@IdRes int id) {
        return getView().findViewById(id);
    }

    /**
     * Created on first use and then reused, so the click listener is attached only once.
     */
    private ShapePickerDialog shapeDialog = null;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reset:
                // Images are deleted only on the positive button. The negative button has no
                // listener and just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.dialog_01)
                        .setPositiveButton(R.string.text_12, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAllImages();
                            }
                        })
                        .setNegativeButton(R.string.text_13, null)
                        .show();
                break;
            case R.id.action_shape:
                if(shapeDialog == null){
                    shapeDialog = new ShapePickerDialog();
                    shapeDialog.setClickListener(this);
                }
                shapeDialog.show(getFragmentManager(), null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes p0.jpg through p9.jpg, skipping missing entries. It then redraws every key so no
     * removed image is still shown.
     */
    private void clearAllImages() {
        for(int i = 0; i <= 9; i++) {
            File file = new File(getContext().getFilesDir(), "p" + i + ".jpg");
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        refreshSlots();
    }

    private void refreshSlots(){
        for(int i=0; i<10; i++) {
            presenter.refreshKey(i);
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.touch_on_btn);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }

        super.onDestroy();
    }

    /**
     * Hides the lock-screen parts not used while editing: the indicator, date and time, status and
     * delete button. It then sets up the keypad in edit mode with no passcode. This fragment acts
     * only on onSlotSelected; its other callbacks are empty.
     */
    private void setupIndicators() {
        findChildView(R.id.idicator).setVisibility(View.GONE);
        findChildView(R.id.datetime_layout).setVisibility(View.GONE);
        findChildView(R.id.status_indicator).setVisibility(View.GONE);
        findChildView(R.id.del_btn).setVisibility(View.GONE);

        presenter = (KeyPadController) createController();
        presenter.setEditMode(true);
        presenter.setPasscode(null);
        presenter.setPasscodeListener(this);
    }

    /**
     * The slot is stored first because the chooser result does not carry it. onActivityResult and
     * handleCropResult read it back from this field.
     */
    private void startImagePicker(int selectedSlot){
        this.selectedSlot = selectedSlot;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)), REQUEST_GALLERY);
    }

    /**
     * Output is PNG, and the crop frame starts at a 1:1 aspect ratio. Free-style cropping still
     * lets the user reshape the frame, and the bottom controls stay visible.
     */
    private UCrop cropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.withAspectRatio(1.0f, 1.0f);
        uCrop = uCrop.withOptions(options);
        return uCrop;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case UCrop.REQUEST_CROP:
                if(resultCode == Activity.RESULT_OK){
                    Log.d(TAG, "done cropping");
                    handleCropResult(data);
                }
                else {
                    Log.d(TAG, "cancel cropping image");
                    selectedSlot = -1;
                    if (resultCode == UCrop.RESULT_ERROR) {
                        AppUtils.showToast(getActivity(), R.string.error_image);
                    }
                }
                break;
            case REQUEST_GALLERY:
                if(resultCode == Activity.RESULT_OK){
                    Log.d(TAG, "done gallery "+data);
                    // The crop target in the cache directory is named after the slot; for example,
                    // slot 3 gives cached3.jpg. The final image is written to internal storage
                    // later, in handleCropResult.
                    File file= new File(getActivity().getCacheDir(),"cached"+selectedSlot+".jpg");
                    Uri destinationUri = Uri.fromFile(file);
                    UCrop uCrop = UCrop.of(data.getData(), destinationUri);
                    uCrop = cropOptions(uCrop);
                    // Passing this fragment sends the crop result back to this onActivityResult
                    // under UCrop.REQUEST_CROP.
                    uCrop.start(getActivity(), this);
                }else{
                    Log.d(TAG, "cancel picking image");
                    selectedSlot = -1;
                }
                break;
        }
    }

    private void handleCropResult(Intent data) {
        // Returns at once if no pick is running. The slot is copied into a final local so the save
        // callback can use it.
        if(selectedSlot == -1) return;
        final int slot = selectedSlot;
        // The target size is the xlarge icon dimension capped at 200 px. For example, a 240 px
        // dimension loads at 200, and a 150 px one loads at 150.
        int size = getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge);
        final Uri uri = UCrop.getOutput(data);
        Log.d(TAG, "resultURi = "+uri.getPath());
        String realPath = UriUtils.getPath(getActivity(), uri);
        Bitmap bitmap = new BitmapLoader(getActivity()).load(realPath, Math.min(size, 200));
        // A failed decode ends the pick and leaves any existing p<slot>.jpg as it was.
        if(bitmap == null){
            AppUtils.showToast(getActivity(), R.string.error_image);
            selectedSlot = -1;
            return;
        }
        File file = new File(getActivity().getFilesDir(), "p"+slot+".jpg");
        // Saved at quality 90. The key is redrawn and the pick released only in the completion
        // callback, after the file has been written.
        AppUtils.saveBitmap(bitmap, 90, file.getPath(), new Runnable() {
            @Override
            public void run() {
                presenter.refreshKey(slot);
                selectedSlot = -1;
            }
        });
    }

    @Override
    public void onPasscodeChanged(String passcode) {

    }

    @Override
    public void onPasscodeChecked(String passcode) {

    }

    @Override
    public void onPasscodeCompleted(String passcode) {

    }

    @Override
    public void onSlotSelected(int slot) {
        // Taps are ignored while a pick is running, so a second chooser cannot open before the
        // first one finishes.
        if(selectedSlot == -1)
            startImagePicker(slot);
    }

    @Override
    protected LockController createController() {
        return new KeyPadController(getActivity(), getView());
    }

    @Override
    public void onClick(View v) {
        // Each shape item's tag is its adapter position, so the stored shape is an index into
        // KeyPadThemes.shapeIcons. All keys are then redrawn with that shape.
        PassCodePrefs.setKeyShape((Integer) v.getTag(), getActivity());
        refreshPresenter();
    }

    private void refreshPresenter() {
        presenter.refreshAllKeys();
    }

    /**
     * Bottom sheet that shows every entry of KeyPadThemes.shapeIcons in a six-column grid. It does
     * not handle taps itself; it forwards them to clickListener, which PictureFragment sets.
     */
    public static class ShapePickerDialog extends BottomSheetDialogFragment{

        View.OnClickListener clickListener;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_choose_shape, container, false);
        }

        private void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false);
                    ImageView icon = view.findViewById(R.id.icon);
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    // The icon is three fifths of the item's declared layout width and height. For
                    // example, a 100 px item gets a 60 px icon.
                    params.width = view.getLayoutParams().width*3/5;
                    params.height = view.getLayoutParams().height*3/5;
                    icon.setLayoutParams(params);
                    return new RecyclerView.ViewHolder(view) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ImageView icon = holder.itemView.findViewById(R.id.icon);
                    icon.setImageResource(KeyPadThemes.shapeIcons[position]);
                    // onClick reads this position tag back as the shape index.
                    holder.itemView.setTag(position);
                    holder.itemView.setOnClickListener(clickListener);
                }

                @Override
                public int getItemCount() {
                    return KeyPadThemes.shapeIcons.length;
                }
            });
        }
    }
}

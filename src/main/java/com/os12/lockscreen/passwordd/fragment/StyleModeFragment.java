/*
 * Lets the user choose one of three lock styles from a grid of previews, with a toolbar and a
 * banner ad. The chosen position is saved through PassCodePrefs, and ActivityLockscreen reads that
 * same number to pick its controller: 0 classic, 1 keypad, 2 image. The saved style decides which
 * cell shows a check mark, both when a cell is drawn and when one is tapped.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.ads.banner.BannerAdHelper;
import com.os12.lockscreen.R;
import com.os12.lockscreen.passwordd.controller.PassCodePrefs;
import com.os12.lockscreen.passwordd.util.AppUtils;

public class StyleModeFragment extends Fragment implements View.OnClickListener {
    ViewGroup previewContainer, styleContainer;
    private static final String TAG = "m";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.style_mode_layout, container, false);
    }

    /**
     * Needs the fragment's view, so it is only valid from onViewCreated on.
     */
    private View findView(@IdRes int res) {
        return getView().findViewById(res);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setupGrid();
        loadBanner(view);
    }

    private void loadBanner(View view) {
        // The banner is placed in fl_ad_banner and loads as soon as the view is created.
        FrameLayout frameLayout = view.findViewById(R.id.fl_ad_banner);
        BannerAdHelper bannerAdHelper = new BannerAdHelper(getContext(),frameLayout);
        bannerAdHelper.setAdSize(com.google.android.gms.ads.AdSize.BANNER).setAdUnitId(getString(R.string.bnnad)).load();
    }

    private void setupGrid() {
        GridView gridView = (GridView) findView(R.id.grid_view);
        gridView.setAdapter(new BaseAdapter() {
            // The array order must match the style numbers: index 0 classic, 1 modern, 2 iphone.
            private int[] previewDrawables = {R.drawable.prev_classic,R.drawable.prev_modern, R.drawable.prev_iphone};

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout layout;
                // Reuses a recycled cell when the grid offers one; otherwise it inflates
                // style_item, whose child 0 is the preview and child 1 the check mark.
                if (convertView == null) {
                    layout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.style_item, null);
                } else {
                    layout = (FrameLayout) convertView;
                }

                // each preview takes half the screen height
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = (int) (0.5 * (AppUtils.getScreenSize(getActivity())[1]));
                // Each cell fills its column. Index 1 of the screen size is used as the height, so
                // a value of 1920 gives 960-pixel cells.
                layout.setLayoutParams(new AbsListView.LayoutParams(width, height));
                // Reads the saved style on every bind, so a recycled cell always shows the current
                // selection.
                int selectedStylePosition = PassCodePrefs.getStyle(getActivity());
                ImageView selectedImage = (ImageView) layout.getChildAt(1);

                ImageView imageView = (ImageView) layout.getChildAt(0);
                imageView.setImageResource(previewDrawables[position]);

                if (selectedStylePosition == position) {
                    selectedImage.setImageResource(R.drawable.ic_check_circle_black_24dp);
                } else {
                    selectedImage.setImageBitmap(null);
                }
                return layout;
            }

            @Override
            public int getCount() {
                // Fixed at three to match previewDrawables and the styles ActivityLockscreen can
                // build.
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });

        // Updates the check marks on the grid's children directly, so the mark moves at once
        // without rebinding, then saves the style and shows its toast.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick pos: " + position);
                for (int i = 0; i < 3; i++) {
                    ViewGroup viewGroup = (ViewGroup) parent.getChildAt(i);
                    ImageView img = (ImageView) viewGroup.getChildAt(1);
                    if (i != position) {
                        img.setImageBitmap(null);
                    } else {
                        img.setImageResource(R.drawable.ic_check_circle_black_24dp);
                    }
                }
                selectStyle(position, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writes back the style already stored. The flag suppresses the toast.
        selectStyle(PassCodePrefs.getStyle(getActivity()), true);
    }

    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.style);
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
    public void onClick(View v) {
        // The clicked view's tag must hold an Integer style position for this cast to work.
        int position = (int) v.getTag();
        selectStyle(position, false);
    }

    /**
     * Always saves the position first. Only a user choice, not a resume, shows the toast for
     * styles 0 to 2, and other positions are saved with no message.
     */
    private void selectStyle(int position, boolean fromResume) {
        PassCodePrefs.setStyle(position, getActivity());
        if (fromResume) return;
        switch (position) {
            case 0:
                AppUtils.showToast(getActivity(), R.string.text_15);
                break;
            case 1:
                AppUtils.showToast(getActivity(), R.string.text_16);
                break;
            case 2:
                AppUtils.showToast(getActivity(), R.string.text_17);
                break;
            default:
        }

    }
}

package com.os12.lockscreen.passwordd.custom.theme;

import android.content.res.Resources;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;

import com.os12.lockscreen.R;

/**
 * The key shapes. Each is a string array in res/values/key_shapes.xml: the width and height of
 * its box, then its outline as path data.
 */
public class KeyPadThemes {
    public static final int[] THEMES = {
            R.array.shape_circle,
            R.array.shape_rounded,
            R.array.shape_square,
            R.array.shape_diamond,
            R.array.shape_hexagon,
            R.array.shape_heart
    };

    /** The picker's icon of each shape, in THEMES' order. */
    public static final int[] shapeIcons = {
            R.drawable.shape_circle,
            R.drawable.shape_rounded,
            R.drawable.shape_square,
            R.drawable.shape_diamond,
            R.drawable.shape_hexagon,
            R.drawable.shape_heart
    };

    public static KeyPadTheme load(Resources resources, int theme) {
        String[] data = resources.getStringArray(theme);
        return new KeyPadTheme(PathParser.createPathFromPathData(data[2]),
                Float.parseFloat(data[0]), Float.parseFloat(data[1]));
    }

    public static class KeyPadTheme {
        public final Path path;
        public final float width;
        public final float height;

        KeyPadTheme(Path path, float width, float height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }
    }
}

package com.elvilor.effaclar.utils;

import android.graphics.BitmapFactory;

/**
 * Utils class for decoding images
 */
public class ImageUtils {

    /**
     * Largest power of two that keeps both decoded sides at least the requested size. The options
     * must come from an inJustDecodeBounds pass. For example, 4000x3000 towards 1080x1920 gives 1,
     * and 4000x3000 towards 900x700 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}

package com.elvilor.effaclar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.elvilor.effaclar.gson.VideoCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoUtils {

    public static final String VIDEO_THUMBS_DIR = "video_thumbs";

    public static String getFilenameFromVideoCard(VideoCard videoCard) {
        // The same name serves as the thumbnail file name and as the raw resource name in
        // getURIForVideoCard. Each video must therefore ship as a raw resource named this way.
        return "video_" + videoCard.getCardType() + "_" + videoCard.getId();
    }

    /** Check if a thumbnail is created/stored in device
     *
     * @param context context that is calling this, to have files directory reference
     * @param videoCard card to check thumbnail for
     * @return true if card has thumb stored, false otherwise
     */
    public static boolean isThumbnailCreated(Context context, VideoCard videoCard) {
        File videoDirectory = new File(context.getFilesDir(), VIDEO_THUMBS_DIR);
        File thumbnail = new File(videoDirectory, VideoUtils.getFilenameFromVideoCard(videoCard));
        return thumbnail.exists();
    }

    public static Uri getURIForVideoCard(Context context, VideoCard videoCard) {
        return Uri.parse("android.resource://" + context.getApplicationContext().getPackageName()
                + "/raw/" + VideoUtils.getFilenameFromVideoCard(videoCard));
    }

    /**
     * Grabs a frame of the card's video and crops away letterbox black bars, if any
     *
     * @param context context that is calling this, to have right application id in URI
     * @param videoCard card to get the thumbnail for
     * @param seconds second of the video to take the thumbnail from
     * @return thumbnail bitmap
     */
    public static Bitmap getThumbnailFromVideoCard(Context context, VideoCard videoCard, int seconds) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mediaMetadataRetriever.setDataSource(context, getURIForVideoCard(context, videoCard));
            bitmap = mediaMetadataRetriever.getFrameAtTime(seconds * 1000000 /* convert to micro seconds */);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Walk down the left column; a black bar counts only if at least the first 20 rows are black

        int lastBlackRow = -1;
        // Only the upper half is scanned, and only exact opaque black counts. If that whole half
        // is black, no row breaks the loop and nothing is cropped. A first non-black row of 60
        // gives a crop of 60 rows.
        for (int i = 0; i < bitmap.getHeight() / 2; i++) {
            if (bitmap.getPixel(0, i) != Color.BLACK) {
                if(i >= 20) {
                    lastBlackRow = i - 1;
                }
                break;
            }
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        if(lastBlackRow > -1) {
            videoCard.setLetterboxed(true);
            int crop = lastBlackRow + 1;
            // Bars of equal height are assumed at top and bottom. With a crop of 60 on a 720-row
            // frame, rows 60 to 659 remain, 600 rows in all.
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, crop, bitmap.getWidth(), bitmap.getHeight() - (crop * 2));
            // The source frame is not returned, so it is freed at once.
            bitmap.recycle();

            // Scaled back to the original frame size, stretching it vertically, so the stored
            // dimensions match the uncropped frame.
            bitmap = Bitmap.createScaledBitmap(cropped, originalWidth, originalHeight, false);
            cropped.recycle();
        }

        //Never forget to store scaled/cropped widths!!!
        videoCard.thumbnailWidth = bitmap.getWidth();
        videoCard.thumbnailHeight = bitmap.getHeight();

        return bitmap;
    }


    /**
     * Store a bitmap to a files directory
     * @param context context getting files directory
     * @param videoCard filename to store bitmap is based on video card id
     * @param bitmap bitmap to store
     */
    public static void storeThumbnailToDevice(Context context, VideoCard videoCard, Bitmap bitmap) {
        File videosDirectory = new File(context.getFilesDir(), VIDEO_THUMBS_DIR);
        videosDirectory.mkdirs();

        File thumbFile = new File(videosDirectory, VideoUtils.getFilenameFromVideoCard(videoCard));
        FileOutputStream out = null;
        // Failures are only printed. The partial file is removed, so the thumbnail still counts as
        // not created and is made again next time.
        try {
            out = new FileOutputStream(thumbFile);
            // PNG is lossless, so the quality argument 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Thumbnail not written: " + thumbFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbFile.delete();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes all stored video thumbnails
     *
     * @param context context to get file directory from
     */
    public static void removeVideoThumbnails(Context context) {
        VideoUtils.deleteDirectory(new File(context.getFilesDir(), VIDEO_THUMBS_DIR));
    }

    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int x = 0; x < files.length; x++) {
                    if (files[x].isDirectory()) {
                        deleteDirectory(files[x]);
                    } else {
                        files[x].delete();
                    }
                }
            }
        }
        // Returns only whether path itself was deleted. A child that fails to delete leaves the
        // directory non-empty, so this returns false. It also works on a plain file.
        return (path.delete());
    }
}

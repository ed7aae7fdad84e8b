/*
 * Holds one half-day's routine answer, an optional note and an optional photo. setPhoto writes a
 * thumbnail and a full image under a per-date directory and keeps both File references.
 * getThumbnail and getFullImage decode those files on demand, and removePhoto deletes them and
 * clears the references. The routine answer starts as NOT_SET and changes only through
 * setRoutineCompleted.
 */
package com.elvilor.effaclar.gson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Refers to a half day's worth of routine and progress data (ie. one morning OR one evening).
 */
public class HalfDay implements Serializable {
    @SerializedName("half_day_no")
    private int halfDayNo;

    /**
     * Set by setPhoto and cleared by removePhoto; null means no full image is stored.
     */
    @SerializedName("output_file")
    private File outputFile;

    @SerializedName("output_thumb")
    private File outputThumb;

    @SerializedName("routineCompleted")
    private RoutineState routineCompleted = RoutineState.NOT_SET;

    @SerializedName("note")
    private String note = null;

    public void setHalfDayNo(int halfDayNo) {
        this.halfDayNo = halfDayNo;
    }

    public int getHalfDayNo() {
        return halfDayNo;
    }

    public void setRoutineCompleted(RoutineState routineCompleted) {
        this.routineCompleted = routineCompleted;
    }

    public RoutineState hasRoutineBeenCompleted() {
        return routineCompleted;
    }

    /**
     * Builds the directory from the date's year, month and day; Calendar.MONTH is zero-based, so
     * January gives 0. Files are named from hour, minute and second without padding, so a photo at
     * 14:07:09 becomes 14_7_9.png plus 14_7_9_thumb.png. A second photo taken in the same second
     * for the same date overwrites the first.
     */
    public void setPhoto(Context context, Bitmap thumbnail, Bitmap fullImage, Date date) throws IOException {
        // Write to disk both the thumbnail and the full size images
        File imagesDir = context.getExternalFilesDir(null);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        File dayDir = new File(imagesDir, c.get(Calendar.YEAR) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH));
        // Creates any missing year, month and day directories before the streams open. If the
        // directory still does not exist, new FileOutputStream throws and the IOException
        // propagates to the caller.
        dayDir.mkdirs();

        String additionalName =
                c.get(Calendar.HOUR_OF_DAY) + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND);
        outputThumb = new File(dayDir, additionalName + "_thumb.png");
        outputFile = new File(dayDir, additionalName + ".png");
        FileOutputStream fileOutputStream;

        fileOutputStream = new FileOutputStream(outputThumb);
        thumbnail.compress(Bitmap.CompressFormat.PNG, 20, fileOutputStream);
        fileOutputStream.close();

        fileOutputStream = new FileOutputStream(outputFile);
        fullImage.compress(Bitmap.CompressFormat.PNG, 60, fileOutputStream);
        fileOutputStream.close();
    }

    /**
     * Must receive the same date that was given to setPhoto, since the directory is rebuilt from
     * it; with another date the stored files are not found. When listFiles gives no listing, for
     * example because the directory does not exist, the file references are left unchanged.
     */
    public void removePhoto(FragmentActivity activity, Date date) {
        File imagesDir = activity.getExternalFilesDir(null);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        File dayDir = new File(imagesDir, c.get(Calendar.YEAR) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH));
        if( dayDir != null && dayDir.listFiles() != null) {
            // Deletes only this half-day's files, so a photo saved for the other half-day of that
            // date stays.
            File[] filesToRemove = dayDir.listFiles();
            for (File f : filesToRemove) {
                if (f.equals(outputThumb) || f.equals(outputFile)) {
                    f.delete();
                }
            }
            outputThumb = null;
            outputFile = null;
        }
    }

    public void setNote(String note){
        this.note = note;
    }

    public String getNote(){
        return note;
    }

    public Bitmap getThumbnail() {
        if (outputThumb == null) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(outputThumb.getAbsolutePath());
        return bitmap;
    }

    /**
     * True only when a thumbnail reference is held; it does not check that the file still exists
     * on disk.
     */
    public boolean hasThumbnail() {
        if( outputThumb == null) {
            return false;
        } else {
            return true;
        }
    }

    public Bitmap getFullImage() {
        if (outputFile == null) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
        return bitmap;
    }

    public enum RoutineState{
        YES, NO, NOT_SET
    }
}

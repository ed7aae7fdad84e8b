package com.elvilor.effaclar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

import org.jcodec.api.android.SequenceEncoder;

/**
 * Two uses: the create overloads with a source encode a whole video in one call; create(File),
 * addFrame and finish build one frame by frame.
 */
public class MovieCreator {
    private SequenceEncoder encoder;

    public MovieCreator() {
        // nothing to do
    }

    public void create(Context context, File imgFolder, File output) {
        try {
            SequenceEncoder encoder = new SequenceEncoder(output);
            // Matches names ending in "jpg", with or without a dot. listFiles does not guarantee
            // any order, so frame order follows the file system.
            File[] pictureFiles = imgFolder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return (pathname != null && pathname.isFile() && pathname.getName().endsWith("jpg"));
                }
            });

            for (File file : pictureFiles) {
                encoder.encodeImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
                // Each picture is deleted once encoded, so the folder is emptied as the video is
                // built.
                file.delete();
            }
            encoder.finish();
        } catch (IOException e) {
            // On failure the error is only printed; the output may be incomplete and files already
            // encoded are gone.
            e.printStackTrace();
        }
    }

    public void create(Context context, List<Bitmap> bitmapList, File output) {
        try {
            SequenceEncoder encoder = new SequenceEncoder(output);

            for (Bitmap bm : bitmapList) {
                encoder.encodeImage(bm);
                // Each bitmap is recycled after encoding, so callers must not use the list
                // afterward.
                bm.recycle();
            }
            encoder.finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before addFrame or finish, which use the field set here. The other overloads
     * use a local encoder and leave this field alone.
     */
    public void create(File output) throws IOException {
        this.encoder = new SequenceEncoder(output);
    }

    /**
     * Synchronized so frames from several threads are encoded one at a time and never during
     * finish.
     */
    public synchronized void addFrame(Bitmap bitmap) throws IOException{
        this.encoder.encodeImage(bitmap);
    }

    public synchronized void finish() throws IOException {
        this.encoder.finish();
    }

}

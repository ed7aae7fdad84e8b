package com.elvilor.effaclar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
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

    public void create(Context context, File imgFolder, File output) throws IOException {
        try {
            SequenceEncoder encoder = new SequenceEncoder(output);
            // Matches names ending in "jpg", with or without a dot. listFiles does not guarantee
            // any order, so the frames are sorted by name, shorter names first, which keeps
            // "frame9.jpg" before "frame10.jpg".
            File[] pictureFiles = imgFolder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return (pathname != null && pathname.isFile() && pathname.getName().endsWith("jpg"));
                }
            });
            Arrays.sort(pictureFiles, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int lengths = a.getName().length() - b.getName().length();
                    return lengths != 0 ? lengths : a.getName().compareTo(b.getName());
                }
            });

            try {
                for (File file : pictureFiles) {
                    encoder.encodeImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            } finally {
                // Also run on failure, so the output file is closed.
                encoder.finish();
            }
            // The pictures are deleted only once the whole video is built.
            for (File file : pictureFiles) {
                file.delete();
            }
        } catch (IOException e) {
            // On failure the error is printed and passed on; the output may be incomplete, and the
            // pictures are kept.
            e.printStackTrace();
            throw e;
        }
    }

    public void create(Context context, List<Bitmap> bitmapList, File output) throws IOException {
        try {
            SequenceEncoder encoder = new SequenceEncoder(output);

            try {
                for (Bitmap bm : bitmapList) {
                    encoder.encodeImage(bm);
                    // Each bitmap is recycled after encoding, so callers must not use the list
                    // afterward.
                    bm.recycle();
                }
            } finally {
                // Also run on failure, so the output file is closed.
                encoder.finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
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

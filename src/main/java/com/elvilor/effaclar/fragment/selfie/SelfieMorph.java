/*
 * Plays a cross-fade slideshow of the photos in the app's external "morph" folder and, while
 * recording is on, captures frames of it into a movie. startMorph decodes the photos into images
 * and starts MorphThread, which every 25 ms posts animateImages to the main thread. Each call sets
 * three stacked ImageViews around the float position count, then advances it, until the end calls
 * animationFinished. Captured frames are encoded on a chain of worker threads listed in
 * processingThreads, and animationFinished waits for that list to empty before finishing the movie
 * on the main thread. The close button stops the loop and notifies the parent fragment.
 */
package com.elvilor.effaclar.fragment.selfie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.utils.MovieCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelfieMorph extends Fragment {

    private ImageView preImage;
    private ImageView currentImage;
    private ImageView postImage;
    private MorphThread morphThread;
    /**
     * Each decoded photo is stored twice in a row, so photo k sits at indices 2k and 2k+1 and the
     * position count spends two units on every photo.
     */
    private ArrayList<Bitmap> images;
    /**
     * Counts animation frames since startMorph; while recording, every third one is captured.
     */
    private int frameCount = 0;
    private List<Bitmap> frames = new ArrayList<>();
    /**
     * Fractional index into images used by animateImages; it starts at 1 so that the previous
     * slot, count-1, is index 0.
     */
    private float count = 1f;
    private MovieCreator movieCreator;
    private View progBarContainer;
    private ProgressBar frameGrab;
    private ProgressBar processing;
    private View imagesContainer;
    private View close;
    private MorphInterface morphInterface;
    /**
     * Synchronized because encoding threads remove themselves from it while the thread started in
     * animationFinished polls it for emptiness.
     */
    private List<Thread> processingThreads = Collections.synchronizedList(new ArrayList<Thread>());
    /**
     * Tail of the chain of encoding threads; each new thread joins the one stored here before
     * encoding its own frame.
     */
    private Thread lastProcessingThread;
    boolean recording = false;
    private View play;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.morph, container, false);
        imagesContainer = fragmentView.findViewById(R.id.images_container);
        imagesContainer.setDrawingCacheEnabled(true);
        currentImage = fragmentView.findViewById(R.id.image_1);
        preImage = fragmentView.findViewById(R.id.image_2);
        postImage = fragmentView.findViewById(R.id.image_3);

        play = fragmentView.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the play view itself, so this hides the button for the length of the run;
                // animationFinished shows it again.
                v.findViewById(R.id.play).setVisibility(View.INVISIBLE);
                startMorph();
            }
        });

        progBarContainer = fragmentView.findViewById(R.id.prog_bar_container);
        progBarContainer.setVisibility(View.INVISIBLE);
        frameGrab = fragmentView.findViewById(R.id.frame_grab);
        processing = fragmentView.findViewById(R.id.processing);

        close = fragmentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentView.setVisibility(View.GONE);
                // Only sets the flag; MorphThread leaves its loop at its next check, and a call to
                // animateImages already posted to the main thread still runs.
                if (morphThread != null) morphThread.interrupt = true;
                morphInterface.onCloseClicked();
            }
        });

        return fragmentView;
    }

    public void setupFirstImage() {
        // Shows the first photo by name, which is the first taken. An empty directory makes this
        // line throw.
        File[] files = getActivity().getExternalFilesDir("morph").listFiles();
        Arrays.sort(files);
        preImage.setImageBitmap(BitmapFactory.decodeFile(files[0].getAbsolutePath()));
        // Clears the other two views so only the first photo shows, fully opaque and decoded at
        // full size, until play is tapped.
        postImage.setImageBitmap(null);
        currentImage.setImageBitmap(null);
        preImage.setAlpha(1f);
        postImage.setAlpha(1f);
        currentImage.setAlpha(1f);
        play.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Left null unless the parent fragment implements MorphInterface; the close button calls
        // it.
        if (getParentFragment() instanceof MorphInterface) morphInterface = (MorphInterface) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void startMorph () {
        startMorph(null);
    }

    private void startMorph (String output) {
        // Resets position and counters so every run starts again from the first photo.
        frameCount = 0;
        frames.clear();
        count = 1f;
        images = new ArrayList<>();
        File[] files = getActivity().getExternalFilesDir("morph").listFiles();
        // Names hold the day and time they were taken, so name order is shooting order.
        Arrays.sort(files);
        for (File f : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, keeping a quarter of each photo's pixels in
            // memory while the whole set is held at once.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            // Files that fail to decode are skipped. Adding each bitmap twice keeps a photo in the
            // current view for two units of count, 40 ticks, instead of one.
            if (bitmap != null) {
                images.add(bitmap);
                images.add(bitmap);
            }
        }

        // animateImages reads the morphThread field, so it is assigned before the thread starts
        // posting calls.
        morphThread = new MorphThread();
        morphThread.start();
    }

    // Blends the images around the current position; returns false once the sequence has ended.
    private synchronized boolean animateImages() {
        // Marks a frame in progress so MorphThread posts nothing more until this call returns; on
        // the final call the flag stays true, so no further calls are posted.
        morphThread.uiUpdating = true;
        float pre = count-1;
        float current = count;
        float post = count+1;
        boolean running;
        // With n decoded photos images holds 2n entries, so the run ends once count reaches 2n-1.
        // For 3 photos that is count 5, after about (5-1)/0.05 = 80 frames. With one photo or
        // none, the first call already ends the run.
        if (post>=images.size()) {
            animationFinished();
            running = false;
        } else {
            int preInteger = (int) Math.floor(pre);
            int currentInteger = (int) Math.floor(current);
            int postInteger = (int) Math.floor(post);

            // Both outer alphas come from the fractional part f of count: pre gets 1-f and post
            // gets f, each halved when applied. At count 2.3 with photos stored as A,A,B,B,C,C,
            // pre is index 1 (A) at 0.35, current is index 2 (B) at 1, and post is index 3 (B) at
            // 0.15.
            float pre_alpha = 1-(pre-preInteger);
            float current_alpha = 1-pre_alpha;
            float post_alpha_inverse = 1-(post-postInteger);
            float post_alpha = 1-post_alpha_inverse;
            preImage.setImageBitmap(images.get(preInteger));
            preImage.setAlpha(pre_alpha/2);
            currentImage.setImageBitmap(images.get(currentInteger));
            currentImage.setAlpha(1f);
            postImage.setImageBitmap(images.get(postInteger));
            postImage.setAlpha(post_alpha/2);

            frameCount++;
            // While recording, every third frame is grabbed from the drawing cache of the stacked
            // views and scaled to half size before it is handed to an encoding thread.
            if (recording && frameCount%3==0) {
                try {
                    imagesContainer.setDrawingCacheEnabled(true);
                    final Bitmap bitmap = imagesContainer.getDrawingCache();
                    final Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                    frameGrab.setProgress(frameGrab.getProgress () + 1);
                    // Each frame is encoded on its own thread, which first waits for the previous
                    // frame's thread so frames reach the movie in order, and removes itself when
                    // done so animationFinished can wait for the list to empty.
                    final Thread previous = lastProcessingThread;
                    lastProcessingThread = new Thread () {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                if (previous != null) previous.join();
                                movieCreator.addFrame(newBmp);
                                // Counts frames encoded, while frameGrab counts frames captured.
                                processing.setProgress(processing.getProgress() + 1);
                            } catch (IOException | InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                processingThreads.remove(this);
                            }
                        }
                    };
                    processingThreads.add(lastProcessingThread);
                    lastProcessingThread.start();
                } finally {
                    // The cache is switched off after every grab, even when the capture throws, so
                    // the next grab draws the views afresh.
                    imagesContainer.setDrawingCacheEnabled(false);
                }
            }

            morphThread.uiUpdating = false;
            // Moves one twentieth of an index per tick.
            count+=0.05;
            running = true;
        }
        return running;
    }

    public void animationFinished() {
        // While recording, a background thread polls every 100 ms until every encoding thread has
        // removed itself. It then hands the movie finish and the view reset to the main thread,
        // because views may only be touched there.
        if (recording) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    while (!processingThreads.isEmpty()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progBarContainer.setVisibility(View.INVISIBLE);
                            close.setVisibility(View.VISIBLE);
                            try {
                                movieCreator.finish();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        movieCreator = null;
                        recording = false;
                        // Leaves only the post view visible; on the last frame drawn it holds the
                        // final photo.
                        preImage.setAlpha(0f);
                        postImage.setAlpha(1f);
                        currentImage.setAlpha(0f);
                        play.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }.start();
        } else {
            // Same end state as the recording branch, applied at once because no encoding is
            // pending.
            preImage.setAlpha(0f);
            postImage.setAlpha(1f);
            currentImage.setAlpha(0f);
            play.setVisibility(View.VISIBLE);
        }
    }

    public boolean isRecording () {
        return recording;
    }

    /**
     * Timer loop that schedules animateImages on the main thread; it reads the interrupt and
     * uiUpdating flags, which are written from the main thread.
     */
    public class MorphThread extends Thread {

        public boolean interrupt = false;
        public boolean uiUpdating = false;

        @Override
        public void run() {
            super.run();
            while (true) {
                if (interrupt) break;
                // Skips posting while a frame is still being drawn, so calls do not pile up on the
                // main thread when drawing takes longer than the 25 ms sleep.
                if (!uiUpdating) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!animateImages()) {
                                interrupt=true;
                            }
                        }
                    });
                }
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    // Thread.interrupt() also ends the loop, alongside the interrupt field.
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the parent fragment so it learns when the user closes the morph view.
     */
    public interface MorphInterface {
        void onCloseClicked ();
    }

}

/*
 * Shows the user's skin progress as a row of dated tiles and captures a new photo for today.
 * onCreateView builds one tile per day whose first half-day has a photo or a note. The take-photo
 * button starts a camera app that writes to a temp file, onActivityResult hands that file to
 * onPhotoTaken, and onPhotoTaken processes it off the main thread and rebinds today's tile through
 * setCurrentHalfDayProgress. The code treats today's tile as the last child of progressLayout, and
 * mTodaysAlreadyAdded records whether that tile exists. Note taps go to the parent fragment
 * through OnUpdateProgress.
 */
package com.elvilor.effaclar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.dialog.ProfilePopupDialog;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.ImageUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ProgressFragment extends BaseFragment {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final String PHOTO_PATH = "photo_path";
    public static final int CAM_PIC_WIDTH = 250;
    public static final int CAM_PIC_HEIGHT = 250;
    private OnUpdateProgress listener;
    private boolean mHasProgress;

    /**
     * Implemented by the parent fragment, which onAttach casts. onTakeNoteSelected receives a
     * half-day's number from a tile, or -1 from the take-note button.
     */
    public interface OnUpdateProgress {

        void onTakePhotoSelected();

        void onTakeNoteSelected(int halfDayNote);
    }

    /**
     * True once a tile for today exists. It is set in onCreateView when a history entry falls on
     * today and in setCurrentHalfDayProgress, and cleared when a failed capture drops the tile.
     */
    private boolean mTodaysAlreadyAdded;
    /**
     * Absolute path of the latest temp file handed to the camera. It is set in createImageFile and
     * read in onActivityResult.
     */
    private String mCurrentPhotoPath;
    /**
     * Capture start time in milliseconds, recorded just before the camera is launched and passed
     * on to onPhotoTaken.
     */
    private long timestamp;
    private LinearLayout progressLayout;
    private View takePhoto;

    /**
     * Inflates a tile into progressLayout and binds it. On the first tile it swaps the empty-state
     * wrapper for the scroll view, so rootView must be the fragment's root, where both wrappers
     * are looked up.
     */
    public void addProgressItem(final View rootView, final HalfDay halfDay, Calendar calendar) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.skin_picture, progressLayout, false);
        setupProgressView(v, halfDay, calendar);

        progressLayout.addView(v);
        if (!mHasProgress) {
            rootView.findViewById(R.id.no_progress_wrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_scroll).setVisibility(View.VISIBLE);

            mHasProgress = true;
        }

    }

    /**
     * Rebinds today's tile in place when it exists, otherwise appends one. Today's tile is taken
     * to be the last child. The method is synchronized, so two callers cannot both see the flag
     * unset and append twice.
     */
    public synchronized void setCurrentHalfDayProgress(HalfDay halfDay) {

        Calendar today = Calendar.getInstance();
        today.setTime(DateUtils.getToday());
        if (mTodaysAlreadyAdded) {
            setupProgressView(progressLayout.getChildAt(progressLayout.getChildCount() - 1), halfDay, today);
        } else {
            // getView() returns the root built by onCreateView, so this path needs the fragment's
            // view to exist.
            addProgressItem(getView(), halfDay, today);

            mTodaysAlreadyAdded = true;
        }


    }

    /**
     * Picks one of three looks. With a thumbnail, the tile shows the photo, which opens full size
     * when tapped, plus a note badge when a note exists. With only a note, it shows the note icon,
     * which opens the note. With neither, it shows a spinner, which is how today's tile looks
     * while a capture is processed. The badge is hidden first because a rebound tile may have
     * shown it before.
     */
    private void setupProgressView(View v, final HalfDay halfDay, Calendar calendar) {
        ImageView imgView = (ImageView) v.findViewById(R.id.image);
        TextView textView = (TextView) v.findViewById(R.id.text);
        ProgressBar progView = (ProgressBar) v.findViewById(R.id.progress);
        View imgContainer = v.findViewById(R.id.image_container);
        final View hasNote = v.findViewById(R.id.has_note);

        hasNote.setVisibility(View.INVISIBLE);
        if (halfDay.hasThumbnail()) {
            imgView.setImageBitmap(halfDay.getThumbnail());
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog alertDialog = new ProfilePopupDialog(getActivity(), R.layout.full_screen_picture_popup);

                    // Loads the full image off the main thread and shows the dialog only after the
                    // bitmap has been set on it.
                    final AsyncTask<Object, Object, Bitmap> task = new AsyncTask<Object, Object, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Object... params) {
                            return halfDay.getFullImage();
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            ((ImageView) alertDialog.findViewById(R.id.fullscreen_photo)).setImageBitmap(bitmap);
                            alertDialog.show();
                        }
                    };
                    task.execute();
                }
            });
            progView.setVisibility(View.GONE);
            imgContainer.setVisibility(View.VISIBLE);

            if (halfDay.getNote() != null) {
                hasNote.setVisibility(View.VISIBLE);
                hasNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onTakeNoteSelected(halfDay.getHalfDayNo());
                    }
                });

            }

        } else if (halfDay.getNote() != null) {

            imgView.setImageResource(R.drawable.take_note);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTakeNoteSelected(halfDay.getHalfDayNo());
                }
            });
            imgContainer.setVisibility(View.VISIBLE);
            progView.setVisibility(View.GONE);
        } else {
            progView.setVisibility(View.VISIBLE);
            imgContainer.setVisibility(View.INVISIBLE);
        }

        // Labels the tile day.month in the device locale, so 5 March becomes 05.03. No label is
        // written when calendar or the text view is null.
        if (textView != null && calendar != null)
            textView.setText(new SimpleDateFormat("dd.MM", getResources().getConfiguration().locale).format(calendar.getTime()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress, container, false);
        // Restores the camera target path so that a capture result arriving after recreation can
        // still be processed.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString(PHOTO_PATH);

        progressLayout = (LinearLayout) v.findViewById(R.id.progress_layout);
        takePhoto = v.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });
        Calendar today = Calendar.getInstance();
        today.setTime(DateUtils.getToday());
        Profile profile = Profile.getProfile(getActivity());

        mHasProgress = false;

        // Without a profile, no tiles are built and neither the info button nor the take-note
        // button gets a listener.
        if (profile != null) {
            // The history holds two entries per day, so an even index i is the first half of day
            // i/2 counted from the initial date. For example, i = 4 is the initial date plus two
            // days. Only that entry decides whether a day gets a tile.
            for (int i = 0; i < UserHistorySingleton.getInstance().getHalfDays().size(); i++) {

                if (i % 2 == 0) {
                    HalfDay halfDay = UserHistorySingleton.getInstance().getHalfDays().get(i);
                    if (halfDay.hasThumbnail() || halfDay.getNote() != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(SharedPreferencesUtils.getInitialDate(getActivity()));
                        calendar.add(Calendar.DATE, i / 2);

                        // A date counts as today when both its day of year and its year match. The
                        // time of day is ignored.
                        if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
                                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                            mTodaysAlreadyAdded = true;
                        }

                        addProgressItem(v, halfDay, calendar);
                        mHasProgress = true;
                    }

                }
            }

            if (mHasProgress) {
                v.findViewById(R.id.no_progress_wrapper).setVisibility(View.GONE);
                v.findViewById(R.id.progress_scroll).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.no_progress_wrapper).setVisibility(View.VISIBLE);
                // With no tiles the empty-state wrapper shows, and the scroll view is hidden but
                // still takes up its space.
                v.findViewById(R.id.progress_scroll).setVisibility(View.INVISIBLE);
            }

            v.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog alertDialog = new ProfilePopupDialog(getActivity(), R.layout.score_progress_popup);
                    alertDialog.show();
                }
            });

            v.findViewById(R.id.take_note_butt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Factorics.trackEvent(getContext(), FactoricsTags.NOTES, new JSONObject());
                    // Passes -1 rather than a half-day number, marking a note started from this
                    // button instead of from a tile.
                    if (listener != null)
                        listener.onTakeNoteSelected(-1);
                }
            });
        }


        return v;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle image capture or when the temp file cannot be
        // created.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.w(getClass().getName(), "Error creating photo", ex);
                return;
            }
            if (photoFile != null && photoFile.exists()) {
                // The camera writes the full image to this file URI. onActivityResult later reads
                // it through mCurrentPhotoPath, not from the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

                timestamp = new Date().getTime();
                startActivityForResultChildFragmentFix(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }

        }
    }

    /**
     * Creates an empty .jpg in the app's external cache directory. Its name is JPEG_, then the
     * local time as yyyyMMdd_HHmmss and an underscore, then a unique part added by createTempFile.
     * It records the path in mCurrentPhotoPath and throws IOException when the file cannot be
     * made.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalCacheDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture is processed. Other request codes, and cancelled captures, go
        // to the superclass.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                onPhotoTaken(mCurrentPhotoPath, timestamp);
            } catch (IOException e) {
                Log.w(getClass().getName(), "Error setting photo", e);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a capture result delivered to a recreated fragment still finds the photo.
        outState.putString(PHOTO_PATH, mCurrentPhotoPath);
    }

    /**
     * The parent fragment must implement OnUpdateProgress or the cast throws. With no parent the
     * listener is null, and taps are ignored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnUpdateProgress) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Disables the button and shows today's row (a spinner if the day has none yet), then decodes,
     * rotates, crops and saves in the background, replacing today's photo only once the new one is
     * decoded. Finally it rebinds the row, or on failure removes it unless it still has a photo.
     * The activity is kept for the background step, which may end after the fragment is detached.
     */
    public void onPhotoTaken(final String path, long timestamp) throws IOException {
        final FragmentActivity activity = getActivity();
        AsyncTask<Object, Object, HalfDay> asyncTask = new AsyncTask<Object, Object, HalfDay>() {

            // Today's half-day, chosen in onPreExecute. It is kept apart from the onPostExecute
            // parameter, which is null on failure.
            public HalfDay halfDay;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                takePhoto.setEnabled(false);
                // Picks today's first entry by taking the last index and moving it down to an even
                // one. With 7 entries index 6 is used; with 8 entries index 7 becomes 6.
                int todayIndex = UserHistorySingleton.getInstance().getHalfDays().size() - 1;
                if (todayIndex % 2 == 1) {
                    todayIndex -= 1;
                }
                halfDay = UserHistorySingleton.getInstance().getHalfDays().get(todayIndex);

                // The old photo stays until the new one is decoded, so a failed capture keeps it.
                setCurrentHalfDayProgress(halfDay);

            }

            @Override
            protected HalfDay doInBackground(Object... params) {
                Context context = activity.getApplicationContext();
                BitmapFactory.Options opts = new BitmapFactory.Options();

                // The first pass reads only the dimensions, so the sample size can scale the
                // decode toward the screen size before any pixels are allocated.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, size.x, size.y);

                opts.inJustDecodeBounds = false;

                // RGB_565 uses two bytes per pixel instead of four and drops the alpha channel.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap rawImage = BitmapFactory.decodeFile(path, opts);
                // An unreadable or undecodable file gives null, which onPostExecute treats as a
                // failure.
                if (rawImage == null)
                    return null;


                try {
                    ExifInterface srcExif = new ExifInterface(path);
                    int orientation;
                    // A missing orientation tag is treated as undefined.
                    String attribute = srcExif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    if (attribute != null) {
                        orientation = Integer.parseInt(attribute);
                    } else {
                        orientation = ExifInterface.ORIENTATION_UNDEFINED;
                    }
                    int rotationAngle = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                        rotationAngle = 90;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                        rotationAngle = 180;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                        rotationAngle = 270;
                    // With no orientation data, a landscape decode is turned 90 degrees so the
                    // result comes out portrait.
                    if (orientation == ExifInterface.ORIENTATION_UNDEFINED && opts.outWidth > opts.outHeight) {
                        rotationAngle = 90;
                    }


                    Matrix matrix = new Matrix();
                    // Rotates about the bitmap's centre. createBitmap then sizes the output to the
                    // rotated bounds, so a 90 or 270 degree turn swaps width and height.
                    matrix.setRotate(rotationAngle, (float) rawImage.getWidth() / 2, (float) rawImage.getHeight() / 2);


                    Bitmap fullBmp = Bitmap.createBitmap(rawImage, 0, 0, opts.outWidth, opts.outHeight, matrix, true);

                    // With no rotation, createBitmap can return the source itself, so the source
                    // is recycled only when a new bitmap came back.
                    if (rawImage != fullBmp) {
                        rawImage.recycle();
                    }
                    // Now crop it
                    int sizeDifference = Math.max(0, fullBmp.getHeight() - fullBmp.getWidth());
                    // Keeps a width by width square from the bottom. For 600x800, the difference
                    // is 200, so rows 200 to 800 give a 600x600 thumbnail. A wider bitmap keeps a
                    // height by height square from the left.
                    Bitmap thumb = Bitmap.createBitmap(fullBmp, 0,
                            sizeDifference, Math.min(fullBmp.getWidth(), fullBmp.getHeight()),
                            fullBmp.getHeight() - sizeDifference);

                    //...save photo...
                    halfDay.removePhoto(activity, DateUtils.getToday());
                    halfDay.setPhoto(context, thumb, fullBmp, DateUtils.getToday());
                    // Writes the whole half-day history back to shared preferences after today's
                    // entry has been given its new photo.
                    SharedPreferencesUtils.saveUserRoutineHistory(context, UserHistorySingleton.getInstance().getHalfDays());

                    return halfDay;

                } catch (IOException e) {
                    e.printStackTrace();
                }


                return null;
            }


            @Override
            protected void onPostExecute(HalfDay halfDay) {
                // A detached fragment has no row to update; the photo is saved either way.
                if (getActivity() == null)
                    return;
                // On success, rebinds today's tile, which now has its thumbnail.
                if (halfDay != null)
                    setCurrentHalfDayProgress(halfDay);
                else {
                    // Drops today's row unless it still has its earlier photo.
                    if (mTodaysAlreadyAdded && !this.halfDay.hasThumbnail()) {
                        progressLayout.removeViewAt(progressLayout.getChildCount() - 1);
                        mTodaysAlreadyAdded = false;
                    }
                    Toast.makeText(getActivity(), "Error retrieving photo", Toast.LENGTH_SHORT).show();
                }

                // Re-enabled on both the success and the failure path so that another capture can
                // start.
                takePhoto.setEnabled(true);

            }
        };
        asyncTask.execute();

    }
}

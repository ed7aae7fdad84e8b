/*
 * Shows a horizontal strip of progress tiles. Note tiles stand for days whose first half-day has a
 * saved note, and photo tiles for files in the app's external "morph" directory whose names
 * contain that day's date. setupProgress rebuilds the whole list from the shared half-day history
 * in an AsyncTask and swaps it in on the main thread. onPhotoTaken, setCurrentHalfDayProgress and
 * deleteNote edit the same list in place and notify the adapter. Taps on the photo button, the
 * note button and note tiles go to the parent fragment's OnUpdateProgress listener, which is set
 * in onAttach. Photo tiles open a full-screen popup instead.
 */
package com.elvilor.effaclar.fragment.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.TabbedActivityInterface;
import com.elvilor.effaclar.dialog.ProfilePopupDialog;
import com.elvilor.effaclar.fragment.BaseFragment;
import com.elvilor.effaclar.fragment.ProgressFragment;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProgressNewFragment extends BaseFragment {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private ProgressFragment.OnUpdateProgress listener;
    private View takePhoto;
    private RecyclerView recycler;
    private View selfieCameraView;
    private long timestamp;
    private String mCurrentPhotoPath;
    private boolean mHasProgress;
    private Map<Integer, View> dayNoToNote = new HashMap<>();
    /**
     * Index in recyclerObjects of today's note tile, or -1 when none is known. setupProgress
     * resets it, and setCurrentHalfDayProgress uses it to choose between redrawing the list and
     * appending a tile.
     */
    private int todaysNote = -1;

    /**
     * Removes the first tile whose halfDayNo matches, then redraws. Photo tiles keep the default
     * -1, so a real half-day number never matches them, and a number with no tile leaves the list
     * unchanged. The break stops the loop right after the removal, so the index shift caused by
     * remove has no effect.
     */
    public void deleteNote(int halfDayNo) {
        for (int i = 0; i < recyclerObjects.size(); i++) {
            if (recyclerObjects.get(i).halfDayNo == halfDayNo) {
                recyclerObjects.remove(i);
                recycler.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    public void refresh() {
        setupProgress();
    }

    /**
     * A tile is a note tile when note is non-null, and its halfDayNo then identifies the half-day.
     * Otherwise it is a photo tile when file is non-null. bind checks note first.
     */
    private static class RecyclerObject {
        public File file;
        public String note;
        public int halfDayNo = -1;
    }
    /**
     * The only list behind the adapter: getItemCount reads its size, and bind looks up entries by
     * adapter position.
     */
    List<RecyclerObject> recyclerObjects = new ArrayList<>();

    public class ProgViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imgView;
        private final ProgressBar progView;
        private final View imgContainer;
        private final View hasNote;
        private final TextView textView;

        public ProgViewHolder(View itemView) {
            super(itemView);

            imgView = itemView.findViewById(R.id.image);
            progView = itemView.findViewById(R.id.progress);
            imgContainer = itemView.findViewById(R.id.image_container);
            hasNote = itemView.findViewById(R.id.has_note);
            textView = itemView.findViewById(R.id.text);
        }

        public void bind() {
            // Reads the entry through getAdapterPosition, not through the position passed to
            // onBindViewHolder.
            final RecyclerObject recyclerObject = recyclerObjects.get(getAdapterPosition());
            if (recyclerObject.note != null) {
                // Note tiles show a fixed drawable and pass their halfDayNo to the listener so the
                // matching note can be opened. The photo branch below does not touch hasNote or
                // textView, so a recycled view keeps whatever those showed before.
                hasNote.setVisibility(View.INVISIBLE);

                imgView.setImageResource(R.drawable.take_note);
                imgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onTakeNoteSelected(recyclerObject.halfDayNo);
                        }
                    }
                });
                imgContainer.setVisibility(View.VISIBLE);
                progView.setVisibility(View.GONE);
                if (textView != null) {
                    textView.setText("");
                }
            } else if (recyclerObject.file != null) {
                // The whole image file is decoded here on the main thread, then centre-cropped to
                // a 200 by 200 thumbnail.
                imgView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(recyclerObject.file.getAbsolutePath()), 200, 200));
                imgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final Dialog alertDialog = new ProfilePopupDialog(getActivity(), R.layout.full_screen_picture_popup);

                        // The full-size decode runs off the main thread, and the dialog is shown
                        // only after onPostExecute has put the bitmap into it.
                        new AsyncTask<Object, Object, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(Object... params) {
                                return BitmapFactory.decodeFile(recyclerObject.file.getAbsolutePath());
                            }

                            @Override
                            protected void onPostExecute(Bitmap o) {
                                ((ImageView)alertDialog.findViewById(R.id.fullscreen_photo)).setImageBitmap(o);
                                alertDialog.show();
                            }
                        }.execute();
                    }
                });

                progView.setVisibility(View.GONE);
                imgContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress_new, container, false);

        takePhoto = v.findViewById(R.id.take_photo);

        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Factorics.trackEvent(getContext(), FactoricsTags.TAKE_SELFIE, new JSONObject());
                listener.onTakePhotoSelected();
            }
        });

        recycler = v.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // There is a single view type: each tile is inflated from the skin_picture layout, and its
        // content comes from ProgViewHolder.bind.
        recycler.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ProgViewHolder(getActivity().getLayoutInflater().inflate(R.layout.skin_picture, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ProgViewHolder) holder).bind();
            }

            @Override
            public int getItemCount() {
                return recyclerObjects.size();
            }
        });

        // Called only after the adapter is set, because onPostExecute calls recycler.getAdapter().
        setupProgress();

        v.findViewById(R.id.take_note_butt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Factorics.trackEvent(getContext(), FactoricsTags.NOTES, new JSONObject());
                if (listener != null) {
                    // Passes -1 rather than the halfDayNo of a particular tile, as a note tile
                    // does.
                    listener.onTakeNoteSelected(-1);
                }
            }
        });

        return v;
    }

    private void setupProgress() {
        // A new list is filled in the background; it replaces the shown one in onPostExecute, where
        // the adapter is told.
        final List<RecyclerObject> loaded = new ArrayList<>();
        // Captured on the main thread so doInBackground can read preferences and the external
        // files directory.
        final Context context = getActivity();

        Profile profile = Profile.getProfile(context);
        final Calendar today = Calendar.getInstance();
        today.setTime(DateUtils.getToday());

        mHasProgress = false;
        todaysNote = -1;
        // With no profile no task starts, and the list already shown stays as it is.
        if (profile != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (int i = 0; i < UserHistorySingleton.getInstance().getHalfDays().size(); i++) {
                        // Two half-days per day; only the first one of each day is used
                        if (i % 2 == 0) {
                            HalfDay halfDay = UserHistorySingleton.getInstance().getHalfDays().get(i);

                            // The day is the initial date plus i / 2 days; for example, i = 4
                            // gives the initial date plus 2 days.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(SharedPreferencesUtils.getInitialDate(context));
                            calendar.add(Calendar.DATE, i / 2);

                            if (halfDay.getNote() != null) {
                                mHasProgress = true;
                                // The days are compared by year and day of year, which ignores the
                                // time of day. todaysNote takes the index this tile is about to
                                // get: if 3 tiles are already loaded, it becomes 3.
                                if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
                                        calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                                    todaysNote = loaded.size();
                                }
                                RecyclerObject recyclerObject = new RecyclerObject();
                                recyclerObject.halfDayNo = halfDay.getHalfDayNo();
                                recyclerObject.note = halfDay.getNote();
                                loaded.add(recyclerObject);
                            }

                            // Photos match when their file name contains the day formatted as
                            // yyyyMMdd anywhere. A day's note tile is added before its photos, and
                            // the photos keep the order that listFiles returns.
                            final String filterStr = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());

                            // getExternalFilesDir returns null when external storage is
                            // unavailable; in that case only note tiles are loaded for the day.
                            File outputDir = context.getExternalFilesDir("morph");

                            if (outputDir != null) {
                                File[] filteredFiles = outputDir.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        return filename != null && filename.contains(filterStr);
                                    }

                                });

                                for (File file : filteredFiles) {
                                    RecyclerObject recyclerObject = new RecyclerObject();
                                    recyclerObject.file = file;
                                    loaded.add(recyclerObject);
                                }
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // The shown list is cleared and refilled only here on the main thread, so the
                    // adapter never reads a half-built list.
                    recyclerObjects.clear();
                    recyclerObjects.addAll(loaded);
                    recycler.getAdapter().notifyDataSetChanged();
                    // The strip is hidden when no tiles were found and shown otherwise.
                    if (recyclerObjects.size() == 0) {
                        recycler.setVisibility(View.GONE);
                    } else {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        }
    }

    /**
     * If today's note tile is already listed, only redraws the list; otherwise appends a tile for
     * this half-day, shows it and records its position as today's.
     */
    public synchronized void setCurrentHalfDayProgress(HalfDay halfDay) {
        final Calendar today = Calendar.getInstance();
        today.setTime(DateUtils.getToday());

        if (todaysNote >= 0) {
            recycler.getAdapter().notifyDataSetChanged();
        } else {
            // The index is taken before the add, so it equals the position of the new tile.
            todaysNote = recyclerObjects.size();
            RecyclerObject recyclerObject = new RecyclerObject();
            recyclerObject.halfDayNo = halfDay.getHalfDayNo();
            recyclerObject.note = halfDay.getNote();
            recyclerObjects.add(recyclerObject);
            recycler.getAdapter().notifyDataSetChanged();
            recycler.setVisibility(View.VISIBLE);
        }
    }

    private TabbedActivityInterface tabbedActivityInterface;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement OnUpdateProgress and the host activity
        // TabbedActivityInterface; otherwise these casts throw ClassCastException.
        listener = (ProgressFragment.OnUpdateProgress) getParentFragment();
        tabbedActivityInterface = (TabbedActivityInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the note handlers that check listener for null do nothing.
        listener = null;
        tabbedActivityInterface = null;
    }

    /**
     * Appends a photo tile at the end of the list whatever its date, and makes the strip visible
     * even if it was hidden because the list was empty.
     */
    public void onPhotoTaken(File f) throws IOException {
        RecyclerObject recyclerObject = new RecyclerObject();
        recyclerObject.file = f;
        recycler.setVisibility(View.VISIBLE);
        recyclerObjects.add(recyclerObject);
        recycler.getAdapter().notifyDataSetChanged();
    }
}

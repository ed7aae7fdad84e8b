/*
 * Draws a scrollable graph of treatment score percentages with one x label per day. The days run
 * from the profile's start (creation date plus half the half-day offset) to today. The y axis has
 * 21 steps of 5 percent, labelled only at 50 and 100. onCreateView wires the views, builds both
 * label sets and calls setupGraphForProfile, which gets a Scorer for the user's half days and
 * plots one point per day. Tapping a plotted point calls plotPointPressed, which places a popup;
 * initialisePopup fills it from the scorer, the half-day list in UserHistorySingleton (two entries
 * per day, morning at the even index) and the profile's skin happiness. Scrolling the graph
 * updates the month headers from xLabels, so xLabels, yLabels and scorer must be filled before any
 * popup or scroll callback runs.
 */
package com.elvilor.effaclar.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.OnTreatmentSelected;
import com.elvilor.effaclar.dialog.ProfilePopupDialog;
import com.elvilor.effaclar.fragment.home.ProfileFragment;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.model.profile.SkinHappiness;
import com.elvilor.effaclar.model.score.Scorer;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.MathUtils;
import com.elvilor.effaclar.utils.ScorerHelper;
import com.melrotia.graph.view.GraphView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GraphFragment extends BaseFragment {
    private ScrollView graphVertScroll;
    private TextView thisMonth;
    private TextView nextMonth;
    private GraphView graph;
    /**
     * One entry per plotted day; an entry's index is the graph's x coordinate.
     */
    private ArrayList<XLabel> xLabels;
    /**
     * Index i stands for i*5 percent, which matches the plotY step computed in
     * setupGraphForProfile.
     */
    private String[] yLabels;
    private DonutProgress mainDonut;
    /**
     * Built in setupGraphForProfile; initialisePopup reads its percentages, so a point must be
     * plotted before a popup can open.
     */
    private Scorer scorer;
    private DonutProgress donutProgressForPopup;
    private ImageView dayCompleted;
    private View popup;
    private View popupArrow;
    private View popupArrowTop;
    private TextView popupMonth;
    private ImageView dayHappiness;
    private OnTreatmentSelected listener;
    private View dayPictureLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One label per day, today included. If the start is today or later, a single label is added,
     * so xLabels is never empty afterwards.
     */
    private void setupXLabels(Profile profile) {
        // Both onCreateView and setupGraphForProfile call this, so clearing keeps the labels from
        // being added twice.
        xLabels.clear();
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(profile.getCreationDate());
        // Integer division turns half days into whole days; an offset of 5 moves the start forward
        // 2 days.
        fromCal.add(Calendar.DATE, profile.getHalfDayOffset() / 2);

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(DateUtils.getToday());

        Calendar xLabelCal = Calendar.getInstance();
        xLabelCal.setTime(fromCal.getTime());
        // The loop includes the end date. If fromCal is exactly three days before toCal, it adds
        // four labels, the last one equal to toCal.
        if (xLabelCal.before(toCal)) {
            while (xLabelCal.before(toCal) || xLabelCal.equals(toCal)) {
                xLabels.add(new XLabel(xLabelCal));
                // A fresh Calendar is needed for each label because XLabel keeps the instance it
                // is given; mutating one shared instance would change every earlier label.
                xLabelCal = Calendar.getInstance();
                xLabelCal.setTime(xLabels.get(xLabels.size() - 1).getDate());
                xLabelCal.add(Calendar.DATE, 1);
            }
        } else {
            xLabels.add(new XLabel(xLabelCal));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null profile, only views and buttons are wired; labels, graph and listeners are
        // skipped.
        final Profile profile = Profile.getProfile(getActivity());

        final View view = inflater.inflate(R.layout.fragment_graph, container, false);

        graphVertScroll = (ScrollView) view.findViewById(R.id.vertical_scroll);
        thisMonth = (TextView) view.findViewById(R.id.this_month);
        xLabels = new ArrayList<>();
        nextMonth = (TextView) view.findViewById(R.id.next_month);
        mainDonut = (DonutProgress) view.findViewById(R.id.donut_progress);
        donutProgressForPopup = (DonutProgress) view.findViewById(R.id.donut_progress_for_popup);
        dayCompleted = (ImageView) view.findViewById(R.id.day_completed);
        dayHappiness = (ImageView) view.findViewById(R.id.day_happiness);
        popup = view.findViewById(R.id.popup_wrapper);
        popupArrow = view.findViewById(R.id.popup_arrow);
        popupArrowTop = view.findViewById(R.id.popup_arrow_top);
        popupMonth = (TextView) view.findViewById(R.id.popup_month);
        dayPictureLayout = view.findViewById(R.id.day_picture);

        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfileFragment) GraphFragment.this.getParentFragment()).onBackPressed();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setVisibility(View.INVISIBLE);
                // Passing -1 for both coordinates clears the graph's selection along with hiding
                // the popup.
                graph.setSelected(-1,-1);
            }
        });


        dayPictureLayout.findViewById(R.id.background).setVisibility(View.INVISIBLE);
        dayPictureLayout.findViewById(R.id.text).setVisibility(View.GONE);

        graph = (GraphView) view.findViewById(R.id.graph);
        view.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog alertDialog = new ProfilePopupDialog(getActivity(), R.layout.score_info_popup);
                alertDialog.show();
            }
        });

        if (profile != null) {
            setupXLabels(profile);

            // With 21 entries, only i=10 ("50") and i=20 ("100") get text; the other ticks stay
            // empty strings.
            yLabels = new String[21];
            for (int i = 0; i < yLabels.length; i++) {
                yLabels[i] = "";
                if (((i * 5) == 50) || ((i * 5) == 100)) {
                    yLabels[i] = String.valueOf(i * 5);
                }
            }
            graph.setLabels(xLabels.toArray(new XLabel[xLabels.size()]), yLabels);

            graph.setPlotPointListener(new GraphView.PlotPointListener() {
                @Override
                public void onPlotPointPressed(MotionEvent event, int x, int y, boolean wasDataPoint) {
                    // Taps that do not hit a data point are ignored, so the popup only opens for
                    // days that have a score.
                    if(wasDataPoint) {
                        plotPointPressed(x, y);
                    }
                }
            });

            // setupXLabels always adds at least one label, so index 0 exists here.
            thisMonth.setText(xLabels.get(0).getMonth());
            nextMonth.setText(xLabels.get(0).getNextMonth());

            graph.setLeftXChangeListener(new GraphView.ScrollChangeListener() {
                @Override
                public void onScrollChanged(int x) {
                    // x is used as an index into xLabels, so it must stay below the number of
                    // days.
                    thisMonth.setText(xLabels.get(x).getMonth());
                    nextMonth.setText(xLabels.get(x).getNextMonth());
                }
            });
            graph.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                private boolean initial = true;

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // The listener fires on every layout pass; the flag limits the jump to today
                    // to the first one, so later layouts keep the user's scroll position.
                    if (initial) {
                        // The first time just scroll the scrollview all the way right, i.e. today
                        ((HorizontalScrollView) graph.getParent()).fullScroll(View.FOCUS_RIGHT);
                        initial = false;
                    }
                }
            });

            setupGraphForProfile(profile);
        }


        return view;
    }

    /**
     * Public so the graph can be rebuilt for a profile. It recomputes the scorer and labels each
     * time, and relies on yLabels being set first, as onCreateView does.
     */
    public void setupGraphForProfile(Profile p) {
        donutProgressForPopup.setMax(100);
        scorer = ScorerHelper.getScorerFor(p, UserHistorySingleton.getInstance().getHalfDays());

        setupXLabels(p);
        graph.setLabels(xLabels.toArray(new XLabel[xLabels.size()]), yLabels);

        // With a null or empty scorer, no points are plotted and the main donut keeps its previous
        // value.
        if ((scorer != null) && (!scorer.isEmpty())) {
            double lastPercentage = 0;
            int i = 0, plotX = 0;
            List<Double> percentages = scorer.getAllPercentages();
            for (Double d : percentages) {
                double percentage = d;
                // Twice-daily profiles have two percentages per day, so only odd (evening) entries
                // and the final entry are plotted. With five entries, indices 1, 3 and 4 land at x
                // = 0, 1 and 2. Other frequencies plot every entry.
                if ((p.getOverallFrequency() != MedicineFrequency.MORNING_AND_EVENING) || (i % 2 == 1) || (i == percentages.size() - 1)) {
                    // The result divided by 5 gives the y step in yLabels, so a value of 75 lands
                    // on step 15.
                    int plotY = MathUtils.nearestXOfN(5, ((int) percentage)) / 5;
                    graph.plotPoint(plotX, plotY, true);
                    plotX++;
                    lastPercentage = percentage;
                }

                i++;
            }
            mainDonut.setMax(100);
            // The main donut shows the last plotted percentage, cut to an int.
            mainDonut.setProgress((int) lastPercentage);
        }
    }

    /**
     * Selects the pressed plot point and shows the popup for that day next to it.
     *
     * @param x The day index of the pressed point
     * @param y The score step of the pressed point
     */
    private void plotPointPressed(int x, int y) {
        graph.setSelected(x, y);
        initialisePopup(x);

        View parent = (View) graph.getParent();

        // In landscape, y above 10 (the upper half of the 21 steps) places the popup below the
        // point, using the selected marker height plus 50 pixels. Otherwise the popup goes above
        // the point, using its own height. Both offsets add the vertical scroll view's top.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popup.getLayoutParams();
            if (y > (yLabels.length / 2)) {
                popupArrow.setVisibility(View.GONE);
                popupArrowTop.setVisibility(View.GONE);
                params.topMargin = graph.getTopYOfPlotPoint(y) + graph.getSelectedBitmap().getHeight() + 50 + graphVertScroll.getTop();
            } else {
                popupArrowTop.setVisibility(View.GONE);
                popupArrow.setVisibility(View.GONE);
                params.topMargin = graph.getTopYOfPlotPoint(y) - popup.getHeight() + graphVertScroll.getTop();
            }
            popup.setLayoutParams(params);
            popup.setVisibility(View.VISIBLE);
        } else {
            popupArrow.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popup.getLayoutParams();
            // In portrait, the popup's top is aligned with the pressed point inside the graph.
            params.topMargin = graph.getTop() + graph.getTopYOfPlotPoint(y);

            popup.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) popupArrow.getLayoutParams();
            // Centres the arrow on the point's x, corrects for the horizontal scroll offset, and
            // clamps the result at 0 on the next line.
            params.leftMargin = graph.getLeftXOfPlotPoint(x) - (popupArrow.getWidth() / 2) - parent.getScrollX();
            params.leftMargin = params.leftMargin < 0 ? 0 : params.leftMargin;

            popup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a day index into half-day and percentage indices: day d covers half days 2d and 2d+1.
     */
    private void initialisePopup(int dayNo) {
        List<Double> scorePercentages = scorer.getAllPercentages();
        Profile profile = Profile.getProfile(getActivity());
        int percentIndex = dayNo;

        UserHistorySingleton userHistorySingleton = UserHistorySingleton.getInstance();

        if (profile.getOverallFrequency() == MedicineFrequency.MORNING_AND_EVENING) {
            int halfDayIndex = (dayNo * 2);

            dayCompleted.setImageResource(R.drawable.routine_check_no);
            HalfDay.RoutineState morningRoutineComplete = userHistorySingleton.getHalfDays().get(halfDayIndex).hasRoutineBeenCompleted();

            // When the evening half day does not exist yet, the morning alone decides the tick.
            // For day 3 (indices 6 and 7) with seven half days, only index 6 is checked; otherwise
            // both must be YES.
            if (userHistorySingleton.getHalfDays().size() <= halfDayIndex + 1) {
                if (morningRoutineComplete == HalfDay.RoutineState.YES) {
                    dayCompleted.setImageResource(R.drawable.routin_check_green);
                }
            } else {
                if ((morningRoutineComplete == HalfDay.RoutineState.YES) &&
                        (userHistorySingleton.getHalfDays().get(halfDayIndex + 1).hasRoutineBeenCompleted() == HalfDay.RoutineState.YES)) {
                    dayCompleted.setImageResource(R.drawable.routin_check_green);
                }
            }

            // Points at the evening percentage, which is the entry setupGraphForProfile plotted
            // for this day.
            percentIndex = halfDayIndex + 1;

            // if today is the last day but in the morning only
            if (scorer.getAllPercentages().size() <= percentIndex) {
                --percentIndex;
            }
        } else {
            // Evening-only profiles read the odd half day; other single-frequency profiles read
            // the even one. percentIndex stays dayNo because these profiles plot one percentage
            // per day.
            int halfDayIndex = ((dayNo * 2));
            if (profile.getOverallFrequency() == MedicineFrequency.EVENING) {
                halfDayIndex = halfDayIndex + 1;
            }

            // NOT_SET and NO both show the unchecked image.
            switch (userHistorySingleton.getHalfDays().get(halfDayIndex).hasRoutineBeenCompleted()) {
                case NOT_SET:
                    dayCompleted.setImageResource(R.drawable.routine_check_no);
                    break;
                case NO:
                    dayCompleted.setImageResource(R.drawable.routine_check_no);
                    break;
                case YES:
                    dayCompleted.setImageResource(R.drawable.routin_check_green);
                    break;
            }
        }

        popupMonth.setText(xLabels.get(dayNo).getDay() + " " + xLabels.get(dayNo).getMonth());
        donutProgressForPopup.setProgress(scorePercentages.get(percentIndex).intValue());
        // Posting defers this until after layout, when the donut's height is known; setting the
        // width to that height keeps it circular.
        donutProgressForPopup.post(new Runnable() {
            @Override
            public void run() {
                // ensure circle
                ViewGroup.LayoutParams params = donutProgressForPopup.getLayoutParams();
                params.width = donutProgressForPopup.getHeight();
                donutProgressForPopup.setLayoutParams(params);
            }
        });


        // Skin happiness is stored per 15-day block: days 0 to 14 use entry 0, and day 31 uses
        // entry 2.
        int happinessIndex = dayNo / 15;

        SkinHappiness happiness = profile.getSkinHappinessAt(happinessIndex);
        if (happiness != null) {
            dayHappiness.setVisibility(View.VISIBLE);
            switch (happiness) {
                case BAD:
                    dayHappiness.setImageResource(R.drawable.skin_happiness2);
                    break;
                case NEUTRAL:
                    dayHappiness.setImageResource(R.drawable.skin_happiness1);
                    break;
                case GOOD:
                    dayHappiness.setImageResource(R.drawable.skin_happiness0);
                    break;
            }
        } else {
            dayHappiness.setVisibility(View.GONE);
        }


        // dayNo * 2 is the morning half day of that day; the photo comes from that entry.
        int morningIndex = (dayNo * 2);
        if ((morningIndex % 2) == 1) {
            --morningIndex;
        }

        HalfDay halfDay = UserHistorySingleton.getInstance().getHalfDays().get(morningIndex);

        if (halfDay.hasThumbnail()) {
            ImageView imageView = (ImageView) popup.findViewById(R.id.image);
            // A thumbnail is already available, so the loading indicator is hidden before the
            // bitmap is shown.
            popup.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            imageView.setImageBitmap(halfDay.getThumbnail());
            dayPictureLayout.setVisibility(View.VISIBLE);
        } else {
            dayPictureLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement OnTreatmentSelected or be null; otherwise this cast
        // throws on attach.
        listener = (OnTreatmentSelected) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Wraps one day's Calendar and keeps the given instance rather than a copy, so the caller must
     * not change it afterwards.
     */
    public static class XLabel {
        private final Calendar cal;

        public XLabel(Calendar cal) {
            this.cal = cal;
        }

        public int getDay() {
            return cal.get(Calendar.DAY_OF_MONTH);
        }

        public String getMonth() {
            // Month name in French, upper-cased, indexed by the zero-based Calendar.MONTH.
            return new DateFormatSymbols(Locale.FRENCH).getMonths()[cal.get(Calendar.MONTH)].toUpperCase();
        }

        public String getNextMonth() {
            // Works on a copy so the label's own calendar stays unchanged. add rolls the year
            // over, so a December label gives the January name.
            Calendar cal = Calendar.getInstance();
            cal.setTime(getDate());
            cal.add(Calendar.MONTH, 1);
            return new DateFormatSymbols(Locale.FRENCH).getMonths()[cal.get(Calendar.MONTH)].toUpperCase();
        }

        public Date getDate() {
            return cal.getTime();
        }

        @Override
        public String toString() {
            return String.valueOf(getDay());
        }
    }
}

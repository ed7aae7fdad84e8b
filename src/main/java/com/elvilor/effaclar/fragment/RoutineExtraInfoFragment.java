/*
 * Builds the routine panel's stage list in code. onCreateView inflates the frame and keeps its
 * stage container and scroll view; setStages then clears the container and adds one row per stage
 * from stageView, with a divider between rows. Rows are TextViews from text, sized with dp, and
 * they use ExtraInfoFragment's blank check and HTML display. setCloseListener and setStages read
 * views that onCreateView sets up, so they work only after it has run.
 */
package com.elvilor.effaclar.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.Routine;

import java.util.List;

/**
 * Pull-up panel for the routine card: every stage in order, each with its number and title, its
 * message and its explanation. Shown and hidden by NewRoutineHolder like ExtraInfoFragment; its
 * view starts hidden.
 */
public class RoutineExtraInfoFragment extends Fragment {

    /**
     * ARGB colours; the divider's alpha 0x1F is 31 of 255, about 12% black, which gives a faint
     * line.
     */
    private static final int TITLE_COLOUR = 0xFF009EE6;
    private static final int MESSAGE_COLOUR = 0xFF212121;
    private static final int EXPLANATION_COLOUR = 0xFF616161;
    private static final int DIVIDER_COLOUR = 0x1F000000;

    private LinearLayout mStages;
    private ScrollView mScroll;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_routine_extra_info, container, false);
        mStages = (LinearLayout) v.findViewById(R.id.routine_extra_info_stages);
        mScroll = (ScrollView) v.findViewById(R.id.routine_extra_info_scroll);

        // Hidden until the routine card opens it.
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    /**
     * Run by the close control.
     */
    public void setCloseListener(View.OnClickListener listener) {
        getView().findViewById(R.id.routine_extra_info_close).setOnClickListener(listener);
    }

    /**
     * Replaces the panel's content with these stages, in order.
     */
    public void setStages(List<Routine.Stage> stages) {
        // Clearing first makes each call replace the previous stages instead of appending to them;
        // an empty list leaves the panel blank.
        mStages.removeAllViews();
        for (int i = 0; i < stages.size(); i++) {
            // Dividers go only before rows after the first, so three stages give five children:
            // row, divider, row, divider, row.
            if (i > 0) {
                View divider = new View(getActivity());
                divider.setBackgroundColor(DIVIDER_COLOUR);
                // One dp tall, full width less 16dp on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
                params.leftMargin = dp(16);
                params.rightMargin = dp(16);
                mStages.addView(divider, params);
            }
            mStages.addView(stageView(i, stages.get(i)));
        }
        // Back to the top, so the panel opens on the first stage.
        mScroll.scrollTo(0, 0);
    }

    private View stageView(int index, Routine.Stage stage) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(16), dp(16), dp(16));

        // Stages are numbered from 1, so index 0 formats the string with 1; the title follows
        // after " · " only when it is not blank.
        String heading = getString(R.string.extra_routine_stage, index + 1);
        if (!ExtraInfoFragment.isEmpty(stage.getTitle())) {
            heading += " · " + stage.getTitle();
        }
        TextView title = text(ExtraInfoFragment.display(heading), 17, TITLE_COLOUR);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(title);

        // Message and explanation are left out when null or blank, so a stage may show only its
        // heading; each one shown gets 6dp above it.
        if (!ExtraInfoFragment.isEmpty(stage.getMessage())) {
            TextView message = text(ExtraInfoFragment.display(stage.getMessage()), 16, MESSAGE_COLOUR);
            message.setPadding(0, dp(6), 0, 0);
            row.addView(message);
        }
        if (!ExtraInfoFragment.isEmpty(stage.getExplanation())) {
            TextView explanation = text(ExtraInfoFragment.display(stage.getExplanation()), 14, EXPLANATION_COLOUR);
            explanation.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            explanation.setPadding(0, dp(6), 0, 0);
            row.addView(explanation);
        }
        return row;
    }

    private TextView text(CharSequence content, int sp, int colour) {
        TextView view = new TextView(getActivity());
        view.setText(content);
        // Sizes are in sp, so they follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(colour);
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen and truncates; at density 2.0, 16 gives 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}

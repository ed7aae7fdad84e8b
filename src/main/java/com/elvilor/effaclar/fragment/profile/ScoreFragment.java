/*
 * Shows the user's name and a score percentage on a seek bar the user cannot drag, with a
 * medallion label that follows the bar's thumb. refresh gets a scorer for the profile over the
 * shared half-day history and sets the bar's progress, and the change listener copies that
 * progress into the medallion text. A layout listener moves the medallion to the thumb whenever
 * the bar is laid out. Taps on the graph control go to the parent fragment through
 * ScoreFragmentInterface.
 */
package com.elvilor.effaclar.fragment.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.BaseFragment;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.model.score.Scorer;
import com.elvilor.effaclar.utils.MathUtils;
import com.elvilor.effaclar.utils.ScorerHelper;
import com.elvilor.effaclar.view.MySeekBar;

import java.util.List;

public class ScoreFragment extends BaseFragment {

    private TextView scoreMedallionText;
    /**
     * The parent fragment must implement this interface, because onAttach casts it.
     */
    public interface ScoreFragmentInterface {

        public void onGraphClicked();
    }

    private ScoreFragmentInterface listener;
    private TextView name;
    private MySeekBar progressSeek;
    private View scoreMedallion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_score, container, false);

        scoreMedallionText = v.findViewById(R.id.score_medallion_text);

        name = v.findViewById(R.id.name);

        v.findViewById(R.id.view_graph).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGraphClicked();
                }
            }
        });

        scoreMedallion = v.findViewById(R.id.score_medallion);

        progressSeek = v.findViewById(R.id.current_score_seek);

        // Consume touches so the seek bar is display-only
        progressSeek.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Runs for every progress change, including the ones refresh sets in code, so the label
        // and the bar stay equal.
        progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scoreMedallionText.setText(Integer.toString(progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        progressSeek.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The thumb's x is left padding plus track width times progress over max. For
                // example, a width of 640 with 20 padding on each side gives a track of 600; at 50
                // of 100, thumbPos is 20 + 300 = 320. The multiplication happens before the
                // integer division.
                int width = progressSeek.getWidth() - progressSeek.getPaddingLeft() - progressSeek.getPaddingRight();
                int thumbPos = progressSeek.getPaddingLeft() + width * progressSeek.getProgress() / progressSeek.getMax();
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) scoreMedallion.getLayoutParams();
                // The margin is half the medallion's width plus the thumb's x.
                marginLayoutParams.leftMargin = scoreMedallion.getWidth() / 2 + thumbPos;

                // The new params are applied 30 ms later, outside the layout pass that triggered
                // this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scoreMedallion.setLayoutParams(marginLayoutParams);
                        scoreMedallion.requestLayout();
                    }
                }, 30);
            }
        });

        // Must come after name, progressSeek and scoreMedallionText are assigned above, because
        // refresh writes to all three.
        refresh();
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ScoreFragmentInterface) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void refresh() {
        // The profile is used immediately, so one must exist whenever refresh runs.
        Profile profile = Profile.getProfile(getActivity());
        name.setText(profile.getName());
        Scorer scorer = ScorerHelper.getScorerFor(profile, UserHistorySingleton.getInstance().getHalfDays());
        if (scorer != null && !scorer.isEmpty()) {
            List<Double> allPercentages = scorer.getAllPercentages();

            // The final entry always passes the test (i == size - 1), so nonDupedValue ends up as
            // the last percentage in the list, whatever the frequency.
            int i = 0;
            int nonDuped = 0;
            double nonDupedValue = 0;
            for (double value: allPercentages) {
                if (profile.getOverallFrequency() != MedicineFrequency.MORNING_AND_EVENING || i % 2 == 1 || i == allPercentages.size() - 1) {
                    nonDuped = MathUtils.nearestXOfN(5, (int)(value)) / 5;
                    nonDupedValue = value;
                }
                i++;
            }
            // The int cast truncates, so 67.9 shows as 67.
            progressSeek.setProgress((int)(nonDupedValue));
            scoreMedallionText.setText(Integer.toString((int)(nonDupedValue)) + "%");
        } else {
            progressSeek.setProgress(0);
            scoreMedallionText.setText("0%");
        }
        // Asks the bar for a new layout a little later, so the layout listener can run again and
        // move the medallion to the new progress.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressSeek.requestLayout();
            }
        }, 30);

    }
}

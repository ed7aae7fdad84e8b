/*
 * Shows a grid of content-category tiles and reports which category the user picks to the parent
 * fragment, which supplies the card counts. onCreateView reads each tile's total and new card
 * counts through the FilterPressed callback, dims empty tiles and shows a new-card badge on the
 * others. A tap on an enabled tile goes through onClick to getCardForViewId, which sends a
 * tracking event and returns the Card subclass passed back to the parent. The callback field is
 * set in onAttach only when the parent implements FilterPressed, and is cleared in onDetach.
 */
package com.elvilor.effaclar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.AcneUnderstanding;
import com.elvilor.effaclar.gson.Advice;
import com.elvilor.effaclar.gson.Article;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.gson.ExpertAdvice;
import com.elvilor.effaclar.gson.Figures;
import com.elvilor.effaclar.gson.GoldenRules;
import com.elvilor.effaclar.gson.TrueOrFalse;
import com.elvilor.effaclar.gson.VideosExpert;
import com.elvilor.effaclar.gson.VideosUsage;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class FilterFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Parent fragment callback, or null when the parent does not implement FilterPressed or after
     * detach; every use is null-checked.
     */
    private FilterPressed filterPressed;

    /**
     * Each child of the grid must be a ViewGroup holding the clickable filter view at index 0 and
     * the badge TextView at index 1. With no callback, tiles keep their layout defaults and get no
     * click listener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_wall, container, false);
        GridLayout gridLayout = (GridLayout) v.findViewById(R.id.grid_layout);
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            ViewGroup tile = ((ViewGroup) gridLayout.getChildAt(i));
            View filterView = tile.getChildAt(0);
            TextView textView = (TextView) tile.getChildAt(1);
            if (filterPressed != null) {
                // Building the grid sends no tracking event; only a tap does.
                int numberOfCards = filterPressed.getNumberOfWallCardsForClass(getCardForViewId(filterView.getId(), false));
                // The stored initial date is compared with today's midnight, built below by
                // zeroing the time fields of the current date.
                Date sharedPrefDate = SharedPreferencesUtils.getInitialDate(getContext());
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                Date currentDate = cal.getTime();
                if (numberOfCards > 0) {
                    int noOfNewCards = filterPressed.getNumberOfNewWallCardsForClass(getCardForViewId(filterView.getId(), false));
                    // The badge needs new cards and a midnight strictly after the stored date. If
                    // the stored date is today at 00:00, after() is false, so the badge stays
                    // hidden on that day.
                    if (noOfNewCards > 0 && currentDate.after(sharedPrefDate)) {
                        textView.setText(String.valueOf(noOfNewCards));
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                    // Only tiles with at least one card get a listener, so onClick never runs for
                    // an empty category.
                    filterView.setOnClickListener(this);
                } else {
                    // Empty categories are drawn at 40% opacity and cannot be tapped.
                    filterView.setAlpha(0.4f);
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }

        v.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button sends the FILTER event and passes null rather than a Card class
                // to the parent.
                Factorics.trackEvent(getContext(), FactoricsTags.FILTER, new JSONObject());
                if (filterPressed != null) {
                    filterPressed.onFilterPressed(null);
                }
            }
        });
        return v;
    }

    /**
     * Passing true makes getCardForViewId send the tracking event for the tapped tile. An unknown
     * id yields null, and then nothing is reported.
     */
    @Override
    public void onClick(View v) {
        Class<? extends Card> clazz = getCardForViewId(v.getId(), true);
        if (filterPressed != null && clazz != null) {
            filterPressed.onFilterPressed(clazz);
        }
    }

    /**
     * Maps a tile view id to its Card subclass, or null for unknown ids. With track, sends a
     * tracking event for each tile except science.
     */
    private Class<? extends Card> getCardForViewId(int viewId, boolean track) {
        Class<? extends Card> clazz = null;
        switch (viewId) {
            case R.id.understanding_acne:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.COMPRENDE, new JSONObject());
                clazz = AcneUnderstanding.class;
                break;
            case R.id.science:
                clazz = Article.class;
                break;
            case R.id.expert_advice:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.EXPERT, new JSONObject());
                clazz = ExpertAdvice.class;
                break;
            case R.id.true_or_false:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.VRAI_FAUX, new JSONObject());
                clazz = TrueOrFalse.class;
                break;
            case R.id.advice:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.CONSEILS, new JSONObject());
                clazz = Advice.class;
                break;
            case R.id.golden_rules:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.REGLE, new JSONObject());
                clazz = GoldenRules.class;
                break;
            case R.id.videos_expert:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.VIDEOS_EXPERT, new JSONObject());
                clazz = VideosExpert.class;
                break;
            case R.id.videos_usage:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.VIDEO_USAGE, new JSONObject());
                clazz = VideosUsage.class;
                break;
            case R.id.figures:
                if (track) Factorics.trackEvent(getContext(), FactoricsTags.CHIFFRES, new JSONObject());
                clazz = Figures.class;
                break;
        }
        return clazz;
    }

    /**
     * onAttach runs before onCreateView, so the callback is already set when the tiles are built.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (getParentFragment() instanceof FilterPressed) {
            filterPressed = (FilterPressed) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field makes the null checks in the click handlers skip the parent once the
        // fragment is detached.
        filterPressed = null;
    }

    /**
     * Implemented by the parent fragment. The count methods drive how tiles look, and
     * onFilterPressed receives the chosen class or null from the back button.
     */
    public interface FilterPressed {
        boolean onFilterPressed(Class<? extends Card> clazz);

        int getNumberOfWallCardsForClass(Class<? extends Card> clazz);

        int getNumberOfNewWallCardsForClass(Class<? extends Card> clazz);
    }
}

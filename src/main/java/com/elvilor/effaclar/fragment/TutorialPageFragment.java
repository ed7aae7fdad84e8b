/*
 * Shows one page of a tutorial pager, chosen by an integer position stored in the fragment's
 * arguments. Position 1 inflates its own layout with two buttons: one logs an analytics event and
 * opens a web page, the other passes a skip to the parent fragment. Positions 0, 2, 3 and 4 share
 * an image layout and differ only in the drawable shown. The skip listener is taken from the
 * parent in onAttach and cleared in onDetach, so skip clicks do nothing while detached or when the
 * parent does not implement TutorialListener.
 */
package com.elvilor.effaclar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.WebActivity;
import com.elvilor.effaclar.fragment.listener.TutorialListener;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

public class TutorialPageFragment extends Fragment {

    private static final String POSITION = "POSITION";

    private TutorialListener listener;

    /**
     * Installs an empty arguments bundle up front so newInstance can write into getArguments() and
     * onCreateView can read it without a null check.
     */
    public TutorialPageFragment() {
        setArguments(new Bundle());
    }

    /**
     * The position goes into the arguments bundle rather than a field, so it is still there when
     * the framework recreates the fragment.
     */
    public static Fragment newInstance(int position) {
        TutorialPageFragment tutorialPageFragment = new TutorialPageFragment();
        tutorialPageFragment.getArguments().putInt(POSITION, position);
        return tutorialPageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Position 1 is the second page and gets the participation layout, so the image pages skip
        // it: 0 shows tuto_page_1, 2 shows tuto_page_2, 3 shows tuto_page_3 and 4 shows
        // tuto_page_4.
        if (getArguments().getInt(POSITION) == 1) {
            view = inflater.inflate(R.layout.tutorial_page_5, container, false);
            view.findViewById(R.id.participate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Factorics.trackEvent(v.getContext(), FactoricsTags.JEU_EFFACLAR_DUO, new JSONObject());
                    // Opens the fixed address in WebActivity from the hosting activity, after the
                    // event above has been tracked.
                    WebActivity.start(getActivity(), "http://game.example/");
                }
            });
            view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is null when the parent fragment is not a TutorialListener or
                    // after onDetach, so the click is silently ignored then.
                    if (listener != null) {
                        listener.skipPressed();
                    }
                }
            });
        } else {
            view = inflater.inflate(R.layout.tutorial_page, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Any position other than 0, 2, 3 or 4 matches no case and leaves the image as the
            // layout inflates it.
            switch (getArguments().getInt(POSITION)) {
                case 0:
                    image.setImageResource(R.drawable.tuto_page_1);
                    break;
                case 2:
                    image.setImageResource(R.drawable.tuto_page_2);
                    break;
                case 3:
                    image.setImageResource(R.drawable.tuto_page_3);
                    break;
                case 4:
                    image.setImageResource(R.drawable.tuto_page_4);
                    break;
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, not the host activity, so this page works as a
        // listener-driven page only when nested in a fragment.
        if (getParentFragment() instanceof TutorialListener) {
            listener = (TutorialListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops a click arriving after detach from calling into the old
        // parent.
        listener = null;
    }
}

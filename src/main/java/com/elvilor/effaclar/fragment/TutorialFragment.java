/*
 * Shows a swipeable tutorial whose pages come from TutorialPageFragment, with a row of dots
 * marking the current page and a close button. The page count comes from the dot list, and each
 * page change updates the dots and logs forward swipes. Closing, or skipping past the last page,
 * is reported to the hosting activity when it implements TutorialListener. The fragment is itself
 * a TutorialListener, so skipPressed and onTutorialClosed can be called on it as well as from its
 * own close button.
 */
package com.elvilor.effaclar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.listener.TutorialListener;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TutorialFragment extends BaseFragment implements TutorialListener {

    /**
     * Dot views of the current layout in page order, so page n lights dot n.
     */
    private List<ImageView> dots = new ArrayList<>();
    private ViewPager viewPager;
    private View closeView;
    private View background;
    private TutorialListener userTutorialListener;

    /**
     * Last selected page, used to tell a one-step forward swipe apart from other page changes.
     */
    int currentPageSelected = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // The page count is dots.size(), so adding a page also needs a matching dot view here.
        // A new view brings new dots, so those of an earlier view are dropped.
        dots.clear();
        dots.add((ImageView) v.findViewById(R.id.dot_1));
        dots.add((ImageView) v.findViewById(R.id.dot_2));
        dots.add((ImageView) v.findViewById(R.id.dot_3));
        dots.add((ImageView) v.findViewById(R.id.dot_4));
        dots.add((ImageView) v.findViewById(R.id.dot_5));

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        closeView = v.findViewById(R.id.exit);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getActivity(), FactoricsTags.TUTO_CLOSED, new JSONObject());
                onTutorialClosed();
            }
        });
        background = v.findViewById(R.id.background);
        // Pages are created by position when first needed and kept by the child fragment manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialPageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return dots.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs only a move to the next page, such as 1 to 2, but not 2 to 1 or a jump. The
                // stored position is updated in every case.
                if (position == currentPageSelected+1)
                    Factorics.trackEvent(getActivity(), FactoricsTags.SWIPE_a_b(position), new JSONObject());
                currentPageSelected = position;
                int count = 0;
                // Lights the dot at the selected position and resets all the others.
                for (ImageView v : dots) {

                    if (position == count) {
                        v.setImageResource(R.drawable.tutorial_selected_dot);
                    } else {
                        v.setImageResource(R.drawable.tutorial_dot);
                    }
                    count++;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not a TutorialListener is ignored, so closing the tutorial then reports
        // to no one.
        if (context instanceof TutorialListener){
            userTutorialListener = (TutorialListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        userTutorialListener = null;
    }

    @Override
    public void onTutorialClosed() {
        if (userTutorialListener != null) {
            userTutorialListener.onTutorialClosed();
        }
    }

    @Override
    public void skipPressed() {
        // Before the last page, moves one page on and tells the host. On the last page it closes
        // the tutorial instead. With five dots, pages 0 to 3 advance and page 4 closes.
        if (viewPager.getCurrentItem()<viewPager.getAdapter().getCount()-1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            if (userTutorialListener!=null)
                userTutorialListener.skipPressed();
        }
        else {
            onTutorialClosed();
        }
    }
}

/*
 * Fragment that shows the wall, a sticky-header recycler list of WallItem cards loaded from
 * WallManager for the current Profile. onCreateView inflates the layout and binds mRecyclerView;
 * setupRecycler must run after that, because it builds mAdapter, which resetCards, filter and the
 * two count methods all dereference. Filtering is delegated to the adapter, with a fade animation
 * when the filter is cleared. The count methods scan the adapter's items by exact card class.
 */
package com.elvilor.effaclar.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.home.WallParentFragment;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.WallManager;
import com.elvilor.effaclar.wall.item.WallItem;
import com.melrotia.stickyheaderlistview.view.StickyHeaderRecyclerViewSingle;

import java.util.ArrayList;
import java.util.List;

public class WallFragment extends BaseFragment {

    private static final String ARG_ITEMS = "arg_items";

    /**
     * Bound by ButterKnife.inject in onCreateView, so it is null before the view exists.
     */
    @InjectView(R.id.my_recycler_view) StickyHeaderRecyclerViewSingle mRecyclerView;
    /**
     * Replaced wholesale by setupRecycler and resetCards with the list WallManager returns.
     */
    private List<WallItem> mItems = new ArrayList<>();

    private RecyclerView.LayoutManager mLayoutManager;
    private WallAdapter mAdapter;
    /**
     * Created lazily on first use; new Handler() binds to the calling thread's Looper, so posted
     * runnables run on that thread.
     */
    private Handler mHandler;
    private LinearLayoutManager linearLayoutManager;

    public static WallFragment newInstance() {
        return new WallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wall, container, false);
        ButterKnife.inject(this, rootView);
        // A saved state that contains ARG_ITEMS only resets mItems to a new empty list; no saved
        // items are read back.
        if (savedInstanceState != null && savedInstanceState.getSerializable(ARG_ITEMS) != null) {
            mItems = new ArrayList<>();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored when the user returns to this fragment.
        setTitle(R.string.title_wall_fragment);
    }


    public void setupRecycler() {
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        // This instance is shared by the adapter and by the recycler's sticky-header setup, while
        // the second layout manager argument below gets its own fresh instance.
        linearLayoutManager = new LinearLayoutManager(getActivity());

        // initialize items on the wall
        Profile p = Profile.getProfile(getActivity());
        // The adapter built next casts the parent fragment to WallParentFragment, so this fragment
        // must be nested in one.
        mItems = WallManager.getInstance().getItems(getActivity(), p);

        // specify an adapter
        mAdapter = new WallAdapter((WallParentFragment) getParentFragment(), mRecyclerView, mItems, linearLayoutManager);

        mRecyclerView.setStickyHeaderRecyclerAdapter(
                linearLayoutManager,
                new LinearLayoutManager(getActivity()),
                mAdapter
        );
    }

    public void resetCards() {
        // reload the items for the current profile
        Profile p = Profile.getProfile(getActivity());
        mItems = WallManager.getInstance().getItems(getActivity(), p);

        // Requires setupRecycler to have run, since both mAdapter and the recycler's adapter are
        // used; the notify makes the recycler redraw with the new list.
        mAdapter.setCards(mItems);
        mRecyclerView.getRecyclerAdapter().notifyDataSetChanged();
    }


    /**
     * Posts the add 800 ms later; mAdapter is read when the runnable runs, so an adapter replaced
     * in the meantime receives the item.
     */
    private void addCardDelayed(final WallItem item) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.addItem(item);
            }
        }, 800);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public StickyHeaderRecyclerViewSingle getRecycler() {
        return mRecyclerView;
    }

    /**
     * Filters the wall by card type
     * @param cardType : The type to filter, or null to reset the filter
     *
     * @return true if the filter has changed, false otherwise (in which case no UI update of the
     * filter is required)
     */
    public boolean filter(Class<? extends Card> cardType) {
        // Returns false with nothing done when the requested filter equals the current one, e.g.
        // filter(null) with no filter set, or filter(X) while X is set; filter(null) while X is
        // set returns true.
        boolean changed = false;
        if (cardType == null && mAdapter.getCurrentFilter() == null) {
        } else if (cardType != null && cardType.equals(mAdapter.getCurrentFilter())) {
        } else {
            // A non-null filter is applied at once without animation; only clearing fades.
            if (cardType == null) {
                if (getView() != null) {
                    // Clearing fades the wall out over 350 ms, clears the filter when the fade
                    // ends, then fades back in over 350 ms. The method returns true before the
                    // clear happens. The fade-in drops the listener so its end does not clear
                    // again; a view destroyed meanwhile gets no fade-in.
                    getView().animate().alpha(0).setDuration(350).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mAdapter.clearFilter();
                            if (getView() != null)
                                getView().animate().alpha(1).setDuration(350).setListener(null);
                        }
                    });
                } else
                    mAdapter.clearFilter();
            } else
                mAdapter.setFilter(cardType);
            changed = true;
        }

        return changed;
    }


    /**
     * Uses exact class equality, so cards of a subclass of claz are not counted and a null claz
     * gives 0.
     */
    public int getNumberOfCardsFor(Class<? extends Card> claz) {
        int cnt = 0;
        for (WallItem item : mAdapter.getItems()) {
            if (item.getCard().getClass().equals(claz))
                cnt++;
        }
        return cnt;
    }

    /**
     * Same exact-class scan as getNumberOfCardsFor, counting only cards whose isCardNew is true.
     */
    public int getNumberOfNewCardsFor(Class<? extends Card> claz) {
        int cnt = 0;
        for (WallItem item : mAdapter.getItems()) {
            if (item.getCard().getClass().equals(claz) && item.getCard().isCardNew())
                cnt++;
        }
        return cnt;
    }
}

// Stand-in for the InfiniteViewPager library (com.antonyt.infiniteviewpager), which no registry
// serves: a PagerAdapter that repeats the pages of the adapter it wraps, so that an
// InfiniteViewPager can page past the last page back to the first and the other way round. Only
// the members the app calls are here, written from the app's callers.
package com.antonyt.infiniteviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Offers the wrapped adapter's N pages as N * LAPS virtual positions: virtual position v shows
 * real page v % N. The pager starts in the middle lap, so the ends are never reached in practice
 * (and InfiniteViewPager moves back to the middle when they come near).
 * <p>
 * The wrapped adapter is asked for real positions (0..N-1), except a MinFragmentPagerAdapter,
 * which is given the virtual position itself: it keeps one fragment per virtual position, so two
 * virtual positions showing the same real page never share, attach or detach the same fragment.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /** How many times the real pages are repeated. */
    static final int LAPS = 1000;

    private final PagerAdapter wrapped;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.wrapped = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** The number of real pages. */
    public int getRealCount() {
        return wrapped.getCount();
    }

    /** The real page (0..N-1) shown at a virtual position. */
    public int getRealPosition(int virtualPosition) {
        int count = getRealCount();
        if (count == 0) {
            return 0;
        }
        int real = virtualPosition % count;
        return real < 0 ? real + count : real;
    }

    /** The virtual position of real page 0 in the middle lap. */
    int getStartPosition() {
        return getRealCount() * (LAPS / 2);
    }

    private int wrappedPosition(int virtualPosition) {
        return wrapped instanceof MinFragmentPagerAdapter ? virtualPosition : getRealPosition(virtualPosition);
    }

    @Override
    public int getCount() {
        return getRealCount() * LAPS;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return wrapped.instantiateItem(container, wrappedPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        wrapped.destroyItem(container, wrappedPosition(position), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, wrappedPosition(position), object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // A page the wrapped adapter drops is dropped; any other page stays where it is, since a
        // real position stands for many virtual ones.
        return wrapped.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }
}

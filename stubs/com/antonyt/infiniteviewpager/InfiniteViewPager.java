// Stand-in for the InfiniteViewPager library (com.antonyt.infiniteviewpager), which no registry
// serves: a ViewPager that pages round and round over an InfinitePagerAdapter's real pages. Only
// the members the app calls are here, written from the app's callers.
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * With an InfinitePagerAdapter, getCurrentItem(), getRealCurrentItem() and
 * setRealCurrentItem(int, boolean) speak of real pages (0..N-1). setCurrentItem and the positions
 * given to OnPageChangeListener keep ViewPager's meaning, the virtual position, because ViewPager
 * pages itself through them. The pager starts on real page 0 in the middle of the virtual range
 * and moves back to the middle whenever it comes to rest near an end.
 */
public class InfiniteViewPager extends ViewPager {

    /** Set while ViewPager itself reads getCurrentItem(), which must then be the virtual one. */
    private boolean mVirtualRead;

    private final Runnable mRecentre = new Runnable() {
        @Override
        public void run() {
            recentre();
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
        init();
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    removeCallbacks(mRecentre);
                    post(mRecentre);
                }
            }
        });
    }

    private InfinitePagerAdapter getInfiniteAdapter() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof InfinitePagerAdapter ? (InfinitePagerAdapter) adapter : null;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        recentre();
    }

    /** Moves, without animation, to the same real page in the middle lap if an end is near. */
    private void recentre() {
        InfinitePagerAdapter adapter = getInfiniteAdapter();
        if (adapter == null || adapter.getRealCount() == 0) {
            return;
        }
        int realCount = adapter.getRealCount();
        int virtual = super.getCurrentItem();
        if (virtual < 2 * realCount || virtual >= adapter.getCount() - 2 * realCount) {
            setCurrentItem(adapter.getStartPosition() + adapter.getRealPosition(virtual), false);
        }
    }

    /** The real page shown, 0..N-1. */
    public int getRealCurrentItem() {
        InfinitePagerAdapter adapter = getInfiniteAdapter();
        int virtual = super.getCurrentItem();
        return adapter == null ? virtual : adapter.getRealPosition(virtual);
    }

    /**
     * Goes to a real page the shorter way round: from the last page, page N (or 0) is the next
     * page to the right, and from page 0, page N-1 (or -1) is the next page to the left.
     */
    public void setRealCurrentItem(int item, boolean smoothScroll) {
        InfinitePagerAdapter adapter = getInfiniteAdapter();
        if (adapter == null) {
            setCurrentItem(item, smoothScroll);
            return;
        }
        int realCount = adapter.getRealCount();
        if (realCount == 0) {
            return;
        }
        int virtual = super.getCurrentItem();
        int delta = (item - adapter.getRealPosition(virtual)) % realCount;
        if (delta < 0) {
            delta += realCount;
        }
        if (delta > realCount / 2) {
            delta -= realCount;
        }
        int target = Math.max(0, Math.min(adapter.getCount() - 1, virtual + delta));
        setCurrentItem(target, smoothScroll);
    }

    /** The real page shown, 0..N-1, as getRealCurrentItem(). */
    @Override
    public int getCurrentItem() {
        return mVirtualRead ? super.getCurrentItem() : getRealCurrentItem();
    }

    // ViewPager reads getCurrentItem() to keep its scroll position when its size or page margin
    // changes; it needs the virtual position there.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mVirtualRead = true;
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } finally {
            mVirtualRead = false;
        }
    }

    @Override
    public void setPageMargin(int marginPixels) {
        mVirtualRead = true;
        try {
            super.setPageMargin(marginPixels);
        } finally {
            mVirtualRead = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mRecentre);
        super.onDetachedFromWindow();
    }
}

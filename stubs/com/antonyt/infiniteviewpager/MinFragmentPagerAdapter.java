// Stand-in for the InfiniteViewPager library (com.antonyt.infiniteviewpager), which no registry
// serves: the fragment adapter to wrap in an InfinitePagerAdapter. It takes its pages from a
// FragmentPagerAdapter given with setAdapter (only that adapter's getItem and getCount are
// used) and manages the fragments itself. Only the members the app calls are
// here, written from the app's callers.
package com.antonyt.infiniteviewpager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Inside an InfinitePagerAdapter this adapter is given virtual positions. Each virtual position
 * gets its own fragment, from the given adapter's getItem(position % count), tagged with the
 * virtual position, and the fragment is removed when the pager lets the position go. So the
 * several virtual positions that show the same real page never fight over one fragment, which a
 * plain FragmentPagerAdapter (one fragment per real position, detached and re-attached) would do
 * when two of them are alive at once.
 */
public class MinFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentPagerAdapter mPages;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;
    /** Fragments removed in the transaction not yet committed. */
    private final Set<Fragment> mPendingRemoval = new HashSet<>();

    public MinFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    /** The adapter whose getItem and getCount give the pages. */
    public void setAdapter(FragmentPagerAdapter pages) {
        this.mPages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.getCount();
    }

    private int realPosition(int position) {
        int count = getCount();
        int real = position % count;
        return real < 0 ? real + count : real;
    }

    private static String makeTag(int containerId, int position) {
        return "infinite:" + containerId + ":" + position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = makeTag(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null && mPendingRemoval.contains(fragment)) {
            // The same position was let go and asked for again before the transaction ran: finish
            // the removal first, then build a fresh page.
            commitPending();
            mCurTransaction = mFragmentManager.beginTransaction();
            fragment = null;
        }
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = mPages.getItem(realPosition(position));
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        mCurTransaction.remove(fragment);
        mPendingRemoval.add(fragment);
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        commitPending();
    }

    private void commitPending() {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
        mPendingRemoval.clear();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // The fragment manager keeps the pages' fragments, found again by their tags.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}

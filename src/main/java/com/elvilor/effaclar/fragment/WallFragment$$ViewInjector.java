/*
 * ButterKnife binder that finds the required recycler view in the source and assigns it to
 * WallFragment's mRecyclerView, and nulls that field again on reset.
 */
package com.elvilor.effaclar.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elvilor.effaclar.R;

public class WallFragment$$ViewInjector<T extends WallFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error raised when the id is missing from the view.
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}

/*
 * ButterKnife binding for DiagnosisActivity. inject looks up six views in the given source and
 * casts each into the matching activity field. It also attaches debouncing click listeners to the
 * up and down arrows that call onUpArrowClicked and onDownArrowClicked. reset nulls the same six
 * fields. Because it writes the fields directly, they must stay non-private and in the same
 * package.
 */
package com.elvilor.effaclar.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvilor.effaclar.R;

public class DiagnosisActivity$$ViewInjector<T extends com.elvilor.effaclar.activity.DiagnosisActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the text names the field and method for
    // that error message.
    view = finder.findRequiredView(source, R.id.btn_up, "field 'mBtnUp' and method 'onUpArrowClicked'");
    target.mBtnUp = finder.castView(view, R.id.btn_up, "field 'mBtnUp'");
    // DebouncingOnClickListener drops a click that arrives before the previous one has finished
    // being handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onUpArrowClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_down, "field 'mBtnDown' and method 'onDownArrowClicked'");
    target.mBtnDown = finder.castView(view, R.id.btn_down, "field 'mBtnDown'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDownArrowClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.progressBar, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    view = finder.findRequiredView(source, R.id.avatar_toolbar, "field 'mAvatarToolbar'");
    target.mAvatarToolbar = finder.castView(view, R.id.avatar_toolbar, "field 'mAvatarToolbar'");
  }

  /**
   * Only the fields are cleared, and the click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.mBtnUp = null;
    target.mBtnDown = null;
    target.mProgress = null;
    target.mScrollView = null;
    target.mMainLayout = null;
    target.mAvatarToolbar = null;
  }
}

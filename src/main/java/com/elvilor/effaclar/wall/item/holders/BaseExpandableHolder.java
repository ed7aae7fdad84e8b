/*
 * Adds fold animation to a wall holder by finding a JFoldingLayout in the item view by id and
 * wiring its listener. Fold start, full expand and full collapse are forwarded to empty hooks that
 * subclasses can override. Each finished fold tells the adapter the holder's position.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.view.View;
import android.view.ViewGroup;

import com.elvilor.effaclar.wall.WallAdapter;
import com.ptr.folding.JFoldingLayout;
import com.ptr.folding.listener.JFoldingListener;

public abstract class BaseExpandableHolder extends BaseHolder {

	private final JFoldingLayout mFoldOut;

	public BaseExpandableHolder(ViewGroup parent, View itemView, WallAdapter adapter, int foldingLayoutId)
			throws FoldingLayoutIdIncorrectException {
		super(parent, itemView, adapter);
		View view = itemView.findViewById(foldingLayoutId);
		// The id must resolve to a JFoldingLayout; a missing view or any other view type throws
		// the checked exception, so no holder exists without a fold target.
		if (view instanceof JFoldingLayout) {
			mFoldOut = (JFoldingLayout) view;
		} else {
			throw new FoldingLayoutIdIncorrectException();
		}
		mFoldOut.mJListener = new JFoldingListener() {

			@Override
			public void onFullyExpanded() {
				BaseExpandableHolder.this.onFullyExpanded();
			}

			@Override
			public void onFullyCollapsed() {
				BaseExpandableHolder.this.onFullyCollapsed();
			}

			@Override
			public void onFoldFinished() {
                // Uses the constructor argument rather than mAdapter and skips the notification
                // when it is null, so holders built without an adapter can still fold.
                if (adapter != null) {
                    adapter.cardExpanded(BaseExpandableHolder.this.getAdapterPosition());
				}
			}

			@Override
			public void onFoldStarted(boolean willFullyExpand) {
				BaseExpandableHolder.this.onFoldStarted(willFullyExpand);
			}
		};
	}

	/**
	 * Empty hooks; subclasses override them to react to fold state changes.
	 */
	public void onFullyCollapsed() {

	}

	public void onFullyExpanded() {

	}

	public void onFoldStarted(boolean willFullyExpand) {

	}

	public JFoldingLayout getFoldingLayout() {
		return mFoldOut;
	}

	public void animateFold() {
		getFoldingLayout().animateFold();
	}

	public static class FoldingLayoutIdIncorrectException extends Exception {
        /**
         * Because the constructor is private, only this class can create the exception.
         */
        private FoldingLayoutIdIncorrectException() {
			super("Will be unable to fold out view passed in to BaseExpandableHolder constructor");
		}
	}
}

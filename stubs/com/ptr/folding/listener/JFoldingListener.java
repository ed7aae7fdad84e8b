// Stand-in for the com.ptr.folding library, which no registry serves. Written from this app's calls
// (wall/item/holders/BaseExpandableHolder.java): what a JFoldingLayout reports while it folds.
package com.ptr.folding.listener;

/**
 * Told by a {@link com.ptr.folding.JFoldingLayout} about its folding. "Expanded" is fold factor 0
 * (content fully shown), "collapsed" is fold factor 1 (folded flat).
 */
public interface JFoldingListener {

	/** The fold factor reached 0. */
	void onFullyExpanded();

	/** The fold factor reached 1. */
	void onFullyCollapsed();

	/** An {@code animateFold()} run ended at either end. */
	void onFoldFinished();

	/** An {@code animateFold()} run starts; {@code willFullyExpand} is true when it opens. */
	void onFoldStarted(boolean willFullyExpand);
}

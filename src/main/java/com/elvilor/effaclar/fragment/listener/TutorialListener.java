package com.elvilor.effaclar.fragment.listener;

/**
 * Listener for callback when the tutorial is closed.
 */
public interface TutorialListener {
    void onTutorialClosed();
    /**
     * Called when the user presses skip; declared separately from onTutorialClosed.
     */
    void skipPressed();
}

package com.raldelix.backend.interfaces;

/**
 * Used to handle back press
 */
public interface MainActivityFragmentCallbacks {
    /**
     * Return true if the fragment consumed the back press.
     */
    boolean handleBackPress();
}

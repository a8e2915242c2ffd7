/*
 * Interface with two no-argument callbacks, onResumeFragment and onPauseFragment, for
 * implementers.
 */
package com.dorbevio.vendor.ui.screens;

public interface FragmentLifecycle {

    public void onResumeFragment();

    public void onPauseFragment();
}

/*
 * Click handler for the filter arrow that flips the fragment's shared collapsed flag.
 */
package com.lanrilor.search.ui;

import android.animation.ObjectAnimator;
import android.view.View;

import com.lanrilor.search.ui.animation.HeightExpandAnimation;

/**
 * Toggles on collapsed. When false it runs collapseFilter; otherwise it turns the arrow back and
 * starts HeightExpandAnimation with 0.
 */
final class FilterClickListener implements View.OnClickListener {
    final SearchFilterFragment fragment;

    FilterClickListener(SearchFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!this.fragment.collapsed) {
            this.fragment.collapseFilter();
            // collapseFilter leaves the flag alone, so only this listener keeps it in step.
            this.fragment.collapsed = true;
        } else {
            // Rotating back from 180 to 0 over 300 ms undoes the turn made in collapseFilter.
            ObjectAnimator rotation = ObjectAnimator.ofFloat(this.fragment.arrowIcon, "rotationX", new float[]{180, 0});
            rotation.setDuration(300);
            rotation.start();
            // This expansion passes 0 where the enter listener passes 200.
            new HeightExpandAnimation(this.fragment.filterLayout, SearchFilterFragment.measureHeight(this.fragment.filterLayout), 0).startFadeIn();
            this.fragment.collapsed = false;
        }
    }
}

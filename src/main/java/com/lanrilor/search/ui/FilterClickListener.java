package com.lanrilor.search.ui;

import android.animation.ObjectAnimator;
import android.view.View;

import com.lanrilor.search.ui.animation.HeightExpandAnimation;

/**
 * Toggles on expanded. When false it runs expandFilter; otherwise it turns the arrow back and
 * starts HeightExpandAnimation with 0.
 */
final class FilterClickListener implements View.OnClickListener {
    final SearchFilterFragment fragment;

    FilterClickListener(SearchFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (!this.fragment.expanded) {
            this.fragment.expandFilter();
            this.fragment.expanded = true;
        } else {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(this.fragment.arrowIcon, "rotationX", new float[]{180, 0});
            rotation.setDuration(300);
            rotation.start();
            new HeightExpandAnimation(this.fragment.filterLayout, SearchFilterFragment.measureHeight(this.fragment.filterLayout), 0).startFadeIn();
            this.fragment.expanded = false;
        }
    }
}

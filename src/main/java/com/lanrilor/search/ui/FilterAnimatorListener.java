/*
 * Animator listener for the filter fragment's entering slide: when the slide starts it also starts
 * a height expansion of the filter layout to its measured full height, passing 200; the other
 * callbacks do nothing.
 */
package com.lanrilor.search.ui;

import android.animation.Animator;

import com.lanrilor.search.ui.animation.HeightExpandAnimation;

final class FilterAnimatorListener implements Animator.AnimatorListener {
    final SearchFilterFragment fragment;

    FilterAnimatorListener(SearchFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        new HeightExpandAnimation(this.fragment.filterLayout, SearchFilterFragment.measureHeight(this.fragment.filterLayout), 200).startFadeIn();
    }
}

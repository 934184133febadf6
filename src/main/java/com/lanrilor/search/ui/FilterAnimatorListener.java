package com.lanrilor.search.ui;

import android.animation.Animator;

import com.lanrilor.search.ui.animation.HeightExpandAnimation;

/**
 * Starts the panel's height expansion when the enter slide starts, so both run together. It passes
 * 200 where FilterClickListener passes 0.
 */
final class FilterAnimatorListener implements Animator.AnimatorListener {
    final SearchFilterFragment fragment;

    FilterAnimatorListener(SearchFilterFragment paramSearchFilterFragment) {
        this.fragment = paramSearchFilterFragment;
    }

    @Override
    public final void onAnimationCancel(Animator paramAnimator) {
    }

    @Override
    public final void onAnimationEnd(Animator paramAnimator) {
    }

    @Override
    public final void onAnimationRepeat(Animator paramAnimator) {
    }

    @Override
    public final void onAnimationStart(Animator paramAnimator) {
        new HeightExpandAnimation(this.fragment.filterLayout, SearchFilterFragment.measureHeight(this.fragment.filterLayout), 200).startFadeIn();
    }
}

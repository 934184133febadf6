/*
 * Grows a view's height from zero to a given height while fading it in. The constructor makes the
 * view visible at once. startFadeIn then runs this height animation and a fade in one 500 ms set,
 * which begins after the given offset in milliseconds.
 */
package com.lanrilor.search.ui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public final class HeightExpandAnimation extends Animation
{
    private View target;
    private int targetHeight;
    private long duration = 500L;
    private AnimationListener listener = null;
    private final int startOffset;

    public HeightExpandAnimation(View target, int targetHeight , int offset)
    {
        startOffset = offset;
        this.target = target;
        this.targetHeight = targetHeight;
        target.setVisibility(View.VISIBLE);
    }

    public final void startFadeIn() {
        AlphaAnimation fadeAnimation = new AlphaAnimation(0F, 1F);

        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(this);
        animSet.addAnimation(fadeAnimation);

        animSet.setDuration(duration);
        animSet.setAnimationListener(listener);
        animSet.setStartOffset(startOffset);
        
        target.startAnimation(animSet);
    }

    protected final void applyTransformation(float time, Transformation transformation) {
        super.applyTransformation(time, transformation);
        // For a 200 px target, a fraction of 0.5 gives 100 px; the last frame sets the exact
        // height so that rounding down never leaves it short.
        if(time < 1.0F)
            target.getLayoutParams().height = (int)(targetHeight * time);
        else
            target.getLayoutParams().height = targetHeight;
        target.requestLayout();
    }

    public final boolean willChangeBounds()
    {
        return true;
    }

}

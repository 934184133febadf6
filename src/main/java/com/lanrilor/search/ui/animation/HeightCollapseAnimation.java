/*
 * Shrinks a view's height to nothing while fading it out, then hides it. startFadeOut runs this
 * height animation and a fade together in one set of 500 ms. applyTransformation lowers the view's
 * layout height each frame from the height given to the constructor.
 */
package com.lanrilor.search.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public final class HeightCollapseAnimation extends Animation
{
    private View target;
    private int targetHeight;
    private long duration = 500L;
    private AnimationListener listener = null;

    public HeightCollapseAnimation(View target, int targetHeight )
    {
        this.target = target;
        this.targetHeight = targetHeight;
    }

    public final void startFadeOut() {
        AlphaAnimation fadeAnimation = new AlphaAnimation(1F, 0F);

        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(this);
        animSet.addAnimation(fadeAnimation);

        animSet.setDuration(duration);

        animSet.setAnimationListener(listener);

        target.startAnimation(animSet);
    }

    protected final void applyTransformation(float time, Transformation transformation) {
        super.applyTransformation(time, transformation);

        // At the end the view is set to View.GONE instead of height zero, so it no longer takes
        // part in layout.
        if(time == 1.0F) {
            target.setVisibility(View.GONE);
        } else {

            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            // The height falls linearly with the animation fraction: from 200 px, a fraction of
            // 0.25 leaves 200 - 50 = 150 px.
            int height = targetHeight - (int)(targetHeight * time);
            layoutParams.height = height;
            target.requestLayout();
        }
    }

    public final boolean willChangeBounds()
    {
        // Tells the framework that this animation changes the view's size.
        return true;
    }
}

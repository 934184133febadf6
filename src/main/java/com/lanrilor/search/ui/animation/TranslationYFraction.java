package com.lanrilor.search.ui.animation;

import android.util.Property;
import android.view.View;

/**
 * Animatable property giving translationY as a fraction of the view's height.
 */
public final class TranslationYFraction extends Property
{
    public TranslationYFraction()
    {
        super(Float.class, "translationY");
    }

    public final Object get(Object obj) {
        View view = (View)obj;

        int measuredHeight = view.getHeight();
        Float u;
        // An unmeasured view reports 0 to avoid dividing by zero.
        if(measuredHeight == 0)
            u = Float.valueOf(0.0F);
        else
            u = Float.valueOf(view.getTranslationY() / (float)measuredHeight);
        return u;
    }

    public final void set(Object obj, Object obj1) {
        View view = (View)obj;
        Float float1 = (Float)obj1;

        int measuredHeight = view.getHeight();
        float y;
        if(measuredHeight > 0)
            y = measuredHeight * float1.floatValue();
        else
            y = Float.MAX_VALUE;
        view.setTranslationY(y);
    }
}

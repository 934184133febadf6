/*
 * Exposes a view's vertical translation as a fraction of its laid-out height, so 0.5 on a 400 px
 * view means 200 px.
 */
package com.lanrilor.search.ui.animation;

import android.util.Property;
import android.view.View;

public final class TranslationYFraction extends Property
{
    public TranslationYFraction()
    {
        super(Float.class, "translationY");
    }

    public final Object get(Object target) {
        View view = (View)target;

        int measuredHeight = view.getHeight();
        Float fraction;
        // A view with no height yet reads as 0 rather than dividing by zero.
        if(measuredHeight == 0)
            fraction = 0.0F;
        else
            fraction = view.getTranslationY() / measuredHeight;
        return fraction;
    }

    public final void set(Object target, Object value) {
        View view = (View)target;
        Float fraction = (Float)value;

        int measuredHeight = view.getHeight();
        float y;
        // Until layout gives the view a height, it is moved to Float.MAX_VALUE, far below its
        // place.
        if(measuredHeight > 0)
            y = measuredHeight * fraction;
        else
            y = Float.MAX_VALUE;
        view.setTranslationY(y);
    }
}

/*
 * Fades, turns and shrinks ViewPager pages as they slide away from the centre, and hides any page
 * more than one page width off.
 */
package android.support.v7;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotatePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (position < -1.0f) {
            view.setAlpha(0.0f);
        } else if (position <= 0.0f) {
            view.setAlpha(position + 1.0f);
            view.setTranslationX(0.0f);
            // Turns the page 50 degrees about its vertical axis per page of offset, so -50 degrees
            // at the left edge and 50 at the right.
            view.setRotationY(position * 50.0f);
            // Scale falls linearly from 1 at the centre to 0.25 at ±1; at -0.5 it is 0.5 * 0.75 +
            // 0.25 = 0.625.
            float scaleFactor = ((1.0f - Math.abs(position)) * 0.75f) + 0.25f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= 1.0f) {
            view.setAlpha(1.0f - position);
            view.setTranslationX(1.0f);
            view.setRotationY(position * 50.0f);
            float scaleFactor = ((1.0f - Math.abs(position)) * 0.75f) + 0.25f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0.0f);
        }
    }
}

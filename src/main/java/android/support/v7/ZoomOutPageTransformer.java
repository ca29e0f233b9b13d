/*
 * Shrinks ViewPager pages to at most 15% smaller and dims them as they move off centre, pulling
 * them back toward the middle so the gap between neighbours closes; pages more than one width away
 * are hidden.
 */
package android.support.v7;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1.0f) {
            view.setAlpha(0.0f);
        } else if (position <= 1.0f) {
            // The clamp makes the scale reach its 0.85 floor at |position| = 0.15; at 0.1 it is
            // 0.9.
            float scaleFactor = Math.max(0.85f, 1.0f - Math.abs(position));
            float vertMargin = (pageHeight * (1.0f - scaleFactor)) / 2.0f;
            float horzMargin = (pageWidth * (1.0f - scaleFactor)) / 2.0f;
            // Shifts the shrunken page back by its horizontal margin, less a quarter of the height
            // lost, toward the page beside it.
            if (position < 0.0f) {
                view.setTranslationX(horzMargin - (vertMargin / 2.0f));
            } else {
                view.setTranslationX((-horzMargin) + (vertMargin / 2.0f));
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // 0.14999998 is 1 - 0.85 in float, so alpha maps scale 0.85 to 0.5 and 1 to 1; at
            // scale 0.9 it is about 0.67.
            view.setAlpha((((scaleFactor - 0.85f) / 0.14999998f) * 0.5f) + 0.5f);
        } else {
            view.setAlpha(0.0f);
        }
    }
}

package android.support.v7;

import android.graphics.drawable.Drawable;

class i {
    /**
     * Thin wrappers over the Drawable layout-direction calls, which need API 23.
     */
    public static void a(Drawable drawable, int layoutDirection) {
        drawable.setLayoutDirection(layoutDirection);
    }

    public static int a(Drawable drawable) {
        return drawable.getLayoutDirection();
    }
}

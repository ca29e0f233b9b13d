package com.rallenix.local.navigation;

/**
 * One drawer entry: iconRes is the icon's drawable resource id, title the text shown beside it.
 */
public class TabTitle {

    public int iconRes;
    public String title;

    public TabTitle(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}

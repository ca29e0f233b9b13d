package com.rallenix.local.navigation;

/**
 * One drawer entry: index is the icon's drawable resource id, title the text shown beside it.
 */
public class TabTitle {

    public int index;
    public String title;

    public TabTitle(int index, String title) {
        this.index = index;
        this.title = title;
    }
}

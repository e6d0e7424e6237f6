// Stand-in for the SwipeMenuListView library (not served by any registry): only what MessagesList calls,
// plus the getters SwipeMenuListView reads to build the item's view.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: title, title colour, title size (sp), background and width (px). */
public class SwipeMenuItem {
    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    private int width;

    /** The context is accepted for call compatibility; the item's view is built by SwipeMenuListView. */
    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}

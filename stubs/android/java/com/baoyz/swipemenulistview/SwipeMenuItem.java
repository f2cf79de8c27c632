// Stand-in for the SwipeMenuListView library's SwipeMenuItem, written for this app's build from its
// callers only. It is not the real library.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: background, width in pixels, icon, title, title size (sp) and colour. */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private Drawable icon;
    private String title;
    private int titleSize;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        this.context = context;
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

    public void setIcon(int resId) {
        this.icon = context.getDrawable(resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    /** Takes a string resource id; getTitle() returns the resolved text. */
    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}

// Stand-in for SwipeMenuListView's SwipeMenuItem: one button of a row's swipe menu (background, width in px, icon).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) { this.background = background; }
    public Drawable getBackground() { return background; }

    public void setWidth(int width) { this.width = width; }
    public int getWidth() { return width; }

    public void setIcon(int resId) { this.icon = context.getDrawable(resId); }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public Drawable getIcon() { return icon; }
}

// Stand-in for SwipeMenuListView: a ListView whose rows each carry a menu built by a SwipeMenuCreator; a clear
// leftward swipe on a row shows its menu buttons, a rightward swipe hides them, and tapping a button reports
// (position, menu, index) to the OnMenuItemClickListener. Ordinary taps still reach setOnItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {
    /** Horizontal drag, in pixels, that counts as a swipe. Fixed so it works when nothing is measured. */
    private static final int SWIPE_PX = 40;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private boolean superCancelled;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
        // Rows built before the creator was set get their menu now.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                bindMenu((MenuRow) getChildAt(i));
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                superCancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != INVALID_POSITION) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > SWIPE_PX && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return swiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (!superCancelled) {
            // Stop the list's own press / click handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            superCancelled = true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            // In this stub the menu opens or closes at once on release, decided only by whether
            // the release lies left of the press; in the library the row follows the finger during
            // the drag and then scrolls open or shut.
            if (ev.getX() < downX) {
                openMenu(downPosition);
            } else {
                closeMenu();
            }
            swiping = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
        }
        return true;
    }

    private void openMenu(int position) {
        closeMenu();
        openPosition = position;
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof MenuRow) {
            ((MenuRow) child).setMenuVisible(true);
        }
    }

    private void closeMenu() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        View child = getChildAt(openPosition - getFirstVisiblePosition());
        if (child instanceof MenuRow) {
            ((MenuRow) child).setMenuVisible(false);
        }
        openPosition = INVALID_POSITION;
    }

    private void bindMenu(final MenuRow row) {
        row.removeViews(1, row.getChildCount() - 1);
        row.menu = new SwipeMenu(getContext());
        if (menuCreator != null) {
            menuCreator.create(row.menu);
        }
        List<SwipeMenuItem> items = row.menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView view = new ImageView(getContext());
            view.setBackground(item.getBackground());
            view.setImageDrawable(item.getIcon());
            view.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            view.setOnClickListener(v -> onMenuClick(row, index));
            view.setFocusable(false);
            view.setVisibility(row.position == openPosition ? VISIBLE : GONE);
            row.addView(view, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void onMenuClick(MenuRow row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            closeMenu();
        }
    }

    /** One list row: the adapter's own view (child 0) followed by the menu item views. */
    public static class MenuRow extends LinearLayout {
        View content;
        SwipeMenu menu;
        int position = INVALID_POSITION;

        public MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        public View getContentView() { return content; }
        public SwipeMenu getMenu() { return menu; }

        public boolean isMenuVisible() {
            return getChildCount() > 1 && getChildAt(1).getVisibility() == VISIBLE;
        }

        void setMenuVisible(boolean visible) {
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /** Wraps the app's adapter so each row view is put in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            View old = row.content;
            View content = inner.getView(position, old, parent);
            if (content != old) {
                if (old != null) {
                    row.removeView(old);
                }
                row.addView(content, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                row.content = content;
            }
            row.position = position;
            bindMenu(row);
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return inner; }
        @Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { inner.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { inner.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return inner.getCount(); }
        @Override public Object getItem(int position) { return inner.getItem(position); }
        @Override public long getItemId(int position) { return inner.getItemId(position); }
        @Override public boolean hasStableIds() { return inner.hasStableIds(); }
        @Override public int getItemViewType(int position) { return inner.getItemViewType(position); }
        @Override public int getViewTypeCount() { return inner.getViewTypeCount(); }
        @Override public boolean isEmpty() { return inner.isEmpty(); }
    }
}

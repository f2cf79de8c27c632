// Stand-in for the SwipeMenuListView library's list widget, written for this app's build from its
// callers only (Hobby, MySheetMS, Download_SheetMusic, SellerShop_Sheetmusic). It is not the real
// library. A row dragged sideways to the left shows its menu at the row's right side (no animation);
// a drag to the right, or a touch elsewhere in the list, closes it. A tap on a menu item calls the
// OnMenuItemClickListener with the row's position, its menu and the item's index; the menu stays open
// when the listener returns true (as the callers expect) and closes when it returns false.
// Touches without a sideways drag reach the ListView as usual (item clicks and long clicks).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return true to leave the menu open, false to close it */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int IDLE = 0, SWIPING = 1, SWALLOWED = 2, SCROLLING = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int slop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private int touchState = IDLE;
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /** Wraps the adapter so that each row can carry a menu; getAdapter() returns the wrapper. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                touchState = IDLE;
                if (openRow != null && !openRow.menuContains(ev.getX(), ev.getY())) {
                    openRow.close();
                    touchState = SWALLOWED; // this touch closes the open menu (a swipe may open another)
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == IDLE || touchState == SWALLOWED) {
                    float dx = ev.getX() - downX, dy = ev.getY() - downY;
                    if (Math.abs(dy) > slop && Math.abs(dy) >= Math.abs(dx)) {
                        if (touchState == IDLE) touchState = SCROLLING;
                    } else if (Math.abs(dx) > slop) {
                        if (touchState == IDLE) { // the list saw the DOWN: no click, long click or press
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        touchState = SWIPING;
                        if (dx < 0) openRowAt(downPosition);
                        else if (openRow != null) openRow.close();
                    }
                }
                if (touchState == SWIPING || touchState == SWALLOWED) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int state = touchState;
                touchState = IDLE;
                if (state == SWIPING || state == SWALLOWED) return true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openRowAt(int position) {
        if (position == INVALID_POSITION || menuCreator == null) return;
        View child = getChildAt(position - getFirstVisiblePosition());
        if (!(child instanceof MenuRow)) return;
        if (openRow != null && openRow != child) openRow.close();
        ((MenuRow) child).open();
    }

    /** Delegates to the app's adapter and puts each of its row views in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(position, inner.getView(position, row.content, parent));
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return inner; }
        @Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver o) { inner.registerDataSetObserver(o); }
        @Override public void unregisterDataSetObserver(DataSetObserver o) { inner.unregisterDataSetObserver(o); }
        @Override public int getCount() { return inner.getCount(); }
        @Override public Object getItem(int position) { return inner.getItem(position); }
        @Override public long getItemId(int position) { return inner.getItemId(position); }
        @Override public boolean hasStableIds() { return inner.hasStableIds(); }
        @Override public int getItemViewType(int position) { return inner.getItemViewType(position); }
        @Override public int getViewTypeCount() { return inner.getViewTypeCount(); }
        @Override public boolean isEmpty() { return inner.isEmpty(); }
    }

    /** A list row: the app's row view, plus the menu at the right side while open. */
    private class MenuRow extends FrameLayout {
        View content;
        int position;
        SwipeMenu menu;
        LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void bind(int position, View newContent) {
            close();
            this.position = position;
            if (newContent != content) {
                if (content != null) removeView(content);
                if (newContent.getParent() instanceof ViewGroup) ((ViewGroup) newContent.getParent()).removeView(newContent);
                content = newContent;
                ViewGroup.LayoutParams lp = newContent.getLayoutParams();
                int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
                addView(newContent, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
        }

        void open() {
            if (menuView != null) return;
            SwipeMenu m = new SwipeMenu(getContext());
            menuCreator.create(m);
            if (m.getMenuItems().isEmpty()) return;
            menu = m;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < m.getMenuItems().size(); i++) {
                menuView.addView(itemView(m.getMenuItem(i), i));
            }
            addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
            openRow = this;
        }

        private View itemView(SwipeMenuItem item, final int index) {
            TextView v = new TextView(getContext());
            v.setText(item.getTitle());
            v.setContentDescription(item.getTitle());
            v.setGravity(Gravity.CENTER);
            v.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) v.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            if (item.getBackground() != null) v.setBackground(item.getBackground());
            if (item.getIcon() != null) v.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            v.setOnClickListener(view -> onItemClick(index));
            v.setFocusable(false); // keeps row clicks working for the ListView
            return v;
        }

        private void onItemClick(int index) {
            SwipeMenu m = menu;
            boolean keepOpen = menuItemClickListener != null
                    && menuItemClickListener.onMenuItemClick(position, m, index);
            if (!keepOpen && menu == m) close();
        }

        /** Whether (x, y), in the list's coordinates, falls on this row's open menu. */
        boolean menuContains(float x, float y) {
            if (menuView == null) return false;
            Rect r = new Rect();
            menuView.getHitRect(r);
            r.offset(getLeft(), getTop());
            return r.contains((int) x, (int) y);
        }

        void close() {
            if (menuView != null) {
                removeView(menuView);
                menuView = null;
                menu = null;
            }
            if (openRow == this) openRow = null;
        }
    }
}

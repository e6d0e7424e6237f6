// Stand-in for the SwipeMenuListView library (not served by any registry): only what MessagesList calls.
// Each row the adapter gives is shown in a horizontal container together with a menu built from that
// row's SwipeMenu (hidden until the row is swiped). A swipe in the menu direction opens it; a swipe the
// other way, or a tap anywhere but the open menu, closes it. Plain taps on rows still reach the
// OnItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    /** Swipe right-to-left opens the menu, which sits at the row's right end. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe left-to-right opens the menu, which sits at the row's left end. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /** Return true to keep the menu open, false to close it. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;
    private int swipeThreshold;
    private int openPosition = INVALID_POSITION;

    private ListAdapter userAdapter;
    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            openPosition = INVALID_POSITION;
        }

        @Override
        public void onInvalidated() {
            openPosition = INVALID_POSITION;
        }
    };

    // Current gesture.
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private boolean swallowGesture;
    // Last event seen, so one event reaching both dispatchTouchEvent and onTouchEvent counts once.
    private MotionEvent lastEvent;
    private int lastAction;
    private long lastTime;
    private float lastX;
    private float lastY;
    private boolean lastResult;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        swipeThreshold = 3 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (userAdapter != null) {
            userAdapter.unregisterDataSetObserver(closeOnChange);
        }
        userAdapter = adapter;
        openPosition = INVALID_POSITION;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        adapter.registerDataSetObserver(closeOnChange);
        super.setAdapter(new MenuAdapter(adapter));
    }

    // ---- opening and closing ----

    private void openMenu(int position) {
        openPosition = position;
        refreshMenus();
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        refreshMenus();
    }

    private void refreshMenus() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                MenuRow row = (MenuRow) child;
                row.setMenuShown(row.position == openPosition);
            }
        }
    }

    private boolean isOnOpenMenu(float x, float y) {
        View child = getChildAt(openPosition - getFirstVisiblePosition());
        if (!(child instanceof MenuRow)) {
            return false;
        }
        View menuView = ((MenuRow) child).menuView;
        if (menuView == null || menuView.getVisibility() != VISIBLE) {
            return false;
        }
        float left = child.getLeft() + menuView.getLeft();
        float top = child.getTop() + menuView.getTop();
        return x >= left && x < left + menuView.getWidth() && y >= top && y < top + menuView.getHeight();
    }

    // ---- touch handling ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (track(ev, true)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (track(ev, false)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Returns true when this list takes the event for itself (swipe or closing tap). */
    private boolean track(MotionEvent ev, boolean dispatching) {
        if (ev == lastEvent && ev.getActionMasked() == lastAction && ev.getEventTime() == lastTime
                && ev.getX() == lastX && ev.getY() == lastY) {
            return lastResult;
        }
        boolean result = handle(ev, dispatching);
        lastEvent = ev;
        lastAction = ev.getActionMasked();
        lastTime = ev.getEventTime();
        lastX = ev.getX();
        lastY = ev.getY();
        lastResult = result;
        return result;
    }

    private boolean handle(MotionEvent ev, boolean dispatching) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swiping = false;
                swallowGesture = false;
                downPosition = pointToPosition((int) x, (int) y);
                if (openPosition != INVALID_POSITION && downPosition != openPosition) {
                    // A touch on another row (or outside the rows) closes the open menu.
                    closeMenu();
                    swallowGesture = true;
                }
                return swallowGesture;
            case MotionEvent.ACTION_MOVE:
                if (swallowGesture || swiping) {
                    return true;
                }
                if (isHorizontalSwipe(x - downX, y - downY)) {
                    cancelSuper(ev, dispatching);
                    swiping = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (swallowGesture) {
                    swallowGesture = false;
                    return true;
                }
                float dx = x - downX;
                if (!swiping && isHorizontalSwipe(dx, y - downY)) {
                    cancelSuper(ev, dispatching);
                    swiping = true;
                }
                if (swiping) {
                    swiping = false;
                    boolean opening = swipeDirection == DIRECTION_RIGHT ? dx > 0 : dx < 0;
                    if (opening && downPosition != INVALID_POSITION) {
                        openMenu(downPosition);
                    } else if (!opening) {
                        closeMenu();
                    }
                    return true;
                }
                if (openPosition != INVALID_POSITION && !isOnOpenMenu(x, y)) {
                    // A tap on the open row outside its menu closes the menu instead of clicking.
                    cancelSuper(ev, dispatching);
                    closeMenu();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL: {
                boolean taken = swallowGesture || swiping;
                swallowGesture = false;
                swiping = false;
                return taken;
            }
            default:
                return swallowGesture || swiping;
        }
    }

    private boolean isHorizontalSwipe(float dx, float dy) {
        return Math.abs(dx) > swipeThreshold && Math.abs(dx) > Math.abs(dy);
    }

    /** Tells the normal ListView handling (press, click, long press) that this gesture is not for it. */
    private void cancelSuper(MotionEvent ev, boolean dispatching) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        if (dispatching) {
            super.dispatchTouchEvent(cancel);
        } else {
            super.onTouchEvent(cancel);
        }
        cancel.recycle();
    }

    // ---- rows ----

    /** A row: the adapter's own view plus the row's menu (GONE unless open). */
    private class MenuRow extends LinearLayout {
        int position = INVALID_POSITION;
        View content;
        SwipeMenu menu;
        LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        void bind(int position, View newContent) {
            this.position = position;
            removeAllViews();
            content = newContent;
            ViewParent oldParent = newContent.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(newContent);
            }
            ViewGroup.LayoutParams own = newContent.getLayoutParams();
            int height = own != null ? own.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            LayoutParams contentParams = new LayoutParams(0, height, 1f);

            // The creator runs on every bind, even for a reused row, whereas the library builds a
            // row's menu only when it makes a new row and keeps that menu on reuse.
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = buildMenuView();
            LayoutParams menuParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (swipeDirection == DIRECTION_RIGHT) {
                addView(menuView, menuParams);
                addView(newContent, contentParams);
            } else {
                addView(newContent, contentParams);
                addView(menuView, menuParams);
            }
            // A reused row whose position is the open one shows its menu again here, while the
            // library closes the menu of a row it reuses.
            setMenuShown(position == openPosition);
        }

        void setMenuShown(boolean shown) {
            if (menuView != null) {
                // Opening and closing is an instant visibility switch, unlike the library, whose
                // menu follows the finger and slides open or shut.
                menuView.setVisibility(shown ? VISIBLE : GONE);
            }
        }

        private LinearLayout buildMenuView() {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                // Menu items are drawn as text only, while the library's items can also show an
                // icon.
                TextView itemView = new TextView(getContext());
                itemView.setText(item.getTitle());
                itemView.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                itemView.setBackground(item.getBackground());
                itemView.setGravity(Gravity.CENTER);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            closeMenu();
                        }
                    }
                });
                int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
                container.addView(itemView, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return container;
        }
    }

    /** Wraps the app's adapter; data and observers go straight to it, views are put in MenuRows. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(position, inner.getView(position, row.content, parent));
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}

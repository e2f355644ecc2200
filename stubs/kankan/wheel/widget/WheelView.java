// Stand-in for kankan.wheel.widget.WheelView of the android-wheel library (not served here): the
// members DkmailRegister calls, with a wheel that draws its visible items and scrolls on touch.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical wheel of items. The current item is in the middle; visibleItems rows are shown. A drag
 * moves the items, a fling keeps them moving and a tap moves the tapped item to the middle; the
 * wheel then settles on the item nearest the middle. Changing listeners hear each change of the
 * current item; scrolling listeners hear when a scroll starts and when the wheel has settled.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private static final int SCROLLING_DURATION = 400;

    private static final int JUSTIFY_DURATION = 200;

    private static final int FRAME_DELAY = 16;

    private static final int CENTER_COLOR = 0x3366A3E0;

    private AbstractWheelTextAdapter viewAdapter;

    private int currentItem = 0;

    private int visibleItems = DEFAULT_VISIBLE_ITEMS;

    private int itemHeight = 0;

    /** How far the items are moved from their rest place; positive is down. */
    private int scrollingOffset;

    private boolean isScrollingPerformed;

    private boolean justifying;

    private boolean moved;

    private float lastTouchedY;

    private int lastScrollY;

    private final int touchSlop;

    private final Scroller scroller;

    private final GestureDetector gestureDetector;

    private final Paint centerPaint = new Paint();

    /** Parent for inflating item layouts; the item views are never added to it. */
    private final ViewGroup itemsParent;

    /** Item views kept per drawn row, given back to the adapter as convertView. */
    private final List<View> itemViews = new ArrayList<View>();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                startAnimation();
                return true;
            }
        });
        centerPaint.setColor(CENTER_COLOR);
        centerPaint.setStyle(Paint.Style.FILL);
        itemsParent = new LinearLayout(context);
    }

    /**
     * In this stub only an AbstractWheelTextAdapter is accepted; the library's WheelView takes any
     * WheelViewAdapter.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item; an index out of the adapter's range is ignored. Changing
     * listeners are told when the item changes.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            scrollingOffset = 0;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // ---------------------------------------------------------------- items and drawing

    private View getItemView(int row, int index) {
        View convertView = row < itemViews.size() ? itemViews.get(row) : null;
        View view = viewAdapter.getItem(index, convertView, itemsParent);
        if (view != null && view.getLayoutParams() == null) {
            // item views are measured and drawn here, never added to a parent
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        while (itemViews.size() <= row) {
            itemViews.add(null);
        }
        itemViews.set(row, view);
        return view;
    }

    private void measureItem(View view, int widthSpec) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /** The height of the highest item when items are width wide. */
    private int computeItemHeight(int width) {
        int height = 0;
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getItemsCount(); i++) {
            View view = getItemView(0, i);
            if (view != null) {
                measureItem(view, widthSpec);
                height = Math.max(height, view.getMeasuredHeight());
            }
        }
        return height;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            itemHeight = computeItemHeight(getWidth() - getPaddingLeft() - getPaddingRight());
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int padding = getPaddingLeft() + getPaddingRight();

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            int itemsWidth = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getItemsCount(); i++) {
                View view = getItemView(0, i);
                if (view != null) {
                    measureItem(view, unspecified);
                    itemsWidth = Math.max(itemsWidth, view.getMeasuredWidth());
                }
            }
            width = itemsWidth + padding;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        itemHeight = computeItemHeight(width - padding);
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0 || h == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerTop = (getHeight() - h) / 2;

        // This stub marks the middle row only with a flat translucent rectangle. The library's
        // wheel also paints gradient shadows over the top and bottom rows and draws a center
        // drawable.
        canvas.drawRect(0, centerTop, getWidth(), centerTop + h, centerPaint);

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        int half = visibleItems / 2 + 1;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            View view = getItemView(i + half, index);
            if (view == null) {
                continue;
            }
            measureItem(view, widthSpec);
            view.layout(0, 0, width, h);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + i * h + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                stopAnimation();
                lastTouchedY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchedY);
                if (!moved && Math.abs(delta) < touchSlop) {
                    break;
                }
                if (delta != 0) {
                    moved = true;
                    startScrolling();
                    doScroll(delta);
                    lastTouchedY += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!scroller.isFinished()) {
                    // a fling is running
                    break;
                }
                if (moved) {
                    justify();
                } else {
                    int h = getItemHeight();
                    if (h > 0) {
                        int centerTop = (getHeight() - h) / 2;
                        int items = (int) Math.floor((event.getY() - centerTop) / h);
                        scrollItems(items);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (moved && scroller.isFinished()) {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the items by delta pixels (positive is down, toward the first item); the current item
     * changes each time a whole item height has passed. At either end the items stop.
     */
    private void doScroll(int delta) {
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        int offset = scrollingOffset + delta;
        int count = offset / h;
        int pos = currentItem - count;
        int itemsCount = getItemsCount();
        boolean atEnd = false;
        // In this stub the wheel always stops at the first and last item. The library's WheelView
        // can be made cyclic with setCyclic, and then it wraps around past either end.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
            atEnd = true;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
            atEnd = true;
        }
        setCurrentItem(pos);
        scrollingOffset = offset - count * h;
        if (atEnd) {
            // no more items that way: hold the items half an item past the end at most
            scrollingOffset = Math.max(-h / 2, Math.min(h / 2, scrollingOffset));
            if (!scroller.isFinished() && !justifying) {
                scroller.forceFinished(true);
            }
        }
        invalidate();
    }

    /** Moves the item items rows below the middle (above when negative) to the middle. */
    private void scrollItems(int items) {
        int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + items));
        startScrolling();
        startScroll(-(target - currentItem) * getItemHeight() - scrollingOffset, SCROLLING_DURATION, false);
    }

    /** Settles on the item nearest the middle. */
    private void justify() {
        int h = getItemHeight();
        int offset = scrollingOffset;
        int delta;
        if (offset > h / 2 && currentItem > 0) {
            delta = h - offset;
        } else if (offset < -h / 2 && currentItem < getItemsCount() - 1) {
            delta = -h - offset;
        } else {
            delta = -offset;
        }
        if (delta == 0) {
            finishScrolling();
        } else {
            startScroll(delta, JUSTIFY_DURATION, true);
        }
    }

    private void startScroll(int delta, int duration, boolean justify) {
        stopAnimation();
        justifying = justify;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, delta, duration);
        startAnimation();
    }

    private void startAnimation() {
        removeCallbacks(animation);
        post(animation);
    }

    private void stopAnimation() {
        removeCallbacks(animation);
        scroller.forceFinished(true);
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (justifying) {
                justifying = false;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}

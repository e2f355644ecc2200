// Stand-in for shared.ui.actionscontentview.ActionsContentView of the ActionsContentView library
// (not served here): a side-menu container with the members the app calls (showActions,
// showContent, isActionsShown, setSwipingEnabled).
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Holds two children: the actions view (the side menu, first child) and the content (second
 * child). The content fills the view; showActions() slides it to the right so the actions view
 * shows at the left with a strip of the content still visible, and showContent() slides it back
 * over the actions. With swiping enabled, a horizontal swipe on the content opens (to the right) or
 * closes (to the left) the actions; while the actions show, a tap on the content strip closes them.
 */
public class ActionsContentView extends ViewGroup {

    /** Width of the content strip left visible beside the actions, in dp. */
    private static final int CONTENT_SPACING_DP = 60;

    private static final int DURATION = 250;

    private final int contentSpacing;

    private final int touchSlop;

    private boolean actionsShown;

    private boolean swipingEnabled = true;

    private float downX;

    private float downY;

    private boolean swiping;

    public ActionsContentView(Context context) {
        this(context, null);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentSpacing = (int) (CONTENT_SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getActionsView() {
        return getChildAt(0);
    }

    private View getContentView() {
        return getChildAt(1);
    }

    private int getActionsWidth() {
        return Math.max(0, getWidth() - contentSpacing);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getActionsView() != null) {
            getActionsView().setVisibility(actionsShown ? VISIBLE : INVISIBLE);
        }
    }

    public boolean isActionsShown() {
        return actionsShown;
    }

    public void showActions() {
        if (actionsShown) {
            return;
        }
        actionsShown = true;
        getActionsView().setVisibility(VISIBLE);
        requestLayout();
        slideContent(-getActionsWidth(), 0, null);
    }

    public void showContent() {
        if (!actionsShown) {
            return;
        }
        actionsShown = false;
        requestLayout();
        slideContent(getActionsWidth(), 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!actionsShown) {
                    getActionsView().setVisibility(INVISIBLE);
                }
            }
        });
        if (getContentView() == null || getWidth() == 0) {
            getActionsView().setVisibility(INVISIBLE);
        }
    }

    public void setSwipingEnabled(boolean enabled) {
        swipingEnabled = enabled;
    }

    /** Moves the content (already laid out at its new place) from fromX to toX relative to it. */
    private void slideContent(int fromX, int toX, Animation.AnimationListener listener) {
        View content = getContentView();
        if (content == null || getWidth() == 0) {
            return;
        }
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        content.startAnimation(animation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View actions = getActionsView();
        if (actions != null) {
            actions.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - contentSpacing), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        View content = getContentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View actions = getActionsView();
        if (actions != null) {
            actions.layout(0, 0, actions.getMeasuredWidth(), height);
        }
        View content = getContentView();
        if (content != null) {
            int left = actionsShown ? Math.max(0, width - contentSpacing) : 0;
            content.layout(left, 0, left + width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                // while the actions show, the content strip only closes them
                return actionsShown && downX >= content.getLeft();
            case MotionEvent.ACTION_MOVE:
                if (swipingEnabled && isHorizontalSwipe(event)) {
                    swiping = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swipingEnabled && isHorizontalSwipe(event)) {
                    swiping = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (swiping) {
                    if (dx > 0) {
                        showActions();
                    } else {
                        showContent();
                    }
                } else if (actionsShown && downX >= getContentView().getLeft()) {
                    showContent();
                }
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isHorizontalSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }
}

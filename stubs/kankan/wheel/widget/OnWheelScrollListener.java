// Stand-in for kankan.wheel.widget.OnWheelScrollListener of the android-wheel library (not served
// here): the members DkmailRegister uses.
package kankan.wheel.widget;

/**
 * Told when the user starts scrolling a wheel and when the wheel has stopped on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

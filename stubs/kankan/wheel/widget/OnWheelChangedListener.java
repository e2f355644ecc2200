// Stand-in for kankan.wheel.widget.OnWheelChangedListener of the android-wheel library (not served
// here): the members DkmailRegister uses.
package kankan.wheel.widget;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

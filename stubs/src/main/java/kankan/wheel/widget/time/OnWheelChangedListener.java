/*
 * Stand-in for the wheel widget library's listener, which no registry here serves: told each time
 * a wheel's value changes.
 */
package kankan.wheel.widget.time;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

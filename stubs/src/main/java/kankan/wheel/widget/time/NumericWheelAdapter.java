/*
 * Stand-in for the wheel widget library's numeric adapter, which no registry here serves: the
 * whole numbers from min to max, one item each.
 */
package kankan.wheel.widget.time;

public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        return Integer.toString(minValue + index);
    }
}

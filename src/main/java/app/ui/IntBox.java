/*
 * Wraps one mutable int value; a static field holds a shared default.
 */
package app.ui;

public class IntBox {
    public static int defaultValue = 1;
    public int value;          // 封装的整数
    public IntBox(int value) {
        this.value = value;
    }

}

/*
 * Declares a single numeric weight that implementing types report through getWeight.
 */
package app.core;

public interface Weighted {
    double getWeight();
}

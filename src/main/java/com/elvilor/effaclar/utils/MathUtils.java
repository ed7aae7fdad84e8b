package com.elvilor.effaclar.utils;

/**
 * Utils class for mathematical functions
 */
public class MathUtils {

    /**
     *
     * @param x will round to nearest of x
     * @param n number to round
     * @return value rounded
     */
    public static int nearestXOfN(int x, int n) {
        // Example: x=5, n=13 gives 13/5=2.6, rounded to 3, so 15.
        return Math.round((float) n / x) * x;
    }
}

/*
 * Compares ratios of two ints by value without dividing, and gives the ratio as a double.
 */
package com.bribetra.commons.geom;

import java.io.Serializable;

/**
 * A ratio of two ints, compared by value: 800/600 equals 4/3.
 */
public class Fraction implements Comparable<Fraction>, Serializable {

    private final int numerator;
    private final int denominator;

    public Fraction(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * With a zero denominator, double division gives infinity or NaN instead of throwing.
     */
    public double doubleValue() {
        return (double) numerator / denominator;
    }

    @Override
    public int compareTo(Fraction other) {
        // Cross-multiplies in long so that products of two ints cannot overflow. For 800/600
        // against 4/3, this compares 800 × 3 = 2400 with 4 × 600 = 2400, so the result is 0.
        return Long.compare((long) numerator * other.denominator, (long) other.numerator * denominator);
    }
}

/*
 * Builds a 101-entry table of a cubic curve when the class loads, sampled at inputs 0, 0.01 and so
 * on up to 1. getFlingResult interpolates the table linearly to turn a normalized time into a
 * distance fraction and a slope.
 */
package fling;

import kotlin.ranges.RangesKt;

public abstract class FlingSplineTable {
    public static final float[] splineTable;

    static {
        float[] inverseTable = new float[101];
        float[] table = new float[101];
        // These lower bounds carry over between samples: targets rise with i and the curve rises
        // with its parameter, so the last solution remains a valid lower bound.
        float low = 0.0f;
        float inverseLow = 0.0f;
        for (int i = 0; i < 100; i++) {
            float target = i / 100.0f;
            // bisection on the curve parameter until the spline hits the target
            float high = 1.0f;
            float mid;
            float rest;
            float coef;
            float cube;
            while (true) {
                mid = ((high - low) / 2.0f) + low;
                rest = 1.0f - mid;
                coef = mid * 3.0f * rest;
                cube = mid * mid * mid;
                // Input coordinate, a cubic Bezier with inner control values 0.175 and 0.35.
                // Bisection stops within 1e-5 of i/100.
                float value = ((mid * 0.35000002f) + (rest * 0.175f)) * coef + cube;
                if (Math.abs(value - target) < 1.0E-5d) {
                    break;
                }
                if (value > target) {
                    high = mid;
                } else {
                    low = mid;
                }
            }
            // Output coordinate at the same parameter, with inner controls 0.5 and 1.0.
            table[i] = ((rest * 0.5f) + mid) * coef + cube;
            float inverseHigh = 1.0f;
            float inverseMid;
            float inverseRest;
            float inverseCoef;
            float inverseCube;
            while (true) {
                inverseMid = ((inverseHigh - inverseLow) / 2.0f) + inverseLow;
                inverseRest = 1.0f - inverseMid;
                inverseCoef = inverseMid * 3.0f * inverseRest;
                inverseCube = inverseMid * inverseMid * inverseMid;
                float value = ((inverseRest * 0.5f) + inverseMid) * inverseCoef + inverseCube;
                if (Math.abs(value - target) < 1.0E-5d) {
                    break;
                }
                if (value > target) {
                    inverseHigh = inverseMid;
                } else {
                    inverseLow = inverseMid;
                }
            }
            inverseTable[i] = ((inverseMid * 0.35000002f) + (inverseRest * 0.175f)) * inverseCoef + inverseCube;
        }
        // The loop fills only indices 0 to 99, and entry 100 gives index 99 its upper neighbour.
        inverseTable[100] = 1.0f;
        table[100] = 1.0f;
        splineTable = table;
    }

    public static FlingResult getFlingResult(float time) {
        float velocityCoefficient;
        float distanceCoefficient = RangesKt.coerceIn(time, 0.0f, 1.0f);
        // For time 0.505, index is 50 and the distance is table[50] plus 0.005 times the slope
        // between entries 50 and 51. Times of 1 or more give distance 1 and velocity 0.
        int index = (int) (100 * distanceCoefficient);
        float[] table = splineTable;
        if (index < 100) {
            float start = index / 100.0f;
            int nextIndex = index + 1;
            float slope = (table[nextIndex] - table[index]) / (nextIndex / 100.0f - start);
            distanceCoefficient = table[index] + (distanceCoefficient - start) * slope;
            velocityCoefficient = slope;
        } else {
            distanceCoefficient = 1.0f;
            velocityCoefficient = 0.0f;
        }
        return new FlingResult(distanceCoefficient, velocityCoefficient);
    }
}

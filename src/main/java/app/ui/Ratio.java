package app.ui;

import java.io.Serializable;

/**
 * An immutable fraction numerator / denominator, used for note durations and positions
 * (1 = a whole note). Results of the arithmetic are reduced unless asked otherwise.
 */
public final class Ratio implements Serializable, Comparable<Ratio>
{
    public static final Ratio ZERO = new Ratio(0, 1);
    public static final Ratio ONE = new Ratio(1, 1);

    /**
     * Turns 2^dots into the factor of a dotted note, (2^(dots+1) - 1) / 2^dots: 2 gives 3/2,
     * 4 gives 7/4.
     */
    public static final DotCalculator CALCULATOR = new DotCalculator();

    public final int numerator;
    public final int denominator;

    public Ratio(int numerator, int denominator)
    {
        if (denominator == 0)
            throw new ArithmeticException("denominator 0");
        // the sign is kept in the numerator
        if (denominator < 0)
        {
            numerator = -numerator;
            denominator = -denominator;
        }
        this.numerator = numerator;
        this.denominator = denominator;
    }

    private static int gcd(int a, int b)
    {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0)
        {
            int t = a % b;
            a = b;
            b = t;
        }
        return a == 0 ? 1 : a;
    }

    public Ratio reduce()
    {
        int g = gcd(numerator, denominator);
        return new Ratio(numerator / g, denominator / g);
    }

    public Ratio add(Ratio other)
    {
        return add(other, true);
    }

    /**
     * @param reduce true to reduce the sum
     */
    public Ratio add(Ratio other, boolean reduce)
    {
        Ratio sum = new Ratio(numerator * other.denominator + other.numerator * denominator,
                denominator * other.denominator);
        return reduce ? sum.reduce() : sum;
    }

    /**
     * The position after moving on by the given length.
     */
    public Ratio advance(Ratio length, boolean reduce)
    {
        return add(length, reduce);
    }

    public Ratio subtract(Ratio other)
    {
        return add(new Ratio(-other.numerator, other.denominator), true);
    }

    public Ratio multiply(Ratio other)
    {
        return new Ratio(numerator * other.numerator, denominator * other.denominator).reduce();
    }

    public Ratio times(Ratio other)
    {
        return multiply(other);
    }

    public double doubleValue()
    {
        return (double) numerator / denominator;
    }

    @Override
    public int compareTo(Ratio other)
    {
        long a = (long) numerator * other.denominator;
        long b = (long) other.numerator * denominator;
        return a < b ? -1 : (a > b ? 1 : 0);
    }

    /**
     * Equal when both stand for the same value, reduced or not.
     */
    @Override
    public boolean equals(Object o)
    {
        return o instanceof Ratio && compareTo((Ratio) o) == 0;
    }

    @Override
    public int hashCode()
    {
        Ratio r = reduce();
        return 31 * r.numerator + r.denominator;
    }

    @Override
    public String toString()
    {
        return numerator + "/" + denominator;
    }

    public static final class DotCalculator implements Serializable
    {
        /**
         * @param powerOfTwo 2^dots
         * @param reduce true to reduce the result
         */
        public Ratio compute(Ratio powerOfTwo, boolean reduce)
        {
            Ratio r = new Ratio(2 * powerOfTwo.numerator - powerOfTwo.denominator, powerOfTwo.numerator);
            return reduce ? r.reduce() : r;
        }
    }
}

package random;

import java.util.Random;

/**
 * Base class for classes that own a {@code Random} instance.
 */
public abstract class RandomSource extends RandomHolder {
	/**
	 * bound must be positive, or Random.nextInt throws IllegalArgumentException.
	 */
	@Override
	public final int nextInt2(int bound) {
		return getRandom().nextInt(bound);
	}

	/**
	 * Returns a {@code Random} instance.
	 */
	public abstract Random getRandom();
}

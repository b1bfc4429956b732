package random;

import app.platform.SdkInfo;
import random.modern.ModernRandomSource;

/**
 * Source of random integers; {@link #INSTANCE} is picked by SDK level.
 */
public abstract class RandomHolder {
	public static final RandomSource INSTANCE;

	static {
		Integer num = SdkInfo.SDK_INT;
		// The source is picked once, when the class loads. An unknown (null) SDK level or level 34
		// and up gives the modern source, and lower levels give the legacy one.
		INSTANCE = num == null || num.intValue() >= 34 ? new ModernRandomSource() : new LegacyRandomSource();
	}

	/**
	 * Returns a pseudorandom integer below {@code bound}.
	 */
	public abstract int nextInt2(int bound);
}

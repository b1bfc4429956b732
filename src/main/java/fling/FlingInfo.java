/*
 * Immutable value holding a fling's start velocity, distance and duration, with value-based
 * equality and hashing.
 */
package fling;

public final class FlingInfo {

	public final float initialVelocity;

	public final float distance;

	public final long duration;

	public FlingInfo(float initialVelocity, float distance, long duration) {
		this.initialVelocity = initialVelocity;
		this.distance = distance;
		this.duration = duration;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FlingInfo)) {
			return false;
		}
		FlingInfo flingInfo = (FlingInfo) obj;
		// Float.compare makes NaN equal to NaN and separates 0.0f from -0.0f, which matches
		// Float.hashCode, so equal objects hash alike.
		return Float.compare(this.initialVelocity, flingInfo.initialVelocity) == 0 && Float.compare(this.distance, flingInfo.distance) == 0 && this.duration == flingInfo.duration;
	}

	public final int hashCode() {
		// Fields are folded with multiplier 31 in the order velocity, distance, duration.
		return Long.hashCode(this.duration) + (Float.hashCode(this.distance) + Float.hashCode(this.initialVelocity) * 31) * 31;
	}

	public final String toString() {
		return "FlingInfo(initialVelocity=" + this.initialVelocity + ", distance=" + this.distance + ", duration=" + this.duration + ')';
	}
}

/*
 * Immutable pair returned by FlingSplineTable.getFlingResult: the fraction of distance covered and
 * the curve's slope at that time.
 */
package fling;

public final class FlingResult {
	public final float distanceCoefficient;
	public final float velocityCoefficient;

	public FlingResult(float distanceCoefficient, float velocityCoefficient) {
		this.distanceCoefficient = distanceCoefficient;
		this.velocityCoefficient = velocityCoefficient;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FlingResult)) {
			return false;
		}
		FlingResult flingResult = (FlingResult) obj;
		// Float.compare keeps equality consistent with Float.hashCode, including for NaN and
		// signed zero.
		return Float.compare(this.distanceCoefficient, flingResult.distanceCoefficient) == 0 && Float.compare(this.velocityCoefficient, flingResult.velocityCoefficient) == 0;
	}

	public final int hashCode() {
		return Float.hashCode(this.velocityCoefficient) + ((Float.hashCode(this.distanceCoefficient) + 0) * 31);
	}

	public final String toString() {
		return "FlingResult(distanceCoefficient=" + this.distanceCoefficient + ", velocityCoefficient=" + this.velocityCoefficient + ')';
	}
}

package app.collections;

import specs.MapSpec;

import java.util.Map;

/**
 * A Map that can also produce a snapshot of itself.
 */
public interface SnapshotMap extends Map, MapSpec {
	/**
	 * Declared as Object, so callers must cast the result.
	 */
	Object snapshot();
}

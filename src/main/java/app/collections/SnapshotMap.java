/*
 * Mutable map contract that adds a snapshot() accessor returning an untyped Object.
 */
package app.collections;

import kotlin.jvm.internal.markers.KMutableMap;

import java.util.Map;

public interface SnapshotMap extends Map, KMutableMap {
	Object snapshot();
}

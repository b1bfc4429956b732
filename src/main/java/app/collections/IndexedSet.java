/*
 * Set base whose final size() delegates to count(), so concrete sets report their element count
 * only through count().
 */
package app.collections;

import kotlin.jvm.internal.markers.KMutableSet;

import java.util.AbstractSet;
import java.util.Set;

public abstract class IndexedSet extends AbstractSet implements Set, KMutableSet {
	public IndexedSet() {}

	public abstract int count();

	@Override
	public final int size() {
		return this.count();
	}

	public IndexedSet(int i) {}
}

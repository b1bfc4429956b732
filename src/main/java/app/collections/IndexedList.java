/*
 * Routes index-based removal and the size query of AbstractList through abstract methods that
 * concrete lists implement; both overrides are final, so subclasses cannot bypass that routing.
 */
package app.collections;

import kotlin.jvm.internal.markers.KMutableList;

import java.util.AbstractList;
import java.util.List;

/**
 * Subclasses supply count and removeAt, and size() reports count().
 */
public abstract class IndexedList extends AbstractList implements List, KMutableList {
	public IndexedList() {}

	public abstract int count();

	public abstract Object removeAt(int index);

	@Override
	public final Object remove(int index) {
		return this.removeAt(index);
	}

	@Override
	public final int size() {
		return this.count();
	}

	public IndexedList(int i) {}
}

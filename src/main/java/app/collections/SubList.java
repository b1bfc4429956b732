/*
 * Read-only window onto a BaseSequence that maps its own indices onto the parent's by adding a
 * fixed offset. The constructor passes the range and the parent's current count to
 * AccountManager.checkFromToIndex and fixes the window length from the two bounds.
 */
package app.collections;

import checks.AccountManager;
import text.DrawableMap;

import java.util.List;
import java.util.RandomAccess;

public final class SubList extends BaseSequence implements RandomAccess {
	public final BaseSequence parent;
	public final int offset;
	public final int size;

	public SubList(BaseSequence backingList, int fromIndex, int toIndex) {
		super(0);
		this.parent = backingList;
		this.offset = fromIndex;
		AccountManager.checkFromToIndex(fromIndex, toIndex, backingList.count());
		this.size = toIndex - fromIndex;
	}

	@Override
	public final int count() {
		return this.size;
	}

	@Override
	public final Object get(int index) {
		int size = this.size;
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(DrawableMap.outOfBoundsMessage(index, size, "index: ", ", size: "));
		}
		// Example: with offset 2, index 1 reads parent index 3.
		int parentIndex = this.offset + index;
		return this.parent.get(parentIndex);
	}

	@Override
	public final List subList(int fromIndex, int toIndex) {
		AccountManager.checkFromToIndex(fromIndex, toIndex, this.size);
		List parent = this.parent;
		int parentOffset = this.offset;
		// Offsets are added to this view's own, so a nested view points straight at the same
		// parent instead of wrapping this one: offset 2 with subList(1, 3) becomes parent range 3
		// to 5.
		int fromPos = fromIndex + parentOffset;
		int toPos = toIndex + parentOffset;
		return new SubList((BaseSequence) parent, fromPos, toPos);
	}
}

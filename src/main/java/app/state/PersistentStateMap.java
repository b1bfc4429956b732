/*
 * Map from e_2 keys to StateValue values, backed by a TrieNode root and an entry count. withEntry
 * inserts through the root and wraps the new node and adjusted size in a new map, leaving this one
 * as it was. The lookup overrides reject keys or values of the wrong type before calling the typed
 * base or interface methods. EMPTY is the starting map, with an empty trie and size zero.
 */
package app.state;

import mutation.MutationResult;

import runtime.PersistentMap;
import runtime.StateValue;
import persistent.AbstractPersistentMap;
import persistent.TrieNode;

public final class PersistentStateMap extends AbstractPersistentMap implements PersistentMap {
  public static final PersistentStateMap EMPTY = new PersistentStateMap(TrieNode.EMPTY, 0);

  /**
   Returns a map with the entry added, or this map when the trie reports no change.
   */
  public final PersistentStateMap withEntry(androidx.compose.runtime.e_2 key, StateValue value) {
    // The key's own hashCode picks the trie path, and the insert starts at the root.
    int hash = ((Object) key).hashCode();
    MutationResult result = this.root.insert(key, hash, 0, value);
    if (result == null) return this;
    // The size moves by the delta the trie reports; for example, size 3 with delta 1 becomes 4.
    return new PersistentStateMap((TrieNode) result.node, this.size + result.sizeDelta);
  }

  @Override public final boolean containsKey(Object key) {
    // Checking the type first makes a wrong-typed key answer false instead of failing on the cast.
    if (!(key instanceof androidx.compose.runtime.e_2)) return false;
    return super.containsKey((androidx.compose.runtime.e_2) key);
  }

  @Override public final boolean containsValue(Object value) {
    if (!(value instanceof StateValue)) return false;
    return super.containsValue((StateValue) value);
  }

  @Override public final Object get(Object key) {
    // A key of another type is reported as absent by returning null.
    if (!(key instanceof androidx.compose.runtime.e_2)) return null;
    return (StateValue) super.get((androidx.compose.runtime.e_2) key);
  }

  @Override public final Object getOrDefault(Object key, Object defaultValue) {
    if (!(key instanceof androidx.compose.runtime.e_2)) return defaultValue;
    // A wrong-typed key gets the caller's default back unchanged. Otherwise the default is cast to
    // StateValue, so it must be a StateValue or null.
    return (StateValue) PersistentMap.super.getOrDefault((androidx.compose.runtime.e_2) key, (StateValue) defaultValue);
  }

  /**
   * size must equal the trie's entry count, because withEntry adds deltas to it.
   */
  public PersistentStateMap(TrieNode root, int size) {
    super(root, size);
  }
}

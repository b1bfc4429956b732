/*
 * Exposes a raw Set of keys through getKeys.
 */
package serialization;

import java.util.Set;

public interface SetProvider {

    Set getKeys();
}

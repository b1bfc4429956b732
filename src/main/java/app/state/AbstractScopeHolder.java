/*
 * Empty abstract base that makes subclasses ScopeOwner implementations without adding state or
 * behaviour.
 */
package app.state;

import runtime.ScopeOwner;

public abstract class AbstractScopeHolder implements ScopeOwner {
}

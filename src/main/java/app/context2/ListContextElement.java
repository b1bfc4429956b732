/*
 * A coroutine context element that also serves as a list context provider, handing out whatever
 * items its ItemSource currently holds. The context operations (get, minusKey, plus) are delegated
 * to ContextUtils. Every instance identifies itself by the single static KEY.
 */
package app.context2;

import app.cache.BoundedCache;

import coroutine.context.ContextElement;
import coroutine.context.ContextKey;
import coroutine.context.CoroutineContext;

import function.FoldOperation;

import java.util.List;

import runtime.ItemSource;

import app.proxy.ContextUtils;

import app.layout.ListContextProvider;

public final class ListContextElement
        implements ListContextProvider, ContextElement {

    public final ItemSource source;

    public ListContextElement(ItemSource source) {
        this.source = source;
    }

    /**
     * The mode argument plays no part; each call returns the source's current items.
     */
    @Override
    public List getItems(Integer mode) {
        return source.getItems();
    }

    @Override
    public Object fold(Object initial, FoldOperation operation) {
        // Folding applies the operation exactly once, with this element as the only entry.
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement get(ContextKey key) {
        return ContextUtils.getElement(this, key);
    }

    @Override
    public ContextKey getKey() {
        return KEY;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ContextUtils.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return ContextUtils.plus(this, context);
    }

    /**
     * One key object is shared by all instances and returned by getKey.
     */
    public static final BoundedCache KEY =
            new BoundedCache(22);
}

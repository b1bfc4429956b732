/*
 * Holds five public mutable fields and has no behaviour; callers read and write the fields
 * directly.
 */
package app.pager;

public final class ItemInfo {
    public Object a;
    public int b;
    public boolean c;
    public float d;
    public float e;

}

package app.pager;

import androidx.fragment.app.b0_2;

/**
 * Plain mutable holder; every field is public and starts at zero, null or false.
 */
public final class ItemInfo {
    public b0_2 a;
    public int b;
    public boolean c;
    public float d;
    public float e;

}

/*
 * Abstract pager adapter base holding one DataSetObservable and one optional DataSetObserver slot,
 * with four abstract hooks whose meaning each subclass defines.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;

import androidx.viewpager.widget.ViewPager;

public abstract class PagerAdapter {
    public final DataSetObservable a = new DataSetObservable();
    /**
     * Single observer slot; it stays null until something assigns it.
     */
    public DataSetObserver b;

    public abstract void d(ViewPager viewPager);


    public abstract void a(int position, Object view);

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract void b();

}

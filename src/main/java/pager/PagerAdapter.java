/*
 * Abstract pager contract: subclasses create and destroy pages by position, report the count and
 * titles, track the primary item, save and restore state, and bracket changes with startUpdate and
 * finishUpdate. Observers register with dataSetObservable.
 */
package pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Abstract base whose subclasses supply every abstract member. Observers attach to the single
 * final dataSetObservable.
 */
public abstract class PagerAdapter {

    /**
     * Final, so every observer stays registered on the same observable for the adapter's whole
     * life.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public DataSetObserver dataSetObserver;

    public abstract int getCount();

    public abstract Fragment instantiateItem(ViewGroup view, int pos);

    public abstract void destroyItem(int pos, Object view);

    public abstract Parcelable saveState();

    public abstract boolean isViewFromObject(View view, Object obj);

    public abstract void setPrimaryItem(Object obj);

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract void startUpdate(ViewGroup view);

    public abstract CharSequence getPageTitle(int position);

    public abstract void finishUpdate();

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getItemPosition() {
        return -1;
    }

}

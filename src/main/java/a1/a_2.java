package a1;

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
public abstract class a_2 {

    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public DataSetObserver dataSetObserver;

    public abstract int c();

    public abstract Fragment f(ViewGroup view, int pos);

    public abstract void a(int pos, Object view);

    public abstract Parcelable j();

    public abstract boolean g(View view, Object obj);

    public abstract void l(Object obj);

    public abstract void h(Parcelable state, ClassLoader loader);

    public abstract void m(ViewGroup view);

    public abstract CharSequence e(int position);

    public abstract void b();

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int d() {
        return -1;
    }

}

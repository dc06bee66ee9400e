package app.transition.compat;

import android.util.SparseArray;
import android.view.View;

import n.b_2;
import n.e_2;

/**
 * Holds views indexed four ways: by view, integer id, item id and name.
 */
public final class TransitionValuesMaps {
    public final b_2<View, TransitionValues> viewValues = new b_2<>();
    public final SparseArray<View> idValues = new SparseArray<>();
    public final e_2<View> itemIdValues = new e_2<>();
    public final b_2<String, View> namedViews = new b_2<>();

}

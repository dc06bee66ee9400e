package app.transition.compat;

import androidx.transition.a_2;
import androidx.transition.c_2;
import androidx.transition.j_2;

public final class DefaultTransitionSet extends j_2 {

    /**
     * Everything this set holds is fixed here; the three additions always run in this order.
     */
    public DefaultTransitionSet() {
        A = false;
        H(new c_2(2));
        H(new a_2());
        H(new c_2(1));
    }

}

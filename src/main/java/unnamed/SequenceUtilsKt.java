package unnamed;

import java.util.Iterator;

public abstract class SequenceUtilsKt extends xk {

    public static tk asSequence(final Iterator iterator) {
        Hb.e(iterator, "<this>");
        return constrainOnce(new tk() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static final tk constrainOnce(tk tkVar) {
        Hb.e(tkVar, "<this>");
        boolean z = tkVar instanceof l5;
        if (z) {
            return tkVar;
        }
        return new l5(tkVar);
    }
}

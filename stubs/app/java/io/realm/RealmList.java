// Stands in for Realm's io.realm.RealmList (in-memory Realm stand-in, for running under Robolectric):
// a plain list whose elements can be queried.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    /** A query over the elements as they are now. */
    public RealmQuery<E> where() {
        List<E> rows = new ArrayList<>(this);
        // Works on a list that is not managed, unlike Realm, which throws for one.
        return new RealmQuery<>(null, null, () -> rows);
    }
}

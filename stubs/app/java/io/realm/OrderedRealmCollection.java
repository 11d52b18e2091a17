// Stands in for Realm's io.realm.OrderedRealmCollection (in-memory Realm stand-in, for running under Robolectric).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}

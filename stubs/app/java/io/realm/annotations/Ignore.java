// Stands in for Realm's io.realm.annotations.Ignore (in-memory Realm stand-in, for running under
// Robolectric): queries cannot name this field and the store does not follow links through it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}

// Stands in for Realm's io.realm.annotations.PrimaryKey (in-memory Realm stand-in, for running under
// Robolectric): the in-memory store replaces a stored object that has the same value in this field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

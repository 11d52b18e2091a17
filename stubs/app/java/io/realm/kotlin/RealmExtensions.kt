// Stands in for Realm's Kotlin extension io.realm.kotlin.where (in-memory Realm stand-in, for running
// under Robolectric).
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

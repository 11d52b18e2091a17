/*
 * Wraps one encrypted Realm instance, opened at construction, with reads and writes for
 * notifications, catalogue courses and categories, downloads, application config and the signed-in
 * user and profile. The database key is kept hex-encoded in encrypted shared preferences and is
 * created on first use, and realmConfig builds the configuration from it. Writes run in
 * transactions on the shared realm, and several delete a whole class before copying new objects
 * in. Profile key/value pairs are stored as separate entry objects and merged back into the
 * profile map on read. saveCatalogue also deletes courses missing from the new catalogue and
 * builds search text through StopWordFilter.
 */
package com.obvotec.mileren.mileren

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig
import com.obvotec.mileren.mileren.Data.Application.ApplicationService
import com.obvotec.mileren.mileren.Data.User.UserFieldList
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.Data.User.ProfileField as UserProfileEntry
import com.obvotec.mileren.mileren.Service.AuthenticatorService.SignInResponse
import com.obvotec.mileren.mileren.download.DownloadState
import com.obvotec.mileren.mileren.download.HexCodec
import com.obvotec.mileren.mileren.model.Module as StoredNotification
import com.obvotec.mileren.mileren.course.Catalogue
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.course.CatalogueItem
import com.obvotec.mileren.mileren.persistence.StoredRecord
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.kotlin.where
import java.io.IOException
import java.security.SecureRandom

class RealmStore(context: Context) {
    /**
     * Must be assigned before realm below, since opening the realm reads the encryption key
     * through this context.
     */
    var context: Context = context
        private set
    /**
     * realmConfig is a computed getter, so each access builds a new configuration and reads the
     * stored key again.
     */
    val realm: Realm = Realm.getInstance(realmConfig)
    private val logTag: String = "Realm DB"

    /**
     * Returns the configuration the open realm was built with, without building a new one as
     * realmConfig does.
     */
    fun getRealmConfiguration(): RealmConfiguration = realm.configuration

    fun clearAll() {
        realm.executeTransaction { transactionRealm: Realm ->
            transactionRealm.deleteAll()
        }
        Log.i(logTag, "clearRealmData: clearing all data")
    }

    /**
     * Returns the 64-byte key that Realm encryption expects. A stored hex string is decoded;
     * otherwise a random key is generated, saved as hex and returned, so later calls and app
     * starts reuse the same key.
     */
    fun getOrCreateEncryptionKey(): ByteArray {
        var keyBytes: ByteArray = ByteArray(64)
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        val sharedPreferences = EncryptedSharedPreferences.create(
            "as",  // file name
            masterKeyAlias,
            context,  // Context
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        val key: String = sharedPreferences.getString("KEY", "")!!
        if (key.length > 0) {
            keyBytes = HexCodec.hexStringToByteArray(key)
        } else {
            val rng = SecureRandom()
            rng.nextBytes(keyBytes)
            val codecKey = HexCodec.bytesToHex(keyBytes)
            // apply() writes asynchronously, and the bytes returned are the ones just generated in
            // memory rather than a reread.
            sharedPreferences.edit().putString("KEY", codecKey).apply()
        }
        return keyBytes
    }

    fun getNotification(pkey: String): StoredNotification? {
        // A missing key gives null.
        return realm.where(StoredNotification::class.java)
            .equalTo("primaryKey", pkey)
            .findFirst()
    }

    fun getNotifications(): List<StoredNotification> {
        return realm.where(StoredNotification::class.java)
            .findAll()
            .toList()
    }

    fun getApplicationConfig(): ApplicationConfig? {
        return realm.where(ApplicationConfig::class.java)
            .findFirst()
    }

    /**
     * The returned RealmResults are live and tied to this realm's thread.
     */
    fun getApplicationServices(): MutableList<ApplicationService> {
        return realm.where(ApplicationService::class.java)
            .findAll()
    }

    /**
     * Matches on activityId and returns the first course found, or null.
     */
    fun getCatalogueItem(id: String): Course? {
        // The asynchronous query result is discarded; the value returned comes from the
        // synchronous query below, which gives null when nothing matches.
        findCatalogueItemsAsync(id)
        return realm.where(Course::class.java)
            .equalTo("primaryKey", id)
            .findFirst()
    }

    fun getCatalogueItemByActivityId(id: String): Course? {
        return realm.where(Course::class.java)
            .equalTo("activityId", id)
            .findFirst()
    }

    /**
     * Matches on the id field rather than primaryKey; saveCatalogue copies id into primaryKey, so
     * both lookups find the same saved course.
     */
    fun findCatalogueItemById(key: String): Course? {
        val items = realm.where(Course::class.java)
            .equalTo("id", key)
            .findAll()
        return if (items.size > 0) {
            items.first()
        } else null
    }

    fun findCatalogueItemsAsync(
        primaryKey: String
    ): RealmResults<Course> {
        return realm.where(Course::class.java)
            .equalTo("primaryKey", primaryKey)
            .findAllAsync()
    }

    /**
     * Returns only categories flagged for the catalogue, ordered by index and copied into a plain
     * list.
     */
    fun getVisibleCategories(): List<CatalogueItem> {
        return realm.where<CatalogueItem>()
            .equalTo("showInCatalogue", true)
            .sort("index")
            .findAll()
            .toList()
    }

    // downloads -----------------------------------------------------------------------------------
    fun getDownload(key: String): StoredRecord? {
        // Looks the record up by its value field and returns the first match, or null.
        val download = realm.where(StoredRecord::class.java)
            .equalTo("value", key)
            .findAll()
        if (download.size > 0) {
            return download.first()
        }
        return null
    }

    // downloads -----------------------------------------------------------------------------------

    val realmConfig: RealmConfiguration
        get() {
            val builder: RealmConfiguration.Builder = RealmConfiguration.Builder()
            builder.name("V6")
            builder.schemaVersion(6)
            builder.encryptionKey(getOrCreateEncryptionKey())
            // A schema change without a migration wipes the stored data instead of failing, so it
            // must be fetched again.
            builder.deleteRealmIfMigrationNeeded()
            return builder.build()
        }

    fun getSavedUser(): UserProfile? {
        // Each stored entry is merged into the profile map of the first saved user; toString turns
        // a null key or value into the text null.
        val user = realm.where(UserProfile::class.java).findFirst()
        val fields = realm.where(UserProfileEntry::class.java).findAll()
        for (field in fields.toList()) {
            if (user != null) {
                user.profile.put(field.key.toString(), field.value.toString())
            }
        }
        if (user == null) Log.w(logTag, "getSavedUser: returning null")
        return user
    }

    fun getSignedInUser(): SignInResponse? {
        val signInResponse: SignInResponse? =
            realm.where(SignInResponse::class.java).findFirst()

        if (signInResponse == null)
            Log.w(logTag, "getSignedInUser: returning null")
        return signInResponse
    }

    /**
     * Filters all notifications down to those whose read flag is false, and narrows the Long count
     * to Int.
     */
    fun countUnreadNotifications(): Int {
        return realm.where(StoredNotification::class.java)
            .findAll()
            .where()
            .equalTo("read", false)
            .count()
            .toInt()
    }

    fun getNotificationResults(): RealmResults<StoredNotification> {
        return realm.where(StoredNotification::class.java)
            .findAll()
    }

    /** Marks the notification opened from a push message as read; an unknown key changes nothing. */
    fun openNotification(key: String?) {
        val note = realm.where(StoredNotification::class.java).equalTo("primaryKey", key).findFirst() ?: return
        realm.executeTransaction { note.setRead(true) }
    }

    fun saveNotification(note: StoredNotification) {
        // Inserts the notification or replaces the one with the same primary key.
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(note)
        realm.commitTransaction()
    }

    fun saveUserProfile(userProfile: UserProfile) {
        // Replaces the whole profile: every stored profile, field list and entry is deleted before
        // the new ones are copied in, so at most one profile remains.
        realm.executeTransaction { realm: Realm ->
            realm.delete(UserProfile::class.java)
            realm.delete(UserFieldList::class.java)
            realm.delete(UserProfileEntry::class.java)
            realm.copyToRealmOrUpdate(userProfile)
            val fieldList: UserFieldList = UserFieldList()
            for (key in userProfile.profile.keys) {
                val field: UserProfileEntry = UserProfileEntry()
                field.assignKey(key)
                var value = userProfile.profile.get(key).toString()
                // handle the case that this is a List
                if (userProfile.profile.get(key) is java.util.ArrayList<*>) {
                    value = value.substring(1, value.length - 1)
                }
                field.assignValue(value)
                fieldList.fields!!.add(field)
            }
            realm.copyToRealmOrUpdate(fieldList)
        }
        Log.i(logTag, "saveUserProfile: saved user profile for: "
                + userProfile.username)
    }

    fun saveUser(signInResponse: SignInResponse) {
        Log.i(logTag, "saveUser: saving user with name: "
                + signInResponse.userName)
        realm.executeTransaction { realm: Realm ->
            realm.delete(SignInResponse::class.java)
            realm.copyToRealmOrUpdate(signInResponse)
        }
    }

    fun saveCatalogue(userCatalogue: Catalogue) {
        realm.executeTransaction { realm: Realm ->
            for (item in userCatalogue.items) {
                // primaryKey, updateExtra and setDownloadState run before
                // copyToRealmOrUpdate so the copied items carry these values.
                item.primaryKey = item.id
                try {
                    // build the extra searchData string at save-time
                    if (!item.targetingMode.equals(
                            "NotDirectlyTargeted")
                    ) {
                        // Search text is the name, the friendly type and the description with stop
                        // words removed; items whose targetingMode is NotDirectlyTargeted get none
                        // built here.
                        item.updateExtra(
                            (item.name.toString() + "  " +
                                    item.friendlyType + " " +
                                    StopWordFilter.removeStopWords(
                                        context = context,
                                        filterText = item.getDescription()))
                        )
                    }
                } catch (e: IOException) {
                    // A failure reading the stop-word asset is only printed, and the item is still
                    // saved.
                    e.printStackTrace()
                }

                // update the downloaded flag if the item is downloaded
                if (item.isDownloaded(context)) {
                    item.setDownloadState(DownloadState.DOWNLOADED.toString())
                }
            }

            for (category in userCatalogue.categories) {
                val identifier = category.id!!
                // Category keys are set from id, so a category saved again updates its stored
                // copy.
                category.setKey(identifier)
            }

            realm.copyToRealmOrUpdate(userCatalogue)

            // delete stored items that are no longer part of the catalogue
            for (storedItem in realm.where<Course>().findAll()) {
                if (userCatalogue.items.find { it.id == storedItem.id } == null) {
                    storedItem.deleteFromRealm()
                }
            }
        }
    }

    fun updateUserProfile(userProfile: UserProfile) {
        // Unlike saveUserProfile, this deletes and rebuilds only the field lists and does not
        // rewrite the UserProfile object itself.
        realm.executeTransaction { realm: Realm ->
            realm.delete(UserFieldList::class.java)
            val fieldList: UserFieldList = UserFieldList()
            var field: UserProfileEntry = UserProfileEntry()
            for (key in userProfile.profile.keys) {
                field = UserProfileEntry()
                field.assignKey(key)
                var value = userProfile.profile.get(key).toString()
                // handle the case that this is a List
                if (userProfile.profile.get(key) is java.util.ArrayList<*>) {
                    value = value.substring(1, value.length - 1)
                }
                field.assignValue(value)
                fieldList.fields!!.add(field)
            }
            realm.copyToRealmOrUpdate(fieldList)
        }
    }

    fun saveApplicationConfig(applicationConfig: ApplicationConfig) {
        realm.executeTransaction { realm: Realm ->
            realm.copyToRealmOrUpdate(applicationConfig)
        }
    }

    fun saveDownload(download: StoredRecord) {
        // Inserts the record or replaces the one that shares its primary key.
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(download)
        realm.commitTransaction()
    }

}

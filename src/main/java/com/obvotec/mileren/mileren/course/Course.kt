/*
 * Holds a course record that Realm persists and Gson fills from JSON, along with state kept on the
 * device: a download state string, a cached content size, a hidden flag and a search text.
 * Downloaded content lives under filesDir/content/<id>/. getContentDirectory builds that path, and
 * getContentFilePath, isDownloaded and getSizeInKb all start from it, with canonical-path checks
 * that keep each path inside its parent folder. Display helpers turn the enrolment and completion
 * codes into labels and map the course onto an Announcement list item. If the user is signed in,
 * completed and experienced events become xAPI statement JSON strings, which are recorded in the
 * application's statement cache and then flushed.
 */
package com.obvotec.mileren.mileren.course

import android.content.Context
import android.util.Log
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.download.DownloadState
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.TimeZone
import java.util.UUID

open class Course: RealmObject(), RealmModel, Serializable {

    @PrimaryKey lateinit var primaryKey: String
    lateinit var image: String
    /**
     * Stored as a string so Realm can persist it. setDownloadState accepts any text, and
     * getDownloadStateEnum maps any unknown value back to DEFAULT.
     */
    private var downloadState: String = "DEFAULT"
    /**
     * Realm does not persist this field, so the size lives only in this instance. A value of 0
     * means it has not been computed yet.
     */
    @Ignore private var cachedSize: Int = 0
    lateinit var extra: String
    /**
     * Realm does not persist this flag either. When set through setHidden, it makes isDownloadable
     * return false.
     */
    @Ignore private var hidden: Boolean = false
    @SerializedName("ContentVersion") private var contentVersion: Int = 0
    @SerializedName("Platforms") private var platforms: AppLink? = null;

    @SerializedName("Type") lateinit var type: String
    @SerializedName("LinkText") lateinit var linkText: String
    @SerializedName("FriendlyType") lateinit var friendlyType: String
    @SerializedName("ModifiedOn") private var modifiedOn: String? = ""
    @SerializedName("CreatedOn") lateinit var createdOn: String
    @SerializedName("TargetingMode") lateinit var targetingMode: String
    @SerializedName("Id") lateinit var id: String
    @SerializedName("OriginalFilename") private var originalFilename: String? = ""
    @SerializedName("Name") lateinit var name: String
    @SerializedName("Description") private var description: String? = ""
    @SerializedName("Entries") private var entries: RealmList<ItemPrerequisite> = RealmList()
    @SerializedName("PriorityOrder") private var priorityOrder: Int = 0
    @SerializedName("Sessions") private var sessions: RealmList<TrainingEvent> = RealmList()
    @SerializedName("Categories") private var categories: RealmList<String> = RealmList();
    @SerializedName("LaunchPath") private var launchPath: String = "";
    @SerializedName("Completion") lateinit var completion: String
    @SerializedName("ThumbnailUrl") lateinit var thumbnailUrl: String
    @SerializedName("ActivityId") lateinit var activityId: String
    @SerializedName("Enrolment") lateinit var enrolmentStatus: String

    @SerializedName("EnrolmentMode") private var enrolmentMode: String = "";

    fun getDownloadStateEnum(): DownloadState {
        return when (downloadState) {
            "DEFAULT" -> DownloadState.DEFAULT
            "QUEUED" -> DownloadState.QUEUED
            "DOWNLOADED" -> DownloadState.DOWNLOADED
            "PROCESSING" -> DownloadState.PROCESSING
            "DOWNLOADING" -> DownloadState.DOWNLOADING
            else -> DownloadState.DEFAULT
        }
    }

    // Size of the downloaded content in KB, computed once and cached
    fun getSizeInKb(context: Context): Int {
        // Zero also stands for "not computed", so a missing directory, or one holding under 1024
        // bytes, is scanned again on every call.
        if(cachedSize == 0) {
            val directory = File(getContentDirectory(context));
            if (directory.exists()) {
                val size = getDirectorySize(directory);
                // Integer division truncates the size, so 5000 bytes gives 5000 / 1024 = 4 KB.
                cachedSize = (size / 1024).toString().toInt()
            }

        }

        return this.cachedSize;
    }
     fun setHidden(isHidden: Boolean) {
        hidden = isHidden;
    }

    fun updateExtra(searchText: String) {
        extra = searchText;
    }

    /**
     * Returns true only when platforms is set and its phoneApp value is exactly "Hide". A null
     * platforms value, or any other phoneApp value, counts as visible.
     */
    fun isHiddenOnPlatform() : Boolean {
        if (platforms != null) {
            val linkData = platforms;
            if (linkData?.phoneApp == "Hide") {
                Log.v("HIDE", this.name)
            }
            return linkData?.phoneApp == "Hide"

        }else {
            return false
        }
    }

    /**
     * Stores the time in the "TIMES" preferences under the course id, where getSavedTime reads it
     * back. commit writes synchronously, so the value is on disk before this method returns.
     */
    fun saveTime(context: Context, time: Int) {
        val prefs = context.getSharedPreferences("TIMES", Context.MODE_PRIVATE);
        val editor = prefs.edit();
        editor.putInt(this.id, time);
        editor.commit()
    }


    /**
     * These constants are compared against the server strings held in type, completion,
     * enrolmentStatus and enrolmentMode.
     */
    companion object {
        val TINCAN_TYPE = "tincan";
        val SCORM_TYPE =  "scorm";
        private val CURRICULUM_TYPE = "curriculum";
        val LINK_TYPE = "link";
        val FILE_TYPE = "file";

        private val COMPLETION_NOT_ATTEMPTED = "NotAttempted";
        val COMPLETION_ATTEMPTED = "Attempted";
        val COMPLETION_COMPLETED = "Completed";

        private val ENROLMENT_NOT_REQUIRED = "NotRequired";
        val ENROLMENT_NOT_ENROLLED = "NotEnrolled";
        val ENROLMENT_PENDING_ADMIN_APPROVAL = "PendingAdminApproval";
        val ENROLMENT_PENDING_USER_APPROVAL = "PendingUserApproval";
        private val ENROLMENT_REQUIRED_NO_APPROVAL = "RequiredWithNoApproval";
        val ENROLMENT_ENROLLED = "Enrolled";
        val ENROLMENT_WITHOUT_SELF_ENROLLMENT = "EnrollmentWithoutSelfEnrollment";

        // Total size in bytes of all files below the given directory
        fun getDirectorySize(dir: File): Long {
            // Recurses into each subdirectory and adds up the length of every plain file. A
            // directory that does not exist yields 0.
            var size: Long = 0;
            if (dir.exists()) {
                val files: Array<File> = dir.listFiles();

                for (i: Int in files.indices) {
                    if (files[i].isDirectory()) {
                        size += getDirectorySize(files[i]);
                    }
                    else {
                        size += files[i].length();
                    }
                }
            }
            return size;
        }

    }

    fun getCategories(): RealmList<String> {
        return this.categories
    }

    /**
     * Chooses the label by the first matching rule. For example, mode RequiredWithNoApproval with
     * status NotEnrolled gives "Not enrolled", and mode NotRequired with completion Attempted
     * gives "In progress". Every other mode is labelled by enrolment status, so
     * PendingUserApproval falls through to an empty string.
     */
    fun getEnrolmentDisplayText(): String {
        if (enrolmentMode == ENROLMENT_REQUIRED_NO_APPROVAL && enrolmentStatus == ENROLMENT_NOT_ENROLLED) {
            return "Not enrolled"
        }
        else if (enrolmentMode == ENROLMENT_NOT_REQUIRED || enrolmentMode == ENROLMENT_REQUIRED_NO_APPROVAL) {
            return when (completion) {
                COMPLETION_NOT_ATTEMPTED -> "Not started"
                COMPLETION_ATTEMPTED -> "In progress"
                COMPLETION_COMPLETED -> "Completed"
                else -> ""
            }
        }
        else {
            return when (enrolmentStatus) {
                ENROLMENT_ENROLLED -> "Enrolled"
                ENROLMENT_NOT_ENROLLED -> "Not enrolled"
                ENROLMENT_PENDING_ADMIN_APPROVAL -> "Pending approval"
                else -> "";
            }
        }
    }

    fun setDownloadState(status: String) { this.downloadState = status}
    fun getDescription(): String? { return description}

    /**
     * The id is checked first, so an id that resolves outside content (for example one containing
     * "..") throws IllegalArgumentException. The returned path ends with a slash, so callers can
     * append file names directly.
     */
    fun getContentDirectory(context: Context): String {
        val contentRoot = File(context.filesDir, "content")
        requireInside(contentRoot, File(contentRoot, this.id))
        return context.filesDir.absolutePath + "/content/" + this.id + "/";
    }

    private fun requireInside(base: File, target: File) {
        // The trailing separator stops a sibling folder such as "content2" from matching "content"
        // as a plain prefix. It also rejects a target that resolves to the base itself.
        val basePath = base.canonicalPath + File.separator
        if (!target.canonicalPath.startsWith(basePath)) {
            throw IllegalArgumentException("Path is outside of " + base.path + ": " + target.path)
        }
    }

    /**
     * Package types always point at package.zip. Every other type appends originalFilename, which
     * must also stay inside the course directory.
     */
    fun getContentFilePath(context: Context): String {
        val dir = getContentDirectory(context);

        if (this.type == SCORM_TYPE || this.type == TINCAN_TYPE) {
            return dir + "package.zip";
        }
        // If originalFilename is null, the !! here throws a NullPointerException.
        val launchPath = this.getResolvedLaunchPath()!!
        requireInside(File(dir), File(dir, launchPath))
        return dir + launchPath;
    }

    /**
     * Returns null for a non-package type that has no originalFilename.
     */
    fun getResolvedLaunchPath(): String? {
        if (this.type == SCORM_TYPE || this.type == TINCAN_TYPE) {
            return "package.zip";
        }

        return originalFilename
    }

    /**
     * Curriculum and link items are never downloadable, and neither is any course marked hidden.
     */
    fun isDownloadable(): Boolean {
        return !(this.type == CURRICULUM_TYPE || this.type == LINK_TYPE || hidden);
    }

    // Builds an xAPI statement for this course's activity
    private fun buildStatement(verb: String, userObject: String, context: Context): String {
        // A fresh random UUID gives each statement its own id, even when several are built for the
        // same course.
        val id = UUID.randomUUID().toString();
        val timeZone = TimeZone.getTimeZone("UTC")
        // Timestamps are UTC with minute precision and Latin digits. The Z is a literal suffix, not
        // a zone pattern.
        val df = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", java.util.Locale.US)
        df.setTimeZone(timeZone)
        var timestamp = df.format(Date())

        return "{\n" +
                "  \"id\": \"" + id + "\",\n" +
                "  \"timestamp\": \"" + timestamp + "\",\n" +
                "  \"actor\": " + userObject + ",\n" +
                "  \"verb\": {\n" +
                "    \"id\": \"" + verb + "\"\n" +
                "  },\n" +
                "  \"context\": {\n" +
                "    \"platform\": \""+"app-android-"+ context.getResources().getString(R.string.consul_name).toLowerCase()+"\" \n" +
                "  },\n" +
                "  \"object\": {\n" +
                "    \"id\": \"" + this.activityId + "\",\n" +
                "    \"objectType\": \"Activity\"\n" +
                "  }\n" +
                "}";
    }

    fun toListItem(): Announcement {
        val announcement: Announcement = Announcement();

        announcement.ref = this.id
        announcement.title = this.name


        announcement.updateImage(thumbnailUrl)

        announcement.detail = if (this.description != null) this.description!! else ""
        announcement.action = ("ce://".plus(this.id));
        announcement.updatePriorityOrder(this.priorityOrder);
        if (this.createdOn.isNotEmpty()) {
            announcement.updateCreatedOn(createdOn)
        }
        if (this.modifiedOn != null) {
            announcement.updateModifiedOn(this.modifiedOn)
        }

        return announcement;
    }

    fun getEnrolmentMode(): String {
        return this.enrolmentMode;
    }


    /**
     * Does nothing unless the user is signed in. The statement is recorded in the cache first and
     * then flushed.
     */
    fun sendCompletedStatement(app: MilerenApplication) {
        if (app.getUserProfileService().isSignedIn()) {
            val cacheService = app.getStatementCacheService();
            val user = app.lrsConfig.getActorJson();

            val statement = buildStatement("http://adlnet.gov/expapi/verbs/completed", user, app.applicationContext)

            cacheService.recordStatement(statement);
            app.getStatementCacheService().flush();
        }
    }
    fun sendExperiencedStatement(app: MilerenApplication) {
        if (app.getUserProfileService().isSignedIn()) {
            // Only a NotAttempted course produces the experienced verb. Every other completion
            // value leaves verb null, so no statement is sent.
            val verb = when (completion) {
                COMPLETION_NOT_ATTEMPTED -> "http://adlnet.gov/expapi/verbs/experienced"
                else -> null;
            }
            if (verb != null) {
                val cacheService = app.getStatementCacheService();
                val user = app.lrsConfig.getActorJson();

                val statement = buildStatement(verb, user, app.applicationContext)

                cacheService.recordStatement(statement);
                app.getStatementCacheService().flush()
            }

        }
    }

    fun getSessions(): RealmList<TrainingEvent> {
        return sessions;
    }

    fun getEntries(): RealmList<ItemPrerequisite> {
        return entries;
    }



    /**
     * A course counts as downloaded when its content directory exists, whatever downloadState
     * says.
     */
    fun isDownloaded(context: Context): Boolean {
        val directory = File(getContentDirectory(context));
        return directory.exists();
    }

    fun getLaunchPath(): String {
        return this.launchPath;
    }

    fun getPriorityOrder(): Int {
        return this.priorityOrder;
    }

    fun getContentVersion(): Int {
        return this.contentVersion;
    }

    fun getDownloadState(): String {
        return this.downloadState;
    }

    /**
     * Returns 0 when no time has been saved for this id.
     */
    fun getSavedTime(context: Context): Int {
        val prefs = context.getSharedPreferences("TIMES", Context.MODE_PRIVATE);
        return prefs.getInt(this.id, 0);
    }

    fun isHidden(): Boolean {
        return hidden;
    }



}

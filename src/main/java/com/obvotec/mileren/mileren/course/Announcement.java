/*
 * Holds one announcement as a Realm record whose fields are filled from JSON keys through Gson.
 * The public getters and the set* and update* methods all go through a realmGet$ accessor, a
 * realmSet$ method or a plain setter, so each field has one place where it is read and one where
 * it is written. The constructor gives every string field a non-null starting value, so a fresh
 * object holds no null text. The two parse methods turn the stored timestamp strings into Date
 * values, choosing the pattern by whether the string has a fractional part.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kotlin.text.StringsKt;

public class Announcement extends RealmObject {

    @SerializedName("action")
    private String action;
    @SerializedName("detail")
    private String detail;
    @SerializedName("CreatedOn")
    private String createdOn;
    @SerializedName("ModifiedOn")
    private String modifiedOn;
    @SerializedName("image")
    private String image;
    @SerializedName("ref")
    private String ref;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("PriorityOrder")
    private int priorityOrder;

    public Announcement() {
        // Runs only when the instance is a Realm proxy, attaching its object context before the
        // setters below touch any field.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$ref("");
        realmSet$title("");
        realmSet$detail("");
        realmSet$type("");
        setImage("");
        realmSet$action("");
        // Both timestamps start as the same fixed value containing a ".", so the parse methods
        // take the millisecond pattern on a fresh object instead of meeting null.
        setModifiedOn("2001-01-01T00:00:00.000Z");
        setCreatedOn("2001-01-01T00:00:00.000Z");
    }

    public String realmGet$createdOn() {
        return this.createdOn;
    }

    /**
     * Null when the announcement has no image (stored as ""), which image loaders take as no path.
     */
    public final String getImage() {
        String image = realmGet$image();
        return image == null || image.isEmpty() ? null : image;
    }

    /**
     * A value containing "." is parsed with milliseconds, for example "2001-01-01T00:00:00.000Z";
     * any other value is parsed without them. The "Z" is matched as a literal and the time is read
     * as UTC. A null value or a value that fails to parse raises an exception, and a ParseException
     * is rethrown unchecked.
     */
    public final Date parseCreatedDate() {
        try {
            SimpleDateFormat inputFormat;
            String pattern;
            // Kotlin's contains with ignoreCase false is a plain substring test: text ending in
            // ":05.250Z" has a "." and takes the SSS pattern, while text ending in ":05Z" has none
            // and takes the shorter one.
            if (StringsKt.contains(realmGet$createdOn(), ".", false)) {
                pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            } else {
                pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            }
            // A new formatter is built on each call, so no parsing state is shared between calls.
            inputFormat = new SimpleDateFormat(pattern);
            // The quoted 'Z' carries no zone, so without this the text would be read in the
            // device's default zone and shifted by its offset.
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date date = inputFormat.parse(realmGet$createdOn());
            // The day-month-year form only goes to standard output; the returned value is the
            // parsed Date itself.
            System.out.println(outputFormat.format(date));
            return date;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; writing it as a throw
            // tells the compiler the method ends here without a return.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same steps as parseCreatedDate, applied to modifiedOn. The pattern is picked by whether a
     * "." is present, the text is read as UTC, the short form is printed, and the parsed Date is
     * returned or any failure is rethrown unchecked.
     */
    public final Date parseModifiedDate() {
        try {
            SimpleDateFormat inputFormat;
            String pattern;

            if (StringsKt.contains(realmGet$modifiedOn(), ".", false)) {
                pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            } else {
                pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            }
            inputFormat = new SimpleDateFormat(pattern);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date date = inputFormat.parse(realmGet$modifiedOn());
            System.out.println(outputFormat.format(date));
            return date;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setCreatedOn(String str) {
        this.createdOn = str;
    }

    public void setImage(String str) {
        this.image = str;
    }

    public void setModifiedOn(String str) {
        this.modifiedOn = str;
    }

    public void setPriorityOrder(int value) {
        this.priorityOrder = value;
    }

    /**
     * The update* methods only forward to the matching setter and add no check or conversion.
     */
    public final void updateCreatedOn(String str) {
        setCreatedOn(str);
    }

    public final void updateImage(String str) {
        setImage(str);
    }

    public final void updateModifiedOn(String str) {
        setModifiedOn(str);
    }

    public final void updatePriorityOrder(int value) {
        setPriorityOrder(value);
    }

    /**
     * priorityOrder has no public getter and is 0 unless JSON or setPriorityOrder supplies a
     * value.
     */
    public int realmGet$priorityOrder() {
        return this.priorityOrder;
    }

    public String realmGet$action() {
        return this.action;
    }

    public final String getAction() {
        return realmGet$action();
    }

    public String realmGet$detail() {
        return this.detail;
    }

    public final String getDetail() {
        return realmGet$detail();
    }

    public String realmGet$image() {
        return this.image;
    }

    public String realmGet$ref() {
        return this.ref;
    }

    public final String getRef() {
        return realmGet$ref();
    }

    public String realmGet$title() {
        return this.title;
    }

    public final String getTitle() {
        return realmGet$title();
    }

    public String realmGet$type() {
        return this.type;
    }

    public final String getType() {
        return realmGet$type();
    }

    public void realmSet$action(String str) {
        this.action = str;
    }

    public void realmSet$detail(String str) {
        this.detail = str;
    }

    public void realmSet$ref(String str) {
        this.ref = str;
    }

    public void realmSet$title(String str) {
        this.title = str;
    }

    public void realmSet$type(String str) {
        this.type = str;
    }

    public final void setAction(String str) {
        realmSet$action(str);
    }

    public final void setDetail(String str) {
        realmSet$detail(str);
    }

    public final void setRef(String str) {
        realmSet$ref(str);
    }

    public final void setTitle(String str) {
        realmSet$title(str);
    }

    public String realmGet$modifiedOn() {
        return this.modifiedOn;
    }

    // Rethrows checked exceptions such as ParseException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown
        // unchanged, keeping its type and stack trace.
        throw (T) thrown;
    }
}

/*
 * Holds one scheduled training event as a Realm record read from JSON, with its dates, enrolment
 * settings, seat counts, location, organiser and status. Each field is read through a realmGet$
 * accessor, and most fields also have a public getter that forwards to it. There are no setters,
 * so the fields are filled only by Gson or Realm. Three fixed status strings are exposed both as
 * static methods and through the COMPANION instance of Statuses, which forwards to those methods.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class TrainingEvent extends RealmObject {

    /**
     * The status constants are private and reachable only through the static getters or COMPANION,
     * so each literal is kept in one place.
     */
    private static final String ATTENDING = "Attending";
    private static final String NOT_ATTENDED = "NotAttended";
    private static final String ATTENDED = "Attended";
    /**
     * The dates are java.util.Date, so Gson converts the JSON text itself, and the formats it
     * accepts depend on how the Gson instance is configured, not on this class.
     */
    @SerializedName("CreationDate")
    private Date creationDate;
    @SerializedName("EndDate")
    private Date endDate;
    @SerializedName("Description")
    private String description;
    @SerializedName("CancellationDeadline")
    private Date cancellationDeadline;
    @SerializedName("Id")
    private String id;
    @SerializedName("Enrolment")
    private String enrolment;
    @SerializedName("EnrolmentDeadline")
    private Date enrolmentDeadline;
    @SerializedName("EnrolmentMode")
    private String enrolmentMode;
    /**
     * availableSeats and seats are separate counts taken from JSON; neither is derived from the
     * other here, and seats has no public getter.
     */
    @SerializedName("AvailableSeats")
    private int availableSeats;
    @SerializedName("Location")
    private String location;
    @SerializedName("OrganiserUserName")
    private String organiserUserName;
    @SerializedName("Seats")
    private int seats;
    @SerializedName("StartDate")
    private Date startDate;
    @SerializedName("Status")
    private String status;

    /**
     * No defaults are set, so the string and Date fields stay null and the counts stay 0 until
     * filled.
     */
    public TrainingEvent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String realmGet$location() {
        return this.location;
    }

    public String realmGet$organiserUserName() {
        return this.organiserUserName;
    }

    public String realmGet$status() {
        return this.status;
    }

    public int realmGet$seats() {
        return this.seats;
    }

    public Date realmGet$endDate() {
        return this.endDate;
    }

    public String realmGet$enrolment() {
        return this.enrolment;
    }

    public Date realmGet$startDate() {
        return this.startDate;
    }

    public String realmGet$description() {
        return this.description;
    }

    public String realmGet$enrolmentMode() {
        return this.enrolmentMode;
    }

    public int realmGet$availableSeats() {
        return this.availableSeats;
    }

    public Date realmGet$creationDate() {
        return this.creationDate;
    }

    public static final String getAttendedStatus() {
        return ATTENDED;
    }

    public static final String getAttendingStatus() {
        return ATTENDING;
    }

    public static final String getNotAttendedStatus() {
        return NOT_ATTENDED;
    }

    public String realmGet$id() {
        return this.id;
    }

    public final String getId() {
        return realmGet$id();
    }

    public Date realmGet$cancellationDeadline() {
        return this.cancellationDeadline;
    }

    public Date realmGet$enrolmentDeadline() {
        return this.enrolmentDeadline;
    }

    public final int getAvailableSeats() {
        return realmGet$availableSeats();
    }

    public final Date getCancellationDeadline() {
        return realmGet$cancellationDeadline();
    }

    public final String getDescription() {
        return realmGet$description();
    }

    public final Date getEndDate() {
        return realmGet$endDate();
    }

    public final String getEnrolment() {
        return realmGet$enrolment();
    }

    public final Date getEnrolmentDeadline() {
        return realmGet$enrolmentDeadline();
    }

    public final String getLocation() {
        return realmGet$location();
    }

    public final Date getStartDate() {
        return realmGet$startDate();
    }

    public final String getStatus() {
        return realmGet$status();
    }

    public static final class Statuses {
        private Statuses() {
        }

        /**
         * The marker argument is ignored; this constructor lets the public COMPANION be built
         * while the no-argument constructor stays private.
         */
        public /* synthetic */ Statuses(DefaultConstructorMarker marker) {
            this();
        }

        public final String getAttendedStatus() {
            return TrainingEvent.getAttendedStatus();
        }

        public final String getAttendingStatus() {
            return TrainingEvent.getAttendingStatus();
        }

        public final String getNotAttendedStatus() {
            return TrainingEvent.getNotAttendedStatus();
        }
    }

    /**
     * A single shared Statuses instance, so callers can write
     * TrainingEvent.COMPANION.getAttendedStatus() as well as the static form.
     */
    public static final Statuses COMPANION = new Statuses(null);
}

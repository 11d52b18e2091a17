package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * This is a Realm model for a scheduled event decoded from JSON. The constructor sets no defaults,
 * so every date and string can be null and the seat counts start at 0.
 */
public class TrainingEvent extends RealmObject {

    /**
     * These are the status strings that TrainingEvent exposes through its getters. The status
     * field is compared against them, so they must match the server's values exactly, including
     * letter case.
     */
    private static final String ATTENDING = "Attending";
    private static final String NOT_ATTENDED = "NotAttended";
    private static final String ATTENDED = "Attended";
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
    @SerializedName("AvailableSeats")
    private int availableSeats;
    @SerializedName("Location")
    private String location;
    @SerializedName("OrganiserUserName")
    private String organiserUserName;
    /**
     * The seats field holds the total capacity, while availableSeats comes from a separate JSON
     * key. Nothing in this class checks that availableSeats stays within seats.
     */
    @SerializedName("Seats")
    private int seats;
    @SerializedName("StartDate")
    private Date startDate;
    @SerializedName("Status")
    private String status;

    public TrainingEvent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String D() {
        return this.location;
    }

    public String D0() {
        return this.organiserUserName;
    }

    public String E() {
        return this.status;
    }

    public int G() {
        return this.seats;
    }

    public Date O() {
        return this.endDate;
    }

    public String P() {
        return this.enrolment;
    }

    public Date R() {
        return this.startDate;
    }

    public String b() {
        return this.description;
    }

    public String h() {
        return this.enrolmentMode;
    }

    public int j0() {
        return this.availableSeats;
    }

    public Date q0() {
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

    public Date t0() {
        return this.cancellationDeadline;
    }

    public Date v0() {
        return this.enrolmentDeadline;
    }

    public final int getAvailableSeats() {
        return j0();
    }

    public final Date getCancellationDeadline() {
        return t0();
    }

    public final String getDescription() {
        return b();
    }

    public final Date getEndDate() {
        return O();
    }

    public final String getEnrolment() {
        return P();
    }

    public final Date getEnrolmentDeadline() {
        return v0();
    }

    public final String getLocation() {
        return D();
    }

    public final Date getStartDate() {
        return R();
    }

    public final String getStatus() {
        return E();
    }

    /**
     * This companion-style holder delegates to the static getters and can be used through
     * COMPANION.
     */
    public static final class Statuses {
        private Statuses() {
        }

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
     * This static field is initialised when the class loads, after the constants it reads.
     */
    public static final Statuses COMPANION = new Statuses(null);
}

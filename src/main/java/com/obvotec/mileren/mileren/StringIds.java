/*
 * Exposes string resource ids under fixed names. One id is a literal, and each other id is copied
 * from the matching R.string field. Callers can reach every id through this single class.
 */
package com.obvotec.mileren.mileren;

/**
 * Constant resource ids for string values, kept as compile-time constants like the dimension ids.
 */
public final class StringIds {
    /**
     * stringAlpha is the only literal here. It does not refer to R, and as a constant it is copied
     * into each class that reads it.
     */
    public static final int stringAlpha = 2131689472;
    /**
     * Each of these fields takes its value from R.string, so it always follows whatever that class
     * holds for the same entry.
     */
    public static final int app_name = R.string.app_name;
    public static final int startupTitle = R.string.startupTitle;
    public static final int noCertificates = R.string.noCertificates;
    public static final int reset_password_in_progress = R.string.reset_password_in_progress;
    public static final int registerInterest = R.string.registerInterest;
    public static final int pendingApproval = R.string.pendingApproval;
    public static final int enrolAction = R.string.enrolAction;
    public static final int enrolMessage = R.string.enrolMessage;
    public static final int unenrolAction = R.string.unenrolAction;
    public static final int unenrolMessage = R.string.unenrolMessage;
    public static final int defaultMessage = R.string.defaultMessage;
    public static final int defaultPositive = R.string.defaultPositive;
    public static final int defaultNegative = R.string.defaultNegative;
    /**
     * The upper-case names read R.string entries spelled the same in lower case. For example,
     * ATTENDING reads attending and PENDING_ADMIN_APPROVAL reads pending_admin_approval.
     */
    public static final int ATTENDING = R.string.attending;
    public static final int ATTENDED = R.string.attended;
    public static final int PENDING_ADMIN_APPROVAL = R.string.pending_admin_approval;
    public static final int PENDING_USER_APPROVAL = R.string.pending_user_approval;
    public static final int CANCELLATION_DEADLINE = R.string.cancellation_deadline;
    public static final int ENROLMENT_DEADLINE = R.string.enrolment_deadline;
}

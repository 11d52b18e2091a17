/*
 * Holds one certification record as Gson reads it: the record's own id, the id of the
 * certification it belongs to, and its timestamp. Both int ids become 0 when their keys are
 * absent.
 */
package com.obvotec.mileren.mileren.certification;

import com.google.gson.annotations.SerializedName;

/**
 * Certification record as read from JSON
 */
public final class CertificationRecord {

    //
    // JSON serialization backing vars
    //

    @SerializedName("id")
    private int recordId;

    @SerializedName("certificationId")
    private int certificationId;

    /**
     * The timestamp is kept as raw JSON text and is not parsed into a date. It is empty when the
     * key is absent.
     */
    @SerializedName("timestamp")
    private String timestamp = "";

    //
    // Getters
    //

    public final int getRecordId() {
      return(this.recordId);
    }

    public final int getCertificationId() {
      return(this.certificationId);
    }

    public final String getTimestamp() {
      return(this.timestamp);
    }

}

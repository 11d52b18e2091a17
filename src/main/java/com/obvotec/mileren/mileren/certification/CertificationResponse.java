/*
 * Pairs certification records with certification items so Gson can fill both from one response
 * holding records and items arrays. The constructor starts both lists empty, so the getters return
 * an empty list rather than null when a key is missing.
 */
package com.obvotec.mileren.mileren.certification;

import java.util.ArrayList;

/**
 * Certification JSON response replica
 */
public final class CertificationResponse {

    //
    // JSON serialization backing vars
    //

    private ArrayList<CertificationRecord> records;

    private ArrayList<CertificationItem> items;

    //
    // Constructor
    //

    public CertificationResponse() {
        this.records = new ArrayList<CertificationRecord>();
        this.items = new ArrayList<CertificationItem>();
    }

    //
    // Getters
    //

    public final ArrayList<CertificationRecord> getRecords() {
        return(this.records);
    }

    public final ArrayList<CertificationItem> getItems() {
        return(this.items);
    }

}

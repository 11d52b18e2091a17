/*
 * Holds one certification that Gson reads from JSON, with the id and name bound to those keys.
 * Description and position also have setters. The name and description start empty and position
 * starts at 0, so they keep those values when the JSON leaves them out.
 */
package com.obvotec.mileren.mileren.certification;

import com.google.gson.annotations.SerializedName;

/**
 * Certification item; position and description are set locally
 */
public final class CertificationItem {

    //
    // JSON serialization backing vars
    //

    @SerializedName("id")
    private Integer certificationId;

    @SerializedName("name")
    private String name = "";

    private String description = "";

    private int position;

    //
    // Getters
    //

    public final int getPosition() {
      return(this.position);
    }

    /**
     * This is a boxed Integer, so it is null when the JSON has no id. CertificationRecord's int
     * ids fall back to 0 instead.
     */
    public final Integer getCertificationId() {
      return(this.certificationId);
    }

    public final String getName() {
      return(this.name);
    }

    public final String getDescription() {
      return(this.description);
    }

    //
    // Setters
    //

    public final void setPosition(int position) {
      this.position = position;
    }

    public final void setDescription(String description) {
      this.description =  description;
    }
}

/*
 * Holds one comment as parsed by Gson, mapping commenter_mail and commenter_name onto camel-case
 * fields. Every field starts as an empty string, so the getters return "" rather than null when a
 * key is absent.
 */
package com.obvotec.mileren.mileren.course;

import com.google.gson.annotations.SerializedName;

public final class Comment {
    @SerializedName("commenter_mail")
    private String commenterMail = "";
    @SerializedName("commenter_name")
    private String commenterName = "";
    private String date = "";
    private String text = "";

    public final String getCommenterMail() {
        return this.commenterMail;
    }

    public final String getCommenterName() {
        return this.commenterName;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getText() {
        return this.text;
    }
}

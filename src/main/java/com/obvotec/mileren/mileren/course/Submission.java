/*
 * Holds a submitted task as parsed by Gson: a list of AppInfo attachments, a list of comments and
 * the task details under the JSON key task. Both lists start empty, while task stays null when
 * that key is absent. The getters return the held lists themselves, so changes made through them
 * change this object.
 */
package com.obvotec.mileren.mileren.course;

import com.obvotec.mileren.mileren.model.AppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class Submission {
    private ArrayList<AppInfo> attachments = new ArrayList();
    private ArrayList<Comment> comments = new ArrayList();
    @SerializedName("task")
    private Submission.TaskInfo task;

    public Submission() {
    }

    public final ArrayList<AppInfo> getAttachments() {
        return this.attachments;
    }

    public final ArrayList<Comment> getComments() {
        return this.comments;
    }

    public final Submission.TaskInfo getTask() {
        return this.task;
    }

    /**
     * The task's name, summary and detail from the JSON under "task".
     */
    public static final class TaskInfo {
        private String detail = "";
        private String name = "";
        private String summary = "";

        public final String getDetail() {
            return this.detail;
        }

        public final String getName() {
            return this.name;
        }

        public final String getSummary() {
            return this.summary;
        }
    }
}

package com.obvotec.mileren.mileren.course;

import com.obvotec.mileren.mileren.model.AppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is a plain Gson model. The attachments and comments lists start empty, while task is null
 * unless the JSON contains a "task" key.
 */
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
     * This class has no fields, so JSON content under "task" is dropped.
     */
    public static final class TaskInfo {
        // Each accessor always throws a NullPointerException.
        public final String getDetail() {
            throw null;
        }

        public final String getName() {
            throw null;
        }

        public final String getSummary() {
            throw null;
        }
    }
}

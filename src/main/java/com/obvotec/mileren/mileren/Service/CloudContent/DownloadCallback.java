/*
 * Receives download grants: onItemReady from ItemUrlCallback with the course, and onLaunchUrlReady
 * from LaunchUrlCallback with the name and the built launch URL.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import com.obvotec.mileren.mileren.course.Course;

public interface DownloadCallback {

    public void onItemReady(Course item, ContentRequestResponse requestResult);

    public void onLaunchUrlReady(String courseName, String url, ContentRequestResponse requestResult);
}

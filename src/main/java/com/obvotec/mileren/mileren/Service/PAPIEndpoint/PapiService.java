/*
 * Declares the HTTP calls made to the backend: each method becomes a Retrofit Call that issues a
 * POST or GET to a path relative to the client's base URL, with the caller's Authorization value
 * sent as the header unchanged. Nothing is sent until the returned Call is executed or enqueued,
 * and each Call can run only once. Some calls take typed body classes that the configured
 * converter serializes, and others take a prebuilt RequestBody. Methods returning Call<Void>
 * discard the response body and only report success or failure.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import com.obvotec.mileren.mileren.Data.User.UserProfile;
import com.obvotec.mileren.mileren.LoginFlow.Register.Field;
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.APIBody.Task.EnrolmentParams;
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.APIBody.Task.GetTaskBody;
import com.obvotec.mileren.mileren.model.AppInfo;
import com.obvotec.mileren.mileren.certification.CertificationResponse;
import com.obvotec.mileren.mileren.course.Catalogue;
import com.obvotec.mileren.mileren.course.Submission;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.List;

public interface PapiService {

    @POST("GetUser")
    Call<UserProfile> getUser(
            @Header("Authorization") String authorization,
            @Body RequestBody requestBody);

    @POST("SetUser")
    Call<Void> setUser(
            @Header("Authorization") String authorization,
            @Body RequestBody requestBody);

    @POST("RegisterDevice")
    Call<Void> registerDevice(
            @Header("Authorization") String authorization,
            @Body RequestBody requestBody);

    @POST("ResetPassword")
    Call<Void> resetPassword(
            @Header("Authorization") String authorization,
            @Body RequestBody requestBody);

    @POST("GetCatalogue")
    Call<Catalogue> getCatalogue(
            @Header("Authorization") String authorization,
            @Body GetCatalogueBody requestBody);

    /**
     * This path carries a tasks/ prefix, unlike the other paths here.
     */
    @POST("tasks/GetTask")
    Call<Submission> getTask(
            @Header("Authorization") String authorization,
            @Body GetTaskBody requestBody);

    /**
     * This call reuses GetCatalogueBody, so an empty uid is also sent as AppUser here.
     */
    @POST("LearnerCertificates")
    Call<CertificationResponse> getLearnerCertificates(
            @Header("Authorization") String authorization,
            @Body GetCatalogueBody requestBody);

    @POST("GetAttachments")
    Call<List<AppInfo>> getAttachments(
            @Header("Authorization") String authorization,
            @Body GetAttachmentsBody requestBody);

    /**
     * Returns the raw ResponseBody instead of a parsed model; the caller reads the bytes and must
     * close it.
     */
    @POST("LearnerCertificate")
    Call<ResponseBody> getLearnerCertificate(
            @Header("Authorization") String authorization,
            @Body GetCertBody requestBody);

    @POST("SetUserEventInterest")
    Call<Void> setUserEventInterest(
            @Header("Authorization") String authorization,
            @Body RequestBody requestBody);

    @POST("EnrolLearner")
    Call<Void> enrolLearner(
            @Header("Authorization") String authorization,
            @Body EnrolmentParams requestBody);

    @POST("UnenrolLearner")
    Call<Void> unenrolLearner(
            @Header("Authorization") String authorization,
            @Body EnrolmentParams requestBody);

    @POST("SetUserSessionEnrollment")
    Call<Void> setUserSessionEnrollment(
            @Header("Authorization") String authorization,
            @Body RequestBody requestBody);

    /**
     * The status argument is inserted into the URL path, so "done" gives status/done; Retrofit
     * URL-encodes the value.
     */
    @GET("status/{status}")
    Call<ApiResponse> getStatus(
            @Header("Authorization") String authorization,
            @Path("status") String status);

    /**
     * Sends no body, only the Authorization header.
     */
    @GET("ProfileFields")
    Call<Field> getProfileFields(
            @Header("Authorization") String authorization);
}

package com.obvotec.mileren.mileren.Service.PAPIEndpoint

import android.util.Base64

import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.LoginFlow.Register.Field
import com.obvotec.mileren.mileren.LoginFlow.Register.RegisterUserBody
import com.obvotec.mileren.mileren.LoginFlow.Register.UpdateUserBody
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.APIBody.Task.GetTaskBody
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.APIBody.Task.EnrolmentParams
import com.obvotec.mileren.mileren.certification.CertificationResponse
import com.obvotec.mileren.mileren.course.Catalogue
import com.obvotec.mileren.mileren.course.Submission
import com.obvotec.mileren.mileren.discovery.DiscoverableServiceManager
import com.obvotec.mileren.mileren.model.AppInfo
import com.obvotec.mileren.mileren.download.DebugLog

import com.google.gson.Gson

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Mileren API Service Class
 */
class PapiEndpointService(application: MilerenApplication) : DiscoverableServiceManager<PapiService>(application, PapiService::class.java) {
	companion object {
		/**
		 * Create the API Authorization Header String
		 */
		@JvmStatic
		fun getAuthorizationHeader(service: PapiEndpointService) : String {
			// A new header string is built for every request rather than cached, so changes to the
			// application scope's credentials apply to the next call.
			return service.createBasicAuth()
		}
	}

	/**
	 * Function to encode the api credentials to a base 64 encoded string
	 * @return Credentials as encoded string.
	 */
	private fun createBasicAuth() : String {
		// Throwing here means no request is built without an application scope, and the failure
		// surfaces inside whichever request method asked for the header.
		val auth = this.getApplication().getApplicationScope() ?: throw NullPointerException()
		// A null credentials value throws NullPointerException. The bytes are taken as UTF-8, so
		// non-ASCII credentials are encoded consistently.
		val bytes = auth.credentials.toByteArray(Charsets.UTF_8)
		// The "Basic " prefix follows the HTTP Basic authentication header scheme, so the encoded
		// credentials must follow it after a single space.
		return "Basic ${Base64.encodeToString(bytes, Base64.NO_WRAP)}"
	}

    override fun getServiceName(): String {
		// This name is what the discoverable service manager uses to look up this service, so it
		// must stay in step with the discovery configuration.
		return "papi"
    }

	/**
	 * Fetch the submission attachments
	 * @param ref Reference of submission to fetch attachments for
	 * @param callback Callback to call when submission attachments is retrieved
	 */
	fun getAttachments(ref: String, callback: Callback<List<AppInfo>>) {
		this.withService { service ->
			val body = GetAttachmentsBody(ref)
			Gson().toJson(body)
			service.getAttachments(getAuthorizationHeader(this), body).enqueue(callback)
		}
	}

	/**
	 * Fetch server side profile form fields
	 * @param callback Callback to call when fields are retrieved
	 */
	fun fetchRegisterFields(callback: Callback<Field>) {
		this.withService { service ->
			service.getProfileFields(getAuthorizationHeader(this)).enqueue(callback)
		}
	}

	/**
	 * Fetch the catalogue
	 * @param user User to fetch the catalogue for
	 * @param callback Callback to call when catalogue is retrieved
	 */
	fun getCatalogue(user: String, callback: Callback<Catalogue>) {
		this.withService { service ->
			val body = GetCatalogueBody(user)
			Gson().toJson(body)
			service.getCatalogue(getAuthorizationHeader(this), body).enqueue(callback)
		}
	}

	/**
	 * Fetch user info
	 * @param username Name of the user to retrieve info for
	 */
	fun getUserInfo(username: String, callback: Callback<UserProfile>) {
		this.withService { service ->
			val info = GetUserInfoBody(username)
			val json = Gson().toJson(info)
			// The JSON is sent as a text/plain body rather than a typed object. The server side
			// receives it exactly as Gson serialised it here.
			val body = json.toRequestBody("text/plain".toMediaTypeOrNull())
			service.getUser(getAuthorizationHeader(this), body).enqueue(callback)
		}
	}

	/**
	 * Send device details to server
	 */
	fun registerDevice(platform : String, name : String, uuid : String, token : String) {
		this.withService { service ->
			val deviceInfo = RegisterDeviceBody(platform, name, uuid, token)
			val json = Gson().toJson(deviceInfo)
			val body = json.toRequestBody("text/plain".toMediaTypeOrNull())

			// Device registration has no caller callback, so results only reach the debug log and
			// callers cannot react to a failed registration.
			service.registerDevice(getAuthorizationHeader(this), body).enqueue(object : Callback<Void> {
				override fun onResponse(call: Call<Void>, response: Response<Void>) {
					// A non-successful HTTP status still arrives in onResponse, so it is checked
					// here separately from transport failures.
					if (!response.isSuccessful) {
						DebugLog.getInstance().logDebug("NotificationService", "NotificationService unSuccessful: ${response.message()}")
					}
				}

				// Called for network or conversion errors where no HTTP response was available at
				// all.
				override fun onFailure(call: Call<Void>, t: Throwable) {
					DebugLog.getInstance().logDebug("NotificationService", "NotificationService failed: ${t.message}")
				}
			})
		}
	}

	/**
	 * Set a user interest in an event
	 * @param username Name of the user to update interest
	 * @param eventId ID of the event to save interest on
	 */
	fun registerEventInterest(username: String, eventId: String, callback: Callback<Void>) {
		this.withService { service ->
			val params = RegisterEventInterestBodyParams(username, eventId)
			val body = RegisterEventInterestBody(params)
			var json = Gson().toJson(body)
			var request =
				json.toRequestBody("text/plain".toMediaTypeOrNull())
			service.setUserEventInterest(getAuthorizationHeader(this), request).enqueue(callback)
		}
	}

	/**
	 * Reset a user password
	 * @param userId ID of the  user to reset password for
	 */
	fun resetUserPassword(userId: String, callback: Callback<Void>) {
		this.withService { service ->
			val body = ResetUserPasswordBody(userId)
			val json = Gson().toJson(body)
			val request =
				json.toRequestBody("text/plain".toMediaTypeOrNull())
			service.resetPassword(getAuthorizationHeader(this), request).enqueue(callback)
		}
	}

	/**
	 * Update the enrolment status of a user for an event session
	 * @param username Name of the user to update enrolment status for
	 * @param sessionId ID of the session to update enrolment status for
	 * @param enrolmentStatus Status to set for this user enrolment
	 */
	fun updateSessionEnrolment(username: String, sessionId: String, enrolmentStatus : String, callback: Callback<Void>) {
		this.withService { service ->
			val params = UpdateSessionEnrolmentParams(username, sessionId, enrolmentStatus)
			val body = UpdateSessionEnrolmentBody(params)
			val json = Gson().toJson(body)
			val request =
				json.toRequestBody("text/plain".toMediaTypeOrNull())
			service.setUserSessionEnrollment(getAuthorizationHeader(this), request).enqueue(callback)
		}
	}

	/**
	 * Enrol a user in a task
	 * @param user User to enrol in task
	 * @param ref Reference of the task to enrol user in
	 * @param callback Callback to call when operation completed
	 */
	fun startTask(user: String, ref: String, callback: Callback<Void>) {
		this.withService { api ->
			val params = EnrolmentParams(user, ref)
			// Enrolling and unenrolling share the same EnrolmentParams shape. Only the endpoint
			// differs between startTask and stopTask.
			api.enrolLearner(getAuthorizationHeader(this), params).enqueue(callback)
		}
	}

	/**
	 * Fetch a certificate for a learner for a task
	 * @param user Learner to fetch certificate for
	 * @param ref Reference of the assignment to fetch certificate for
	 */
	fun getCertificate(user: String, ref: String) =
	    run {
			@Suppress("RedundantNullableReturnType")
			var call : Call<ResponseBody>? = null
			// The call is captured from inside the block, so the returned value depends on
			// withService running it before returning.
			this.withService { service ->
				val body = GetCertBody(user, ref)
				call = service.getLearnerCertificate(getAuthorizationHeader(this), body)
			}
		    // Returns null if withService did not run the block, for example when no service was
		    // available. Callers must check for null and enqueue or execute the call themselves.
		    call
	    }

	/**
	 * Get a call for all certificate assignments.
	 * @param user Student to fetch certificates for
	 * @return Call for the certificates, or null if no call was created
	 */
	fun getCertificatesCall(user: String) =
		run {
			var call : Call<CertificationResponse>? = null
			this.withService { service ->
				val body = GetCatalogueBody(user)
				call = service.getLearnerCertificates(getAuthorizationHeader(this), body)
			}
			// As with getCertificate, this is null unless withService ran the block synchronously,
			// and the call has not yet been started.
			call
		}

	/**
	 * Get the status information
	 */
	fun getUserStatus(status: String, callback: Callback<ApiResponse>) {
		// The status string is passed straight to the service rather than wrapped in a JSON body,
		// unlike most requests in this class.
		this.withService { service ->
			service.getStatus(getAuthorizationHeader(this), status).enqueue(callback)
		}
	}

	/**
	 * Gets a task from the server
	 * @param getTaskBody Request body for this request
	 * @param callback Callback to call when task is retrieved
	 */
	fun getTask(getTaskBody: GetTaskBody, callback: Callback<Submission>) {
		Gson().toJson(getTaskBody)
		this.withService { service ->
			service.getTask(getAuthorizationHeader(this), getTaskBody).enqueue(callback)
		}
	}

	/**
	 * Create a register call for the current user.
	 * @param registerUserBody Body for the register user
	 * @param callback Callback to call when registration is completed
	 */
	fun registerUser(registerUserBody: RegisterUserBody, callback: Callback<Void>) {
		this.withService { service ->
			val json = Gson().toJson(registerUserBody)
			val request =
				json.toRequestBody("text/plain".toMediaTypeOrNull())

			// Registration and profile updates both go through setUser, so the server tells them
			// apart only by the body that is sent.
			service.setUser(getAuthorizationHeader(this), request).enqueue(callback)
		}
	}

	/**
	 * Un-Enrol a user in a task
	 * @param user User to unenrol in task
	 * @param ref Reference of the task to Un-Enrol user in
	 * @param callback Callback to call when operation completed
	 */
	fun stopTask(user: String, ref: String, callback: Callback<Void>) {
		this.withService { api ->
			val params = EnrolmentParams(user, ref)
			api.unenrolLearner(getAuthorizationHeader(this), params).enqueue(callback)
		}
	}

	/**
	 * Update the current user profile on the server.
	 * @param editUserBody Body for the User to update
	 * @param callback Callback to call when user is updated
	 */
	fun updateUser(editUserBody: UpdateUserBody, callback: Callback<Void>) {
		this.withService { service ->
			val json = Gson().toJson(editUserBody)
			val request =
				json.toRequestBody("text/plain".toMediaTypeOrNull())
			// This uses the same setUser endpoint as registerUser, with an UpdateUserBody
			// serialised in its place.
			service.setUser(getAuthorizationHeader(this), request).enqueue(callback)
		}
	}
}

/*
 * Shows the collected registration values in a list and submits them when the user presses the
 * submit button. onCreate reads the values map and the field-name map from the arguments, and
 * onViewCreated hands both to ProfileValuesAdapter. The click handler posts the body built by
 * buildRegisterBody, takes the status id from the Location header and passes it to submitStatus.
 * submitStatus reports the outcome through the HomeActivity's loginController. Views are looked up
 * through a per-view cache that onDestroyView empties.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.ApiResponse
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfirmRegisterFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ProfileValuesAdapter
    /**
     * Filled lazily by getCachedView and cleared in onDestroyView, so views from a destroyed
     * hierarchy are not served again.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Both status codes count as accepted in submitStatus.
     */
    private val statusOk = 1
    private val statusPending = 2
    /**
     * Entries keyed by form label, in insertion order; replaced in onCreate by the "VALUES"
     * argument.
     */
    private var userProfileValues : LinkedHashMap<String, String> = linkedMapOf()
    /**
     * Maps a form label to the field name sent to the API; replaced in onCreate by the "FIELDS"
     * argument.
     */
    private var fieldsMap : LinkedHashMap<String, String> = linkedMapOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_confirm_register, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Walks the keys in insertion order, pulls "Password" out as a separate argument and renames
     * every other key through fieldsMap when a mapping exists. For example, values
     * {"Username":"ann","City":"Oslo","Password":"p"} with fields {"Username":"username"} give
     * profiles {"username":"ann","City":"Oslo"} and password "p".
     */
    private fun buildRegisterBody() : RegisterUserBody {
        val profilesMap = HashMap<String, String>()
        var password: String? = null
        val profileKeys = ArrayList(userProfileValues.keys)
        for (i in profileKeys.indices) {
            if (profileKeys[i] == "Password") {
                password = userProfileValues[profileKeys[i]]
            } else {
                val key = profileKeys[i]
                if (fieldsMap.containsKey(key)) {
                    profilesMap[fieldsMap[key]!!] = userProfileValues[key]!!
                } else {
                    profilesMap[key] = userProfileValues[key]!!
                }
            }
        }

        return RegisterUserBody(profilesMap, password!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreate has loaded the arguments, so this entry overrides any "Username"
        // mapping they held before the adapter receives the map.
        fieldsMap["Username"] = "username"

        recyclerView = view.findViewById(R.id.values_list)
        adapter = ProfileValuesAdapter(this, fieldsMap, userProfileValues)
        recyclerView.adapter = adapter

        // using a LinearLayoutManager for RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this.context)

        val registerButton = getCachedView(R.id.submitButton) as Button
        registerButton.setOnClickListener{
            val button = getCachedView(R.id.submitButton) as Button
            // Disabled for the length of the request to block repeat submits; only the failure
            // paths enable it again.
            button.isEnabled = false
            val application = (activity?.application as MilerenApplication)
            val service  = PapiEndpointService(application)
            service.registerUser(buildRegisterBody(), object: Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    (activity as? HomeActivity ?: return).loginController.showResult(t.toString())
                    // getCachedView returns null once the view is destroyed, so a late callback
                    // stops here.
                    val button = getCachedView(R.id.submitButton) as? Button ?: return
                    button.isEnabled = true
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.isSuccessful) {
                        // The Location header holds the status path, so stripping "/status/"
                        // leaves the id; for example, "/status/42" becomes "42".
                        var idStatus = response.headers().get("Location")!!
                        idStatus = idStatus.replace("/status/", "")

                        submitStatus(idStatus)
                    }
                    else {
                        (activity as? HomeActivity ?: return).loginController.showResult(response.message())
                        val button = getCachedView(R.id.submitButton) as? Button ?: return
                        button.isEnabled = true
                    }
                }
            })
        }
    }

    /**
     * Asks the server for the registration status with the given id and reports the result through
     * loginController.showResult. An empty string means the status is accepted, and any other
     * status shows the server's message.
     */
    fun submitStatus(statusId: String) {
        val application = (activity?.application as? MilerenApplication ?: return)
        val service  = PapiEndpointService(application)
        service.getUserStatus(statusId, object: Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                (activity as? HomeActivity ?: return).loginController.showResult(t.toString())
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                val home = activity as? HomeActivity ?: return
                // A response without a body, such as a non-successful one, reports the HTTP message.
                val body = response.body() ?: return home.loginController.showResult(response.message())
                // Status 1 or 2 is reported as an empty result.
                if (body.status == statusPending || body.status == statusOk) {
                    home.loginController.showResult("")
                } else {
                    home.loginController.showResult(body.message)
                }
            }
        })
    }

    /**
     * True only when the application scope's registration mode is "usernameIsEmail".
     */
    fun isUsernameEmail() : Boolean {
        val application = (activity!!.application as MilerenApplication)
        val scope = application.applicationScope!!
        return scope.registration == "usernameIsEmail"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are read as serialized LinkedHashMaps before onViewCreated builds the
        // adapter from them.
        userProfileValues = arguments?.getSerializable("VALUES") as LinkedHashMap<String, String>
        fieldsMap = arguments?.getSerializable("FIELDS") as LinkedHashMap<String, String>
    }

    /**
     * Creates the cache on first use and returns a cached view when it has one. Otherwise it
     * searches the current view root, returning null when there is none. A null result is stored
     * but looked up again next time, because only non-null entries are served from the cache.
     */
    fun getCachedView(id: Int): View? {
        val safeCache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        safeCache[id]?.let { return it }
        val view = view ?: return null
        val viewFound = view.findViewById<View>(id)
        safeCache[id] = viewFound
        return viewFound
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}

/*
 * Builds the login screen and connects it to the host activity's LoginController. onCreateView
 * inflates the layout, colours the reset and register buttons with the theme's primary colour,
 * hides registration when the scope has none, and shows an SSO button when the scope names a
 * tenant. Edits to either input field go through InputWatcher to updateLoginButton, which enables
 * and colours the login button. onViewCreated then reads the legal order file into a list adapter.
 * It relies on loginController, which onCreateView sets earlier in the fragment lifecycle.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.LoginFlow.Register.LegalInfoAdapter
import com.obvotec.mileren.mileren.download.ColorParser
import com.google.android.material.textfield.TextInputEditText
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class LoginFragment : Fragment() {

    /**
     * Emptied by clearCache when the view is destroyed.
     */
    private var cache: HashMap<Any?, Any?>? = null
    /**
     * Starts empty, so if the legal file cannot be read the legal text is hidden.
     */
    private var legalLines: ArrayList<String> = ArrayList()
    /**
     * Returns each line of legal-info/order.txt under the activity's files directory, in file
     * order. An empty file gives an empty list, and a missing file throws an IOException that
     * onViewCreated catches.
     */
    private fun loadLegalOrder(): ArrayList<String>
    {
        val reader = BufferedReader(FileReader("${activity?.filesDir?.absolutePath}/legal-info/order.txt"))
        val list = ArrayList<String>(0)
        while(true)
        {
            // readLine returns null at end of file, and the elvis break ends the loop there.
            val line = reader.readLine()?:break
            list.add(line)
        }
        reader.close()
        return list
    }
    lateinit var rootView: View

    lateinit var loginButton: TextView
    lateinit var resetPasswordButton: TextView
    lateinit var registerButton: TextView
    lateinit var endPointView: TextView
    lateinit var legalList: RecyclerView
    lateinit var userName: EditText
    lateinit var password: TextInputEditText
    /**
     * Assigned in onCreateView and passed to the legal adapter in onViewCreated, which runs
     * afterwards.
     */
    lateinit var loginController: LoginController

    fun clearCache()
    {
        cache?.clear()
    }

    /**
     * Only afterTextChanged does work, so each edit to either field re-checks the login button.
     */
    private inner class InputWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            updateLoginButton()
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private val textWatcher = InputWatcher()

    /**
     * The button is enabled only when both fields are non-empty. For example, user "a" with an
     * empty password leaves it disabled with the disabled colour.
     */
    fun updateLoginButton() {
        (rootView.findViewById<View>(IdResources.login_btn) as TextView).isEnabled =
                userName.text.toString() != "" && password.text.toString()!=""
        if (loginButton.isEnabled)
        {
            loginButton.setBackgroundColor((activity as HomeActivity).resources.getColor(ColorIds.button_enabled))
        }
        else
        {
            loginButton.setBackgroundColor((activity as HomeActivity).resources.getColor(ColorIds.button_disabled))
        }
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try
        {
            // If loading throws, the adapter and layout manager are not set and legalLines keeps
            // its earlier value.
            legalLines = loadLegalOrder()
            legalList =  view.findViewById(IdResources.legal_list)
            legalList.adapter = LegalInfoAdapter(loginController, legalLines)
            legalList.layoutManager = LinearLayoutManager(context)
        }
        catch (e: IOException)
        {
            e.printStackTrace()
        }
        // An empty list, whether from an empty file or a failed read, removes the legal heading
        // from the layout.
        if (legalLines.size < 1)
        {
            val legalText = view.findViewById<TextView>(IdResources.legal_text)
            legalText.visibility = View.GONE
        }

        // Sets the button's initial state now that the views exist, including any text already in
        // the fields.
        updateLoginButton()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(LayoutIds.login_layout, container, false)
        val milerenApplication = (activity as HomeActivity).milerenApplication
        val theme = milerenApplication.applicationTheme
        val primaryColor = theme?.primaryColor
        loginButton = rootView.findViewById<TextView>(IdResources.login_btn)
        resetPasswordButton = rootView.findViewById<TextView>(IdResources.reset_pass_btn)
        // The theme's primary colour string is parsed as RGBA and asserted non-null before use.
        resetPasswordButton.setTextColor(ColorParser.parseRgba(primaryColor!!))
        registerButton = rootView.findViewById(IdResources.register_btn)
        legalList = rootView.findViewById<RecyclerView>(IdResources.legal_list)

        registerButton.setTextColor(ColorParser.parseRgba(primaryColor))
        userName = rootView.findViewById(IdResources.user_name_txt)
        password = rootView.findViewById(IdResources.password)
        endPointView = rootView.findViewById(IdResources.end_point_txt)
        val scope = (activity as HomeActivity).milerenApplication.applicationScope
        // Registration is hidden when the application has no registration set
        if (scope?.registration == null || (activity as HomeActivity).milerenApplication.applicationScope?.registration.equals(""))
        {
            registerButton.visibility = View.INVISIBLE
        }
        // SSO is offered when the scope names a tenant, labelled with the connection's part after "!"
        if (!scope?.getSsoTenant().isNullOrEmpty())
        {
            val ssoButton = rootView.findViewById<TextView>(IdResources.sso_btn)
            // For example, "db!Corp" shows "Corp". A connection without "!" is shown whole,
            // because substringAfter returns the original string when the delimiter is missing.
            ssoButton.text = scope?.ssoConnection?.substringAfter("!")
            ssoButton.visibility = View.VISIBLE
            ssoButton.setOnClickListener { (activity as HomeActivity).navController?.navigate(IdResources.auth0Fragment) }
        }

        loginController = (activity as HomeActivity).loginController
        // Starts disabled until updateLoginButton runs in onViewCreated or a field changes.
        loginButton.isEnabled = false
        loginButton.setOnClickListener {
            // Reads both fields at click time, so the login uses the current text.
            loginController.login(userName.text.toString(), password.text.toString())
        }
        resetPasswordButton.setOnClickListener {
            loginController.navigateToRecovery()
        }
        registerButton.setOnClickListener {
            loginController.navigateToRegister()
        }
        // The same watcher instance serves both fields, and either one triggers the same check.
        userName.addTextChangedListener(textWatcher)
        password.addTextChangedListener(textWatcher)
        // Shows the application scope's host, or no text when there is no scope.
        endPointView.text =  (activity as HomeActivity).milerenApplication.applicationScope?.host
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached entries with the view, while the fragment itself may live on.
        clearCache()
    }
}

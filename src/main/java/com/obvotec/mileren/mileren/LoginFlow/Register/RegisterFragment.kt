/*
 * Runs a registration screen that collects a username, a password, a legal-acceptance switch and a
 * list of extra fields fetched from a server, and turns on a Next button only when every condition
 * holds. onViewCreated wires the views, reads the legal document order from a file and starts
 * loadFields. loadFields fetches the field definitions asynchronously, filters them, seeds
 * formValues with empty strings and builds the field list adapter. Text changes, switch toggles
 * and values pushed back through applyValues call updateNextButton, which either installs a Next
 * handler that passes fieldsMap and formValues to the login controller, or disables the button.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.TranslatedButton
import com.obvotec.mileren.mileren.CustomUi.TranslatedTextInputLayout
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.regex.Pattern

class RegisterFragment : Fragment() {
    var fieldsMap: LinkedHashMap<String,String> = linkedMapOf();
    var rootView:View? = null;
    /**
     * Keys are "Username", "Password" and each shown field's label. A Next tap also adds choice
     * field names and, with the email flag on, "Email Address". Any value whose string form is
     * empty keeps Next disabled.
     */
    var formValues:LinkedHashMap<String, Any> = linkedMapOf();
    lateinit var fieldsList: RecyclerView;
    lateinit var fieldListAdaptor: FieldListAdapter;
    /**
     * Set only by a successful fetch; updateNextButton checks isInitialized before Next can read
     * it.
     */
    lateinit var field: Field;
    lateinit var configList: RecyclerView
    /**
     * One entry per line of the order file; stays empty when the file cannot be read.
     */
    private var legalOrder: ArrayList<String> = ArrayList<String>();
    lateinit var acceptSwitch: Switch;


    /**
     * Reads legal-info/order.txt under the app's files directory line by line. Any exception
     * returns whatever lines were collected so far, possibly none, so callers never see an
     * exception from here.
     */
    private fun readLegalOrder(): ArrayList<String>{
        var buffer = ArrayList<String>();
        try {
            val path = activity?.filesDir?.absolutePath +"/legal-info/"+ "order.txt";
            val bufferedReader = BufferedReader(FileReader(path));
            bufferedReader.useLines { lines ->
                lines.forEach { buffer.add(it) }
            };
            return buffer;
        }catch (e:Exception){
            return buffer;
        }
    }

    private fun loadFields(){
        val application = (activity?.application as MilerenApplication)
        application.let {
            // The result arrives later through the callback, so updateNextButton may already have
            // run while field was still uninitialized.
            PapiEndpointService(it).fetchRegisterFields(
                object: Callback<Field>{
                    override fun onResponse(call: Call<Field>, response: Response<Field>) {
                        if(response.isSuccessful){
                            // The body is stored on the application and read back from it; a
                            // successful response without a body throws at the !!.
                            application.setRegisterFields(response.body()!!);
                            field = application.getRegisterFields()!!;
                            var i = 0;
                            // Removing an item shifts later indexes down, so the scan restarts at
                            // zero. Items already kept are then revisited, and their fieldsMap
                            // entries are simply overwritten with the same values.
                            while(i < field.fields.size){
                                // Example: fields [A admin-only, B, mail] with the email flag
                                // true. A is removed and i resets to 0; B is mapped and i becomes
                                // 1; mail is removed and i resets; B is mapped again; the loop
                                // ends with only B.
                                if(field.fields[i].isAdminOnly){
                                    (field.fields).remove(field.fields[i]);
                                    // Restart the scan after removing an item.
                                    i = 0;
                                    continue;
                                }
                                if(isEmailAsUsername==true){
                                    if(field.fields[i].name=="mail"){
                                        (field.fields).remove(field.fields[i]);
                                        i = 0;
                                        continue;
                                    }
                                }
                                // fieldsMap maps each shown field's label to its name.
                                fieldsMap[field.fields[i].label] = field.fields[i].name;
                                i++;
                            }
                            // Every remaining label starts as "", so Next stays off until each
                            // field's value is filled in through putFormValue or applyValues.
                            for(i in 0 until field.fields.size){
                                formValues[field.fields[i].label] = "";
                            }
                            // The fragment may have lost its context while the request was in
                            // flight; the list is then left without an adapter.
                            if(context!=null){
                                setupAdapter(field);
                                fieldsList.adapter = fieldListAdaptor;
                                val layoutManager = LinearLayoutManager(context);
                                fieldsList.layoutManager = layoutManager;
                            }
                        }
                    }

                    // The failure is not reported, so field stays uninitialized and Next stays
                    // disabled.
                    override fun onFailure(call: Call<Field>, t: Throwable) {
                        call.toString();
                    }

                }
            )
        }
    }


    /**
     * Null only when the fragment has no arguments bundle; a bundle without the key yields false
     * from getBoolean.
     */
    private val isEmailAsUsername: Boolean? get() {
        val arguments = this.arguments
        return arguments?.getBoolean("useEmailAsUsername")
    }

    /**
     * Re-checks Next whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        val set = formValues.keys;
        for(f in set){
        }
        updateNextButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.rootView = view;
        fieldsList= view.findViewById(R.id.fields_list);
        val application = (activity?.application as MilerenApplication);
        val scope = application.getApplicationScope()!!;
        val registerInfo = scope.registration;

        // When the email serves as the username, the username input gets a different hint.
        if(isEmailAsUsername==true){
            requireView().findViewById<TranslatedTextInputLayout>(R.id.usernameLayout)
                .hint = activity?.resources?.getString(R.string.usernameHint);
            requireView().findViewById<TextInputEditText>(R.id.username).invalidate();
        }
        try{
            // Must run before LegalInfoAdapter is built below, which receives this list.
            legalOrder = this.readLegalOrder();
        }catch (e: IOException) {
            e.printStackTrace()
        }
        view.findViewById<View>(R.id.backButton)!!.setOnClickListener {
            activity!!.onBackPressed()
        }

        // Seeds both entries from the current text, so empty inputs block Next before the user
        // types anything.
        formValues["Username"] = requireView().findViewById<TextInputEditText>(R.id.username).text.toString();
        formValues["Password"] = requireView().findViewById<TextInputEditText>(R.id.password).text.toString();

        requireView().findViewById<TextInputEditText>(R.id.username).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Not used.
            }

            override fun beforeTextChanged(
                    s: CharSequence, start: Int,
                    count: Int, after: Int
            ) {
                // Not used.
            }

            override fun onTextChanged(
                    cs: CharSequence, start: Int,
                    before: Int, count: Int
            ) {

                // Only an explicit false skips email validation. A null flag still requires a
                // valid email. When the email is invalid, the error is shown and Next turns off;
                // the value below is still stored.
                if(isEmailAsUsername == false || isValidEmail(cs.toString())){
                    updateNextButton();
                }
                else{
                    (requireView().findViewById<TextInputEditText>(R.id.username)).setError("Enter a valid email address", null);
                    updateNextButton();
                }
                formValues["Username"] = requireView().findViewById<TextInputEditText>(R.id.username).text.toString();

            }
        });


        requireView().findViewById<TextInputEditText>(R.id.password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Not used.
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
                // Not used.
            }

            override fun onTextChanged(
                cs: CharSequence, start: Int,
                before: Int, count: Int
            ) {
                // Username is refreshed here too, so both entries match the inputs after any
                // password edit.
                formValues["Username"] = requireView().findViewById<TextInputEditText>(R.id.username).text.toString();
                formValues["Password"] = requireView().findViewById<TextInputEditText>(R.id.password).text.toString();

                updateNextButton();
            }
        });

        // updateNextButton reads acceptSwitch, so it has to be assigned before any path can call
        // that method.
        acceptSwitch = view.findViewById<Switch>(R.id.agree_switch);

        applyBaseStyle(acceptSwitch);


        acceptSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            updateNextButton();
        }

        loadFields();

        // Assumes the host activity is HomeActivity; the cast throws otherwise.
        val homeActivity = (activity as HomeActivity)
        val loginController = homeActivity.loginController;
        val configListView = view.findViewById<RecyclerView>(R.id.config_list);
        configList = configListView;
        val adapter = LegalInfoAdapter(loginController, legalOrder);
        configList.adapter = adapter;
        val layoutManager = LinearLayoutManager(context);
        configList.layoutManager = layoutManager;
        // Posting defers the first check until after onViewCreated has returned and the view is
        // attached.
        requireView().findViewById<TranslatedButton>(R.id.nextbtn).post {
            updateNextButton()
        }

    }



    fun updateNextButton(){
        var canContinue = true;

        if(!isValidPassword(requireView().findViewById<TextInputEditText>(R.id.password).text.toString())){
            val homeActivity = activity as HomeActivity;
            // The error text comes from a string resource passed through HomeActivity.translate.
            requireView().findViewById<TextInputEditText>(R.id.password).setError(activity?.resources?.getString(R.string.invalidPassword)?.let { homeActivity.translate(it) }, null);
            canContinue = false;
        }
        else{
            requireView().findViewById<TextInputEditText>(R.id.password).error = null;
        }
        // The username is also covered by the formValues check below, but this check reads the
        // live input, which must be a valid email unless the flag is an explicit false.
        val username = requireView().findViewById<TextInputEditText>(R.id.username).text.toString();
        // Example: username "john" with the flag null or true fails this check; with the flag
        // false it passes.
        if(username.isEmpty() || (isEmailAsUsername != false && !isValidEmail(username))){
            canContinue = false;
        }
        // The server fields must have loaded, as Next reads them.
        if(!this::field.isInitialized){
            canContinue = false;
        }
        if(acceptSwitch.isChecked == false){
            canContinue = false;
        }
        for(v in formValues.values){
            if(v.toString().isEmpty()){
                canContinue = false;
            }
        }
        if(canContinue){
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).isEnabled = true;
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).setBackgroundColor((activity as HomeActivity).resources.getColor(
                R.color.colorPrimary));
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).setTextColor((activity as HomeActivity).resources.getColor(
                R.color.colorOnPrimary));
            // A new listener is installed on every passing check, replacing the previous one.
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).setOnClickListener {
                    v->
                (activity as HomeActivity).hideSoftKeyboard(v)

                // These entries are added only at tap time; the value stays in formValues for
                // later checks.
                if(isEmailAsUsername==true)
                {
                    fieldsMap["Email Address"] = "mail"
                    formValues["Email Address"] = requireView().findViewById<TextInputEditText>(R.id.username).text.toString();
                }
                // Each choice field's spinner is found by its label as view tag, and its selection
                // is stored under the field's name, while the seeded entry for that field uses its
                // label.
                for(f in field.fields){
                    if(f.type=="choice"){
                        val spinner:Spinner = rootView!!.findViewWithTag(f.label);
                        val value = spinner.selectedItem.toString();
                        formValues[f.name] = value;
                    }

                }
                (activity as HomeActivity).loginController.navigateToForm(fieldsMap,
                    formValues);

            };

        }
        else{
            // Removing the listener as well as disabling the button means a stale handler cannot
            // navigate.
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).setOnClickListener(null);
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).isEnabled = false;
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).setTextColor(ResourcesCompat.getColor(
                resources,
                R.color.colorDisabledText,
                null
            ));
            requireView().findViewById<TranslatedButton>(R.id.nextbtn).setBackgroundColor(ResourcesCompat.getColor(
                resources,
                R.color.colorDisabledBackground,
                null
            ));
        }

    }

    fun isValidEmail(email: String): Boolean {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * The pattern comes from a string resource and is recompiled on each call; matches() requires
     * a full-string match.
     */
    fun isValidPassword(password: String): Boolean {
        var patternString = (activity?.resources?.getString(R.string.passwordPattern));
        val pattern = Pattern.compile(patternString);
        var matcher = pattern.matcher(password);
        return matcher.matches()
    }

    /**
     * Does nothing without a context, leaving fieldListAdaptor unset. A null field throws at the
     * !!. The adapter gets this fragment and formValues.
     */
    fun setupAdapter(field: Field?){
        context?.let {
            fieldListAdaptor = FieldListAdapter(
                it,
                this,
                field!!,
                formValues,
            )
        }
    }

    fun applyBaseStyle(view: TextView) {
        (activity as BaseActivity).translateView(view)
    }

    /**
     * Unlike applyValues, this does not re-check the Next button.
     */
    fun putFormValue(field:String, value:Any){
        formValues[field] = value;
    }

    /** Stores several values at once (FieldViewHolder.getFormController()) and re-checks Next. */
    fun applyValues(values: Map<String, Any>) {
        formValues.putAll(values)
        updateNextButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The view IDs looked up in onViewCreated and updateNextButton come from this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }


}

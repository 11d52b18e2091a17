/*
 * Account screen that shows the signed-in user's avatar, name and username, a list of entries
 * ordered by a text file, and buttons for logout, storage management, certificates and closing.
 * onCreate reads order.txt from the app's files directory into configOrder. onCreateView binds the
 * views and the profile. onViewCreated translates every TextView's text through the activity and
 * may forward straight to the edit page. onResume then builds the list adapter from configOrder,
 * which holds the loaded order, or an empty list if the file could not be read. The host activity
 * is cast to BaseActivity throughout.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.avatar.AvatarLoader
import com.obvotec.mileren.mileren.LoginFlow.Register.LegalInfoAdapter
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class AccountDialogFragment: Fragment(){

    lateinit var loginController: LoginController

    lateinit var logout: View
    lateinit var storageButton: View
    lateinit var userName: TextView
    lateinit var userEmail: TextView

    lateinit var doneButton: TextView
    /**
     * Holds one entry per line of order.txt and stays empty if reading fails.
     */
    private var configOrder: ArrayList<String> = ArrayList()

    lateinit var imageView: ImageView

    lateinit var configList: RecyclerView
    lateinit var userHolder: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read the order txt file from the directory
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so the list
            // simply stays empty.
            configOrder =  readOrder()
        } catch (e: IOException) {
          e.printStackTrace()
        }




    }

    private fun readOrder():  ArrayList<String>{
        // The file read is <filesDir>/user-info/order.txt.
        val path = "${activity?.filesDir?.absolutePath}/user-info/"
        val fileName = "order.txt"
        val fileReader = FileReader(path + fileName)
        val bufferedReader = BufferedReader(fileReader)
        val order = ArrayList<String>()
        var line: String?
        while (bufferedReader.readLine().also { line = it } != null) {
            order.add(line!!)
        }
        bufferedReader.close()
        return order
    }


    override fun onResume() {
        super.onResume()
        // The adapter is rebuilt on every resume and is given the same "user-info" folder name
        // that holds the order file.
        configList.adapter = LegalInfoAdapter(loginController, configOrder, "user-info")
        configList.layoutManager = LinearLayoutManager(context)
    }

    fun bindProfile() {
        // Fill in the data
        val loginActivity = activity as BaseActivity
        val profile =loginActivity.loadUserProfile()

        // profile!! throws when no user profile can be loaded.
        val email = profile!!.email
        val username = profile.username
        val name = profile.name



        // The avatar is looked up by the profile's email address.
        val cachedAvatarLoader = AvatarLoader(profile.email)
        cachedAvatarLoader.loadAvatarInto(imageView)
        userName.text = name
        userEmail.text = username.toString()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Translate the view
        val parent = view.parent as ViewGroup
        // Translation starts at the parent of this fragment's view, so sibling views in the same
        // container are translated as well.
        translateChildren(parent)


        val bundle = this.arguments
        if (bundle != null) {
            // The flag is passed on to the edit destination and then removed from the arguments,
            // so a recreated view does not navigate again.
            if (bundle.containsKey("go_to_edit")) {
                val editArgs = Bundle()
                editArgs.putBoolean("go_to_edit", this.arguments!!.get("go_to_edit") as Boolean)

                // Remove the key from the bundle

                this.arguments!!.remove("go_to_edit")
                // Go to the edit page
                NavHostFragment.findNavController(this)
                    .navigate(
                        IdResources.edit_user, editArgs
                    )
            }
        }

    }

    /**
     * Walks the tree depth-first and replaces each TextView's text (Buttons included, since they
     * extend TextView) with translate(text).
     */
    fun translateChildren(parent: ViewGroup) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is ViewGroup) {
                translateChildren(child)
            } else if (child is TextView) {
                val loginActivity = activity as BaseActivity
                child.text = loginActivity.translate(child.text.toString())
            }
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        // Bind the profile info from the login activity

        val view =  inflater.inflate(LayoutIds.account_dialog_layout, container, false)

        val baseActivity = activity as BaseActivity

        val primaryColor = baseActivity.milerenApplication.getApplicationTheme()?.primaryColor

        val loginActivity = activity as BaseActivity
        loginController = loginActivity.loginController

        val application =  loginActivity.application as MilerenApplication

        logout = view.findViewById(IdResources.logout_btn)
        doneButton = view.findViewById(IdResources.done_btn)
        storageButton = view.findViewById(IdResources.manage_storate_btn)
        userName = view.findViewById(IdResources.user_name_txt)
        userEmail = view.findViewById(IdResources.user_email_txt)
        userHolder = view.findViewById(IdResources.user_holder)


        userHolder.setOnClickListener {
            // Go to the edit user page
            NavHostFragment.findNavController(this)
                .navigate(
                    IdResources.edit_user
                )

        }


        logout.setOnClickListener {
            loginController.logout()
        }

        doneButton.setOnClickListener {
            // Closes this screen the same way the back key would.
            activity?.onBackPressed()

        }

        storageButton.setOnClickListener{
            loginController?.openManageStorage()
        }


        val myApplication = activity?.application as MilerenApplication;

        val examCenter: RelativeLayout? = view.findViewById(IdResources.certs_layout)

        val applicationConfig = myApplication.getApplicationConfig()

        // The certificates entry stays only when the config's showCerts is true; a null config or
        // flag hides it.
        if ((applicationConfig?.showCerts) == true) {
            examCenter?.setOnClickListener {
                com.obvotec.mileren.mileren.certification.CertificatesFragment().show(parentFragmentManager, "certificates")

            }
        } else {
            examCenter?.visibility = View.GONE
        }





        // Setup the UI for the account dialog
        imageView = view.findViewById(IdResources.avatar_img)
        configList = view.findViewById(IdResources.config_list)
        bindProfile()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

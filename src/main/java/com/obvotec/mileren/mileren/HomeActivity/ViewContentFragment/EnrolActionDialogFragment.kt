/*
 * Confirmation dialog for an enrolment action, with its message and button labels taken from
 * fragment arguments and string resources as fallbacks. A tap on the positive button passes the
 * sessionId and actionKey arguments to the parent fragment through EnrolActionDialogListener.
 * onAttach captures that parent, so the dialog must be added by a fragment that implements the
 * interface. The negative button does nothing of its own.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obvotec.mileren.mileren.StringIds

class EnrolActionDialogFragment : DialogFragment() {
    private lateinit var listener: EnrolActionDialogListener

    /**
     * Implemented by the parent fragment to receive the session and action identifiers taken from
     * the dialog's arguments.
     */
    interface EnrolActionDialogListener {
        fun onEnrolAction(sessionId: String, actionKey: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(arguments?.getString("message", context?.getString(StringIds.defaultMessage))).setPositiveButton(
                    arguments?.getString("positiveAction", context?.getString(StringIds.defaultPositive)),
                    DialogInterface.OnClickListener { di, id ->
                        val sessionId = arguments?.getString("sessionId")!!
                        val actionKey = arguments?.getString("actionKey")!!
                        listener.onEnrolAction(sessionId, actionKey)
                    }
            )

            builder.setNegativeButton(arguments?.getString(" negativeAction", context?.getString(StringIds.defaultNegative)), NoOpClickListener)
            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the parent fragment implements the callback interface
        try {
            // Keep the parent fragment as the listener so we can send events to it
            listener = parentFragment as EnrolActionDialogListener
        } catch (e: ClassCastException) {
            // The parent fragment doesn't implement the interface, throw exception
            throw ClassCastException("$context must implement EnrolActionDialogListener")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Renders a course item's description together with its task's detail as Markdown, and sets up a
 * button that opens the task's attachments in a bottom sheet. onViewCreated fills the optional
 * value text from the arguments, renders the content, then calls updateAttachments, which reads
 * the fragment's view, so it can only run once that view exists. The bottom sheet is stored on the
 * landing fragment, and the click listener reads it from there when tapped.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.NotificationBottomSheet
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.TaskLandingFragment
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.course.Submission
import io.noties.markwon.Markwon

class TaskAttachmentFragment(private val item: Course, private val taskItem: Submission, val landingFragment: TaskLandingFragment?) : Fragment() {
    private val argKey = "object"


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Runs only when the arguments carry the "object" key; the int is shown as decimal text,
        // so 3 becomes "3".
        arguments?.takeIf { it.containsKey(argKey) }?.let {
            val textView = view.findViewById<TextView>(IdResources.value)
            textView.text = it.getInt(argKey).toString()
        }

        val contentHtml = view.findViewById<TextView>(IdResources.content_txt)

        // context!! throws if the fragment is not attached to an activity.
        val markwon = Markwon.create(context!!)
        // The item's description is shown with the task's detail below it.
        if (item.getDescription() != null) {
            val description = item.getDescription()
            // If the submission has no task or no detail, an empty string is used, so the rendered
            // text is the description followed by two newlines.
            val detail = taskItem.task?.detail ?: ""
            markwon.setMarkdown(contentHtml, description + "\n\n" + detail)
        }


        updateAttachments()

    }

    fun updateAttachments() {
        val attachments = requireView().findViewById<TextView>(IdResources.attachment_btn)
        // INVISIBLE keeps the button's layout space; it becomes visible only when there is at
        // least one attachment.
        attachments.visibility = View.INVISIBLE
        // Check if there are any attachments
        val attachmentCount = taskItem.attachments.size

        if (attachmentCount > 0) {

            attachments.visibility = View.VISIBLE
            // Count 3 reads "3 attachments" and count 1 reads "1 attachment".
            if (attachmentCount > 1) {
                requireView().findViewById<TextView>(IdResources.attachment_btn).text =
                    "${attachmentCount.toString()} attachments"
            } else {
                requireView().findViewById<TextView>(IdResources.attachment_btn).text =
                    "$attachmentCount attachment"
            }
            // Load the attachments into the bottom sheet
            val pageData = taskItem.attachments.toList()

            // Each call replaces the landing fragment's sheet with a new one; landingFragment must
            // be non-null whenever attachments exist, or !! throws.
            landingFragment!!.bottomSheet = NotificationBottomSheet()
            landingFragment!!.bottomSheet!!.setNotifications(pageData, this.item.id)
            // Open the bottom sheet on click
            attachments.setOnClickListener {
                // The host activity must be a BaseActivity for the cast to succeed.
                landingFragment!!.bottomSheet!!.show(
                    (activity as BaseActivity).supportFragmentManager, "ModalBottomSheet"
                )

            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(LayoutIds.task_attachment_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

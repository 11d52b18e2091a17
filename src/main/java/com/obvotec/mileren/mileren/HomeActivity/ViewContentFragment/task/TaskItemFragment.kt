/*
 * Shows a submission's comments in a list that is scrolled to its end, and offers a reply button
 * that opens a system file chooser. onViewCreated binds a CommentAdapter to the recycler view,
 * then setupScrolling posts work that runs after layout and scrolls both the list and the
 * activity's nested scroll view down. The chosen file comes back through onActivityResult for
 * request code 1. scrollView is set only once the posted runnable has run.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.task

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.HomeActivity.Search.CommentAdapter
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.course.Submission
import com.google.android.material.appbar.CollapsingToolbarLayout

class TaskItemFragment(private val taskItem: Submission) : Fragment() {
    private fun setupScrolling(recyclerView: RecyclerView, adapter: CommentAdapter) {
        // Scroll to the bottom of the list
        recyclerView.post(java.lang.Runnable {
            recyclerView.smoothScrollBy(0, 2000909009)

            // The host must be an AppCompatActivity, and both IDs are looked up in the whole
            // activity layout rather than in this fragment's view.
            setToolbar((context as AppCompatActivity).findViewById(IdResources.collapsing_toolbar))
            scrollView = (context as AppCompatActivity).findViewById(IdResources.nested_scroll_view)
            // FOCUS_DOWN moves the outer scroll view to its bottom; !! throws if the activity
            // layout has no nested_scroll_view.
            scrollView!!.fullScroll(View.FOCUS_DOWN)

        });


    }

    /**
     * Returns the submission passed to the constructor.
     */
    fun getTaskItem(): Submission {
        return taskItem
    }

    var scrollView: NestedScrollView? = null

    fun setToolbar(toolbar: CollapsingToolbarLayout?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the chooser can return null data, so both the Intent and its Uri are checked
        // before the path is read.
        if (data != null) {
            val selectedFile = data.data
            if (selectedFile != null) {
                val path: String? = selectedFile.path
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.task_item_layout, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val layoutManager = LinearLayoutManager(context)
        // The list of comments
        val commentsList = view.findViewById<RecyclerView>(IdResources.comments_list)

        // Set the layout manager for the recycler view
        commentsList.layoutManager = layoutManager


        val comments = taskItem.comments

        // Create the adapter for the comments
        val commentAdapter = CommentAdapter(comments, context!!)

        commentsList.adapter = commentAdapter


        // Scroll to the bottom
        commentsList.scrollToPosition(1000)

        setupScrolling(commentsList, commentAdapter)

        val baseActivity = activity as BaseActivity
        baseActivity.loadUserProfile()


        val replyButton = view.findViewById<Button>(IdResources.reply_btn)

        // Set the on click listener for the reply button
        replyButton.setOnClickListener {
            // The reply picks a file, titled with the task's summary; onActivityResult receives it.
            val summary = taskItem.task?.summary
            startActivityForResult(Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), summary), 1)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

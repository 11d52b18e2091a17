/*
 * Feeds a ViewPager with a fixed pair of pages built from one task and its submission. The
 * attachments page also receives the landing fragment.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.taskpages

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.TaskLandingFragment
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.task.TaskAttachmentFragment
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.task.TaskItemFragment
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.course.Submission

/**
 * The two pages of a task: its comments and its attachments.
 */
class TaskPagerAdapter(fm: FragmentManager, private val item: Course, private val submission: Submission,
                       private val landingFragment: TaskLandingFragment) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The count is fixed at two; getItem and getPageTitle treat any position other than 0 as the
     * attachments page. Only the page on screen is resumed.
     */
    override fun getCount(): Int = 2

    /**
     * FragmentPagerAdapter calls this only when no fragment is attached for that position yet, so
     * each page is built once while the adapter's fragments live.
     */
    override fun getItem(position: Int): Fragment =
            if (position == 0) TaskItemFragment(submission) else TaskAttachmentFragment(item, submission, landingFragment)

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Comments" else "Attachments"
}

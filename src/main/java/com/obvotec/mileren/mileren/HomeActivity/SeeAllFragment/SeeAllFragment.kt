/*
 * Shows a full-page list of entries for one query, selected by a search mode and a term taken from
 * the fragment's arguments. onCreate reads the term and mode and obtains the activity-scoped
 * HomeViewModel. onViewCreated then builds a list of Announcement entries in one of three ways:
 * from a home section in the view model, sorted by that section's sort keys; from Realm courses
 * matched by catalogue name; or from courses matched by friendly type. It hands the list to
 * SeeAllAdapter. onResume and onPause show and hide the HomeActivity action bar, and openItem
 * passes a chosen entry's action to the activity's controller.
 */
package com.obvotec.mileren.mileren.HomeActivity.SeeAllFragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.TranslatedTextView
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeFragment.HomeViewModel
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.course.Announcement
import com.obvotec.mileren.mileren.course.CatalogueItem
import com.obvotec.mileren.mileren.course.Course
import io.realm.RealmQuery
import io.realm.RealmResults
import java.util.Collections
import java.util.Comparator

class SeeAllFragment:Fragment() {

    /**
     * Stays 0, the by-type mode, when no arguments are supplied.
     */
    private var searchType = 0

    private var viewCache:HashMap<Any, Any>? = null

    /**
     * The getters expose the private mode numbers and argument keys, so callers can fill a Bundle
     * that onCreate reads back with the same keys.
     */
    companion object {
        private val SEARCH_BY_TYPE = 0
        private val SEARCH_BY_CATALOGUE = 1
        private val SEARCH_BY_HOME_SECTION = 2
        private val ARG_SEARCH_TYPE = "searchType"
        private val ARG_QUERY = "query"
        fun getSearchByType(): Int {
            return SEARCH_BY_TYPE
        }

        fun getSearchByCatalogue(): Int {
            return SEARCH_BY_CATALOGUE
        }

        fun getSearchByHomeSection(): Int {
            return SEARCH_BY_HOME_SECTION
        }

        fun getArgSearchType(): String {
            return ARG_SEARCH_TYPE
        }

        fun getArgQuery(): String {
            return ARG_QUERY
        }
    }

    private var homeViewModel:HomeViewModel? = null

    private var searchTerm:String? = null

    private val modifiedComparator = ModifiedDateComparator;

    private val priorityComparator = PriorityComparator;

    fun clearViewCache() {
        if(viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onResume() {
        super.onResume()

        (activity as HomeActivity).setActionBarVisible(true)
        // supportActionBar is non-null-asserted, so the activity must have an action bar. The up
        // arrow is enabled each time the fragment resumes.
        var actionBar = (activity as HomeActivity).supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity).setActionBarVisible(false)
    }

    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val catalogueView = view.findViewById<RecyclerView>(R.id.catalogue_view)
        val viewTitle = view.findViewById<TranslatedTextView>(R.id.view_title)

        val realmManager = (activity as BaseActivity).realmDB

        var viewTitleText = searchTerm

        var similarCourseList: ArrayList<Announcement> = ArrayList<Announcement>()

        if(searchType == getSearchByHomeSection()) {
            // For home sections the search term holds the section's index
            val sectionLists = homeViewModel!!.allTileItemLists

            // toInt throws NumberFormatException on a non-numeric term, and an index outside the
            // section list throws as well.
            val thisList = sectionLists[ searchTerm!!.toInt()]

            viewTitleText = thisList.title

            if (thisList.sortKeys.isNotEmpty()) {

                // The keys are applied last to first; each pass keeps ties in the order the passes
                // before it gave them, so the first key decides and later keys break its ties.
                for (keyIndex:Int in thisList.sortKeys.size - 1 downTo 0) {
                    // Each key's label names the field and its value gives the direction. For
                    // example, with keys [priority ascending, modified "false"], the first pass
                    // sorts by modified date descending and the second by priority ascending. The
                    // result is in priority order, with the newest entry first among equal
                    // priorities.
                    val key = thisList.sortKeys[keyIndex]?.label
                    val direction = thisList.sortKeys[keyIndex]?.value
                    // Logs every title at verbose level under the tag SORT before each pass.
                    for (i:Int in 0 until thisList.items.size) {
                        Log.v("SORT", thisList.items[i].title)
                    }

                    // Sorts thisList.items in place, so the list held by the shared view model is
                    // reordered too and keeps that order for later readers.
                    sortEntries(thisList.items, key, direction)
                }
            }

            similarCourseList.addAll(thisList!!.items)

        }
        else if(searchType == getSearchByCatalogue()) {

            // Matches catalogue items whose name equals the term exactly; several items may share
            // that name.
            val categoryQuery:RealmQuery<CatalogueItem> = realmManager!!.realm.where(
                CatalogueItem::class.java)
            categoryQuery.equalTo("name", searchTerm)
            val foundCategories:RealmResults<CatalogueItem> = categoryQuery.findAll()

            val coursesQuery:RealmQuery<Course> = realmManager.realm.where(Course::class.java)
            val foundCourses:RealmResults<Course> = coursesQuery.findAll().sort("name")
            // Realm sorts by name first, and sortedWith is stable, so the result is ordered by
            // priority with name breaking ties. For example, courses B:1, A:2 and C:1 become B, C,
            // A.
            val sortedCourses = foundCourses.sortedWith(CoursePriorityComparator<Course>())

            val categories = ArrayList<CatalogueItem>()
            val courses = ArrayList<Course>()

            categories.addAll(foundCategories);
            courses.addAll(sortedCourses.toList());

            // A course is added once for each matching category it belongs to, so a course in two
            // matching categories appears twice. With no matching category, the list stays empty.
            for(i:Int in 0 until categories.size) {
                for(courseItem:Course in courses) {
                    if(courseItem.getCategories().contains(categories[i].id)) {
                        similarCourseList.add(courseItem.toListItem());
                    }
                }
            }
        }
        else if(searchType == getSearchByType()) {

            // Matches friendlyType exactly and sorts by name; each course is then converted with
            // toListItem.
            val coursesQuery:RealmQuery<Course> = realmManager!!.realm.where(Course::class.java)
            coursesQuery.equalTo("friendlyType", searchTerm)
            val foundCourses:RealmResults<Course> = coursesQuery.findAll().sort("name")

            for(courseItem:Course in foundCourses) {
                similarCourseList.add(courseItem.toListItem());
            }

        }

        // If the mode matched none of the branches, the title is the raw term and the list is
        // empty. The title text is then run through the view's own translation.
        viewTitle.setText(viewTitleText)
        viewTitle.translateText()

        catalogueView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        catalogueView.adapter = SeeAllAdapter(this,similarCourseList)

        // context!! requires the fragment to be attached at this point.
        val dividerItemDecoration = DividerItemDecoration(
            context!!,
            LinearLayoutManager.VERTICAL
        )

        catalogueView.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Casts both arguments to Course, so anything else throws ClassCastException. compareValues
     * orders ascending by getPriorityOrder, placing a null value before any non-null one.
     */
    private class CoursePriorityComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as Course).getPriorityOrder(),(o2 as Course).getPriorityOrder())
        }

    }

    /**
     * key must be non-null; a key other than "modified" or "priority" leaves the order untouched.
     * An order of "false" sorts descending: reversing before and after the ascending sort keeps
     * equal entries in the order they had.
     */
    fun sortEntries(entries: ArrayList<Announcement>,  key: String?, order: String?) {

        // Worked example with priorities [1a, 2, 1b] and order "false": reversing gives [1b, 2,
        // 1a], the ascending sort gives [1b, 1a, 2], and reversing again gives [2, 1a, 1b]. Any
        // order other than "false", including null, sorts ascending.
        if(order == "false")
        {
            entries.reverse()
        }

        if(key!! == "modified")
        {
            Collections.sort(entries, modifiedComparator)

        }
        else if(key == "priority")
        {
            Collections.sort(entries, priorityComparator)
        }

        if(order == "false")
        {
            entries.reverse()
        }

    }

    /**
     * Orders entries by their parsed modified time in milliseconds, oldest first. A null entry
     * throws at the non-null assertion.
     */
    private object ModifiedDateComparator: Comparator<Announcement?> {
        override fun compare(entry1: Announcement?, entry2: Announcement?): Int {

            val date1 = entry1!!.parseModifiedDate().time
            val date2 = entry2!!.parseModifiedDate().time


            if(date1 < date2) {
                return -1
            }
            else if(date1 == date2) {
                return 0
            }
            else {
                return 1
            }

        }
    }

    /**
     * Ascending by priority order; null entries throw.
     */
    private object PriorityComparator: Comparator<Announcement?> {
        override fun compare(entry1: Announcement?, entry2: Announcement?): Int {

            val priority1 = entry1!!.`realmGet$priorityOrder`()
            val priority2 = entry2!!.`realmGet$priorityOrder`()


            if(priority1 < priority2) {
                return -1
            }
            else if(priority1 == priority2) {
                return 0
            }
            else {
                return 1
            }

        }
    }

    /**
     * Hides the action bar, as onPause does, before the controller handles the item's action URI.
     */
    fun openItem(item: Announcement) {
        (activity as HomeActivity).setActionBarVisible(false)
        ((activity as HomeActivity).homeController.handleActionUri(item.action));
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // getString gives null and getInt gives 0 for a missing key, so incomplete arguments
            // fall back to a null term and the by-type mode.
            searchTerm = arguments!!.getString(ARG_QUERY)
            searchType = arguments!!.getInt(ARG_SEARCH_TYPE)
        }

        // The view model is scoped to the activity, so this fragment reads the same HomeViewModel
        // instance, and the same section lists, as the activity's other fragments. activity!!
        // requires the fragment to be attached.
        homeViewModel = ViewModelProviders.of(activity!!).get(
            HomeViewModel::class.java
        )

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated with attachToRoot set to false because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_see_all, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the view cache at the same point the view is torn down.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}

/*
 * Builds a search screen with three lists: matching courses, course type names and category names.
 * On view creation it reads every Course with a non-null id from the activity's Realm. It collects
 * the distinct friendly types and the visible category names that some course references, sorts
 * each list and puts a header at index 0. Typing non-empty text runs a case-insensitive Realm
 * query, and populateAdapters shows the hits while emptying the type and category lists. Clearing
 * the text, closing the view or losing focus puts the stored full lists back. The listeners read
 * the lateinit list fields, which are only assigned later in onViewCreated.
 */
package com.obvotec.mileren.mileren.HomeActivity.Search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.course.Course

import io.realm.Case
import io.realm.RealmResults

import java.util.ArrayList
import java.util.Collections

class SearchFragment : Fragment() {

    lateinit var categorielistview: RecyclerView
    lateinit var typeListView: RecyclerView
    lateinit var itemSearchList: RecyclerView

    private var searchView: SearchView? = null

    lateinit var itemListAdaptor: SearchAdapter
    lateinit var typeAdaptor: SearchTextAdapter
    lateinit var categorieAdaptor: SearchTextAdapter

    /**
     * Full header-prefixed name lists, kept so the listeners can restore them after a search has
     * swapped in empty lists.
     */
    var typeNames = ArrayList<String>()
    var categoryNames  = ArrayList<String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fresh lists on each view creation, so a recreated view does not append a second copy of
        // every name.
        typeNames = ArrayList<String>()
        categoryNames  = ArrayList<String>()
        val manager = (activity as BaseActivity).realmDB
        val courses = ArrayList<Course>()
        val coursequery = manager!!.realm.where(Course::class.java)
        coursequery.isNotNull("id")
        courses.addAll(coursequery.findAll().sort("type"))
        for (course in courses)
        {
            val type = course.friendlyType
            // Keeps each friendly type once. For example, types B, A, B give B, A, which the sort
            // turns into A, B and then Types, A, B.
            if (!typeNames.contains(type))
            {
                // A course must have a non-null friendlyType. The contains check is false for
                // null, so the non-null assertion would throw.
                typeNames.add(type!!)
            }
        }
        Collections.sort(typeNames)
        // The header is inserted after sorting so that it stays first.
        typeNames.add(0, "Types")

        // A visible category is listed once if any course's category ids contain its id.
        // Categories that no course uses are left out.
        val categories = manager.getVisibleCategories()
        for (i in 0 until categories.size) {
            val category = categories[i]
            for (course in courses) {
                for (cat in course.getCategories()) {
                    if (course.getCategories().contains(category.id)) {
                        if (!categoryNames.contains(category.name!!)) {
                            categoryNames.add(category.name!!)
                        }
                        // Sorting after each insert keeps the list alphabetical before the header
                        // goes in at index 0.
                        categoryNames.sort()
                    }
                }
            }
        }
        categoryNames.add(0, "Categories")

        searchView = view.findViewById(IdResources.search_view)
        val searchView = this.searchView!!

        //Set search text change listener
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                Log.i("onQueryTextChange", newText)

                // Empty text is handled by the else branch, which resets the lists instead of
                // querying.
                if(newText.isNotEmpty()) {
                    val handler = Handler(Looper.getMainLooper())
                    // Each non-empty keystroke schedules its own delayed query; earlier posts are
                    // never cancelled, so fast typing runs one query per keystroke about 100 ms
                    // later, in the order posted. A query due after the view is gone is dropped.
                    handler.postDelayed({
                        // The delayed query is skipped once the fragment has no view, since the
                        // lists it would fill are gone.
                        if (this@SearchFragment.view == null) return@postDelayed
                        val dbManager = (this@SearchFragment.activity as BaseActivity).realmDB
                        val courseQuery = dbManager!!.realm.where(Course::class.java)
                        // Matches the text anywhere in the extra field, ignoring case, so "math"
                        // also finds "Mathematics".
                        courseQuery.contains("extra",  newText, Case.INSENSITIVE)
                        // Caps the result at 40 courses.
                        courseQuery.limit(40)

                        val results = courseQuery.findAll()
                        // With no matches, the lists from the previous query stay on screen.
                        if(results.size > 0) {
                            populateAdapters(results, results.size)
                        }

                    }, 100)
                }
                else {
                    // Cleared text shows no courses and restores the full type and category lists
                    // from the stored fields.
                    val list = ArrayList<Course>()
                    itemListAdaptor = SearchAdapter(list, context as BaseActivity, SearchFilter.TYPE)
                    itemSearchList.adapter = itemListAdaptor
                    itemListAdaptor.notifyDataSetChanged()
                    categorieAdaptor = SearchTextAdapter(categoryNames, this@SearchFragment.activity as BaseActivity, SearchFilter.CATEGORY)
                    typeAdaptor = SearchTextAdapter(typeNames, this@SearchFragment.activity as BaseActivity, SearchFilter.TYPE)
                    typeListView.adapter = typeAdaptor
                    categorielistview.adapter = categorieAdaptor
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling.
                return false
            }

        })

        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                val list = ArrayList<Course>()
                // Unlike the other listeners, this one uses a non-null assertion on context, so it
                // throws if the fragment is detached.
                itemListAdaptor = SearchAdapter(list, context!!, SearchFilter.TYPE)
                itemSearchList.adapter = itemListAdaptor
                itemListAdaptor.notifyDataSetChanged()
                categorieAdaptor = SearchTextAdapter(categoryNames, this@SearchFragment.activity as BaseActivity, SearchFilter.CATEGORY)
                typeAdaptor = SearchTextAdapter(typeNames, this@SearchFragment.activity as BaseActivity, SearchFilter.TYPE)
                typeListView.adapter = typeAdaptor
                categorielistview.adapter = categorieAdaptor
                // Returning false lets SearchView do its default close behaviour after the lists
                // are reset.
                return false
            }
        })

        searchView.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Losing focus restores only the type and category lists. The course results from
                // the last query stay visible.
                if (!hasFocus) {
                    categorieAdaptor = SearchTextAdapter(categoryNames, this@SearchFragment.activity as BaseActivity, SearchFilter.CATEGORY)
                    typeAdaptor = SearchTextAdapter(typeNames, this@SearchFragment.activity as BaseActivity, SearchFilter.TYPE)
                    typeListView.adapter = typeAdaptor
                    categorielistview.adapter = categorieAdaptor
                }
            }
        }

        val itemLayoutManager = LinearLayoutManager(context)
        val categoryLayoutManager = LinearLayoutManager(context)
        val typeLayoutManager = LinearLayoutManager(context)



        itemSearchList = view.findViewById(IdResources.item_search_list)
        // Nested scrolling is turned off on all three lists.
        itemSearchList.isNestedScrollingEnabled = false
        typeListView = view.findViewById(IdResources.type_search_list)
        typeListView.isNestedScrollingEnabled = false
        categorielistview = view.findViewById(IdResources.categorie_search_list)
        categorielistview.isNestedScrollingEnabled = false

        itemSearchList.layoutManager = itemLayoutManager
        categorielistview.layoutManager = categoryLayoutManager
        typeListView.layoutManager = typeLayoutManager

        // The initial lists are the header-prefixed names built above.
        typeAdaptor = SearchTextAdapter(typeNames, this@SearchFragment.activity as BaseActivity, SearchFilter.TYPE)
        categorieAdaptor = SearchTextAdapter(categoryNames, this@SearchFragment.activity as BaseActivity, SearchFilter.CATEGORY)
        typeListView.adapter = typeAdaptor
        categorielistview.adapter = categorieAdaptor
        typeAdaptor.notifyDataSetChanged()
        categorieAdaptor.notifyDataSetChanged()

        searchView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Clicking anywhere on the SearchView, not only its icon, is routed to
                // onActionViewExpanded() on the view.
                this@SearchFragment.searchView!!.onActionViewExpanded()
            }

        })

        val title = view.findViewById<TextView>(IdResources.title)
        // The title shown is the translation of the text already set in the layout.
        title.text = (this@SearchFragment.activity as BaseActivity).translate(title.text.toString())
    }

    /**
     * Shows the matched courses and blanks the type and category lists. The size argument is not
     * read.
     */
    private fun populateAdapters(courses: RealmResults<Course>, size: Int) {
        val allCourses = ArrayList<Course>()

        allCourses.addAll(courses)

        // These locals shadow the fields, so the stored full lists stay intact for the later
        // restore.
        val categoryNames = ArrayList<String>()
        categorieAdaptor = SearchTextAdapter(categoryNames, this@SearchFragment.activity as BaseActivity, SearchFilter.CATEGORY)
        val typeNames = ArrayList<String>()
        typeAdaptor = SearchTextAdapter(typeNames, this@SearchFragment.activity as BaseActivity, SearchFilter.TYPE)
        typeListView.adapter = typeAdaptor

        categorielistview.adapter = categorieAdaptor

        itemListAdaptor = SearchAdapter(allCourses, context as BaseActivity, SearchFilter.TYPE)
        itemSearchList.adapter = itemListAdaptor

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragment_search, container, false)
    }
}

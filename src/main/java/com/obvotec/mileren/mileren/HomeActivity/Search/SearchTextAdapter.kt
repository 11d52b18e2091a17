/*
 * Each name is run through the activity's translate for display. The tap still sends the
 * untranslated name to openSeeAll.
 */
package com.obvotec.mileren.mileren.HomeActivity.Search

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.HomeActivity.SeeAllFragment.SeeAllFragment

/**
 * Type or category names; row 0 is the list's header ("Types" or "Categories"). A tap on a name
 * lists its items in the see-all screen.
 */
class SearchTextAdapter(private val names: ArrayList<String>, private val activity: BaseActivity, private val filter: SearchFilter) :
    RecyclerView.Adapter<SearchTextAdapter.TextHolder>() {

    class TextHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextHolder {
        return TextHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)
    }

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val name = names[position]
        holder.textView.text = activity.translate(name)
        // Typeface and listener are set for every position, and row 0 has its listener cleared, so
        // a recycled holder never keeps the header's style or an old click.
        holder.textView.setTypeface(null, if (position == 0) Typeface.BOLD else Typeface.NORMAL)
        holder.textView.setOnClickListener(if (position == 0) null else View.OnClickListener {
            // TYPE searches by type; any other filter value searches by catalogue.
            val type = if (filter == SearchFilter.TYPE) SeeAllFragment.getSearchByType() else SeeAllFragment.getSearchByCatalogue()
            activity.homeController.openSeeAll(name, type)
        })
    }

    override fun getItemCount(): Int {
        return names.size
    }
}

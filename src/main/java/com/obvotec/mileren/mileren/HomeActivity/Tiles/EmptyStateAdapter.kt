/*
 * Supplies a RecyclerView with exactly one row, inflated from empty_state_item, whose description
 * text is the empty_state_message string, then passed to the hosting activity's translateView.
 * Binding needs the context to be a BaseActivity whose application config is non-null; any other
 * host throws.
 */
package com.obvotec.mileren.mileren.HomeActivity.Tiles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.Application.HomeTile
import com.obvotec.mileren.mileren.R

/**
 *  EmptyStateAdapter implements an empty state adapter and display an alternative content when
 *  the intended data is unavailable to the user.
 */
class EmptyStateAdapter(private val context: Context, fragment: Fragment?, tile: HomeTile)
    : RecyclerView.Adapter<EmptyStateAdapter.EmptyViewHolder>() {

    class EmptyViewHolder(private val contentView: View) : RecyclerView.ViewHolder(contentView) {
        val descriptionView: TextView = contentView.findViewById(R.id.content_description)
    }

    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {
        // The cast to BaseActivity also lets translateView be called on context below; a Context
        // of any other type throws ClassCastException here.
        val application = (context as BaseActivity).milerenApplication
        val config = application.getApplicationConfig()!!
        val stringResources = config.getEmpty()
        // getText returns a CharSequence, so the cast to String holds only while the resource is
        // plain text without styling.
        val message = context.resources.getText(R.string.empty_state_message) as String
        holder.descriptionView.text = message
        // Runs after the text is set, so the activity's translation works on the final message.
        context.translateView(holder.descriptionView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.empty_state_item, parent, false)
        return EmptyViewHolder(v)
    }

    override fun getItemCount(): Int {
        // One row regardless of data, so the message shows exactly once.
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}

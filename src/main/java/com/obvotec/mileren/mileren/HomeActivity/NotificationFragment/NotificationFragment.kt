/*
 * Lists stored Module notifications in the reverse of the order the store returns them.
 * onViewCreated builds the list and registers a Realm change listener, and onResume refills the
 * list again. Both paths clear and refill the single list instance the adapter holds, then call
 * notifyDataSetChanged. onDestroyView removes the listener that onViewCreated added.
 */
package com.obvotec.mileren.mileren.HomeActivity.NotificationFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.RealmStore
import com.obvotec.mileren.mileren.model.Module

import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.util.ArrayList

class NotificationFragment: Fragment() {

    /**
     * The setter is private, and a new RealmStore is assigned in both onViewCreated and onResume.
     */
    var notificationStore: RealmStore? = null
        private set
    var adapter: NotificationListAdapter? = null
        private set
    /**
     * This is assigned in onViewCreated and read in onDestroyView, so it relies on the view having
     * been created.
     */
    lateinit var storedNotifications: RealmResults<Module>
    /**
     * The adapter is given this same instance, so it must be changed in place and never
     * reassigned, or the list on screen stops updating.
     */
    private var notifications = java.util.ArrayList<Module>()

    override fun onResume() {
        super.onResume()

        val context = this.context!!
        this.notificationStore = RealmStore(context)

        this.notifications.clear()
        this.notifications.addAll(this.notificationStore!!.getNotifications())
        this.notifications.reverse()

        // onViewCreated runs before onResume, so the adapter normally exists here. The safe call
        // covers the case where it does not.
        this.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = this.context!!

        notificationStore = RealmStore(context)
        // Holding the live results keeps the change listener attached to them until onDestroyView.
        storedNotifications = notificationStore?.getNotificationResults()!!
        // The listener refills the list from the store, not from the passed results. It is
        // registered once per view creation and removed in onDestroyView.
        storedNotifications.addChangeListener(object : RealmChangeListener<RealmResults<Module>> {
            override fun onChange(results: RealmResults<Module>) {
                this@NotificationFragment.notifications.clear()
                this@NotificationFragment.notifications.addAll(notificationStore!!.getNotifications())
                this@NotificationFragment.notifications.reverse()

                this@NotificationFragment.adapter?.notifyDataSetChanged()
            }
        })

        // Setup notification list
        val listView = view.findViewById<RecyclerView>(R.id.notification_list)

        val layoutManager = LinearLayoutManager(this.context)
        listView.layoutManager = layoutManager

        val horizontalDecoration = DividerItemDecoration(listView.context, layoutManager.orientation)
        listView.addItemDecoration(horizontalDecoration)

        // The adapter shares the notifications list, which may still be empty until onResume fills
        // it.
        adapter = NotificationListAdapter(notifications, context)
        listView.adapter = adapter

        var title = view.findViewById<TextView>(R.id.title)
        // The title's layout text is used as the lookup key for translation, so the activity must
        // be a BaseActivity.
        title.text = (getActivity() as BaseActivity).translate(title.text.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener stops refreshes for a view that no longer exists.
        storedNotifications.removeAllChangeListeners()
    }
}

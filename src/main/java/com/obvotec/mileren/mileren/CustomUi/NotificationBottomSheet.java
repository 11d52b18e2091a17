/*
 * Shows a list of AppInfo notifications in a bottom-sheet dialog, with a divider between rows. The
 * caller hands over the list and an id through setNotifications before the view exists.
 * onViewCreated then sets up a vertical RecyclerView and passes the id, the list and the context
 * to a NotificationAdapter. The id and the list are also written into the saved state, the list as
 * JSON text, so that onCreate can restore both when the system recreates the sheet.
 */
package com.obvotec.mileren.mileren.CustomUi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.HomeActivity.NotificationFragment.NotificationAdapter;
import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;
import com.obvotec.mileren.mileren.model.AppInfo;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Bottom sheet that lists the user's notifications
public class NotificationBottomSheet extends BottomSheetDialogFragment {
    /**
     * Stays null until setNotifications or a state restore fills it, and onViewCreated needs it to
     * be set.
     */
    private List<AppInfo> notifications;
    /**
     * Starts as an empty string, so the adapter and the saved state get a non-null id even before
     * one is set.
     */
    private String notificationId = "";
    private HashMap cache;
    private NotificationAdapter adapter;
    private RecyclerView recyclerView;

    public void clearCache() {
        HashMap hm = this.cache;

        if (hm != null) {
            hm.clear();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet the system recreates gets its list back from the state saved below.
        if (savedInstanceState != null) {
            this.notificationId = savedInstanceState.getString("notificationId", "");
            // Gson parses the JSON into an AppInfo array, and Arrays.asList wraps that array in a
            // fixed-size list.
            this.notifications = Arrays.asList(new Gson().fromJson(savedInstanceState.getString("notifications"), AppInfo[].class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("notificationId", this.notificationId);
        // Saved as JSON text, which onCreate parses back as an AppInfo array.
        outState.putString("notifications", new Gson().toJson(this.notifications));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Looked up in the layout inflated by onCreateView. Each later use checks it again and
        // throws NullPointerException if the id was not found.
        this.recyclerView = view.findViewById(IdResources.recyclerView);
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            recyclerView.setLayoutManager(layoutManager);
            ViewGroup listView = this.recyclerView;
            if (listView == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                Context listContext = listView.getContext();
                int orientation = layoutManager.getOrientation();
                // The dividers follow the layout manager's orientation.
                // LinearLayoutManager(context) is vertical by default, so a line is drawn between
                // rows.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listContext, orientation);
                RecyclerView recyclerView2 = this.recyclerView;
                if (recyclerView2 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    recyclerView2.addItemDecoration(dividerItemDecoration);
                    String notificationId = this.notificationId;
                    List<AppInfo> list = this.notifications;
                    // setNotifications must be called before the view is first created; otherwise
                    // this throws instead of showing an empty list.
                    if (list == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        // The context is read again here because the adapter needs a non-null one.
                        // If the fragment is no longer attached, this throws.
                        context = getContext();
                        if (context == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                            // The adapter is built once, from whatever list and id the fields hold
                            // at this point.
                            NotificationAdapter notificationAdapter = this.adapter = new NotificationAdapter(notificationId, list, context);
                            RecyclerView recyclerView3 = this.recyclerView;
                            if (recyclerView3 == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            } else {
                                recyclerView3.setAdapter(notificationAdapter);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the references are stored. A call made after onViewCreated changes the fields but not
     * the adapter that already exists. A null argument throws.
     */
    public void setNotifications(List<AppInfo> list, String id) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.notificationId = id;
        this.notifications = list;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        return inflater.inflate(LayoutIds.notificationBottomSheet, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Does nothing while the map is null.
        this.clearCache();
    }
}

/*
 * Holds one titled home section: its announcement items and the sort keys that applySort applies
 * to them. HomeViewModel fills the items and copies the section's sort keys in, and sorting
 * happens only when applySort is called.
 */
package com.obvotec.mileren.mileren.HomeActivity.HomeFragment;

import com.obvotec.mileren.mileren.course.Announcement;
import com.obvotec.mileren.mileren.course.Reference;
import com.google.gson.annotations.SerializedName;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;

public final class TileItemList {
	@SerializedName("sort")
	private RealmList<Reference> sortKeys = new RealmList<Reference>();
	private ArrayList<Announcement> items = new ArrayList<Announcement>();
	private String title;
	
	/**
	 * Each key re-sorts the whole list with a stable sort, so the last key decides the order and
	 * earlier keys break its ties. For example, keys (priority, true) then (created, false) put
	 * the newest first, and equal times end up in descending priority because the reverse also
	 * flips the ties. A label other than modified, priority or created sorts nothing, but "false"
	 * still reverses the list, and a null key throws.
	 */
	public final void applySort() {
		ArrayList list = this.items;
		if (this.sortKeys.size() > 0) {
			CreatedComparator createdComparator = CreatedComparator.INSTANCE;
			ModifiedComparator modifiedComparator = ModifiedComparator.INSTANCE;
			PriorityComparator priorityComparator = PriorityComparator.INSTANCE;
			int size = this.sortKeys.size();

			for(int i = 0; i < size; ++i) {
				String order = null;
				Reference sortKey = this.sortKeys.get(i);
				String field;
				if (sortKey != null) {
					field = sortKey.getLabel();
				} else {
					field = null;
				}

				Reference orderKey = this.sortKeys.get(i);
				if (orderKey != null) {
					order = orderKey.getValue();
				}

				if (field != null) {
					if (Intrinsics.areEqual(field, "modified")) {
						Collections.sort(list, modifiedComparator);
					} else {
						if (Intrinsics.areEqual(field, "priority")) {
							Collections.sort(list, priorityComparator);
						} else {
							if (Intrinsics.areEqual(field, "created")) {
								Collections.sort(list, createdComparator);
							}
						}
					}

					// an order value of "false" means the sorted list is reversed
					if (Intrinsics.areEqual(order, "false")) {
						CollectionsKt.reverse(list);
					}

					list = this.items;
					continue;
				}

				Intrinsics.throwNpe();
			}

		}
	}
	
	public final ArrayList<Announcement> getItems() {
		return this.items;
	}
	
	public final RealmList<Reference> getSortKeys() {
		return this.sortKeys;
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	public final void setSortKeys(RealmList<Reference> sortKeys) {
		Intrinsics.checkParameterIsNotNull(sortKeys, "<set-?>");
		this.sortKeys = sortKeys;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
}

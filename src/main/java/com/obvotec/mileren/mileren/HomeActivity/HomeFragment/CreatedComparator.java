/*
 * Orders announcements by parsed creation date, oldest first, by comparing epoch milliseconds.
 * TileItemList uses the shared INSTANCE for its "created" sort key, and a null announcement throws
 * instead of being placed.
 */
package com.obvotec.mileren.mileren.HomeActivity.HomeFragment;

import com.obvotec.mileren.mileren.course.Announcement;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class CreatedComparator<T> implements Comparator<Announcement> {
	public static final CreatedComparator INSTANCE = new CreatedComparator();
	@Override
	public final int compare(Announcement first, Announcement second) {
		if (first == null) {
			Intrinsics.throwNpe();
		}
		
		long firstTime = first.parseCreatedDate().getTime();
		if (second == null) {
			Intrinsics.throwNpe();
		}
		
		long secondTime = second.parseCreatedDate().getTime();
		return firstTime < secondTime ? -1 : (firstTime == secondTime ? 0 : 1);
	}
}

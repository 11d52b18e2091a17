package com.obvotec.mileren.mileren.HomeActivity.HomeFragment;

import com.obvotec.mileren.mileren.course.Announcement;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Orders announcements by priority order, lowest first; a null announcement throws instead of being
 * placed.
 */
final class PriorityComparator<T> implements Comparator<Announcement> {
	public static final PriorityComparator INSTANCE = new PriorityComparator();
	@Override
	public final int compare(Announcement first, Announcement second) {
		if (first == null) {
			Intrinsics.throwNpe();
		}
		
		int firstPriority = first.realmGet$priorityOrder();
		if (second == null) {
			Intrinsics.throwNpe();
		}
		
		int secondPriority = second.realmGet$priorityOrder();
		// Compares the values directly, avoiding the overflow of subtracting two ints.
		return firstPriority < secondPriority ? -1 : (firstPriority == secondPriority ? 0 : 1);
	}
}

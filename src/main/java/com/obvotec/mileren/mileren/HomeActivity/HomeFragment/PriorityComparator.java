package com.obvotec.mileren.mileren.HomeActivity.HomeFragment;

import com.obvotec.mileren.mileren.course.Announcement;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Although used for the priority key, this compares modified dates, oldest first; a null
 * announcement throws.
 */
final class PriorityComparator<T> implements Comparator<Announcement> {
	public static final PriorityComparator INSTANCE = new PriorityComparator();
	@Override
	public final int compare(Announcement first, Announcement second) {
		if (first == null) {
			Intrinsics.throwNpe();
		}
		
		long firstTime = first.parseModifiedDate().getTime();
		if (second == null) {
			Intrinsics.throwNpe();
		}
		
		long secondTime = second.parseModifiedDate().getTime();
		// Compares the millisecond values directly, avoiding the overflow of subtracting two
		// longs.
		return firstTime < secondTime ? -1 : (firstTime == secondTime ? 0 : 1);
	}
}

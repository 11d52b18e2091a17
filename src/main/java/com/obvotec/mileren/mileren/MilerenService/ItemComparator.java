/*
 * Orders courses by descending priorityOrder by negating both values and comparing ascending, so
 * priorities 1, 5, 3 sort as 5, 3, 1.
 */
package com.obvotec.mileren.mileren.MilerenService;

import com.obvotec.mileren.mileren.course.Course;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ItemComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(-((Course)a).getPriorityOrder(), -((Course)b).getPriorityOrder());
    }
}

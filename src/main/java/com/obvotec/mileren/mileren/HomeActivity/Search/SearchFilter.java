/*
 * Names the two kinds of filter a search can apply: type and category.
 */
package com.obvotec.mileren.mileren.HomeActivity.Search;

public enum SearchFilter {
    TYPE,
    CATEGORY
}

package com.obvotec.mileren.mileren;

/**
 * Menu resource ids of the bottom navigation.
 */
public final class MenuResources
{
    /**
     * Each field only mirrors an R.menu id, so renaming a menu file needs a change here.
     */
    public static final int bottom_nav_menu = R.menu.bottom_nav_menu;
    public static final int home_tiles_menu = R.menu.home_tiles_menu;
    public static final int home_tiles_signed_out_menu = R.menu.home_tiles_signed_out_menu;
}

package com.obvotec.mileren.mileren;

/**
 * Style resource id constants, and the tile shared-element transition.
 */
public final class StyleResources
{
    public static final int STYLE_1 = 0x7F130000;
    public static final int STYLE_2 = 0x7F130001;
    public static final int tileSharedElement = R.transition.move;
}

package com.obvotec.mileren.mileren;

/**
 * Two style resource id constants.
 */
public final class StyleResources
{
    public static final int STYLE_1 = 0x7F130000;
    public static final int STYLE_2 = 0x7F130001;
}

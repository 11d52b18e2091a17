package com.obvotec.mileren.mileren;

/**
 * Two string resource id constants.
 */
public final class StringResources
{
    public static final int STRING_1 = 0x7F110008;
    public static final int STRING_2 = 0x7F1100F7;
}

package com.obvotec.mileren.mileren;

/**
 * String resource id constants, and the dialog theme (a style).
 */
public final class StringResources
{
    public static final int STRING_1 = 0x7F110008;
    public static final int STRING_2 = 0x7F1100F7;
    public static final int dialogTheme = R.style.DialogTheme;
}

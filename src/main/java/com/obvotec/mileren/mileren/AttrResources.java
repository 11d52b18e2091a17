/*
 * Holds attribute resource ids; buttonStyle is an alias for the R.attr value.
 */
package com.obvotec.mileren.mileren;

/**
 * Attribute resource id constants.
 */
public final class AttrResources
{
    public static final int ATTR = 0x7F0301ED;
    public static final int buttonStyle = R.attr.buttonStyle;
}

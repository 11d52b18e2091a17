package com.obvotec.mileren.mileren;

/**
 * A single resource id constant.
 */
public final class MiscResources
{
    public static final int MISC = 0x7F0F0001;
}

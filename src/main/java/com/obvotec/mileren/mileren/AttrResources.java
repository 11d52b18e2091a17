package com.obvotec.mileren.mileren;

/**
 * A single attribute resource id constant.
 */
public final class AttrResources
{
    public static final int ATTR = 0x7F0301ED;
}

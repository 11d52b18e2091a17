package com.obvotec.mileren.mileren;

/**
 * Resource id constants; SEATS_QUANTITY is a plurals resource.
 */
public final class MiscResources
{
    public static final int MISC = 0x7F0F0001;
    public static final int SEATS_QUANTITY = R.plurals.seats_quantity;
}

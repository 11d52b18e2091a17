/*
 * Holds four integer resource ids as named constants for use elsewhere in the module.
 */
package com.obvotec.mileren.mileren;

public final class ExtraResources
{
    public static final int RES_2131492865 = 0x7F0C0001;
    public static final int RES_2131492866 = 0x7F0C0002;
    public static final int RES_2131492867 = 0x7F0C0003;
    public static final int RES_2131492869 = 0x7F0C0005;
}

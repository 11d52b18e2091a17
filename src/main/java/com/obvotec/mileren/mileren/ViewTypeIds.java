/*
 * Holds two int constants, 1 and 2, named as view-type ids.
 */
package com.obvotec.mileren.mileren;

public class ViewTypeIds
{
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
}

/*
 * Holds fixed tables of integer ids, one int array per table, alongside a large set of int
 * constants that name positions within arrays. No constant is tied in the code to any particular
 * array: a value such as 7 picks a slot only once a caller pairs it with an array, so correctness
 * rests on that pairing. Every array lists its values in ascending numeric order. Nothing here
 * reads or changes state; the class only supplies data to other code.
 */
package app.ui.resources;

public final class StyleableIds {
    /**
     * Eight entries, so indexes 0 to 7 are valid; for example index 3 selects 2130903312. The
     * three smaller values come first because the list is ascending. Inserting an id anywhere but
     * the end shifts the position of every later entry, so any index that pointed past it would
     * then land on a different id. The final modifier fixes only the array reference, so a write
     * to an element is seen by every reader of this field.
     */
    public static final int[] attrIdsA = new int[]{16842964, 16843919, 16844096, 2130903312, 2130903334, 2130903504,
            2130903505, 2130903701};
    /**
     * The index constants are compile-time constants, so their values are copied into each class
     * that reads them. After one of them changes, those classes must be recompiled to see the new
     * value. The arrays are not constants and are read at run time.
     */
    public static final int indexA = 7;
    /**
     * The plain names and each digit suffix form separate runs. For example, indexA is 7 while
     * indexA0 is 33, so the same letter in different runs gives unrelated positions. Look up the
     * run and the value, not the letter.
     */
    public static final int indexA0 = 33;
    public static final int indexA1 = 6;
    public static final int indexA2 = 1;
    public static final int indexA3 = 3;
    /**
     * The run ending in 4 climbs to 48 at indexE4, the highest value in the class. 48 is also the
     * last valid index of attrIdsK3, the longest array at 49 entries. No constant reaches beyond
     * that.
     */
    public static final int indexA4 = 44;
    public static final int indexB = 8;
    public static final int indexB0 = 34;
    public static final int indexB1 = 7;
    public static final int indexB2 = 2;
    public static final int indexB3 = 4;
    public static final int indexB4 = 45;
    public static final int indexC = 9;
    public static final int indexC0 = 35;
    public static final int indexC1 = 8;
    public static final int indexC3 = 5;
    public static final int indexC4 = 46;
    public static final int indexD = 10;
    public static final int indexD0 = 37;
    public static final int indexD1 = 9;
    /**
     * Several names share a value, such as indexD2 and indexF2, which are both 0. The duplicates
     * do not conflict, since each is only a position number.
     */
    public static final int indexD2 = 0;
    public static final int indexD3 = 6;
    public static final int indexD4 = 47;
    public static final int indexE = 11;
    public static final int indexE0 = 38;
    public static final int indexE1 = 10;
    public static final int indexE3 = 7;
    public static final int indexE4 = 48;
    /**
     * indexF0 is 39, the highest value in the run ending in 0. That is also the last index of the
     * 40-entry attrIdsSBig.
     */
    public static final int indexF0 = 39;
    public static final int indexF1 = 11;
    public static final int indexF2 = 0;
    public static final int indexF3 = 8;
    /**
     * The plain run drops back to 0 here after reaching 11 at indexE, and drops again at indexR
     * (3) and indexT (0). Its values are therefore not ordered by name, and reading a neighbour's
     * value says nothing about this one.
     */
    public static final int indexG = 0;
    public static final int indexG1 = 12;
    public static final int indexG2 = 1;
    public static final int indexG3 = 9;
    public static final int indexG4 = 0;
    public static final int indexH = 1;
    public static final int indexH0 = 0;
    public static final int indexH1 = 13;
    public static final int indexH2 = 2;
    public static final int indexH3 = 10;
    public static final int indexH4 = 1;
    public static final int indexI = 2;
    public static final int indexI0 = 1;
    public static final int indexI1 = 14;
    public static final int indexI2 = 3;
    public static final int indexI3 = 12;
    public static final int indexI4 = 2;
    public static final int indexJ = 3;
    public static final int indexJ0 = 2;
    public static final int indexJ1 = 15;
    public static final int indexJ2 = 4;
    public static final int indexJ3 = 14;
    public static final int indexK = 4;
    public static final int indexK0 = 3;
    public static final int indexK1 = 18;
    public static final int indexK2 = 5;
    public static final int indexL = 5;
    public static final int indexL0 = 4;
    public static final int indexL1 = 19;
    public static final int indexL2 = 6;
    /**
     * indexL3 restarts the run ending in 3 at 0 after indexJ3 had reached 14, so this run also
     * wraps more than once.
     */
    public static final int indexL3 = 0;
    public static final int indexM = 6;
    public static final int indexM0 = 5;
    public static final int indexM2 = 7;
    public static final int indexM3 = 1;
    public static final int indexN = 7;
    public static final int indexN1 = 1;
    public static final int indexN2 = 8;
    public static final int indexN3 = 2;
    public static final int indexO = 8;
    public static final int indexO0 = 0;
    public static final int indexO1 = 2;
    public static final int indexO2 = 9;
    public static final int indexO3 = 3;
    public static final int indexP = 9;
    public static final int indexP0 = 1;
    public static final int indexP1 = 3;
    public static final int indexP3 = 4;
    public static final int indexQ0 = 2;
    public static final int indexQ1 = 4;
    public static final int indexQ2 = 0;
    public static final int indexQ3 = 5;
    public static final int indexR = 3;
    public static final int indexR0 = 3;
    public static final int indexR1 = 5;
    public static final int indexR2 = 1;
    public static final int indexR3 = 6;
    public static final int indexS0 = 4;
    public static final int indexS1 = 6;
    public static final int indexS2 = 2;
    public static final int indexS3 = 7;
    public static final int indexT = 0;
    public static final int indexT0 = 5;
    public static final int indexT1 = 7;
    public static final int indexT2 = 3;
    public static final int indexT3 = 8;
    public static final int indexU = 1;
    public static final int indexU0 = 6;
    public static final int indexU1 = 8;
    public static final int indexU2 = 4;
    public static final int indexU3 = 9;
    public static final int indexV = 2;
    public static final int indexV0 = 7;
    public static final int indexV2 = 5;
    public static final int indexV3 = 11;
    public static final int indexW = 3;
    public static final int indexW0 = 8;
    public static final int indexW1 = 0;
    public static final int indexW3 = 12;
    public static final int indexX = 4;
    public static final int indexX0 = 9;
    public static final int indexX1 = 1;
    public static final int indexX2 = 0;
    public static final int indexX3 = 13;
    public static final int indexY = 5;
    public static final int indexY0 = 10;
    public static final int indexY1 = 2;
    public static final int indexY2 = 1;
    public static final int indexY3 = 14;
    public static final int indexZ = 6;
    public static final int indexZ0 = 11;
    public static final int indexZ1 = 3;
    public static final int indexZ2 = 2;
    public static final int indexZ3 = 15;
    /**
     * The lower-case names continue the same suffix runs. indexLowerA0 is 7, below indexZ0 at 11,
     * so the runs do not rise across the alphabet either.
     */
    public static final int indexLowerA0 = 7;
    public static final int indexLowerA1 = 12;
    public static final int indexLowerA2 = 4;
    public static final int indexLowerA3 = 3;
    public static final int indexLowerA4 = 16;
    public static final int indexLowerB = 0;
    public static final int indexLowerB0 = 8;
    public static final int indexLowerB1 = 13;
    public static final int indexLowerB2 = 5;
    public static final int indexLowerB3 = 4;
    public static final int indexLowerB4 = 17;
    public static final int indexLowerC = 1;
    public static final int indexLowerC0 = 9;
    public static final int indexLowerC1 = 14;
    public static final int indexLowerC2 = 6;
    public static final int indexLowerC3 = 5;
    public static final int indexLowerC4 = 18;
    public static final int indexLowerD = 2;
    public static final int indexLowerD0 = 10;
    public static final int indexLowerD1 = 15;
    public static final int indexLowerD2 = 7;
    public static final int indexLowerD3 = 6;
    public static final int indexLowerD4 = 19;
    public static final int indexLowerE = 3;
    public static final int indexLowerE0 = 11;
    public static final int indexLowerE2 = 8;
    public static final int indexLowerE3 = 7;
    public static final int indexLowerE4 = 20;
    public static final int indexLowerF = 4;
    public static final int indexLowerF0 = 12;
    public static final int indexLowerF1 = 0;
    public static final int indexLowerF2 = 9;
    public static final int indexLowerF3 = 8;
    public static final int indexLowerF4 = 21;
    public static final int indexLowerG = 5;
    public static final int indexLowerG0 = 13;
    public static final int indexLowerG1 = 1;
    public static final int indexLowerG3 = 9;
    public static final int indexLowerG4 = 22;
    public static final int indexLowerH = 6;
    public static final int indexLowerH0 = 14;
    public static final int indexLowerH2 = 0;
    public static final int indexLowerH3 = 10;
    public static final int indexLowerH4 = 23;
    public static final int indexLowerI = 7;
    public static final int indexLowerI0 = 15;
    /**
     * Here indexLowerI1 is 0 while indexLowerI2 is 1. A name's letter gives no hint of its value,
     * which must be read from the constant itself.
     */
    public static final int indexLowerI1 = 0;
    public static final int indexLowerI2 = 1;
    public static final int indexLowerI3 = 11;
    public static final int indexLowerI4 = 24;
    public static final int indexLowerJ0 = 16;
    public static final int indexLowerJ1 = 1;
    public static final int indexLowerJ2 = 2;
    public static final int indexLowerJ3 = 12;
    public static final int indexLowerJ4 = 25;
    public static final int indexLowerK = 0;
    public static final int indexLowerK0 = 17;
    public static final int indexLowerK2 = 3;
    public static final int indexLowerK3 = 13;
    public static final int indexLowerK4 = 26;
    public static final int indexLowerL = 1;
    public static final int indexLowerL0 = 18;
    public static final int indexLowerL1 = 0;
    public static final int indexLowerL2 = 4;
    public static final int indexLowerL3 = 14;
    public static final int indexLowerL4 = 27;
    public static final int indexLowerM0 = 19;
    public static final int indexLowerM2 = 8;
    public static final int indexLowerM3 = 15;
    public static final int indexLowerM4 = 28;
    public static final int indexLowerN = 0;
    public static final int indexLowerN0 = 20;
    public static final int indexLowerN1 = 0;
    public static final int indexLowerN2 = 9;
    public static final int indexLowerN3 = 16;
    public static final int indexLowerN4 = 29;
    public static final int indexLowerO = 1;
    public static final int indexLowerO0 = 21;
    public static final int indexLowerO1 = 1;
    public static final int indexLowerO3 = 17;
    public static final int indexLowerO4 = 30;
    public static final int indexLowerP = 2;
    public static final int indexLowerP0 = 22;
    public static final int indexLowerP2 = 0;
    public static final int indexLowerP3 = 18;
    public static final int indexLowerP4 = 31;
    public static final int indexLowerQ = 3;
    public static final int indexLowerQ0 = 23;
    public static final int indexLowerQ1 = 0;
    public static final int indexLowerQ3 = 19;
    public static final int indexLowerQ4 = 32;
    public static final int indexLowerR = 4;
    public static final int indexLowerR0 = 24;
    public static final int indexLowerR1 = 1;
    public static final int indexLowerR2 = 0;
    public static final int indexLowerR3 = 20;
    public static final int indexLowerR4 = 33;
    public static final int indexLowerS0 = 25;
    public static final int indexLowerS1 = 2;
    public static final int indexLowerS3 = 21;
    public static final int indexLowerS4 = 34;
    public static final int indexLowerT = 0;
    public static final int indexLowerT0 = 26;
    public static final int indexLowerT2 = 0;
    public static final int indexLowerT3 = 22;
    public static final int indexLowerT4 = 35;
    public static final int indexLowerU = 1;
    public static final int indexLowerU0 = 27;
    public static final int indexLowerU1 = 0;
    public static final int indexLowerU2 = 1;
    public static final int indexLowerU3 = 23;
    public static final int indexLowerU4 = 36;
    public static final int indexLowerV = 2;
    public static final int indexLowerV0 = 28;
    public static final int indexLowerV1 = 1;
    public static final int indexLowerV3 = 24;
    public static final int indexLowerV4 = 37;
    public static final int indexLowerW = 3;
    public static final int indexLowerW0 = 29;
    public static final int indexLowerW1 = 2;
    public static final int indexLowerW2 = 0;
    public static final int indexLowerW4 = 38;
    public static final int indexLowerX = 4;
    public static final int indexLowerX0 = 30;
    public static final int indexLowerX1 = 3;
    public static final int indexLowerX2 = 1;
    /**
     * indexLowerX3 restarts the run ending in 3 at 0 after indexLowerV3 had reached 24. 24 is also
     * the last index of the 25-entry attrIdsW2.
     */
    public static final int indexLowerX3 = 0;
    public static final int indexLowerX4 = 39;
    public static final int indexLowerY = 5;
    public static final int indexLowerY0 = 31;
    public static final int indexLowerY1 = 4;
    public static final int indexLowerY3 = 1;
    public static final int indexLowerY4 = 40;
    public static final int indexLowerZ = 6;
    public static final int indexLowerZ0 = 32;
    public static final int indexLowerZ1 = 5;
    public static final int indexLowerZ2 = 0;
    public static final int indexLowerZ3 = 2;
    public static final int indexLowerZ4 = 41;
    /**
     * Two adjacent ids, so only indexes 0 and 1 are valid.
     */
    public static final int[] attrIdsJ = new int[]{2130903502, 2130903503};
    /**
     * Five entries, indexes 0 to 4.
     */
    public static final int[] attrIdsM = new int[]{2130903099, 2130903109, 2130903111, 2130903547, 2130903601};
    /**
     * Twelve entries, indexes 0 to 11. Its first value, 2130903107, also appears in attrIdsF,
     * attrIdsT1 and attrIdsK3-free lists such as attrIdsF at index 1. The same id can therefore
     * sit at different positions in different arrays.
     */
    public static final int[] attrIdsS = new int[]{2130903107, 2130903312, 2130903409, 2130903412, 2130903414,
            2130903415, 2130903418, 2130903430, 2130903431, 2130903432, 2130903435, 2130903579};
    /**
     * Eleven entries. The single smaller value sits at index 0, which pushes 2130903107 to index 1
     * here, while it is at index 0 in attrIdsS.
     */
    public static final int[] attrIdsF = new int[]{16843840, 2130903107, 2130903118, 2130903119, 2130903120,
            2130903121, 2130903123, 2130903124, 2130903125, 2130903661, 2130903664};
    /**
     * Thirteen entries, indexes 0 to 12. The two smaller values occupy indexes 0 and 1.
     */
    public static final int[] attrIdsQ = new int[]{16843071, 16843072, 2130903163, 2130903164, 2130903165,
            2130903167, 2130903168, 2130903169, 2130903252, 2130903253, 2130903254, 2130903255, 2130903256};
    /**
     * Forty entries, indexes 0 to 39, with the six smaller values first. It ends with 2130903769
     * and 2130903772, which no other array here contains.
     */
    public static final int[] attrIdsSBig = new int[]{16842804, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130903175, 2130903176, 2130903178, 2130903180, 2130903181, 2130903182, 2130903184, 2130903185,
            2130903186, 2130903187, 2130903188, 2130903189, 2130903190, 2130903195, 2130903196, 2130903197,
            2130903199, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212,
            2130903324, 2130903380, 2130903393, 2130903397, 2130903641, 2130903661, 2130903664, 2130903668,
            2130903769, 2130903772};
    /**
     * Six entries, indexes 0 to 5.
     */
    public static final int[] attrIdsG0 = new int[]{2130903174, 2130903191, 2130903192, 2130903193, 2130903677,
            2130903678};
    /**
     * Sixteen entries, indexes 0 to 15.
     */
    public static final int[] attrIdsN0 = new int[]{2130903216, 2130903217, 2130903257, 2130903335, 2130903336,
            2130903337, 2130903338, 2130903339, 2130903340, 2130903341, 2130903647, 2130903649, 2130903702,
            2130903784, 2130903785, 2130903795};
    /**
     * Two entries, indexes 0 and 1.
     */
    public static final int[] attrIdsE1 = new int[]{2130903447, 2130903448};
    /**
     * Its first entry is the only entry of attrIdsK1, so the same id is at index 0 in both arrays.
     */
    public static final int[] attrIdsH1 = new int[]{2130903116, 2130903117};
    /**
     * A single entry, so 0 is the only valid index. Any larger index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrIdsK1 = new int[]{2130903116};
    public static final int[] attrIdsM1 = new int[]{2130903426, 2130903507};
    /**
     * Three entries. The two smaller values take indexes 0 and 1, leaving 2130903370 at index 2.
     */
    public static final int[] attrIdsP1 = new int[]{16843017, 16843264, 2130903370};
    /**
     * Twenty entries, indexes 0 to 19. It shares its first four values, in the same order, with
     * attrIdsV1.
     */
    public static final int[] attrIdsT1 = new int[]{16843191, 16843192, 16843193, 16843194, 16843237, 2130903107,
            2130903108, 2130903266, 2130903312, 2130903392, 2130903394, 2130903395, 2130903396, 2130903398,
            2130903399, 2130903641, 2130903661, 2130903664, 2130903703, 2130903704};
    /**
     * Nine entries, indexes 0 to 8.
     */
    public static final int[] attrIdsMBig = new int[]{16843277, 2130903281, 2130903282, 2130903283, 2130903284,
            2130903633, 2130903833, 2130903834, 2130903835};
    /**
     * Ten entries. Indexes 0 to 3 hold the same ids as in attrIdsT1, but the positions differ from
     * index 4 onward.
     */
    public static final int[] attrIdsV1 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903410, 2130903419,
            2130903420, 2130903427, 2130903428, 2130903432};
    /**
     * Ten entries, indexes 0 to 9. 2130903661 and 2130903664 appear here as in several other
     * arrays, each time at a position set by that array's own ordering.
     */
    public static final int[] attrIdsG2 = new int[]{16843237, 2130903166, 2130903175, 2130903177, 2130903641,
            2130903661, 2130903664, 2130903697, 2130903703, 2130903704};
    /**
     * attrIdsO2 and attrIdsQ2 hold the same single value but are separate array objects. Comparing
     * them with == or equals gives false; Arrays.equals compares their contents and gives true.
     */
    public static final int[] attrIdsO2 = new int[]{2130903817};
    public static final int[] attrIdsQ2 = new int[]{2130903817};
    /**
     * Exactly the pair 2130903661 and 2130903664 at indexes 0 and 1. Elsewhere these two ids sit
     * at other positions, for example 16 and 17 in attrIdsT1.
     */
    public static final int[] attrIdsS2 = new int[]{2130903661, 2130903664};
    public static final int[] attrIdsV2 = new int[]{16844159, 2130903506};
    /**
     * The same two values as attrIdsV2, with 16842804 added in front. Each shared id is one
     * position later here: 16844159 is at index 0 in attrIdsV2 but at index 1 in this array.
     */
    public static final int[] attrIdsY2 = new int[]{16842804, 16844159, 2130903506};
    public static final int[] attrIdsC2 = new int[]{2130903122};
    /**
     * Ten entries that step by one except for a gap after 2130903265. Index 5 therefore holds
     * 2130903267.
     */
    public static final int[] attrIdsE2 = new int[]{2130903261, 2130903262, 2130903263, 2130903264, 2130903265,
            2130903267, 2130903268, 2130903269, 2130903270, 2130903271};
    /**
     * Six entries, indexes 0 to 5.
     */
    public static final int[] attrIdsP2 = new int[]{16843039, 2130903073, 2130903086, 2130903104, 2130903312,
            2130903545};
    /**
     * Twenty-five entries, indexes 0 to 24. The run steps by one up to 2130903738 and then skips
     * one value, so index 22 holds 2130903740.
     */
    public static final int[] attrIdsW2 = new int[]{2130903717, 2130903718, 2130903719, 2130903720, 2130903721,
            2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729,
            2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737,
            2130903738, 2130903740, 2130903741, 2130903742};
    /**
     * Sixteen entries, indexes 0 to 15. Twelve smaller values come before the four larger ones.
     */
    public static final int[] attrIdsW3 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903360, 2130903368, 2130903744,
            2130903771};
    /**
     * Forty-nine entries, indexes 0 to 48, the longest array in the class.
     */
    public static final int[] attrIdsK3 = new int[]{16842906, 16843088, 2130903132, 2130903133, 2130903134,
            2130903135, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903272, 2130903273,
            2130903274, 2130903275, 2130903276, 2130903277, 2130903316, 2130903317, 2130903318, 2130903319,
            2130903320, 2130903321, 2130903326, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331,
            2130903376, 2130903377, 2130903378, 2130903379, 2130903385, 2130903386, 2130903387, 2130903388,
            2130903611, 2130903612, 2130903613, 2130903614, 2130903615, 2130903661, 2130903664, 2130903689,
            2130903690, 2130903691, 2130903692, 2130903693};
    /**
     * Three entries, indexes 0 to 2.
     */
    public static final int[] attrIdsF4 = new int[]{16842804, 2130903322, 2130903323};
}

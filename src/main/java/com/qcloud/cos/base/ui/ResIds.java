/*
 * Groups sixteen int arrays, each with one index constant per element, named by the array's
 * ordinal word and the element's position. Every array from firstAttrs to sixteenthAttrs has a
 * constant for each of its positions and no more. fourthAttrs, the longest with twelve values,
 * runs from fourthAttrsIndex0 to fourthAttrsIndex11.
 */
package com.qcloud.cos.base.ui;

/**
 * 样式属性数组及各属性在数组中的下标
 */
public final class ResIds {
    /**
     * The constants are declared out of order; each belongs to the array whose ordinal word it
     * carries, and its value is a position within that array only.
     */
    public static final int fourthAttrsIndex10 = 10;
    public static final int fourthAttrsIndex11 = 11;
    /**
     * Indices restart at 0 for every array, so equal index values in different groups say nothing
     * about shared contents.
     */
    public static final int fifthAttrsIndex0 = 0;
    public static final int sixthAttrsIndex0 = 0;
    public static final int seventhAttrsIndex0 = 0;
    public static final int seventhAttrsIndex1 = 1;
    public static final int eighthAttrsIndex0 = 0;
    public static final int ninthAttrsIndex0 = 0;
    public static final int ninthAttrsIndex1 = 1;
    public static final int ninthAttrsIndex2 = 2;
    public static final int ninthAttrsIndex3 = 3;
    public static final int ninthAttrsIndex4 = 4;
    public static final int ninthAttrsIndex5 = 5;
    public static final int tenthAttrsIndex0 = 0;
    public static final int eleventhAttrsIndex0 = 0;
    public static final int eleventhAttrsIndex1 = 1;
    public static final int eleventhAttrsIndex2 = 2;
    public static final int eleventhAttrsIndex3 = 3;
    public static final int eleventhAttrsIndex4 = 4;
    /**
     * firstAttrsIndex0 to firstAttrsIndex5 cover the six values of firstAttrs.
     */
    public static final int firstAttrsIndex0 = 0;
    public static final int twelfthAttrsIndex0 = 0;
    public static final int firstAttrsIndex1 = 1;
    public static final int twelfthAttrsIndex1 = 1;
    public static final int firstAttrsIndex2 = 2;
    public static final int twelfthAttrsIndex2 = 2;
    public static final int firstAttrsIndex3 = 3;
    public static final int firstAttrsIndex4 = 4;
    public static final int thirteenthAttrsIndex0 = 0;
    public static final int firstAttrsIndex5 = 5;
    public static final int thirteenthAttrsIndex1 = 1;
    public static final int secondAttrsIndex0 = 0;
    public static final int fourteenthAttrsIndex0 = 0;
    public static final int fourteenthAttrsIndex1 = 1;
    public static final int thirdAttrsIndex0 = 0;
    public static final int thirdAttrsIndex1 = 1;
    public static final int fifteenthAttrsIndex0 = 0;
    public static final int thirdAttrsIndex2 = 2;
    public static final int fifteenthAttrsIndex1 = 1;
    public static final int thirdAttrsIndex3 = 3;
    public static final int fifteenthAttrsIndex2 = 2;
    public static final int thirdAttrsIndex4 = 4;
    public static final int fifteenthAttrsIndex3 = 3;
    public static final int fifteenthAttrsIndex4 = 4;
    public static final int fourthAttrsIndex0 = 0;
    public static final int fifteenthAttrsIndex5 = 5;
    public static final int fourthAttrsIndex1 = 1;
    public static final int fifteenthAttrsIndex6 = 6;
    public static final int fourthAttrsIndex2 = 2;
    public static final int fifteenthAttrsIndex7 = 7;
    public static final int fourthAttrsIndex3 = 3;
    public static final int fourthAttrsIndex4 = 4;
    public static final int sixteenthAttrsIndex0 = 0;
    public static final int fourthAttrsIndex5 = 5;
    public static final int sixteenthAttrsIndex1 = 1;
    public static final int fourthAttrsIndex6 = 6;
    public static final int sixteenthAttrsIndex2 = 2;
    public static final int fourthAttrsIndex7 = 7;
    public static final int fourthAttrsIndex8 = 8;
    public static final int fourthAttrsIndex9 = 9;
    /**
     * Within each array the values rise. Inserting a value shifts every later position, so the
     * matching index constants must then be renumbered.
     */
    public static final int[] firstAttrs = new int [] { 2130968576, 2130968622, 2130968897, 2130968907, 2130969544, 2130969545};
    /**
     * secondAttrs, fifthAttrs and eighthAttrs hold the same single value, which is also the second
     * value of seventhAttrs; each array is a separate object and is indexed on its own.
     */
    public static final int[] secondAttrs = new int [] { 2130969546};
    public static final int[] thirdAttrs = new int [] { 2130969043, 2130969295, 2130969296, 2130969521, 2130969522};
    /**
     * Twelve values; the one at index 9 is also the first value of seventhAttrs.
     */
    public static final int[] fourthAttrs = new int [] { 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968656, 2130968729, 2130969559};
    public static final int[] fifthAttrs = new int [] { 2130969546};
    public static final int[] sixthAttrs = new int [] { 2130969369};
    public static final int[] seventhAttrs = new int [] { 2130968656, 2130969546};
    public static final int[] eighthAttrs = new int [] { 2130969546};
    public static final int[] ninthAttrs = new int [] { 2130969162, 2130969164, 2130969166, 2130969349, 2130969351, 2130969354};
    public static final int[] tenthAttrs = new int [] { 2130969042};
    public static final int[] eleventhAttrs = new int [] { 2130969297, 2130969377, 2130969378, 2130969591, 2130969592};
    public static final int[] twelfthAttrs = new int [] { 2130969488, 2130969512, 2130969519};
    public static final int[] thirteenthAttrs = new int [] { 2130969440, 2130969589};
    public static final int[] fourteenthAttrs = new int [] { 2130968815, 2130969373};
    /**
     * Eight values, matched by fifteenthAttrsIndex0 to fifteenthAttrsIndex7. The values jump after
     * index 4: 2130968679 - 2130968672 = 7, yet its index is 5, so a position cannot be worked out
     * from the values.
     */
    public static final int[] fifteenthAttrs = new int [] { 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968679, 2130968680, 2130968681};
    public static final int[] sixteenthAttrs = new int [] { 2130969275, 2130969276, 2130969286};
}

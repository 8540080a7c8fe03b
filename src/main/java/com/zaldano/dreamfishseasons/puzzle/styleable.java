/*
 * Holds index constants into the CoverFlow attribute array; for example, CoverFlow_imageWidth is
 * 0, which selects the first entry.
 */
package com.zaldano.dreamfishseasons.puzzle;

public final class styleable {
	public static final int CoverFlow_imageHeight = 1;
	public static final int CoverFlow_imageReflectionRatio = 4;
	public static final int CoverFlow_imageWidth = 0;
	public static final int CoverFlow_reflectionGap = 3;
	public static final int CoverFlow_withReflection = 2;
	public static final int[] CoverFlow = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };
}

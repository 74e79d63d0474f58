/*
 * Defines six string constants, each value equal to its own field name.
 */
package com.health.walking.string;

public class AndroidMarket {
	public static final String NAVER = "NAVER";

	public static final String SSAPP = "SSAPP";
	public static final String GOOGLE = "GOOGLE";
	public static final String OLLEH = "OLLEH";
	public static final String OZ = "OZ";
	public static final String TSTORE = "TSTORE";
}

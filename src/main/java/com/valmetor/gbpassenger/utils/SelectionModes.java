/*
 * Holds an enum that names the two selection modes, single and multiple.
 */
package com.valmetor.gbpassenger.utils;

public class SelectionModes 
{
	public enum Selection
	{
		Single, Multiple
	}
}

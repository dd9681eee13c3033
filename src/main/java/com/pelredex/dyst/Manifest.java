/*
 * Holds the custom permission name string the push service uses.
 */
package com.pelredex.dyst;

public final class Manifest {
	public static final class permission {
		public static final String dyst = "getui.permission.GetuiService.com.pelredex.dyst";
	}
}

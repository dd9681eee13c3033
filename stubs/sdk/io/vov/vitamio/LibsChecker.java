// Stand-in for Vitamio's native-library check (io.vov.vitamio.LibsChecker): the stand-in player needs no libraries.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}

package com.pelredex.dyst;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import com.torreren.base.activity.BaseActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the backend stand-in, then the app launched on Wi-Fi as a device would; waits for the
 * home page (a first start passes the guide), saves target/screen.png and prints the texts on screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		BaseActivity activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		if (AppRun.passGuide(activity)) {
			System.out.println("first start: the guide was shown and passed");
		}
		boolean home = AppRun.waitFor(() -> AppRun.homeShown(activity));
		AppRun.waitFor(() -> false, 40); // two seconds more, for the images
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(home ? "home page shown" : "home page NOT shown");
		System.out.println("texts on screen: " + AppRun.texts(decor));
	}
}

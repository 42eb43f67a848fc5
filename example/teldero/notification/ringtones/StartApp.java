// The start example, not a test: `mvn -B -Pstart test` runs it. It starts the ringtone server
// replacement, launches SplashActivity under Robolectric (the app's host here), waits past the
// splash into HomeActivity, prints the texts the screen shows and writes target/home.png.
package teldero.notification.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.ContactsStandIn;
import stubs.MediaStoreStandIn;
import stubs.RingtoneServer;
import teldero.notification.ringtones.activity.HomeActivity;
import teldero.notification.ringtones.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		RingtoneServer server = RingtoneServer.start();
		try {
			Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
			Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "demo-device");
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			print("Splash", splash.getWindow().getDecorView());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("After 3 s the splash opens " + next.getComponent().getClassName());

			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
			settle();
			print("Home: " + home.getTitle(), home.getWindow().getDecorView());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				print("Notice", dialog.getWindow().getDecorView());
			}
			screenshot(home, "target/home.png");
			((ViewPager) home.findViewById(R.id.HOME_PAGER)).setCurrentItem(2, false);
			settle();
			print("Home, categories page", home.findViewById(R.id.HOME_PAGER));
		} finally {
			server.stop();
		}
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void print(String title, View root) {
		System.out.println("=== " + title);
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + path);
	}
}

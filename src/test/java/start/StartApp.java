/*
 * Launches the app once under Robolectric, follows at most one screen change, and reports what
 * ends up on screen as text lines and as a PNG image.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the launcher activity the way Android starts it, with the API stand-in running,
 * follows the screen it opens, prints that screen's texts and writes target/screen.png. Asserts nothing.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		nsapi.NsApiServer server = nsapi.NsApiServer.start();
		System.out.println("API stand-in: https://" + server.hostname() + "/ns-api/");
		Activity shown = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
		// Runs what setup posted, such as the start of another activity, before the started intent
		// is read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(shown).getNextStartedActivity();
		// Only one hop is followed: if the second screen starts a third one, that third screen is
		// not opened.
		if (next != null) {
			// The class is loaded by name from the intent's component and built with the same
			// intent, so any extras reach it.
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			ShadowLooper.idleMainLooper();
		}
		System.out.println("Screen: " + shown.getClass().getName());
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		// Bitmap.createBitmap rejects a width or height of 0, so a view that was never laid out
		// still gives a 1×1 image; with NATIVE graphics the draw fills in real pixels.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, as it does in a Maven build; try-with-resources
		// closes the stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text comes before the hint: an empty field with the hint Password prints [Password], and
		// a field with neither prints nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			System.out.println("  [" + ((TextView) view).getHint() + "]");
		}
		// Children are visited depth first, in index order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

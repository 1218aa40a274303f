/*
 * Runs the app's start path and records it without asserting anything, so it fails only if a step
 * throws. The launcher's next started intent names the screen class. That screen is built with the
 * same intent so it keeps the extras. The main looper is then idled so posted work runs before
 * drawing. The decor view is forced to 480 by 800, drawn into a bitmap under native graphics mode,
 * and written out as a PNG.
 */
package usa.jersey.tvlistings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import usa.jersey.tvlistings.activities.LaunchActivity;

/**
 * The app's start under Robolectric, its host here: runs the launcher activity against the
 * stand-in server, follows it to the screen it opens, prints that activity and its texts and
 * saves a screenshot to target/start-screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.freshApp();
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Idling runs work that the screen posted to the main thread, such as list loading, before
        // the view is measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        // EXACTLY specs fix the size at 480 by 800 whatever the emulated display is. This matches
        // the bitmap size below.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Opening it throws if the target directory
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getClass().getName() + ", landed on " + screenClass.getName());
        System.out.println(AppTestSupport.texts(decor));
        System.out.println("Screenshot: target/start-screen.png");
    }
}

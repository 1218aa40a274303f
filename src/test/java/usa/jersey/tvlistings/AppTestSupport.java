package usa.jersey.tvlistings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import listingsstub.ListingsServer;
import se.calronor.tvapp.core.common.ApplicationSettings;

/** Shared steps of the app's tests: saved settings, the stand-in server and waiting for tasks. */
public class AppTestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void saveProvider(String zip, String provider, String name) {
        ApplicationSettings.savePrefsValue(context(), "prefs_zip", zip);
        ApplicationSettings.savePrefsValue(context(), "prefs_provider", provider);
        ApplicationSettings.savePrefsValue(context(), "prefs_provider_long", name);
    }

    public static void startServer() {
        try {
            ListingsServer.start();
        } catch (Exception e) {
            throw new AssertionError("stand-in server did not start", e);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks finish */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of all text views under the view, in layout order */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import listingsstub.ListingsServer;
import se.calronor.tvapp.core.activities.tvguide.AbstractChannelScheduleActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractFilterActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractMoviesActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractSportsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.filters.AbstractFilter;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.data.filters.GenreFilter;

/** Shared steps of the app's tests: saved settings, the stand-in server and waiting for tasks. */
public class AppTestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in server and clears what the app keeps in static fields between tests */
    public static void freshApp() {
        try {
            ListingsServer.start();
        } catch (Exception e) {
            throw new AssertionError("stand-in server did not start", e);
        }
        for (AbstractFilter filter : new AbstractFilter[] {ChannelFilter.getInstance(), GenreFilter.getInstance()}) {
            filter.filtered.clear();
            ReflectionHelpers.setField(filter, "filterLoaded", false);
        }
        AbstractWhatsOnActivity.forceRefresh = false;
        AbstractFilterActivity.forceRefresh = false;
        AbstractMoviesActivity.forceRefresh = false;
        AbstractSportsActivity.forceRefresh = false;
        AbstractChannelScheduleActivity.forceRefresh = false;
        ApplicationSettings.use24hFormat = false;
        TimeUtil.initDST();
        ShadowLog.clear();
    }

    public static void saveProvider(String zip, String provider, String name) {
        ApplicationSettings.savePrefsValue(context(), "prefs_zip", zip);
        ApplicationSettings.savePrefsValue(context(), "prefs_provider", provider);
        ApplicationSettings.savePrefsValue(context(), "prefs_provider_long", name);
    }

    /** Runs the main looper until the condition holds, while background tasks finish */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 15, condition);
    }

    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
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

    /** Waits until the activity's list holds rows and no load is running */
    public static ListView loadedList(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        waitFor("rows in " + activity.getClass().getSimpleName(),
                () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Waits until a load has finished, whether or not it brought rows */
    public static ListView loadedListOrEmpty(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        waitFor("a load in " + activity.getClass().getSimpleName(), () -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The texts of row i as the list's adapter shows it */
    public static String row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        return texts(adapter.getView(i, null, list));
    }

    /** The texts of all visible text views under the view, one a line */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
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

    /** Everything a tag was logged with, one line a message */
    public static String log(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    /** Picks an item from the options menu the screen builds, as a user can: one that it offers, enabled */
    public static void pickMenuItem(Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertTrue("the menu offers item " + id, item != null && item.isVisible() && item.isEnabled());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Whether the list's context menu, as its screen builds it, offers the item */
    public static boolean contextMenuOffers(ListView list, int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(list.getContext());
        list.createContextMenu(menu);
        return menu.findItem(id) != null;
    }

    /** Installs an app that takes the Logitech Harmony change-channel intent */
    public static void installHarmony(Activity activity) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.logitech.harmonyremote";
        app.activityInfo.name = "ChangeChannel";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.logitech.harmonyremote.CHANGECHANNEL"), app);
    }

    /** Checks the list shows the row at the top, or, where the rows after it don't fill the list, scrolled to its end */
    public static void showsRowAtTop(ListView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        int first = list.getFirstVisiblePosition();
        int shown = list.getLastVisiblePosition() - first + 1;
        assertEquals(Math.min(row, list.getAdapter().getCount() - shown), first);
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A context menu item as the list hands it over for the row at position */
    public static MenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    /** The device's clock text for a time the service sent, worked out apart from the app */
    public static String localTime(String serviceTime) {
        return serviceTime(serviceTime).withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US));
    }

    public static ZonedDateTime serviceTime(String text) {
        return LocalDateTime.parse(text.replace(' ', 'T')).atZone(ZoneId.of("America/New_York"));
    }

    /** Now on the device, rounded down to the half hour and moved on by half hours */
    public static ZonedDateTime halfHour(int added) {
        ZonedDateTime now = ZonedDateTime.now();
        return now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() < 30 ? 0 : 30).plusMinutes(30L * added);
    }

    public static void stopServer() {
        ListingsServer.stop();
    }

}

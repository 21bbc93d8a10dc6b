/*
 * Helpers the tests share. They reset the app singletons, return the application, start
 * MainActivity and drain the main looper, find the LauncherFragment and its home grid, and
 * register fake installed apps with the shadow package manager. The grid helpers need the fragment
 * to have a view already, so tests call them after startHome.
 */
package cn.galvitra.plauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.galvitra.plauncher.adapter.HomeScreenAdapter;
import cn.galvitra.plauncher.fragment.LauncherFragment;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;
import cn.galvitra.plauncher.utils.WidgetManager;
import cn.galvitra.plauncher.view.HomeRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.List;

/** What the tests share: a fresh process state, the started launcher, and installed apps. */
public final class TestSupport {
    private TestSupport() {}

    /** The app's singletons outlive a test in Robolectric's sandbox; a new process has none. */
    public static void newProcess() throws Exception {
        // Clears the static field named instance on each class by reflection; getDeclaredField
        // throws if a class has no such field.
        for (Class<?> type : new Class<?>[]{LauncherDataManager.class, WidgetManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static MainActivity startHome() {
        // setup() runs create, start, postCreate and resume; visible() attaches the window, so
        // views get laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Drains work posted during start, so the home grid is filled before a test reads it.
        idle();
        return activity;
    }

    public static void idle() {
        // Runs the tasks due now on the paused main looper; delayed tasks whose time has not come
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static LauncherFragment launcher(MainActivity activity) {
        // Returns the first LauncherFragment the fragment manager currently holds.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LauncherFragment) {
                return (LauncherFragment) fragment;
            }
        }
        throw new AssertionError("no launcher page");
    }

    public static HomeRecyclerView grid(MainActivity activity) {
        // requireView throws IllegalStateException if the fragment has no view yet.
        return launcher(activity).requireView().findViewById(R.id.recycler_view);
    }

    public static List<LauncherItem> homeItems(MainActivity activity) {
        // Assumes the grid's adapter is a HomeScreenAdapter and returns its item list.
        return ((HomeScreenAdapter) grid(activity).getAdapter()).getItems();
    }

    /** Installs a package whose first activity is launchable from the home screen. */
    public static void installApp(String packageName, String label, String... activityNames) {
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        // Each named activity is added if absent. The first gets the plain label and the rest get
        // the label plus their index, so installApp("p", "Mail", "A", "B") labels A "Mail" and B
        // "Mail 1".
        for (int i = 0; i < activityNames.length; i++) {
            ActivityInfo activityInfo = packageManager.addActivityIfNotPresent(new ComponentName(packageName, activityNames[i]));
            activityInfo.nonLocalizedLabel = i == 0 ? label : label + " " + i;
            // Marked exported, so components outside the package may start it.
            activityInfo.exported = true;
            packageManager.addOrUpdateActivity(activityInfo);
        }
        // The label is also set on the application info, so lookups of the app's name return it.
        packageManager.getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only the first activity gets the MAIN and LAUNCHER filter, so at least one activity name
        // is required.
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, activityNames[0]), filter);
    }
}

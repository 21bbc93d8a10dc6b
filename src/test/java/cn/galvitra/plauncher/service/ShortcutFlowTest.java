/*
 * Tests developer shortcuts from DevShortcutActivity's app list, through the INSTALL_SHORTCUT
 * broadcast and the ShortcutService job, into the home grid and LauncherDataManager's saved items.
 * Each test installs fake apps with TestSupport.installApp, expands an app's row, and taps one of
 * its activities. It then takes the last broadcast sent and passes it directly to onHandleWork
 * instead of waiting for the scheduled job. Other tests cover an app with no activities, rows
 * recycled while scrolling, and requests missing a name or intent.
 */
package cn.galvitra.plauncher.service;

import static cn.galvitra.plauncher.TestSupport.context;
import static cn.galvitra.plauncher.TestSupport.homeItems;
import static cn.galvitra.plauncher.TestSupport.idle;
import static cn.galvitra.plauncher.TestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.DevShortcutActivity;
import cn.galvitra.plauncher.MainActivity;
import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.TestSupport;
import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Developer shortcuts: the list, INSTALL_SHORTCUT, ShortcutReceiver, ShortcutService and the home grid. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutFlowTest {
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    @Before
    public void setUp() throws Exception {
        // Clears the singletons, so each test's item list comes from a new LauncherDataManager.
        TestSupport.newProcess();
    }

    /** Opens the developer list and taps the app's row, which expands its activity list. */
    private static ViewGroup expandInDeveloperList(String appName) {
        // visible() lays the rows out, so they can be found by index and clicked.
        DevShortcutActivity list = Robolectric.buildActivity(DevShortcutActivity.class).setup().visible().get();
        RecyclerView apps = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            if (((TextView) row.findViewById(R.id.appName)).getText().toString().equals(appName)) {
                // The click must toggle the row's activity list to VISIBLE, which is asserted
                // before the list is returned.
                row.performClick();
                ViewGroup activities = row.findViewById(R.id.activityList);
                assertEquals(View.VISIBLE, activities.getVisibility());
                return activities;
            }
        }
        throw new AssertionError("no app " + appName);
    }

    private static Intent tapActivityInDeveloperList(String appName, int activity) {
        // The index counts rows in the expanded activity list; in these tests index 1 is expected
        // to be the Compose activity.
        expandInDeveloperList(appName).getChildAt(activity).performClick();
        idle();
        List<Intent> sent = shadowOf(context()).getBroadcastIntents();
        // getBroadcastIntents keeps every broadcast sent in the test, so the last one is taken as
        // the shortcut request.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void tappedActivityBecomesAShortcutInAFreeCellOfTheHomeGrid() {
        installApp("com.example.mail", "Mail", "com.example.mail.Main", "com.example.mail.Compose");
        MainActivity home = TestSupport.startHome();

        Intent request = tapActivityInDeveloperList("Mail", 1);
        assertEquals(INSTALL_SHORTCUT, request.getAction());
        // The icon must travel as a Bitmap extra; this typed form of getParcelableExtra requires
        // API 33.
        assertNotNull(request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.class));
        JobScheduler jobs = context().getSystemService(JobScheduler.class);
        // Sending the request is expected to schedule a job for ShortcutService; only the first
        // pending job is checked.
        assertEquals(new ComponentName(context(), ShortcutService.class),
                jobs.getAllPendingJobs().get(0).getService());

        // onHandleWork is called directly with the same intent, so the job never has to run.
        Robolectric.buildService(ShortcutService.class).create().get().onHandleWork(request);
        idle();

        List<LauncherItem> items = homeItems(home);
        // The new shortcut is expected to be the last item in the grid's list.
        AppItem shortcut = (AppItem) items.get(items.size() - 1);
        assertEquals(LauncherItem.TYPE_SHORTCUT, shortcut.getItemType());
        // The title is expected to be the activity's class name, not its label.
        assertEquals("com.example.mail.Compose", shortcut.getTitle());
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), shortcut.getIntent().getComponent());
        // cellY 1 puts the shortcut in a row below the existing home item instead of on top of it.
        assertEquals("a cell of its own", 1, shortcut.getCellY());
        // The grid's list and the saved list must hold the same items.
        assertEquals(items, LauncherDataManager.getInstance(context()).getItems());
    }

    @Test
    public void shortcutStoredWhileHomeIsClosedIsShownInAFreeCellAtTheNextStart() {
        installApp("com.example.mail", "Mail", "com.example.mail.Main", "com.example.mail.Compose");
        // Home runs once and is destroyed, so no live home receives the request; the service must
        // store the shortcut for the next start.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idle();

        Intent request = tapActivityInDeveloperList("Mail", 1);
        Robolectric.buildService(ShortcutService.class).create().get().onHandleWork(request);
        MainActivity home = TestSupport.startHome();

        RecyclerView grid = home.findViewById(R.id.recycler_view);
        // The two items are expected to be the existing home item and the stored shortcut.
        assertEquals(2, homeItems(home).size());
        assertEquals(1, homeItems(home).get(1).getCellY());
        // Comparing the tops of the laid-out views shows the shortcut is drawn in a lower row, not
        // just given a higher cellY.
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.getTop()
                > grid.findViewHolderForAdapterPosition(0).itemView.getTop());
        assertEquals(1, LauncherDataManager.getInstance(context()).getItems().get(1).getCellY());
    }

    @Test
    public void appWithoutActivitiesExpandsToAnEmptyListAndSendsNothing() {
        // The package has application info but no activities, so its expanded list must be empty
        // and tapping sends nothing.
        PackageInfo servicesOnly = new PackageInfo();
        servicesOnly.packageName = "com.example.sync";
        servicesOnly.applicationInfo = new ApplicationInfo();
        servicesOnly.applicationInfo.packageName = servicesOnly.packageName;
        servicesOnly.applicationInfo.nonLocalizedLabel = "Sync";
        shadowOf(context().getPackageManager()).installPackage(servicesOnly);

        assertEquals(0, expandInDeveloperList("Sync").getChildCount());
        idle();
        assertTrue(shadowOf(context()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void rowReusedForAnotherAppWhileScrollingShowsItCollapsed() {
        // Forty apps make the list longer than the screen, so scrolling reuses row views; names
        // have two digits, such as App 07.
        for (int i = 0; i < 40; i++) {
            installApp(String.format("com.example.app%02d", i), String.format("App %02d", i), "Main");
        }
        RecyclerView apps = (RecyclerView) expandInDeveloperList("App 00").getParent().getParent();
        // Forty scrolls of 60 px. After each one, every row showing an app other than App 00 must
        // have its activity list GONE.
        for (int step = 0; step < 40; step++) {
            apps.scrollBy(0, 60);
            for (int i = 0; i < apps.getChildCount(); i++) {
                View row = apps.getChildAt(i);
                String name = ((TextView) row.findViewById(R.id.appName)).getText().toString();
                if (!name.equals("App 00")) {
                    assertEquals(name, View.GONE, row.findViewById(R.id.activityList).getVisibility());
                }
            }
        }
    }

    @Test
    public void requestWithoutNameOrIntentAddsNothing() {
        // No home is started, so only LauncherDataManager's saved count is compared.
        int before = LauncherDataManager.getInstance(context()).getItems().size();
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ShortcutService service = Robolectric.buildService(ShortcutService.class).create().get();
        // The first request has no name and the second has no shortcut intent; neither may add an
        // item.
        service.onHandleWork(new Intent(INSTALL_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent()));
        service.onHandleWork(new Intent(INSTALL_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "No intent"));
        assertEquals(before, LauncherDataManager.getInstance(context()).getItems().size());
    }
}

/*
 * Robolectric tests for starting the home screen, the first-run settings shortcut, the all-apps
 * page, the back-key blank-area menu, and adding apps or activity shortcuts through the picker.
 * Each test starts a fresh process without the shortcut flag, so the first startHome adds the
 * settings shortcut at index 0, and later items are placed around it. installApp registers the
 * packages that the picker and the all-apps list show. The assertions check the pager page, the
 * homeItems list, started intents, toasts, the analytics log and the stored JSON file.
 */
package cn.galvitra.plauncher;

import static cn.galvitra.plauncher.TestSupport.context;
import static cn.galvitra.plauncher.TestSupport.homeItems;
import static cn.galvitra.plauncher.TestSupport.idle;
import static cn.galvitra.plauncher.TestSupport.installApp;
import static cn.galvitra.plauncher.TestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        // Unlike HomeItemsTest, nothing is preset here, so the first-run shortcut is added on
        // start.
        TestSupport.newProcess();
    }

    @Test
    public void startOpensHomePageWithSettingsShortcutAndLogsScreenView() {
        MainActivity activity = startHome();

        // The app opens on pager page 1, the home page; page 0 holds the all-apps list.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.main_pager)).getCurrentItem());
        AppItem shortcut = (AppItem) homeItems(activity).get(0);
        assertEquals("桌面设置", shortcut.getTitle());
        assertEquals(SettingActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        // Looks for a screen_view event logged under the FirebaseAnalytics tag that names
        // MainActivity.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("screen_view") && log.msg.contains("screen_name=MainActivity")));

        // The shortcut is added on the first run only.
        startHome();
        // The count is read from the manager, so adding the shortcut a second time would show up
        // as 2.
        assertEquals(1, LauncherDataManager.getInstance(context()).getItems().size());
    }

    @Test
    public void firstRunShortcutTakesAFreeCellBesideAStoredLayout() throws Exception {
        // The two stored items fill column 0 rows 0 and 1, so the shortcut is appended at index 2
        // and takes the next free cell, column 1.
        MainActivity activity = HomeItemsTest.startWith(HomeItemsTest.app("com.example.a", "A"),
                HomeItemsTest.app("com.example.b", "B"));
        assertEquals("桌面设置", homeItems(activity).get(2).getTitle());
        assertTrue(HomeItemsTest.cell(activity, 2).getLeft() > HomeItemsTest.cell(activity, 0).getLeft());

        TestSupport.newProcess();
        LauncherItem saved = LauncherDataManager.getInstance(context()).getItems().get(2);
        // After a restart the shortcut is still stored at (1,0), so its placement was saved and
        // not only drawn.
        assertEquals(1, saved.getCellX());
        assertEquals(0, saved.getCellY());
    }

    @Test
    public void allAppsPageShowsAppsInTheChosenColumnsAndLaunchesOnTap() {
        installApp("com.example.notes", "Notes", "com.example.notes.Main");
        // The allappLieshu setting is set to 5, which the test expects to become the all-apps
        // grid's span count.
        context().getSharedPreferences("UserSettings", Context.MODE_PRIVATE).edit().putInt("allappLieshu", 5).commit();
        MainActivity activity = startHome();
        RecyclerView apps = activity.findViewById(R.id.rvApps);
        // The list is hidden while the pager is on the home page and becomes visible once page 0
        // is selected.
        assertEquals(View.GONE, apps.getVisibility());

        ((ViewPager2) activity.findViewById(R.id.main_pager)).setCurrentItem(0, false);
        idle();
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(5, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());
        // The list is measured and laid out at 1000x1000 by hand so that its children exist and
        // can be searched by label.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1000, 1000);

        View notes = null;
        for (int i = 0; i < apps.getChildCount(); i++) {
            TextView label = apps.getChildAt(i).findViewById(R.id.tv);
            if ("Notes".contentEquals(label.getText())) {
                notes = apps.getChildAt(i);
            }
        }
        assertNotNull(notes);
        notes.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), started.getComponent());

        // A right-to-left fling over the list goes back home, fading the list out.
        long start = SystemClock.uptimeMillis();
        // Three events 200 px apart within 20 ms at y 500 make a fast right-to-left fling over the
        // list.
        float[] xs = {700, 500, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(start, start + i * 10, actions[i], xs[i], 500, 0);
            apps.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.main_pager)).getCurrentItem());
        // A non-null animation on the list shows that the fade-out started along with the return
        // to page 1.
        assertNotNull("fades out", apps.getAnimation());
    }

    @Test
    public void backOnHomePageOpensTheBlankAreaMenu() {
        MainActivity activity = startHome();
        // On the home page, back opens the blank-area dialog instead of leaving; it offers
        // add-app, add-widget and settings.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertNotNull(menu.findViewById(R.id.menu_add_app));
        assertNotNull(menu.findViewById(R.id.menu_add_widget));

        menu.findViewById(R.id.menu_settings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addAppFromPickerTakesFirstFreeCellAndIsSaved() throws Exception {
        // Zeta is installed before Alpha, so finding Alpha first in the picker shows the list is
        // sorted by label and not by install order.
        installApp("com.example.zeta", "Zeta", "com.example.zeta.Main");
        installApp("com.example.alpha", "Alpha", "com.example.alpha.Main");
        MainActivity activity = startHome();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_add_app).performClick();

        GridView picker = ShadowDialog.getLatestDialog().findViewById(R.id.app_grid);
        int alpha = -1;
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            String label = ((ResolveInfo) picker.getAdapter().getItem(i))
                    .loadLabel(context().getPackageManager()).toString();
            if (label.equals("Alpha")) alpha = i;
            // Alpha's index must already be known when Zeta comes up, which fails if Zeta is
            // listed first.
            if (label.equals("Zeta")) assertTrue("sorted by label", alpha >= 0);
        }
        picker.performItemClick(null, alpha, alpha);

        // Alpha is at index 1 because the settings shortcut holds index 0 at (0,0), and column 0
        // fills top to bottom, so Alpha gets (0,1).
        LauncherItem added = homeItems(activity).get(1);
        assertEquals("Alpha", added.getTitle());
        assertEquals(0, added.getCellX());
        assertEquals(1, added.getCellY());
        // The raw file must contain Alpha's component in package/class form, which proves the item
        // was written to disk.
        String saved = new String(Files.readAllBytes(new File(context().getFilesDir(), "launcher_data.json").toPath()));
        assertTrue(saved.contains("com.example.alpha/com.example.alpha.Main"));
        assertEquals("已添加: Alpha", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressInPickerAddsAShortcutToTheChosenActivity() {
        // Mail is installed with two activities, Main and Compose, so the long press has two
        // activities to offer.
        installApp("com.example.mail", "Mail", "com.example.mail.Main", "com.example.mail.Compose");
        MainActivity activity = startHome();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_add_app).performClick();
        GridView picker = ShadowDialog.getLatestDialog().findViewById(R.id.app_grid);
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if (((ResolveInfo) picker.getAdapter().getItem(i)).activityInfo.packageName.equals("com.example.mail")) {
                // The long-click listener is called directly with a null view, for the Mail entry
                // only.
                picker.getOnItemLongClickListener().onItemLongClick(picker, null, i, i);
            }
        }

        AlertDialog activities = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking row 1 of the activity list chooses Compose, as the component assertion below
        // checks.
        activities.getListView().performItemClick(null, 1, 1);

        AppItem shortcut = (AppItem) homeItems(activity).get(1);
        assertEquals(LauncherItem.TYPE_SHORTCUT, shortcut.getItemType());
        assertEquals("Mail 1", shortcut.getTitle());
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), shortcut.getIntent().getComponent());
        assertEquals("快捷方式已创建", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests that start several secondary activities and check three things: which activity
 * each control launches, what it saves to SharedPreferences, and which dialog it raises. Shared
 * helpers find a Button by its visible text, read the title of the latest dialog, and read the
 * class of the next activity started. assertBackAndRecents checks the pair of bottom buttons that
 * several screens share. Most tests build their activity with setup().visible(), so views are
 * attached and clickable. The window-flag test runs only create(), and the last test drives the
 * battery receiver directly and reads a name from the Application.
 */
package cn.galvitra.plauncher;

import static cn.galvitra.plauncher.TestSupport.context;
import static cn.galvitra.plauncher.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Screens and parts from other versions of the app. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Searches the whole decor view, so any view with matching text is a candidate. The first
     * Button that is not a Switch wins; Switch extends Button, so a switch with the same label
     * would otherwise match. It throws rather than returning null, so a missing button fails at
     * the lookup.
     */
    private static View button(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        // The cast holds because found is created as an ArrayList, which findViewsWithText
        // requires.
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && !(view instanceof Switch)) {
                return view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String dialogTitle() {
        // Looks up the AppCompat alert title id, so this works for androidx AlertDialogs, reading
        // whichever dialog was shown most recently.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so successive calls return
        // successive launches. If nothing was started it yields null, and getComponent then
        // throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertBackAndRecents(Activity activity) {
        // The recents button is expected to start the system recents activity by explicit class
        // name; back is clicked last and must leave the activity finishing.
        button(activity, "最近任务").performClick();
        assertEquals("com.android.systemui.recents.RecentsActivity", startedClass(activity));
        button(activity, "返回").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appsetCellsStartTheirScreensAndTheSwitchIsSaved() {
        AppsetActivity appset = Robolectric.buildActivity(AppsetActivity.class).setup().visible().get();
        RecyclerView cells = appset.findViewById(R.id.recyclerView);
        // The adapter reports 12 cells, but only the first six are clicked. getChildAt indexes
        // laid-out children, so those cells must be on screen, which visible() provides.
        assertEquals(12, cells.getAdapter().getItemCount());
        // Positions map to targets in order: cell 0 opens theme settings, cell 1 the system
        // settings class, cell 2 the licence menu, cell 3 About, and cell 4 DepsetActivity.
        String[] expected = {ThemeSettingsActivity.class.getName(), "com.android.settings.Settings",
                OssLicensesMenuActivity.class.getName(), AboutActivity.class.getName(), DepsetActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            cells.getChildAt(i).performClick();
            assertEquals(expected[i], startedClass(appset));
        }
        // The sixth cell shows the literal text "null", and its click raises a toast instead of
        // starting an activity.
        assertEquals("null", ((TextView) cells.getChildAt(5)).getText().toString());
        cells.getChildAt(5).performClick();
        assertEquals("Button 6 clicked", ShadowToast.getTextOfLatestToast());

        ((Switch) appset.findViewById(R.id.appset_switch1)).setChecked(true);
        // Turning the switch on is expected to write SwitchState under MyPrefs at once and to show
        // a dialog titled 成功.
        assertTrue(context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("SwitchState", false));
        assertEquals("成功", dialogTitle());
        assertBackAndRecents(appset);
    }

    @Test
    public void depsetRestoresAndSavesItsTwoValues() {
        SharedPreferences prefs = context().getSharedPreferences("JjmsSettings", Context.MODE_PRIVATE);
        // commit() writes synchronously, so both values exist before the activity reads them in
        // setup. The progress is stored as the string "120" and must come back as seek bar
        // progress 120.
        prefs.edit().putString("jjms_pmtm", "120").putBoolean("ptms_ztdxsz", true).commit();
        DepsetActivity depset = Robolectric.buildActivity(DepsetActivity.class).setup().visible().get();
        SeekBar seekBar = depset.findViewById(R.id.pmld_seek_bar);
        Switch statusBar = depset.findViewById(R.id.szztdxsw);
        assertEquals(120, seekBar.getProgress());
        assertTrue(statusBar.isChecked());

        // setProgress and setChecked call their listeners synchronously, so the saved values can
        // be read straight after: "30" as a string and false.
        seekBar.setProgress(30);
        statusBar.setChecked(false);
        assertEquals("30", prefs.getString("jjms_pmtm", null));
        assertTrue(!prefs.getBoolean("ptms_ztdxsz", true));

        // The restart button is expected to show a dialog titled 成功, like the switch in the appset
        // screen.
        button(depset, "重启软件").performClick();
        assertEquals("成功", dialogTitle());
        assertBackAndRecents(depset);
    }

    @Test
    public void powerExplainsThenAsksForStoragePermissions() {
        PowerActivity power = Robolectric.buildActivity(PowerActivity.class).setup().visible().get();
        // The explanation dialog is already showing after setup; its positive button makes the
        // permission request.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请授予权限", dialogTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs any work the click posted before the recorded request is read.
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(power).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The request code passed with the two storage permissions is expected to be 120.
        assertEquals(120, request.requestCode);

        // The on-screen grant button is expected to show a dialog again, which is checked through
        // isShowing on the latest dialog.
        button(power, "授予权限").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        button(power, "进入桌面").performClick();
        assertEquals(MainActivity.class.getName(), startedClass(power));
    }

    @Test
    public void noneActivityHasBackAndRecents() {
        assertBackAndRecents(Robolectric.buildActivity(NoneActivity.class).setup().visible().get());
    }

    @Test
    public void windowFlagActivitiesAddTheirFlags() {
        // Masking the window flags with the combined value checks that both are set, whatever else
        // is set. If only FLAG_LAYOUT_NO_LIMITS were set, the masked result would differ from
        // flags and the assertion would fail.
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Two different classes named BarService, in two packages, are both built as activities
        // here.
        for (Class<? extends Activity> type : new Class[]{DicActivity.class, BarService.class,
                cn.galvitra.plauncher.utils.BarService.class}) {
            // Only create() runs, so each class must add the flags by the end of onCreate.
            Activity activity = Robolectric.buildActivity(type).create().get();
            // The class name is the assertion message, so a failure names the activity.
            assertEquals(type.getName(), flags, activity.getWindow().getAttributes().flags & flags);
        }
    }

    @Test
    public void batteryLevelReachesTheListenerAndTheApplicationHoldsItsName() {
        BatteryService battery = new BatteryService();
        List<String> levels = new ArrayList<>();
        // The listener is a method reference that collects each reported level string.
        battery.setMyListener(levels::add);
        // onReceive is called directly with a hand-built battery intent carrying level 85; the
        // listener must receive "85" exactly once.
        battery.onReceive(context(), new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 85));
        assertEquals(List.of("85"), levels);
        // The test application is cast to Myapplication, so Robolectric has to instantiate that
        // class; getname must return the fixed string shown.
        assertEquals("英雄联盟", ((Myapplication) context()).getname());
    }
}

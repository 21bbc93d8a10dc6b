/*
 * Tests the settings list, its effect on a running home screen, the licence forwarding screens,
 * and the theme colour choice. setUp clears the app singletons, so items and widget state from an
 * earlier test do not carry over. Rows are found by label among the laid-out children of the
 * settings RecyclerView. Theme checks resolve colorPrimary from each newly built activity, so a
 * saved choice must be applied whenever a later activity is created.
 */
package cn.galvitra.plauncher;

import static cn.galvitra.plauncher.TestSupport.context;
import static cn.galvitra.plauncher.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** SettingActivity, the licence list and the theme colour. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before every test, so each one starts with fresh LauncherDataManager and WidgetManager
     * instances.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /**
     * Only attached children are searched, so a row scrolled out of view is not found. An exact
     * label match is required, otherwise an AssertionError is thrown.
     */
    private static View row(SettingActivity settings, String name) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_setting_name);
            if (label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void columnCountAndColourfulIconsAreSavedAndActedOnByTheHomeScreen() {
        // The home activity is started first and kept running, so changes made in settings can be
        // observed on its grid without a restart.
        MainActivity home = TestSupport.startHome();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        // Robolectric captures log output, so the screen-view event is checked by finding a line
        // under that tag whose message contains screen_name=SettingActivity.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("screen_name=SettingActivity")));

        View columns = row(settings, "“所有应用”页面显示列数");
        // The column count shown by default is 4.
        assertEquals("4", ((TextView) columns.findViewById(R.id.tv_setting_value)).getText().toString());
        columns.performClick();
        // The row opens a list dialog whose first choice is "3" and which has four choices.
        // Position 3, the last one, is expected to save 6.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("3", choices.getAdapter().getItem(0));
        assertEquals(4, choices.getAdapter().getCount());
        // performItemClick takes a null view here and passes 3 as both position and id.
        choices.performItemClick(null, 3, 3);
        // idle lets the click listener and the home screen's reaction finish before the preference
        // and the grid are read.
        idle();
        assertEquals(6, context().getSharedPreferences("UserSettings", Context.MODE_PRIVATE).getInt("allappLieshu", 0));
        assertEquals("6", ((TextView) columns.findViewById(R.id.tv_setting_value)).getText().toString());
        RecyclerView apps = home.findViewById(R.id.rvApps);
        // The running home's all-apps grid must take the new span count of 6 straight away.
        assertEquals(6, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());

        // getBoolean defaults to true below, so a saved false can only come from this click.
        row(settings, "启用多彩图标").performClick();
        idle();
        assertFalse(context().getSharedPreferences("UserSettings", Context.MODE_PRIVATE).getBoolean("colorful_icons_enabled", true));
        // The grid is measured and laid out at 480 by 480 px by hand, so its first child exists
        // and has a background to inspect.
        TestSupport.grid(home).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        TestSupport.grid(home).layout(0, 0, 480, 480);
        View icon = TestSupport.grid(home).getChildAt(0).findViewById(R.id.app_container);
        // The container background is a RippleDrawable whose first layer is a GradientDrawable.
        // With colourful icons off, its colour must be the plain bg_btm colour.
        GradientDrawable background = (GradientDrawable) ((RippleDrawable) icon.getBackground()).getDrawable(0);
        assertEquals(context().getColor(R.color.bg_btm), background.getColor().getDefaultColor());
    }

    @Test
    public void rowsOpenAboutAndLicencesAndBackCloses() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        row(settings, "关于软件").performClick();
        // Each row is expected to start its screen by explicit class; the recorded intent is
        // consumed by the read.
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        row(settings, "开放源代码许可").performClick();
        assertEquals(OssLicensesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The back button must finish the settings activity.
        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void licenceScreensOpenTheListThatShowsEachLicence() {
        // Both forwarders are expected to start the licence menu and finish themselves during
        // setup.
        for (Class<? extends android.app.Activity> forwarder : new Class[]{OssLicensesActivity.class, LicenseActivity.class}) {
            android.app.Activity activity = Robolectric.buildActivity(forwarder).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(OssLicensesMenuActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }

        OssLicensesMenuActivity list = Robolectric.buildActivity(OssLicensesMenuActivity.class).setup().visible().get();
        // The licence menu's list is taken as the first child of the content frame.
        ListView libraries = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Position 7 is expected to be Gson. Clicking it opens a dialog whose message begins with
        // the licence text, and only that start is compared.
        assertEquals("Gson", libraries.getAdapter().getItem(7));
        libraries.performItemClick(null, 7, 7);
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(text.getText().toString().startsWith("Apache License, Version 2.0\nhttps://www.apache.org/licenses/LICENSE-2.0"));
    }

    private static int primaryColour(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, data holds the final colour value rather than a reference.
        activity.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void chosenThemeColourIsThePrimaryColourOfLaterActivities() {
        // A fresh MainActivity's primary colour, recorded before any choice is made, serves as the
        // default.
        int ownPrimary = primaryColour(Robolectric.buildActivity(MainActivity.class).setup().get());
        ThemeSettingsActivity themes = Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
        // The default option is expected to be checked first; checking the orange option saves the
        // choice at once.
        assertEquals(R.id.defaultTheme, ((RadioGroup) themes.findViewById(R.id.themeRadioGroup)).getCheckedRadioButtonId());
        ((RadioGroup) themes.findViewById(R.id.themeRadioGroup)).check(R.id.orangeTheme);

        // A SettingActivity built after the choice must resolve colorPrimary to seed_orange.
        assertEquals(context().getColor(R.color.seed_orange),
                primaryColour(Robolectric.buildActivity(SettingActivity.class).setup().get()));

        ((RadioGroup) themes.findViewById(R.id.themeRadioGroup)).check(R.id.defaultTheme);
        // After the default option is checked again, new activities get back the colour recorded
        // at the start.
        assertEquals(ownPrimary, primaryColour(Robolectric.buildActivity(SettingActivity.class).setup().get()));
        // The default and orange colours must differ, or the assertions above could not tell the
        // two themes apart.
        assertNotEquals(ownPrimary, context().getColor(R.color.seed_orange));
    }
}

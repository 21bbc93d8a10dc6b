/*
 * Tests the path for adding a widget: the blank-area menu, binding, an optional configure
 * activity, and placement on the launcher grid. It uses Robolectric's shadow AppWidgetManager with
 * one fake provider. pickWidget starts home, makes the host's next allocated id 42, replaces the
 * host's static service with a recording proxy, then opens the picker by a back press and picks
 * the only entry. Tests differ in whether binding is allowed, whether a configure activity exists,
 * and which result comes back. assertPlacedAndShown checks the saved item, the toast and the host
 * view.
 */
package cn.galvitra.plauncher;

import static cn.galvitra.plauncher.TestSupport.context;
import static cn.galvitra.plauncher.TestSupport.grid;
import static cn.galvitra.plauncher.TestSupport.homeItems;
import static cn.galvitra.plauncher.TestSupport.idle;
import static cn.galvitra.plauncher.TestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.internal.appwidget.IAppWidgetService;

import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;
import cn.galvitra.plauncher.utils.WidgetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Adding a widget from the blank-area menu, through LauncherFragment in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetFlowTest {
    /**
     * A fixed id lets the tests match the same id in bind intents, saved items, host views and
     * deletions.
     */
    private static final int WIDGET_ID = 42;
    private static final ComponentName PROVIDER = new ComponentName("com.example.w", "com.example.w.ClockProvider");

    /**
     * Filled by the proxy. JUnit creates a new test instance per test, so each test starts with an
     * empty list.
     */
    private final List<Integer> deletedIds = new ArrayList<>();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Written before the launcher starts; the tests then expect the widget to be saved item 0
        // and the home to be otherwise empty.
        context().getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("test_shortcut_added_flag", true).commit();
        widgets = shadowOf(AppWidgetManager.getInstance(context()));
    }

    private void installProvider(ComponentName configure) {
        // Defaults the provider's minimum width and height to 100 px.
        installProvider(configure, 100);
    }

    private void installProvider(ComponentName configure, int minSizePx) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = PROVIDER;
        info.configure = configure;
        // The minimum sizes are given in pixels.
        info.minWidth = minSizePx;
        info.minHeight = minSizePx;
        // providerInfo carries the package, class and label that the picker can show.
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = PROVIDER.getPackageName();
        info.providerInfo.name = PROVIDER.getClassName();
        info.providerInfo.nonLocalizedLabel = "Clock";
        widgets.addInstalledProvider(info);
    }

    /** Records the ids that the widget host hands back to the system. */
    private void recordDeletedIds() throws Exception {
        // Replaces AppWidgetHost's static service with a dynamic proxy, so every host call reaches
        // the handler. The handler returns null for each call and records only deleteAppWidgetId.
        Field service = AppWidgetHost.class.getDeclaredField("sService");
        service.setAccessible(true);
        service.set(null, Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("deleteAppWidgetId")) {
                        // The deleted id is the call's second argument.
                        deletedIds.add((Integer) args[1]);
                    }
                    return null;
                }));
    }

    /** Starts the launcher and picks the provider from the widget picker. */
    private MainActivity pickWidget() throws Exception {
        MainActivity activity = startHome();
        // The private appWidgetHost field of the WidgetManager instance is read after startHome,
        // so that host's shadow hands out WIDGET_ID on its next allocation.
        Field hostField = WidgetManager.class.getDeclaredField("appWidgetHost");
        hostField.setAccessible(true);
        shadowOf((AppWidgetHost) hostField.get(WidgetManager.getInstance(context()))).setAppWidgetIdToAllocate(WIDGET_ID);
        recordDeletedIds();

        // A back press on the home screen is expected to open the blank-area menu, whose
        // add-widget entry opens the picker.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_add_widget).performClick();
        GridView picker = ShadowDialog.getLatestDialog().findViewById(R.id.widget_grid);
        // Only one provider is installed, so the picker must show one entry.
        assertEquals(1, picker.getAdapter().getCount());
        picker.performItemClick(null, 0, 0);
        return activity;
    }

    private void assertPlacedAndShown(MainActivity activity) {
        // Reads LauncherDataManager's saved list rather than the adapter, so saving is checked as
        // well as placement.
        WidgetItem placed = (WidgetItem) LauncherDataManager.getInstance(context()).getItems().get(0);
        assertEquals(WIDGET_ID, placed.getAppWidgetId());
        assertEquals(PROVIDER, placed.getProvider());
        assertEquals("已添加小部件", ShadowToast.getTextOfLatestToast());
        // idleFor also runs tasks delayed by up to 50 ms of virtual time, which a plain idle would
        // leave queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup frame = grid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_frame);
        AppWidgetHostView host = (AppWidgetHostView) frame.getChildAt(0);
        assertEquals(WIDGET_ID, host.getAppWidgetId());
        // A nonzero size shows the host view was measured and laid out inside its cell.
        assertTrue("measured at its cell's size", host.getWidth() > 0 && host.getHeight() > 0);
    }

    @Test
    public void allowedBindPlacesSavesAndShowsTheWidget() throws Exception {
        installProvider(null);
        // With binding allowed, no consent screen is needed; getAppWidgetInfo then confirms the id
        // is bound to PROVIDER.
        widgets.setAllowedToBindAppWidgets(true);
        MainActivity activity = pickWidget();
        assertEquals(PROVIDER, AppWidgetManager.getInstance(context()).getAppWidgetInfo(WIDGET_ID).provider);
        assertPlacedAndShown(activity);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void providerSizeInPixelsFitsOneCellOnADenseScreen() throws Exception {
        // 400 px is 200 dp at xhdpi, within one cell of the home grid (430 px, 215 dp).
        installProvider(null, 400);
        widgets.setAllowedToBindAppWidgets(true);
        pickWidget();
        WidgetItem placed = (WidgetItem) LauncherDataManager.getInstance(context()).getItems().get(0);
        // The first supported size must be "1x1", one cell wide and one tall.
        assertEquals("1x1", placed.getSupportedSizes()[0]);
    }

    @Test
    public void refusedBindAsksForConsentAndADenialFreesTheId() throws Exception {
        // Binding is not allowed here, so the launcher is expected to ask for consent with
        // ACTION_APPWIDGET_BIND, started for a result and carrying the id and provider.
        installProvider(null);
        MainActivity activity = pickWidget();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, request.intent.getAction());
        assertEquals(WIDGET_ID, request.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(PROVIDER, request.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));

        // A cancelled result must free the id through the host exactly once and leave the home
        // grid empty.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of(WIDGET_ID), deletedIds);
        assertTrue(homeItems(activity).isEmpty());
    }

    @Test
    public void consentedBindGoesOnToPlaceTheWidget() throws Exception {
        installProvider(null);
        MainActivity activity = pickWidget();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result must carry on to placement, as in the allowed-bind case.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertPlacedAndShown(activity);
    }

    @Test
    public void providerWithConfigureActivityIsPlacedAfterConfiguring() throws Exception {
        ComponentName configure = new ComponentName("com.example.w", "com.example.w.Configure");
        installProvider(configure);
        widgets.setAllowedToBindAppWidgets(true);
        MainActivity activity = pickWidget();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The configure activity is started for a result, and nothing may be saved until it
        // returns.
        assertEquals(configure, request.intent.getComponent());
        assertTrue(LauncherDataManager.getInstance(context()).getItems().isEmpty());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertPlacedAndShown(activity);
    }

    @Test
    public void widgetWithNoRoomIsNotPlacedAndItsIdIsFreed() throws Exception {
        installProvider(null);
        widgets.setAllowedToBindAppWidgets(true);
        MainActivity activity = startHome();
        recordDeletedIds();
        // The hand-built item spans three rows and goes straight to onWidgetSelected, skipping the
        // picker. It is expected to find no room, so the launcher must show the toast, free the id
        // and place nothing.
        WidgetItem tall = new WidgetItem(WIDGET_ID, PROVIDER, "Tall");
        tall.setSpanY(3);
        TestSupport.launcher(activity).onWidgetSelected(tall);

        assertEquals("没有足够的空间", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(WIDGET_ID), deletedIds);
        assertTrue(homeItems(activity).isEmpty());
    }
}

/*
 * Keeps a single AppWidgetHost and the system AppWidgetManager, and uses them to list installed
 * widget providers, create widget entries, bind them, open their configuration, build their views
 * and release their ids. Control follows the widget's life. initialize starts the host and caches
 * the provider list, sorted by label. createWidget allocates an id and fills a WidgetItem with a
 * title, a preview and its grid sizes. bindWidget and startWidgetConfiguration then act on that
 * id. createWidgetView turns a stored item into a host view, or a placeholder when it can't, and
 * deleteWidget or deleteAppWidgetId give the id back to the host.
 */
package cn.galvitra.plauncher.utils;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.model.WidgetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Widget管理器
 * 负责Widget的加载、绑定和管理
 */
public class WidgetManager {
    private static final String TAG = "WidgetManager";
    /**
     * Passed to the one AppWidgetHost built in the constructor, so every id allocated, viewed or
     * deleted below goes through that same host.
     */
    private static final int APPWIDGET_HOST_ID = 1024;

    private static WidgetManager instance;

    private Context context;
    private AppWidgetHost appWidgetHost;
    private AppWidgetManager appWidgetManager;
    /**
     * Stays null until loadAvailableWidgets runs, and stays null after it if the manager or the
     * installed-provider list is null.
     */
    private List<AppWidgetProviderInfo> availableWidgets;

    private WidgetManager(Context context) {
        // The application context is kept instead of the caller's, because this object lives as
        // long as the process.
        this.context = context.getApplicationContext();
        this.appWidgetManager = AppWidgetManager.getInstance(this.context);
        this.appWidgetHost = new AppWidgetHost(this.context, APPWIDGET_HOST_ID);
    }

    /**
     * Only the first call builds the instance, and the context passed on later calls is ignored.
     */
    public static synchronized WidgetManager getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetManager(context);
        }
        return instance;
    }

    /**
     * 初始化Widget管理器
     */
    public void initialize() {
        try {
            // The host receives provider updates only while listening, which destroy ends. If this
            // throws, the provider list is not loaded here.
            appWidgetHost.startListening();
            loadAvailableWidgets();
            Log.d(TAG, "WidgetManager initialized");
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize WidgetManager", e);
        }
    }

    /**
     * 销毁Widget管理器
     */
    public void destroy() {
        if (appWidgetHost != null) {
            appWidgetHost.stopListening();
        }
    }

    /**
     * 加载可用的Widget列表
     */
    private void loadAvailableWidgets() {
        if (appWidgetManager != null) {
            try {
                List<AppWidgetProviderInfo> installedProviders = appWidgetManager.getInstalledProviders();
                if (installedProviders != null) {
                    // The framework's list is copied so the sort below reorders only this cache.
                    availableWidgets = new ArrayList<>(installedProviders);

                    // 按名称排序
                    Collections.sort(availableWidgets, (a, b) -> {
                        // Labels are loaded again on every comparison, and compared ignoring case,
                        // so "Calendar" sorts before "clock".
                        CharSequence labelA = a.loadLabel(context.getPackageManager());
                        CharSequence labelB = b.loadLabel(context.getPackageManager());
                        return labelA.toString().compareToIgnoreCase(labelB.toString());
                    });

                    Log.d(TAG, "Loaded " + availableWidgets.size() + " available widgets");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading available widgets", e);
                // An empty list rather than null keeps getAvailableWidgets from trying to load
                // again after a failure.
                availableWidgets = new ArrayList<>();
            }
        }
    }

    /**
     * 获取可用的Widget列表
     */
    public List<AppWidgetProviderInfo> getAvailableWidgets() {
        // The list is loaded lazily on first use but can still be null, for the same reasons as
        // the field.
        if (availableWidgets == null) {
            loadAvailableWidgets();
        }
        return availableWidgets;
    }

    /**
     * 创建Widget项
     */
    public WidgetItem createWidget(AppWidgetProviderInfo widgetInfo, int desiredWidth, int desiredHeight) {
        // The id comes back allocated but not bound. The caller still has to bind it before the
        // widget shows content, and a null return means a step here threw.
        try {
            // 为widget分配ID
            int appWidgetId = appWidgetHost.allocateAppWidgetId();

            // 创建WidgetItem
            WidgetItem widgetItem = new WidgetItem();
            widgetItem.setAppWidgetId(appWidgetId);
            widgetItem.setProvider(widgetInfo.provider);
            // The title is the provider's label, resolved through the package manager.
            widgetItem.setTitle(widgetInfo.loadLabel(context.getPackageManager()));

            // 设置支持的尺寸
            setWidgetSupportedSizes(widgetItem, widgetInfo, desiredWidth, desiredHeight);

            // 设置预览图
            if (widgetInfo.previewImage != 0) {
                // A previewImage of 0 means the provider declared no preview, so the default
                // drawable id is stored instead.
                widgetItem.setPreviewImage(widgetInfo.previewImage);
            } else {
                widgetItem.setPreviewImage(R.drawable.ic_default_widget);
            }

            Log.d(TAG, "Created widget: " + widgetItem.getTitle() + " (ID: " + appWidgetId + ")");
            return widgetItem;

        } catch (Exception e) {
            Log.e(TAG, "Failed to create widget", e);
            return null;
        }
    }

    /**
     * 设置Widget支持的尺寸
     */
    private void setWidgetSupportedSizes(WidgetItem widgetItem, AppWidgetProviderInfo widgetInfo, int desiredWidth, int desiredHeight) {
        // 获取Widget的原始尺寸（以px为单位）
        int minWidth = widgetInfo.minWidth;
        int minHeight = widgetInfo.minHeight;

        // 将单元格尺寸转换为dp
        float density = context.getResources().getDisplayMetrics().density;
        // Pixels become dp by truncation, for example a desiredWidth of 200 px at density 2.0
        // gives 100 dp.
        int cellWidthDp = (int) (desiredWidth / density);
        int cellHeightDp = (int) (desiredHeight / density);

        // Check for division by zero
        if (cellWidthDp == 0 || cellHeightDp == 0) {
            // This is reached when either desired size is under one dp after truncation, including
            // 0, and that would make the span division below divide by zero.
            List<String> supportedSizes = new ArrayList<>();
            supportedSizes.add("2x2"); // Default to a common size
            widgetItem.setSupportedSizes(supportedSizes.toArray(new String[0]));
            return;
        }

        // 基于单元格大小计算支持的尺寸（Widget尺寸同样换算为dp）
        int cellSpanX = (int) Math.ceil(minWidth / density / cellWidthDp);
        // Dividing by the float density keeps this in floating point before ceil. For example,
        // minWidth 250 px at density 2.0 is 125 dp, and with 100 dp cells ceil(1.25) gives a span
        // of 2.
        int cellSpanY = (int) Math.ceil(minHeight / density / cellHeightDp);

        // 确保至少是1x1，最大不超过4x2
        cellSpanX = Math.max(1, Math.min(cellSpanX, WidgetItem.MAX_SPAN_X));
        // Each span is clamped into the range from 1 to its maximum.
        cellSpanY = Math.max(1, Math.min(cellSpanY, WidgetItem.MAX_SPAN_Y));

        // 生成支持的尺寸列表
        List<String> supportedSizes = new ArrayList<>();
        // Every size from the minimum spans up to the maxima is listed. Spans of 2x1 with maxima
        // of 4 and 2 give 2x1, 2x2, 3x1, 3x2, 4x1 and 4x2.
        for (int x = cellSpanX; x <= WidgetItem.MAX_SPAN_X; x++) {
            for (int y = cellSpanY; y <= WidgetItem.MAX_SPAN_Y; y++) {
                supportedSizes.add(x + "x" + y);
            }
        }

        // Because the clamped spans never exceed the maxima, the list is empty only when a maximum
        // is below 1.
        if (supportedSizes.isEmpty()) {
            supportedSizes.add("2x2"); // 默认尺寸
        }

        widgetItem.setSupportedSizes(supportedSizes.toArray(new String[0]));
    }

    /**
     * 删除Widget
     */
    public boolean deleteWidget(WidgetItem widgetItem) {
        try {
            int appWidgetId = widgetItem.getAppWidgetId();
            // Only the host's id is released here. The WidgetItem itself is left unchanged.
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            Log.d(TAG, "Deleted widget: " + widgetItem.getTitle() + " (ID: " + appWidgetId + ")");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete widget", e);
            return false;
        }
    }

    /**
     * 通过ID直接删除Widget
     * @param appWidgetId widget的系统ID
     */
    public void deleteAppWidgetId(int appWidgetId) {
        // Unlike deleteWidget, this lets any exception reach the caller.
        appWidgetHost.deleteAppWidgetId(appWidgetId);
    }

    /**
     * 创建Widget视图
     */
    public AppWidgetHostView createWidgetView(WidgetItem widgetItem) {
        try {
            int appWidgetId = widgetItem.getAppWidgetId();
            // This is null when the id has no provider bound to it.
            AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

            if (providerInfo == null) {
                Log.w(TAG, "Widget info not found for ID: " + appWidgetId);
                // 尝试通过provider重新获取
                List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
                // The fallback matches the provider stored in the item, and the info it finds is
                // used to build the view for the same id.
                for (AppWidgetProviderInfo info : providers) {
                    if (info.provider.equals(widgetItem.getProvider())) {
                        providerInfo = info;
                        break;
                    }
                }
                if (providerInfo == null) {
                    return createPlaceholderView(widgetItem, "小部件信息丢失");
                }
            }

            AppWidgetHostView hostView = appWidgetHost.createView(context, appWidgetId, providerInfo);
            // The id is tagged on the view so it can be matched back to its widget later.
            hostView.setTag(R.id.widget_id, appWidgetId);

            Bundle options = new Bundle();
            // Each span becomes 100 dp per cell, given as both the minimum and the maximum, so a
            // 2x1 item reports exactly 200 by 100.
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widgetItem.getSpanX() * 100);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, widgetItem.getSpanY() * 100);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widgetItem.getSpanX() * 100);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, widgetItem.getSpanY() * 100);
            hostView.updateAppWidgetOptions(options);

            return hostView;
        } catch (Exception e) {
            Log.e(TAG, "Failed to create widget view", e);
            // Any failure gives a placeholder, so a view is returned unless building the
            // placeholder itself throws.
            return createPlaceholderView(widgetItem, "无法创建小部件");
        }
    }

    private AppWidgetHostView createPlaceholderView(WidgetItem widgetItem, String errorMessage) {
        // The placeholder is not attached to any widget id. It only shows the inflated layout with
        // the title and the error message.
        AppWidgetHostView placeholderView = new AppWidgetHostView(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_placeholder, placeholderView, false);
        placeholderView.addView(view);

        TextView titleView = view.findViewById(R.id.tv_widget_title);
        if (titleView != null) {
            titleView.setText(widgetItem.getTitle());
        }

        TextView errorView = view.findViewById(R.id.tv_widget_error);
        if (errorView != null) {
            errorView.setText(errorMessage);
        }

        return placeholderView;
    }

    /**
     * 绑定Widget
     */
    public boolean bindWidget(int appWidgetId, ComponentName provider) {
        try {
            if (provider != null) {
                 // This returns false when the app may not bind this provider without the user's
                 // consent, which the caller has to ask for separately.
                 boolean binded = appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
                 if(binded) {
                     Log.d(TAG, "Widget bound successfully: " + appWidgetId);
                     return true;
                 }
                 Log.e(TAG, "Failed to bind widget, need to request permission.");
                 return false;
            } else {
                Log.e(TAG, "No provider to bind for ID: " + appWidgetId);
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error binding widget", e);
            return false;
        }
    }

    /**
     * 获取Widget预览图
     */
    public Drawable getWidgetPreview(AppWidgetProviderInfo widgetInfo) {
        if (widgetInfo == null) return null;

        try {
            // The preview is tried first, then the icon, and null is returned when neither is set
            // or loading fails. Both are loaded from the provider's own package.
            int previewId = widgetInfo.previewImage;
            if (previewId != 0) {
                return context.getPackageManager().getDrawable(
                    widgetInfo.provider.getPackageName(),
                    previewId,
                    null
                );
            }

            // 如果没有预览图，尝试使用图标
            int iconId = widgetInfo.icon;
            if (iconId != 0) {
                return context.getPackageManager().getDrawable(
                    widgetInfo.provider.getPackageName(),
                    iconId,
                    null
                );
            }

        } catch (Exception e) {
            Log.e(TAG, "Error getting widget preview", e);
        }

        return null;
    }

    public boolean startWidgetConfiguration(int appWidgetId, ActivityResultLauncher<Intent> launcher) {
        try {
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            // Only providers that declare a configure activity are launched. Otherwise nothing
            // is launched and false tells the caller so.
            if (appWidgetInfo != null && appWidgetInfo.configure != null) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(appWidgetInfo.configure);
                // The extra tells the configuration activity which widget it is setting up. Its
                // result comes back through the caller's launcher callback.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                launcher.launch(intent);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error starting widget configuration", e);
        }
        return false;
    }
}

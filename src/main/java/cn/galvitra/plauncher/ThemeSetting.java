/*
 * Stores a seed colour name in the "ThemeSettings" preferences. Once applyTheme has registered
 * lifecycle callbacks on the Application, each new activity gets the theme overlay mapped from
 * that name as it is created. The seed is read anew for every activity, so a change made through
 * setSeed shows in activities created afterwards, while those already open keep their colours. A
 * seed with no overlay, such as SEED_DEFAULT, leaves the activity's own theme untouched.
 */
package cn.galvitra.plauncher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 主题颜色设置：保存所选的种子颜色，并把它作为之后创建的每个 Activity 的主色。
 */
public class ThemeSetting {
    static final String PREFS_NAME = "ThemeSettings";
    static final String KEY_SEED = "seed_color";

    public static final String SEED_DEFAULT = "default";
    public static final String SEED_BLUE = "blue";
    public static final String SEED_ORANGE = "orange";
    public static final String SEED_PURPLE = "purple";
    public static final String SEED_YELLOW = "yellow";

    /** The application whose activities already get the seed colour. */
    private static Application themedApplication;

    /**
     * Lays the saved seed colour over the theme of every activity created from now on; the
     * default seed leaves the app theme's own colours. Safe to call on every start.
     */
    public static void applyTheme(Application application) {
        // The comparison is by identity, so a repeat call with the same Application returns here
        // instead of stacking a second set of callbacks.
        if (themedApplication == application) {
            return;
        }
        themedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Runs inside the activity's super.onCreate, before it inflates its views.
                int overlay = overlayFor(getSeed(activity));
                if (overlay != 0) {
                    // force true lets the overlay's values replace values the activity theme
                    // already defines.
                    activity.getTheme().applyStyle(overlay, true);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {}

            @Override
            public void onActivityResumed(@NonNull Activity activity) {}

            @Override
            public void onActivityPaused(@NonNull Activity activity) {}

            @Override
            public void onActivityStopped(@NonNull Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {}
        });
    }

    /**
     * Falls back to SEED_DEFAULT when nothing has been stored.
     */
    public static String getSeed(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SEED, SEED_DEFAULT);
    }

    public static void setSeed(Context context, String seed) {
        // apply writes to disk in the background, but a getSeed call made right after it already
        // sees the new value in the in-memory preferences.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_SEED, seed).apply();
    }

    private static int overlayFor(String seed) {
        switch (seed) {
            case SEED_BLUE:
                return R.style.ThemeOverlay_Seed_Blue;
            case SEED_ORANGE:
                return R.style.ThemeOverlay_Seed_Orange;
            case SEED_PURPLE:
                return R.style.ThemeOverlay_Seed_Purple;
            case SEED_YELLOW:
                return R.style.ThemeOverlay_Seed_Yellow;
            default:
                // 0 means no overlay, and onActivityCreated skips applyStyle for it.
                return 0;
        }
    }
}

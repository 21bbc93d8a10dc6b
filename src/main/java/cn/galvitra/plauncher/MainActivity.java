/*
 * Runs the launcher's home screen: a ViewPager2 of pages with the "rvApps" grid of every
 * launchable app tied to page 0 and page 1 shown first. setAllapps builds the grid from the
 * package manager and the "UserSettings" column count, and must run before setupViewPager because
 * the page callback and the fling detector both use recyclerView. A preference listener rebuilds
 * the grid when the column count changes and reloads the launcher fragment when colourful icons
 * are toggled. A broadcast receiver reloads that fragment when shortcuts change. A right-to-left
 * fling on the grid fades it out and pages back to 1.
 */
package cn.galvitra.plauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.galvitra.plauncher.adapter.AllappAdapter;
import cn.galvitra.plauncher.adapter.MainPageAdapter;
import cn.galvitra.plauncher.fragment.LauncherFragment;
import cn.galvitra.plauncher.service.ShortcutService;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * Main Home Launcher Activity
 * 主页启动器 Activity
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private ViewPager2 viewPager2;
    private MainPageAdapter adapter;
    /**
     * Reassigned on every setAllapps call and null until the first one; onPageSelected and the
     * fling handler dereference it.
     */
    private RecyclerView recyclerView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept in a field so onDestroy can unregister it, and because SharedPreferences holds its
     * change listeners only weakly, so a lambda kept nowhere else could be collected and stop
     * firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener;
    // The all-apps list's fling listener, replaced when setAllapps runs again
    private RecyclerView.OnItemTouchListener allappsTouchListener;

    // BroadcastReceiver来接收快捷方式更新
    private final BroadcastReceiver shortcutUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "shortcutUpdateReceiver: onReceive: " + intent.getAction());
            if (ShortcutService.ACTION_UPDATE_SHORTCUTS.equals(intent.getAction())) {
                // 获取 LauncherFragment 实例并刷新其数据
                LauncherFragment currentLauncherFragment = adapter.getLauncherFragment();
                // Skips the reload when the adapter hands back no launcher fragment, so a
                // broadcast arriving before that page exists does nothing.
                if (currentLauncherFragment != null) {
                    Log.d(TAG, "shortcutUpdateReceiver: reloading data");
                    currentLauncherFragment.reloadData();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Show the system wallpaper behind the launcher, then apply theme
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        // Runs before super.onCreate and setContentView, so whatever it sets is already in place
        // when the layout is inflated.
        ThemeSetting.applyTheme(getApplication());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 初始化 Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 初始化设置监听器
        initSettingsListener();

        // Pads the root by the system bar insets so content clears the status and navigation bars;
        // the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        viewPager2 = findViewById(R.id.main_pager);
        adapter = new MainPageAdapter(this);
        viewPager2.setAdapter(adapter);

        // viewPager2 is already assigned here, so step 6 of setAllapps sees the pager and hides
        // the grid while the current item is not 0.
        setAllapps();

        // 监听 ViewPager2 的页面切换
        setupViewPager();

        // 设置默认页面为中间页面 (index 1)
        viewPager2.setCurrentItem(1, false);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter(ShortcutService.ACTION_UPDATE_SHORTCUTS);
        Log.d(TAG, "onCreate: registering shortcutUpdateReceiver");
        // On API 33 and up a runtime receiver needs an explicit exported or not-exported flag;
        // this branch passes RECEIVER_EXPORTED, so broadcasts of this action from other apps are
        // delivered too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.register(this, shortcutUpdateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(shortcutUpdateReceiver, filter);
        }
    }

    /**
     * 初始化 SharedPreferences 监听器
     */
    private void initSettingsListener() {
        SharedPreferences prefs = getSharedPreferences("UserSettings", MODE_PRIVATE);
        // Fires for every key written to "UserSettings"; only the column count and the
        // colourful-icons key trigger work, and any other key is ignored.
        settingsListener = (sharedPreferences, key) -> {
            // 当 "allappLieshu" (所有应用列数) 的值改变时，重新设置 AllApps
            if ("allappLieshu".equals(key)) {
                // Rebuilds the grid with the new count, e.g. changing 4 to 5 installs a fresh
                // adapter and a 5-column GridLayoutManager.
                setAllapps();
            } else if (SettingActivity.KEY_COLORFUL_ICONS.equals(key)) {
                // 尝试获取 LauncherFragment 实例并刷新
                LauncherFragment currentLauncherFragment = adapter.getLauncherFragment();
                if (currentLauncherFragment != null) {
                    currentLauncherFragment.reloadData();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(settingsListener);
    }

    /**
     * Setup ViewPager2 listeners
     * 设置 ViewPager2 的监听器
     */
    private void setupViewPager() {
        // Keeps one page on each side of the current one built, so from page 1 both neighbours
        // stay alive while swiping.
        viewPager2.setOffscreenPageLimit(1); // 预加载左右页面

        // 页面切换监听器
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // position 0: Left Page (AllApps)
                // position 1: Center Page (Launcher)

                if (position == 0) {
                    // 确保 AllApps 可见
                    if (recyclerView.getVisibility() != View.VISIBLE) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // 加载显示动画
                        Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                        recyclerView.startAnimation(fadeIn);
                    }
                } else {
                    // 其他页面，隐藏 AllApps
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        // 加载消失动画
                        Animation fadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE is set when the fade-out ends rather than before it starts,
                                // otherwise the view would vanish at once and the animation would
                                // not be seen.
                                recyclerView.setVisibility(View.GONE);
                            }
                        });
                        recyclerView.startAnimation(fadeOut);
                    }
                }
            }
        });
    }

    /**
     * Setup AllApps RecyclerView
     * 设置 "所有应用" 列表
     */
    private void setAllapps() {
        // 1. 读取用户设置
        SharedPreferences sharedPreferences = getSharedPreferences("UserSettings", MODE_PRIVATE);
        // Falls back to 4 columns when nothing is stored; the value goes straight to
        // GridLayoutManager, which rejects a count below 1.
        int userLieshu = sharedPreferences.getInt("allappLieshu", 4);
        Log.i("userLieshu", "" + userLieshu);

        // 2. 记录重新配置前的可见性
        int previousVisibility = recyclerView != null ? recyclerView.getVisibility() : View.GONE;

        // 3. 加载应用数据
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one entry per activity with MAIN and LAUNCHER, so an app exposing two launcher
        // activities appears twice in the grid.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

        // 4. 初始化 RecyclerView 和 Adapter
        recyclerView = findViewById(R.id.rvApps);
        // Each call installs a new adapter, so the whole list is reloaded rather than updated in
        // place.
        recyclerView.setAdapter(new AllappAdapter(apps, this));

        // 5. 设置新的布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(this, userLieshu));
        setupRecyclerViewGestureListener(recyclerView);

        // 6. 不在第一页时隐藏，否则恢复之前的可见性
        if (viewPager2 != null && viewPager2.getCurrentItem() != 0) {
            // On the first call recyclerView was null, so previousVisibility is GONE and the grid
            // starts hidden; later calls keep whatever state the page callback last set while page
            // 0 is showing.
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(previousVisibility);
        }
    }

    /**
     * Setup Gesture Listener on RecyclerView
     * 设置 RecyclerView 的手势监听器
     */
    private void setupRecyclerViewGestureListener(RecyclerView recyclerView) {

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Both thresholds are in pixels, and pixels per second for velocity, so the required
            // swipe length does not scale with screen density.
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null when the detector never saw the matching down event;
                // such flings are ignored.
                if (e1 == null || e2 == null) return false;

                // Positive when the finger moved leftwards: starting at x=400 and ending at x=250
                // gives 150, which passes the 100 threshold if the horizontal speed also exceeds
                // 100.
                float diffX = e1.getX() - e2.getX();

                // 1. 侦测从右向左的滑动
                if (diffX > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                    // 触发 RecyclerView 消失的动画
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        Animation fadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                recyclerView.setVisibility(View.GONE);
                            }
                        });
                        recyclerView.startAnimation(fadeOut);
                    }

                    // 切换回中间页面 (Launcher)。
                    viewPager2.setCurrentItem(1, true);

                    // 消耗事件
                    return true;
                }
                return false;
            }
        });

        RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Every event is fed to the detector but false is returned, so the list keeps
                // scrolling and its items still receive clicks; the fling's effects happen as a
                // side effect.
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        };

        // 重新设置列表时先移除旧的监听器，一次滑动只处理一次
        if (allappsTouchListener != null) {
            // findViewById returns the same RecyclerView each time, so without this removal every
            // column change would stack another detector and one fling would hide the grid and
            // change page several times.
            recyclerView.removeOnItemTouchListener(allappsTouchListener);
        }
        allappsTouchListener = itemTouchListener;
        recyclerView.addOnItemTouchListener(itemTouchListener);
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // 手动记录 Resume 事件
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "MainActivity");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
        // Logged on every resume, so coming back from settings or an app counts as another screen
        // view.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        Log.d(TAG, "onDestroy: unregistering shortcutUpdateReceiver");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is caught here so teardown continues to the preference cleanup.
        try {
            unregisterReceiver(shortcutUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered, ignore the exception.
            Log.d(TAG, "onDestroy: Receiver was not registered, skipping unregister.");
        }
        // Null only when onCreate did not reach initSettingsListener.
        if (settingsListener != null) {
            SharedPreferences prefs = getSharedPreferences("UserSettings", MODE_PRIVATE);
            prefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
        }
    }
}

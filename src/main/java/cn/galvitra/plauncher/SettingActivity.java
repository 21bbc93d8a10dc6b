/*
 * Shows the settings screen as a divided vertical list of Setting entries built in onCreate and
 * handed to SettingAdapter. Taps arrive through the adapter's click listener, which compares the
 * tapped entry's id with fixed values and starts the matching activity. The column-count key
 * "allappLieshu" and KEY_COLORFUL_ICONS are the same strings MainActivity's preference listener
 * reacts to. Every resume logs a screen view to Firebase Analytics.
 */
package cn.galvitra.plauncher;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.view.TitleBarView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {
    
    private TitleBarView titleBar;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private List<Setting> settingList;
    private FirebaseAnalytics mFirebaseAnalytics;

    // 定义设置项ID常量
    public static final int ITEM_ID_ABOUT = 1001;

    // 定义设置项的Key常量
    public static final String KEY_COLORFUL_ICONS = "colorful_icons_enabled";
    /**
     * The click handler acts only on ids 1001, 1002, 1003 and 6; the entries with ids 4 and 5
     * match none of these branches, so a tap on them starts nothing from here.
     */
    public static final int ITEM_ID_THEME = 1002;
    public static final int ITEM_ID_OSS = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // 初始化 Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 初始化 UI 组件
        titleBar = findViewById(R.id.titleBar);
        recyclerView = findViewById(R.id.recyclerView);

        // 设置标题栏
        titleBar.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {
            @Override
            public void onBackClick() {
                // Back closes the screen; the menu button has no action.
                finish();
            }

            @Override
            public void onMenuClick() {
            }
        });

        // 设置 RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // 初始化设置项列表
        settingList = new ArrayList<>();
        // Entries appear in the order they are added: column count, colourful icons, about, then
        // licenses.
        settingList.add(new Setting(4, "“所有应用”页面显示列数", "allappLieshu", 4, 3, 6));
        settingList.add(new Setting(5, "启用多彩图标", KEY_COLORFUL_ICONS, true));
        settingList.add(new Setting(ITEM_ID_ABOUT, "关于软件"));
        settingList.add(new Setting(ITEM_ID_OSS, "开放源代码许可"));

        // 设置适配器
        adapter = new SettingAdapter(this, settingList);
        
        // 设置点击监听
        adapter.setOnItemClickListener(new SettingAdapter.OnItemClickListener() {
            // Ids are compared in order and at most one activity is started per tap.
            @Override
            public void onItemClick(Setting setting) {
                // 处理设置项点击事件
                if (setting.getId() == ITEM_ID_ABOUT) {
                    // 启动关于页面
                    Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
                    startActivity(aboutIntent);
                } else if (setting.getId() == ITEM_ID_THEME) {
                    // Launch theme settings
                    Intent themeIntent = new Intent(SettingActivity.this, ThemeSettingsActivity.class);
                    startActivity(themeIntent);
                } else if (setting.getId() == 6) {
                    // 启动开发者快捷方式设置页面
                    Intent devIntent = new Intent(SettingActivity.this, DevShortcutActivity.class);
                    startActivity(devIntent);
                } else if (setting.getId() == ITEM_ID_OSS) {
                    // 处理“开放源代码许可”的点击
                    Intent ossIntent = new Intent(SettingActivity.this, OssLicensesActivity.class);
                    startActivity(ossIntent);
                }
            }
        });

        // The adapter is attached only after its click listener is set, so the first taps are
        // already handled.
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 手动记录 Resume 事件
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SettingActivity");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingActivity");
        // Runs on every resume, so returning from the about or licenses screen records another
        // view of this one.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }



}

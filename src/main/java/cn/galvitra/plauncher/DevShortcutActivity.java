/*
 * Builds a list of every installed application, as label and package name, sorted by label without
 * regard to case. It shows the list in a vertical RecyclerView through DevShortcutAdapter.
 */
package cn.galvitra.plauncher;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.adapter.DevShortcutAdapter;
import cn.galvitra.plauncher.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 开发者快捷方式：列出已安装的应用，展开后点击其中的 Activity 即可创建桌面快捷方式。
 */
public class DevShortcutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_shortcut);

        PackageManager pm = getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        // Flag 0 asks only for basic ApplicationInfo; loadLabel falls back to the package name
        // when an app has no label.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            apps.add(new AppInfo(info.loadLabel(pm).toString(), info.packageName));
        }
        // Case-insensitive ordering puts "alarm" before "Browser" instead of sorting all capitals
        // first.
        Collections.sort(apps, (a, b) -> a.getAppName().compareToIgnoreCase(b.getAppName()));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DevShortcutAdapter(this, apps));
    }
}

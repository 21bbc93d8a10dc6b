/*
 * Lists installed apps by name, and each row can expand into the activities its package declares.
 * Expanding queries PackageManager with GET_ACTIVITIES and inflates one text row per activity into
 * the holder's LinearLayout. Tapping one of those rows sends an install-shortcut broadcast that
 * targets that activity by package and class name. The expanded list lives only in the view, so it
 * is rebuilt on every expand and collapsed on every bind.
 */
package cn.galvitra.plauncher.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.model.AppInfo;
import cn.galvitra.plauncher.utils.BitmapUtils;

import java.util.List;

public class DevShortcutAdapter extends RecyclerView.Adapter<DevShortcutAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is kept as passed, not copied, and getItemCount reads its size directly, so it must
     * not be null.
     */
    private final List<AppInfo> appInfos; // 保存应用信息的列表

    public DevShortcutAdapter(Context context, List<AppInfo> appInfos) {
        this.context = context;
        this.appInfos = appInfos; // 保存应用信息
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps item_app's layout params without
        // adding the view twice.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo appInfo = appInfos.get(position);
        holder.appName.setText(appInfo.getAppName());
        // 复用的行先收起，不再显示上一个应用的 Activity 列表
        holder.activityList.setVisibility(View.GONE);

        // The listener captures this bind's holder and appInfo, and rebinding the holder replaces
        // it, so a tap always acts on the app currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换 activityList 的显示状态
                if (holder.activityList.getVisibility() == View.GONE) {
                    holder.activityList.setVisibility(View.VISIBLE);
                    // Expanding always rebuilds the list from PackageManager, so the activities
                    // shown reflect the package as installed at tap time.
                    addActivityList(holder.activityList, appInfo.getPackageName()); // 添加 Activity 列表
                } else {
                    holder.activityList.setVisibility(View.GONE);
                }
            }
        });
    }

    // 添加 Activity 列表
    private void addActivityList(LinearLayout layout, String packageName) {
        // 清空现有列表
        layout.removeAllViews();

        // 获取应用的 Activity 列表
        try {
            // 使用 GET_ACTIVITIES 标志获取应用的所有 Activity 信息
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            // 只有服务、广播或提供者的应用没有 Activity，展开为空列表
            if (packageInfo.activities == null) return;
            // 遍历所有 Activity 信息并创建 TextView
            for (ActivityInfo activityInfo : packageInfo.activities) {
                // 创建 TextView 并设置文本
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_activity, layout, false);
                textView.setText(activityInfo.name); // 显示 Activity 名称

                // 设置点击监听器
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // An explicit class name is the target, so the shortcut opens this exact
                        // activity rather than the app's launcher entry.
                        intent.setClassName(packageName, activityInfo.name); // 设置要启动的 Activity

                        // 创建 Intent 添加快捷方式
                        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                        // The shortcut label is the activity's fully qualified class name, not a
                        // user-facing label.
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activityInfo.name);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                BitmapUtils.drawableToBitmap(activityInfo.loadIcon(context.getPackageManager())));

                        // 发送广播
                        context.sendBroadcast(shortcutIntent);
                        // sendBroadcast returns no result, so this toast follows the send itself
                        // and does not reflect whether any launcher added the shortcut.
                        Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
                    }
                });

                // 将 TextView 添加到布局
                layout.addView(textView);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The list was already cleared, so an unknown package leaves the expanded area empty.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return appInfos.size(); // 返回应用数量
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView appName;
        LinearLayout activityList; // 用于显示 activity 列表

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.appName);
            activityList = itemView.findViewById(R.id.activityList); // 获取 activityList
        }
    }
}

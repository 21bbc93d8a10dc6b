/*
 * Feeds a list of ResolveInfo entries to an AdapterView and draws each one as an icon and a label
 * loaded from the PackageManager.
 */
package cn.galvitra.plauncher.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvitra.plauncher.R;

import java.util.List;

/**
 * 应用选择对话框的网格适配器：每个应用显示图标和名称。
 */
public class AppPickerAdapter extends BaseAdapter {
    private final Context context;
    private final List<ResolveInfo> apps;

    public AppPickerAdapter(Context context, List<ResolveInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as it is, so every call sets both the icon and the
            // title to replace the previous app's.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_picker, parent, false);
        }
        // The icon and label are loaded afresh on every call rather than cached.
        PackageManager pm = context.getPackageManager();
        ResolveInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(app.loadIcon(pm));
        ((TextView) convertView.findViewById(R.id.title)).setText(app.loadLabel(pm));
        return convertView;
    }
}

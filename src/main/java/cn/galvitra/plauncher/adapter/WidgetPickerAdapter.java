/*
 * Feeds a list of AppWidgetProviderInfo entries to an AdapterView. Each entry is drawn as the
 * preview drawable that WidgetManager returns for it, together with the provider's label.
 */
package cn.galvitra.plauncher.adapter;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.utils.WidgetManager;

import java.util.List;

/**
 * 小部件选择对话框的网格适配器：每个提供者显示预览图和名称。
 */
public class WidgetPickerAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppWidgetProviderInfo> widgets;

    public WidgetPickerAdapter(Context context, List<AppWidgetProviderInfo> widgets) {
        this.context = context;
        this.widgets = widgets;
    }

    @Override
    public int getCount() {
        // WidgetManager may hand over no list at all; the grid is then empty.
        return widgets == null ? 0 : widgets.size();
    }

    @Override
    public AppWidgetProviderInfo getItem(int position) {
        // The AdapterView asks only for positions below getCount, so with a null list this method
        // is never reached through it.
        return widgets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new view is inflated only when no recycled view is offered; a reused one has its
            // preview and title overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_widget_picker, parent, false);
        }
        AppWidgetProviderInfo info = widgets.get(position);
        ImageView preview = convertView.findViewById(R.id.icon);
        // WidgetManager is reached through getInstance with the adapter's context on every bind.
        preview.setImageDrawable(WidgetManager.getInstance(context).getWidgetPreview(info));
        ((TextView) convertView.findViewById(R.id.title)).setText(info.loadLabel(context.getPackageManager()));
        return convertView;
    }
}

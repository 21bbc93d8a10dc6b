/*
 * Binds an AppItem to an icon cell: its title, its icon with a fallback drawable, and its grid
 * span stored as view tags. An item of any other type is only recorded in the holder, and the
 * views keep whatever they showed before.
 */
package cn.galvitra.plauncher.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;

public class AppIconViewHolder extends HomeScreenAdapter.BaseViewHolder {
    private ImageView iconView;
    private TextView titleView;
    private View badgeView;
    
    public AppIconViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        badgeView = itemView.findViewById(R.id.badge);
    }

    @Override
    public void bind(LauncherItem item) {
        // This is stored before the type check, so getItem() returns the bound item even when it
        // is not an AppItem.
        this.item = item; // 设置 item
        if (item instanceof AppItem) {
            AppItem appItem = (AppItem) item;
            titleView.setText(appItem.getTitle());
            
            // 设置图标
            if (appItem.getIcon() != null) {
                iconView.setImageDrawable(appItem.getIcon());
            } else {
                // 使用默认图标
                iconView.setImageResource(R.drawable.ic_launcher_background);
            }
            
            // 更新角标
            updateBadge(appItem);
            
            // 设置尺寸信息
            itemView.setTag(R.id.item_span_x, appItem.getSpanX());
            // The spans go into tags keyed by item_span_x and item_span_y, so code that holds only
            // the view can read the cell size.
            itemView.setTag(R.id.item_span_y, appItem.getSpanY());
        }
    }
    
    private void updateBadge(AppItem item) {
    }
}

/*
 * Binds a WidgetItem to a card that shows a title, text content, a provider-specific background
 * and a resize handle. Content and background are both chosen from the provider's class name, with
 * "Unknown" used when the provider is null. The handle forwards taps and long presses to the
 * card's long-click handling. The item's grid span is stored as view tags.
 */
package cn.galvitra.plauncher.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetViewHolder extends HomeScreenAdapter.BaseViewHolder {
    private TextView titleView;
    private TextView contentView;
    private ImageView resizeHandle;
    private View widgetContainer;  // widget容器
    
    public WidgetViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        contentView = itemView.findViewById(R.id.content);  // 直接获取内容TextView
        resizeHandle = itemView.findViewById(R.id.resize_handle);
        widgetContainer = itemView.findViewById(R.id.widget_container);  // 获取容器
    }

    @Override
    public void bind(LauncherItem item) {
        // This is set before the type check, so getItem() works even for items that are not
        // widgets.
        this.item = item;
        
        if (item instanceof WidgetItem) {
            WidgetItem widgetItem = (WidgetItem) item;
            
            // 设置标题
            titleView.setText(widgetItem.getTitle());
            
            // 设置内容
            setWidgetContent(widgetItem);

            // 设置拉伸手柄
            if (resizeHandle != null) {
                resizeHandle.setOnClickListener(v -> {
                    // A detached view is skipped, so a tap on the handle triggers the long-click
                    // path only while the card has a parent.
                    if (itemView.getParent() != null) {
                        itemView.performLongClick();
                    }
                });
                
                // 添加长按监听器，直接触发父item的长按
                resizeHandle.setOnLongClickListener(v -> {
                    itemView.performLongClick();
                    // This consumes the press after forwarding it, so the handle itself does
                    // nothing further.
                    return true;
                });
            }
            
            // 设置尺寸信息
            itemView.setTag(R.id.item_span_x, widgetItem.getSpanX());
            itemView.setTag(R.id.item_span_y, widgetItem.getSpanY());
            
            // 设置特定widget的背景
            widgetContainer.setBackgroundResource(getWidgetBackground(widgetItem));
        }
    }
    
    private void setWidgetContent(WidgetItem widgetItem) {
        // 根据组件名设置不同的内容
        String component = widgetItem.getProvider() != null ? 
            widgetItem.getProvider().getClassName() : "Unknown";
            
        // The string switch needs exact class name matches. Anything else, including "Unknown",
        // shows the widget's title.
        switch (component) {
            case "com.example.clock.ClockWidgetProvider":
                // 使用SimpleDateFormat获取正确的时间格式
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // The time is formatted once at bind, in the device's default locale, and changes
                // only on a later bind.
                contentView.setText(format.format(new Date()));
                break;
            case "com.example.weather.WeatherWidgetProvider":
                contentView.setText("25°C\nSunny");
                break;
            default:
                contentView.setText("Widget: " + widgetItem.getTitle());
                break;
        }
    }

    private int getWidgetBackground(WidgetItem widgetItem) {
        // 根据widget类型返回不同的背景
        String component = widgetItem.getProvider() != null ? 
            widgetItem.getProvider().getClassName() : "Unknown";
            
        // Matching is by case-sensitive substring with weather checked first, so a name containing
        // both words gets the weather background. Example: "Unknown" contains neither and gets
        // bg_widget_default.
        if (component.contains("weather")) {
            return R.drawable.ic_widget_weather;
        } else if (component.contains("clock")) {
            return R.drawable.ic_widget_clock;
        }
        return R.drawable.bg_widget_default;
    }
}

/*
 * Drives the home screen grid. It holds an ordered list of LauncherItem objects, maps each one to
 * one of three view types, and binds them through BaseViewHolder subclasses that use either the
 * icon layout or the widget layout. Each of the adapter's own mutators sends the matching
 * RecyclerView notification, while getItems exposes the same list object. Click and long-click
 * handling is delegated to listeners set from outside and looked up at event time. Icon holders
 * cache a loaded icon on the AppItem itself and read the colourful-icon setting from shared
 * preferences on each bind.
 */
package cn.galvitra.plauncher.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.SettingActivity;
import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;
import cn.galvitra.plauncher.utils.IconBackgroundColorGenerator;
import cn.galvitra.plauncher.utils.WidgetManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeScreenAdapter extends RecyclerView.Adapter<HomeScreenAdapter.BaseViewHolder> {
    private static final String TAG = "HomeScreenAdapter";
    
    /**
     * The adapter owns this list: setItems copies into it instead of keeping the caller's list.
     */
    private List<LauncherItem> items = new ArrayList<>();
    private static final int VIEW_TYPE_APP = 0;
    private static final int VIEW_TYPE_WIDGET = 1;
    /**
     * Shortcuts get their own view type even though onCreateViewHolder gives them the same holder
     * as apps.
     */
    private static final int VIEW_TYPE_SHORTCUT = 2;

    private OnItemLongClickListener itemLongClickListener;
    private OnItemClickListener itemClickListener;

    public void setItems(List<LauncherItem> newItems) {
        // Clearing first means a null argument empties the screen. A full notifyDataSetChanged
        // follows because old and new positions are not compared.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void addItem(LauncherItem item) {
        items.add(item);
        // The new item is always appended, so its position is the last index after the add.
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(LauncherItem item) {
        // indexOf matches by equals(). If the item is absent, nothing changes and no notification
        // is sent.
        int position = items.indexOf(item);
        if (position != -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void updateItem(LauncherItem item) {
        int position = -1;
        // Items are matched by getId() rather than equals(), so a fresh object with the same id
        // replaces the old one in place.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                position = i;
                break;
            }
        }
        
        if (position != -1) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Moves one item by adjacent swaps, so every item in between shifts by one, the same as a
     * remove followed by an insert. Example: with [A,B,C,D] and a move from 1 to 3, swaps (1,2)
     * then (2,3) give [A,C,D,B]. Both positions must be valid indexes. Equal positions swap
     * nothing but still send a notification.
     */
    public void moveItem(int fromPosition, int toPosition) {
        // 移动项目
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        
        // 通知RecyclerView更新UI
        notifyItemMoved(fromPosition, toPosition);
    }

    public List<LauncherItem> getItems() {
        // Returns the live list, not a copy, and changes made through it send no notification.
        return items;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        
        switch (viewType) {
            case VIEW_TYPE_APP:
            case VIEW_TYPE_SHORTCUT:  // 快捷方式与应用共用图标布局
                View appView = inflater.inflate(R.layout.item_app_icon, parent, false);
                return new AppIconViewHolder(appView);
            case VIEW_TYPE_WIDGET:
                View widgetView = inflater.inflate(R.layout.item_widget, parent, false);
                return new WidgetViewHolder(widgetView);
            // getItemViewType returns -1 for items that are neither apps nor widgets, and those
            // get a blank view whose bind does nothing.
            default:
                return new BaseViewHolder(new View(parent.getContext())) {
                    @Override
                    public void bind(LauncherItem item) {}
                };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        LauncherItem item = items.get(position);
        // bind runs first and visibility is set after it, so the placeholder rule here overrides
        // anything a holder set on itemView.
        holder.bind(item);
        
        // 处理占位符
        if (item.isPlaceholder()) {
            // INVISIBLE rather than GONE keeps the placeholder's cell occupied in the grid.
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        
        // 设置点击监听器
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at click time, so it follows moves made after binding.
                // RecyclerView reports NO_POSITION if the holder no longer has one.
                itemClickListener.onItemClick(item, holder.getBindingAdapterPosition());
            }
        });
        
        // 设置长按监听器
        holder.itemView.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) {
                return itemLongClickListener.onItemLongClick(item, holder.getBindingAdapterPosition(), v);
            }
            // Without a listener, the long press is not consumed.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        LauncherItem item = items.get(position);
        if (item instanceof AppItem) {
            AppItem appItem = (AppItem) item;
            // Among AppItems, the item type decides between app and shortcut, and any AppItem not
            // marked as a shortcut is treated as an app.
            if (appItem.getItemType() == LauncherItem.TYPE_SHORTCUT) {
                return VIEW_TYPE_SHORTCUT;
            }
            return VIEW_TYPE_APP;
        } else if (item instanceof WidgetItem) {
            return VIEW_TYPE_WIDGET;
        }
        return -1;
    }

    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each bind implementation sets this field, so code that holds a holder can read the item
         * it shows.
         */
        public LauncherItem item;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        public LauncherItem getItem() {
            return item;
        }
        public abstract void bind(LauncherItem item);
    }

    public static class AppIconViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public AppIconViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(LauncherItem item) {
            this.item = item;
            // The cast relies on getItemViewType sending this holder only AppItem instances, for
            // both view types that create it.
            AppItem appItem = (AppItem) item;
            
            // 处理占位符
            if (appItem.isPlaceholder()) {
                iconView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                // Placeholders return here, before the background and adjustLayout steps, so their
                // layout params and background are not touched.
                return;
            } else {
                iconView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
            
            // 设置标题
            titleView.setText(appItem.getTitle());

            if (appItem.getIcon() == null) {
                // The loaded icon is stored on the item, so the lookup runs only on the first bind
                // of an item that has no icon.
                loadIcon(appItem);
            }

            // 1. 设置图标
            iconView.setImageDrawable(appItem.getIcon());

            // 检查颜色开关
            SharedPreferences prefs = itemView.getContext().getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
            // The setting is read on every bind, so toggling it takes effect as items are rebound.
            // A missing key means colourful.
            boolean colorful = prefs.getBoolean(SettingActivity.KEY_COLORFUL_ICONS, true);

            if (colorful) {
                // 2. 根据图标生成背景色
                IconBackgroundColorGenerator.generate(appItem.getIcon(), (bgColor) -> {

                    GradientDrawable bgShape = new GradientDrawable();
                    bgShape.setShape(GradientDrawable.RECTANGLE);
                    bgShape.setColor(bgColor);
                    bgShape.setCornerRadius(
                            itemView.getContext().getResources().getDimension(R.dimen.corner_radius)
                    );

                    // 3. 获取主题的 colorControlHighlight 颜色
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = itemView.getContext().getTheme();
                    theme.resolveAttribute(android.R.attr.colorControlHighlight, typedValue, true);
                    int rippleColor = typedValue.data; // 主题水波纹颜色
                    // 4. 将颜色值包装为 ColorStateList 以兼容 RippleDrawable
                    ColorStateList rippleColorStateList = ColorStateList.valueOf(rippleColor);
                    // Using the shape as both content and mask clips the ripple to the rounded
                    // rectangle.
                    RippleDrawable rippleDrawable = new RippleDrawable(
                            rippleColorStateList,
                            bgShape,
                            bgShape  // 蒙版复用背景形状
                    );
                    // 5. 应用背景到 item_app_icon.xml 中的 app_container
                    itemView.findViewById(R.id.app_container).setBackground(rippleDrawable);

                });
            }else {

                // This builds the same rounded ripple background as the colourful branch, filled
                // with the fixed bg_btm colour instead.
                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setShape(GradientDrawable.RECTANGLE);
                int defaultBgColor = ContextCompat.getColor(itemView.getContext(), R.color.bg_btm);
                bgShape.setColor(defaultBgColor); // 使用默认色
                bgShape.setCornerRadius(
                        itemView.getContext().getResources().getDimension(R.dimen.corner_radius)
                );
                // 获取主题的 colorControlHighlight 颜色
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = itemView.getContext().getTheme();
                theme.resolveAttribute(android.R.attr.colorControlHighlight, typedValue, true);
                int rippleColor = typedValue.data; // 主题水波纹颜色
                // 将颜色值包装为 ColorStateList 以兼容 RippleDrawable
                ColorStateList rippleColorStateList = ColorStateList.valueOf(rippleColor);
                RippleDrawable rippleDrawable = new RippleDrawable(
                        rippleColorStateList,
                bgShape,
                bgShape  // 蒙版复用背景形状
                );
                // 应用背景到 item_app_icon.xml 中的 app_container

                itemView.findViewById(R.id.app_container).setBackground(rippleDrawable);
            }
            // 调整布局
            adjustLayout(appItem);
        }
        
        /**
         * Lookup order. For a shortcut: first the first activity matching its intent URI, then its
         * package's app icon. For a plain app: the app icon. Other types, and every failure, end with
         * the default drawable.
         */
        private void loadIcon(AppItem appItem) {
            Context context = itemView.getContext();
            PackageManager pm = context.getPackageManager();
            Drawable icon = null;

            // 优先处理快捷方式图标
            if (appItem.getItemType() == LauncherItem.TYPE_SHORTCUT) {
                if (appItem.getIntentUri() != null) {
                    try {
                        Intent intent = Intent.parseUri(appItem.getIntentUri(), 0);
                        // Parsing also stores the intent on the item as a side effect, even when
                        // no activity resolves.
                        appItem.setIntent(intent); // 确保Intent被设置
                        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                        if (resolveInfos != null && !resolveInfos.isEmpty()) {
                            icon = resolveInfos.get(0).loadIcon(pm);
                        }
                    } catch (URISyntaxException e) {
                        Log.e(TAG, "Failed to parse URI for shortcut: " + appItem.getIntentUri(), e);
                    }
                }
                // 如果快捷方式图标加载失败，回退到加载应用的图标
                if (icon == null && appItem.getPackageName() != null && !appItem.getPackageName().isEmpty()) {
                    try {
                        Log.d(TAG, "Falling back to app icon for shortcut: " + appItem.getPackageName());
                        icon = pm.getApplicationIcon(appItem.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "Failed to find package for shortcut fallback icon: " + appItem.getPackageName(), e);
                    }
                }
            }
            // 处理普通应用图标
            else if (appItem.getItemType() == LauncherItem.TYPE_APP) {
                // A plain app with no package name skips the lookup and gets the default drawable.
                if (appItem.getPackageName() != null) {
                    try {
                        icon = pm.getApplicationIcon(appItem.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "Failed to find package for app icon: " + appItem.getPackageName(), e);
                    }
                }
            }

            // 统一处理：如果经过以上尝试，图标仍然为 null，则设置为默认图标
            if (icon != null) {
                appItem.setIcon(icon);
            } else {
                Log.w(TAG, "Icon loading failed for item: " + appItem.getTitle() + ", falling back to default.");
                // The fallback is stored on the item too, so a failed lookup is not retried on
                // later binds.
                appItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_default_widget));
            }
        }

        /**
         * Sizes the cell from its span at 100dp per cell minus a 16dp margin, then converts to
         * pixels. Example: spanX 2 at density 2.0 gives (200 - 16) × 2.0 = 368px wide.
         */
        private void adjustLayout(AppItem item) {
            // 根据格子大小调整布局
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            int cellWidth = item.getSpanX() * 100; // 每个格子100dp
            int cellHeight = item.getSpanY() * 100;
            
            params.width = (int) ((cellWidth - 16) * itemView.getContext().getResources().getDisplayMetrics().density);
            params.height = (int) ((cellHeight - 16) * itemView.getContext().getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(params);
            
            // 根据格子大小调整图标和文字
            if (item.getSpanX() > 1 || item.getSpanY() > 1) {
                iconView.setScaleX(2.0f);
                iconView.setScaleY(2.0f);
                titleView.setTextSize(20);
                titleView.setVisibility(View.VISIBLE);
            } else {
                iconView.setScaleX(1.0f);
                iconView.setScaleY(1.0f);
                titleView.setTextSize(14);
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nested class used by onCreateViewHolder. It sets the title and puts the widget's host view
     * into content_frame. The top-level WidgetViewHolder is a separate class.
     */
    public static class WidgetViewHolder extends BaseViewHolder {
        private TextView titleView;
        private ViewGroup contentFrame;

        public WidgetViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentFrame = itemView.findViewById(R.id.content_frame);
        }

        @Override
        public void bind(LauncherItem item) {
            this.item = item;
            // The cast relies on getItemViewType routing only WidgetItem instances here.
            WidgetItem widgetItem = (WidgetItem) item;
            
            // 设置标题
            titleView.setText(widgetItem.getTitle());
            // The frame is emptied before adding, so a recycled holder never shows two widget
            // views.
            contentFrame.removeAllViews();
            contentFrame.addView(WidgetManager.getInstance(itemView.getContext()).createWidgetView(widgetItem));
        }
    }

    // 点击监听器接口
    public interface OnItemClickListener {
        /**
         * position is the item's adapter position at the time of the click.
         */
        void onItemClick(LauncherItem item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is read at event time inside the bound listeners, so setting it after
        // binding still applies to visible items.
        this.itemClickListener = listener;
    }

    // 长按监听器接口
    public interface OnItemLongClickListener {
        /**
         * Returning true consumes the long press, and the adapter passes this result back to the
         * view.
         */
        boolean onItemLongClick(LauncherItem item, int position, View view);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}

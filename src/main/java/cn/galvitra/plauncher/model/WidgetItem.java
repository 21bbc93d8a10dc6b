/*
 * Models an app widget placed on the launcher grid: its appWidgetId, provider component, optional
 * click PendingIntent and size metadata. Spans are limited to MAX_SPAN_X by MAX_SPAN_Y. When
 * supportedSizes (strings such as "2x2") is set, it narrows that range further, and isValidSize
 * and getAllSupportedSizes apply the same rule. Parcelling adds the widget fields after the
 * LauncherItem base block, and the Parcel constructor reads them back in that order.
 */
package cn.galvitra.plauncher.model;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WidgetItem extends LauncherItem implements Parcelable {
    private int appWidgetId;
    private ComponentName provider;
    private transient PendingIntent clickIntent;
    
    // 当前实现的尺寸属性
    private int minWidth;
    private int minHeight;
    private int previewImage;
    
    // 支持的尺寸列表，格式如 "2x2"
    private String[] supportedSizes;
    
    // 默认最大尺寸
    public static final int MAX_SPAN_X = 4;
    /**
     * Both size methods treat these as the upper bounds for spans, each starting at 1.
     */
    public static final int MAX_SPAN_Y = 2;
    
    public WidgetItem() {
        super();
        // 小部件默认尺寸
        this.spanX = 2;
        // New widgets start at 2x2, which is in range when no list restricts them.
        this.spanY = 2;
    }
    
    public WidgetItem(int appWidgetId, ComponentName provider, String title) {
        // Chaining to this() keeps the time-based id and the 2x2 default span.
        this();
        this.appWidgetId = appWidgetId;
        this.provider = provider;
        this.title = title;
    }
    
    @Override
    public int getItemType() {
        return TYPE_WIDGET;
    }
    
    public int getAppWidgetId() {
        return appWidgetId;
    }
    
    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }
    
    public ComponentName getProvider() {
        return provider;
    }
    
    public void setProvider(ComponentName provider) {
        this.provider = provider;
    }
    
    public PendingIntent getClickIntent() {
        return clickIntent;
    }
    
    public void setClickIntent(PendingIntent clickIntent) {
        this.clickIntent = clickIntent;
    }
    
    public int getMinWidth() {
        return minWidth;
    }
    
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }
    
    public int getMinHeight() {
        return minHeight;
    }
    
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }
    
    public int getPreviewImage() {
        return previewImage;
    }
    
    public void setPreviewImage(int previewImage) {
        this.previewImage = previewImage;
    }
    
    public String[] getSupportedSizes() {
        return supportedSizes;
    }
    
    /**
     * The array is stored as given. Entries that are out of range or not in "NxM" form are
     * filtered out only by getAllSupportedSizes.
     */
    public void setSupportedSizes(String[] supportedSizes) {
        this.supportedSizes = supportedSizes;
    }
    
    // 带参数的尺寸验证方法
    public boolean isValidSize(int spanX, int spanY) {
        // 验证基本尺寸范围
        if (spanX < 1 || spanX > MAX_SPAN_X || spanY < 1 || spanY > MAX_SPAN_Y) {
            // The range check runs before the list lookup, so 5x1 is rejected even if "5x1" is
            // listed.
            return false;
        }
        
        // 查找支持尺寸列表；有列表时只接受列表中的尺寸，与 getAllSupportedSizes 一致
        if (supportedSizes != null) {
            // Builds a key such as "3x2" and compares exactly, so "3X2" or " 3x2" never match. An
            // empty array rejects every size.
            String sizeStr = spanX + "x" + spanY;
            for (String size : supportedSizes) {
                if (size.equals(sizeStr)) return true;
            }
            return false;
        }
        // Without a list, any in-range span passes: 8 combinations in total.
        return true;
    }
    
    // 获取所有支持的尺寸
    public int[][] getAllSupportedSizes() {
        List<int[]> sizes = new ArrayList<>();
        
        if (supportedSizes != null) {
            for (String size : supportedSizes) {
                // "2x2" splits into two parts. "2x2x1" has three parts and is skipped. "x2" gives
                // an empty first part, which makes parseInt throw; the exception is caught below
                // and the entry is skipped.
                String[] parts = size.split("x");
                if (parts.length == 2) {
                    try {
                        int spanX = Integer.parseInt(parts[0]);
                        int spanY = Integer.parseInt(parts[1]);
                        // Parsed sizes outside the bounds are dropped silently; for example, "4x3"
                        // is dropped because MAX_SPAN_Y is 2.
                        if (spanX >= 1 && spanX <= MAX_SPAN_X && spanY >= 1 && spanY <= MAX_SPAN_Y) {
                            sizes.add(new int[]{spanX, spanY});
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // 如果没有定义支持尺寸，生成所有可能的尺寸
            for (int x = 1; x <= MAX_SPAN_X; x++) {
                for (int y = 1; y <= MAX_SPAN_Y; y++) {
                    sizes.add(new int[]{x, y});
                }
            }
        }
        
        return sizes.toArray(new int[0][]);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base block comes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(appWidgetId);
        dest.writeParcelable(provider, flags);
        // clickIntent is written to the Parcel even though it is marked transient.
        dest.writeParcelable(clickIntent, flags);
        dest.writeInt(minWidth);
        dest.writeInt(minHeight);
        dest.writeInt(previewImage);
        // A null array is restored as null by createStringArray, so a restored item keeps the "no
        // list" behaviour of the size checks.
        dest.writeStringArray(supportedSizes);
    }
    
    protected WidgetItem(Parcel in) {
        super(in);
        appWidgetId = in.readInt();
        provider = in.readParcelable(ComponentName.class.getClassLoader());
        // Every read follows writeToParcel's order field by field; adding a field means changing
        // both methods.
        clickIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        minWidth = in.readInt();
        minHeight = in.readInt();
        previewImage = in.readInt();
        supportedSizes = in.createStringArray();
    }
    
    /**
     * Parcel unmarshalling creates WidgetItem instances through this CREATOR.
     */
    public static final Creator<WidgetItem> CREATOR = new Creator<WidgetItem>() {
        @Override
        public WidgetItem createFromParcel(Parcel in) {
            return new WidgetItem(in);
        }
        
        @Override
        public WidgetItem[] newArray(int size) {
            return new WidgetItem[size];
        }
    };
}

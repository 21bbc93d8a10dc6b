/*
 * Models a launcher entry that starts an app. It is built from a ComponentName, a launch Intent
 * and a title, or rebuilt from a Parcel. The Intent and Drawable icon live only in memory and are
 * not written to the Parcel; intentUri and iconBase64 are the string fields that do go through
 * writeToParcel. Parcelling writes the LauncherItem base block first and then this class's fields,
 * and the Parcel constructor reads them back in that same order, so the two must always change
 * together.
 */
package cn.galvitra.plauncher.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppItem extends LauncherItem implements Parcelable {
    private ComponentName componentName;
    private transient Intent intent;
    private String intentUri;
    private transient Drawable icon;
    private String iconBase64;
    private String packageName;
    private String className;
    private boolean isSystemApp;
    /**
     * getItemType returns this field, so setAppType changes the type the item reports; it starts
     * as TYPE_APP, whereas WidgetItem always reports TYPE_WIDGET.
     */
    private int appType = TYPE_APP;
    
    // 支持的尺寸: 1x1, 2x2
    public static final int[][] SUPPORTED_SIZES = {{1, 1}, {2, 2}};
    
    /**
     * The base constructor assigns the id; the 1x1 span here is one of SUPPORTED_SIZES.
     */
    public AppItem() {
        super();
        this.spanX = 1;
        this.spanY = 1;
    }
    
    /**
     * Chaining to this() keeps the default id and the 1x1 span. packageName and className are
     * filled only when componentName is non-null; otherwise they stay null until their setters are
     * called.
     */
    public AppItem(ComponentName componentName, Intent intent, String title) {
        this();
        this.componentName = componentName;
        this.intent = intent;
        this.title = title;
        
        if (componentName != null) {
            this.packageName = componentName.getPackageName();
            this.className = componentName.getClassName();
        }
    }
    
    @Override
    public int getItemType() {
        return appType;
    }
    
    public void setAppType(int appType) {
        this.appType = appType;
    }
    
    public ComponentName getComponentName() {
        return componentName;
    }
    
    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }
    
    public Intent getIntent() {
        return intent;
    }
    
    public void setIntent(Intent intent) {
        this.intent = intent;
    }
    
    public String getIntentUri() {
        return intentUri;
    }
    
    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }
    
    public Drawable getIcon() {
        return icon;
    }
    
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    
    public String getIconBase64() {
        return iconBase64;
    }
    
    public void setIconBase64(String iconBase64) {
        this.iconBase64 = iconBase64;
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
    public String getClassName() {
        return className;
    }
    
    public void setClassName(String className) {
        this.className = className;
    }
    
    public boolean isSystemApp() {
        return isSystemApp;
    }
    
    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }
    
    /**
     * Returns the shared static array itself, so changing its rows changes what isValidSize
     * accepts.
     */
    public static int[][] getSupportedSizes() {
        return SUPPORTED_SIZES;
    }
    
    /**
     * Needs an exact pair match: 1x1 and 2x2 return true, while 2x1 or 1x2 return false.
     */
    public static boolean isValidSize(int spanX, int spanY) {
        for (int[] size : SUPPORTED_SIZES) {
            if (size[0] == spanX && size[1] == spanY) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first; the Parcel constructor reads super(in) first, so both sides
        // stay aligned.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(componentName, flags);
        dest.writeString(intentUri);
        dest.writeString(iconBase64);
        dest.writeString(packageName);
        dest.writeString(className);
        // The boolean is stored as one byte, 1 or 0, and is read back as "non-zero means true".
        dest.writeByte((byte) (isSystemApp ? 1 : 0));
        dest.writeInt(appType);
    }
    
    /**
     * Reads fields in exactly writeToParcel's order. After restoring, intent and icon are null;
     * only intentUri and iconBase64 carry those values across.
     */
    protected AppItem(Parcel in) {
        super(in);
        componentName = in.readParcelable(ComponentName.class.getClassLoader());
        intentUri = in.readString();
        iconBase64 = in.readString();
        packageName = in.readString();
        className = in.readString();
        isSystemApp = in.readByte() != 0;
        appType = in.readInt();
    }
    
    /**
     * Parcel unmarshalling creates AppItem instances through this CREATOR.
     */
    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }
        
        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}

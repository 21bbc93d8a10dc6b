/*
 * Abstract base for every grid item. It holds the id, cell position, span, screen, title and
 * placeholder flag. Subclasses report their kind through getItemType and extend parcelling: each
 * calls super.writeToParcel first and super(in) first, so the base block always opens the parcel.
 * toJson writes only these base fields.
 */
package cn.galvitra.plauncher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonPrimitive;

/**
 * 基础数据模型 - 所有Launcher项目的基类
 * 支持JSON序列化和Android Parcelable
 */
public abstract class LauncherItem implements Parcelable {
    // 项目类型
    public static final int TYPE_APP = 0;
    /**
     * These are the codes that getItemType returns.
     */
    public static final int TYPE_WIDGET = 1;
    public static final int TYPE_FOLDER = 2;
    public static final int TYPE_SHORTCUT = 3;
    
    protected long id;
    protected int cellX;
    protected int cellY;
    protected int spanX;
    protected int spanY;
    protected int screen;
    protected String title;
    protected boolean isPlaceholder;
    
    /**
     * The id is the creation time in milliseconds, so items created in the same millisecond get
     * equal ids unless setId changes one.
     */
    public LauncherItem() {
        this.id = System.currentTimeMillis();
        this.isPlaceholder = false;
    }
    
    /**
     * Reads in the same order that writeToParcel writes: the id, five ints, the title, then the
     * flag byte.
     */
    protected LauncherItem(Parcel in) {
        id = in.readLong();
        cellX = in.readInt();
        cellY = in.readInt();
        spanX = in.readInt();
        spanY = in.readInt();
        screen = in.readInt();
        title = in.readString();
        isPlaceholder = in.readByte() != 0;
    }
    
    // Getters and Setters
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public int getCellX() {
        return cellX;
    }
    
    public void setCellX(int cellX) {
        this.cellX = cellX;
    }
    
    public int getCellY() {
        return cellY;
    }
    
    public void setCellY(int cellY) {
        this.cellY = cellY;
    }
    
    public int getSpanX() {
        return spanX;
    }
    
    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }
    
    public int getSpanY() {
        return spanY;
    }
    
    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }
    
    public int getScreen() {
        return screen;
    }
    
    public void setScreen(int screen) {
        this.screen = screen;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public boolean isPlaceholder() {
        return isPlaceholder;
    }
    
    public void setPlaceholder(boolean placeholder) {
        isPlaceholder = placeholder;
    }
    
    // 抽象方法，子类必须实现
    public abstract int getItemType();
    
    // JSON序列化支持
    public String toJson() {
        // 标题按JSON字符串规则转义（反斜杠、引号和换行等控制字符）并加上引号，保证输出仍是合法JSON
        String quotedTitle = new JsonPrimitive(String.valueOf(title)).toString();
        // A null title becomes the JSON string "null", not JSON null. For example, id 5, cell
        // (1,2), span 1x1, screen 0 and title Mail gives
        // {"id":5,"cellX":1,"cellY":2,"spanX":1,"spanY":1,"screen":0,"title":"Mail"}.
        return String.format("{\"id\":%d,\"cellX\":%d,\"cellY\":%d,\"spanX\":%d,\"spanY\":%d,\"screen\":%d,\"title\":%s}", 
            id, cellX, cellY, spanX, spanY, screen, quotedTitle);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(cellX);
        dest.writeInt(cellY);
        dest.writeInt(spanX);
        dest.writeInt(spanY);
        dest.writeInt(screen);
        dest.writeString(title);
        // The placeholder flag is stored as one byte, 1 or 0.
        dest.writeByte((byte) (isPlaceholder ? 1 : 0));
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}

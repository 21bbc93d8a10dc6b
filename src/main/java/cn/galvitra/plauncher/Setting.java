/*
 * Describes one row of the settings list as an id, a label and one of three types. Each public
 * constructor fixes the type. Fields that do not apply to that type keep their Java defaults, so a
 * normal row has a null key and a switch row has min and max of 0.
 */
package cn.galvitra.plauncher;

/**
 * 设置项。三种构造方法对应三种行：数值、开关和普通行。
 * Number and switch rows keep their value under key in the "UserSettings" preferences.
 */
public class Setting {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_SWITCH = 2;

    private final int id;
    private final String name;
    private final int type;
    private String key;
    private int defaultNumber;
    /**
     * min and max are both inclusive; SettingAdapter offers every integer from min to max.
     */
    private int min;
    private int max;
    private boolean defaultChecked;

    /** 数值设置：在 min 到 max 之间选择一个整数 */
    public Setting(int id, String name, String key, int defaultNumber, int min, int max) {
        this(id, name, TYPE_NUMBER);
        this.key = key;
        this.defaultNumber = defaultNumber;
        this.min = min;
        this.max = max;
    }

    /** 开关设置 */
    public Setting(int id, String name, String key, boolean defaultChecked) {
        this(id, name, TYPE_SWITCH);
        this.key = key;
        this.defaultChecked = defaultChecked;
    }

    /** 普通设置项，只响应点击 */
    public Setting(int id, String name) {
        this(id, name, TYPE_NORMAL);
    }

    /**
     * Shared by the public constructors, so the final fields id, name and type are set in one
     * place.
     */
    private Setting(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public int getDefaultNumber() {
        return defaultNumber;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean getDefaultChecked() {
        return defaultChecked;
    }
}

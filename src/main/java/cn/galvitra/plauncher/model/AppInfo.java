/*
 * Immutable pair of an app's display label and package name, used for the sorted list in
 * DevShortcutActivity.
 */
package cn.galvitra.plauncher.model;

/**
 * 已安装应用的名称和包名。
 */
public class AppInfo {
    private final String appName;
    private final String packageName;

    public AppInfo(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}

/*
 * Plain holder for a shortcut's display name, bitmap icon and launch Intent.
 */
package cn.galvitra.plauncher.model;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 快捷方式模型类
 */
public class Shortcut {
    public String name;
    public Bitmap icon;
    public Intent launchIntent;
}

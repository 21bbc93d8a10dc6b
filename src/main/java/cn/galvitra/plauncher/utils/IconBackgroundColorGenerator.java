package cn.galvitra.plauncher.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 根据图标自身的像素生成图标背景色。
 */
public class IconBackgroundColorGenerator {

    public interface OnColorGeneratedListener {
        void onColorGenerated(int color);
    }

    /** Background alpha, so the wallpaper still shows a little through the icon cell. */
    private static final int BACKGROUND_ALPHA = 0xCC;

    /**
     * Hands the listener the average colour of the icon's visible pixels, each weighted by its
     * alpha; an icon with no visible pixel gives white.
     */
    public static void generate(Drawable icon, OnColorGeneratedListener listener) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(icon);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        long red = 0, green = 0, blue = 0, weight = 0;
        for (int pixel : pixels) {
            int alpha = Color.alpha(pixel);
            red += (long) Color.red(pixel) * alpha;
            green += (long) Color.green(pixel) * alpha;
            blue += (long) Color.blue(pixel) * alpha;
            weight += alpha;
        }
        if (weight == 0) {
            listener.onColorGenerated(Color.argb(BACKGROUND_ALPHA, 255, 255, 255));
            return;
        }
        listener.onColorGenerated(Color.argb(BACKGROUND_ALPHA,
                (int) (red / weight), (int) (green / weight), (int) (blue / weight)));
    }
}

/*
 * Plain themed screen that inflates activity_none and offers handlers to close it, to open the
 * system recents screen and to show a restart dialog. The theme comes from the same
 * "theme_preferences" value the other screens use. It is set before super.onCreate so the layout
 * inflates with it.
 */
package cn.galvitra.plauncher;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class NoneActivity extends AppCompatActivity {

    private static final String THEME_PREFERENCES = "theme_preferences";
    private static final String THEME_SAVED = "theme_saved";
    private static final int THEME_1 = R.style.AppTheme_Theme1;
    private static final int THEME_2 = R.style.AppTheme_Theme2;
    private static final int THEME_3 = R.style.AppTheme_Theme3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme(); // 应用主题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none);

    }
    /**
     * Takes a View, so a layout click can call it, and it ends only this screen.
     */
    public void cn(View view) {
        NoneActivity.this.finish();
    }

    public void RecentsActivity(View view) {
        // startActivity throws where this system UI component is absent. The exception is dropped,
        // so the tap has no effect.
        ComponentName comp = new ComponentName("com.android.systemui", "com.android.systemui.recents.RecentsActivity");
        try {
            Intent intent = new Intent();
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            // Ignore
        }
    }
    /**
     * 应用主题
     */
    private void applyTheme() {
        SharedPreferences sharedPreferences = getSharedPreferences(THEME_PREFERENCES, MODE_PRIVATE);
        // The stored value is a style resource id. With none saved, THEME_1 is used.
        int themeResId = sharedPreferences.getInt(THEME_SAVED, THEME_1);
        setTheme(themeResId);
    }
    private void dialogChongqi() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(NoneActivity.this);
        dialog.setTitle("成功");
        dialog.setMessage("更改将于软件重启后生效");
        dialog.setPositiveButton("重启软件", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The relaunch intent is sent before the process is killed, since nothing in the
                // killed process could start the app afterwards.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Process.killProcess(Process.myPid());
            }
        });

        dialog.show();
    }


}

/*
 * Display settings screen with a seek bar and a switch, both restored from and saved to the
 * "JjmsSettings" preference file, with the saved theme applied first. Each change is written at
 * once through one editor shared by both listeners, so there is no save button. A restart dialog
 * is also reachable through a View-taking handler, using the same relaunch-then-kill step as
 * AppsetActivity.
 */
package cn.galvitra.plauncher;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DepsetActivity extends AppCompatActivity {

    private Switch mSwitch1;

    private static final String THEME_PREFERENCES = "theme_preferences";
    private static final String THEME_SAVED = "theme_saved";
    private static final int THEME_1 = R.style.AppTheme_Theme1;
    private static final int THEME_2 = R.style.AppTheme_Theme2;
    private static final int THEME_3 = R.style.AppTheme_Theme3;
    private SeekBar seekBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme(); // 应用主题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depset);
        seekBar = findViewById(R.id.pmld_seek_bar);

        mSwitch1 = findViewById(R.id.szztdxsw);
        SharedPreferences sharedPreferences = getSharedPreferences("JjmsSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The bar's value is kept as a String under "jjms_pmtm" and parsed here. With nothing
        // stored it starts at 200, and stored text that is not an integer makes parseInt throw
        // NumberFormatException.
        int savedProgress = Integer.parseInt(sharedPreferences.getString("jjms_pmtm","200"));
        // setProgress clamps the value to the bar's range. It runs before the listener is
        // attached, so restoring the value never writes it back.
        seekBar.setProgress(savedProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This writes the value at each step of a drag, not only where the drag stops.
                editor.putString("jjms_pmtm", String.valueOf(progress));
                editor.apply();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The switch uses the same file as the bar. It is restored before its listener is
        // attached, so setChecked does not write.
        boolean switchState = sharedPreferences.getBoolean("ptms_ztdxsz", false);
        mSwitch1.setChecked(switchState);
        mSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store the value of isChecked.
                if (isChecked) {
                    editor.putBoolean("ptms_ztdxsz", true);
                    editor.apply();
                } else {
                    editor.putBoolean("ptms_ztdxsz", false);
                    editor.apply();                }
            }
        });

    }
    public void cn(View view) {
        DepsetActivity.this.finish();
    }
    public void RecentsActivity(View view) {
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
     * Uses the same file, key and default as the other screens' applyTheme. It must run before
     * super.onCreate above.
     */
    private void applyTheme() {
        SharedPreferences sharedPreferences = getSharedPreferences(THEME_PREFERENCES, MODE_PRIVATE);
        int themeResId = sharedPreferences.getInt(THEME_SAVED, THEME_1);
        setTheme(themeResId);
    }
    /**
     * It is public and takes a View, so a layout click can call it, and it only shows the dialog.
     */
    public void dialogChongqi(View view) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setTitle("成功");
        dialog.setMessage("更改将于软件重启后生效");
        dialog.setPositiveButton("重启软件", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The relaunch intent goes out first, then this process ends, so the new process
                // reads the saved settings.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Process.killProcess(Process.myPid());
            }
        });
            dialog.show();

    }


}

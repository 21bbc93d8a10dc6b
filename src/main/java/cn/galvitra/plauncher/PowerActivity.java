/*
 * Storage-permission prompt screen. On creation, and each time powergo is called, it shows a
 * dialog explaining the request, and only the dialog's positive button leads to checkPermission. A
 * separate handler, pwred, opens MainActivity. The saved theme is applied before super.onCreate,
 * as on the other screens.
 */
package cn.galvitra.plauncher;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class PowerActivity extends AppCompatActivity {

    private static final String THEME_PREFERENCES = "theme_preferences";
    private static final String THEME_SAVED = "theme_saved";
    private static final int THEME_1 = R.style.AppTheme_Theme1;
    private static final int THEME_2 = R.style.AppTheme_Theme2;
    private static final int THEME_3 = R.style.AppTheme_Theme3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme(); // 应用主题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power);
        // The dialog shows on every creation, recreation included, whether or not the permissions
        // are already granted. In that last case checkPermission requests nothing.
        dialogyaoquanxian();

    }

    public void powergo(View view) {
        dialogyaoquanxian();
    }

    private void checkPermission() {
        // Permissions already granted are not requested again. The missing ones go in one
        // request (code 120), since a second request made while the first is pending is dropped.
        List<String> missing = new ArrayList<>();
        // Example: with READ granted and WRITE not, the array holds only WRITE; with both granted,
        // no request is made.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!missing.isEmpty()) {
            // The outcome reaches the activity's onRequestPermissionsResult callback under request
            // code 120.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 120);
        }
    }
    private void dialogyaoquanxian() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(PowerActivity.this);
        dialog.setTitle("请授予权限");
        dialog.setMessage("本应用需要获取储存权限，仅用于读取并显示壁纸以及其他经您授权之用途");
        // The dialog has no negative button. Dismissing it any other way requests nothing, and
        // powergo can show it again.
        dialog.setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPermission();
            }
        });

        dialog.show();
    }

    public void pwred(View view) {
        Intent intent =new Intent();
        // Starts MainActivity without finishing this screen, so Back returns here.
        intent.setClass(this,MainActivity.class);
        startActivity(intent);
    }

    /**
         * 应用主题
         */
        private void applyTheme() {
            SharedPreferences sharedPreferences = getSharedPreferences(THEME_PREFERENCES, MODE_PRIVATE);
            int themeResId = sharedPreferences.getInt(THEME_SAVED, THEME_1);
            setTheme(themeResId);
        }
    }

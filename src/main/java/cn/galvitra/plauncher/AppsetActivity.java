/*
 * Settings screen of the launcher. It shows a three-column grid of twelve labelled items and sends
 * taps on them to other screens or system apps. It also keeps one switch whose state is stored in
 * the "MyPrefs" file. The saved theme is applied first, from the same "theme_preferences" file and
 * key that the other screens read. Flipping the switch saves its new state and then offers a
 * restart: the dialog's button relaunches the app and ends the current process, so everything is
 * rebuilt from the stored preferences.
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
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class AppsetActivity extends AppCompatActivity implements MySetAdapter.OnItemClickListener {

    private static final String THEME_PREFERENCES = "theme_preferences";
    private static final String THEME_SAVED = "theme_saved";
    private static final int THEME_1 = R.style.AppTheme_Theme1;
    private static final int THEME_2 = R.style.AppTheme_Theme2;
    private static final int THEME_3 = R.style.AppTheme_Theme3;
    private RecyclerView recyclerView;
    private MySetAdapter adapter;
    private List<Item> itemList;
    private SharedPreferences preferences;
    private Switch mySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before the layout below is inflated. Otherwise the views keep the
        // manifest theme instead of the saved one.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appset);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        itemList = new ArrayList<>();
        // Items are numbered 1 to 12. Only numbers 1 to 5 get a real label, and 6 to 12 all get
        // the literal text "null", which is a string and not a null reference.
        for (int i = 1; i <= 12; i++) {
            String text;
            if (i == 1) {
                text = "主题";
            } else if (i == 2) {
                text = "系统设置";
            } else if (i == 3) {
                text = "开放源代码许可";
            } else if (i == 4) {
                text = "关于";
            } else if (i == 5) {
                text = "显示设置";
            } else {
                text = "null";
            }
            itemList.add(new Item(text, i));
        }

        // This activity is passed to the adapter as its click listener, so taps arrive in
        // onItemClick below.
        adapter = new MySetAdapter(itemList, this);
        recyclerView.setAdapter(adapter);
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        mySwitch = findViewById(R.id.appset_switch1);
        // The saved state is restored before the listener is attached. Because of that, setChecked
        // here neither writes the preference again nor opens the restart dialog.
        boolean switchState = preferences.getBoolean("SwitchState", false);
        mySwitch.setChecked(switchState);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    executeCodeForSwitchOn();
                } else {
                    executeCodeForSwitchOff();
                }
                // The state is stored on every change, whichever way the switch moves, and the
                // restart dialog is shown each time.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("SwitchState", isChecked);
                editor.apply();
                dialogChongqi();
            }
        });

    }

    @Override
    public void onItemClick(int position) {
        // The case values match the numbers given to the first five items in onCreate: 5 is
        // display settings, 1 theme, 2 system settings, 3 licenses and 4 about. Any other value,
        // such as 6, only shows a toast naming it.
        switch (position) {
            case 5:
                depset();
                break;
            case 1:
                openThemeSettings();
                break;
            case 2:
                openSystemSettings();
                break;
            case 3:
                openLicenses();
                break;
            case 4:
                // The about screen is started by an explicit component inside this package. If
                // startActivity throws, the tap does nothing.
                ComponentName comp = new ComponentName("cn.galvitra.plauncher", "cn.galvitra.plauncher.AboutActivity");

                try {
                    Intent intent = new Intent();
                    intent.setComponent(comp);
                    startActivity(intent);
                } catch (Exception e) {
                    // Ignore
                }
                break;
            default:
                Toast.makeText(this, "Button " + position + " clicked", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    private void depset() {
        Intent intent =new Intent();
        // NO_ANIMATION skips the window transition when the display settings screen opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(this,DepsetActivity.class);
        startActivity(intent);

    }
    public void pmdx(){
       }
    private void executeCodeForSwitchOn() {

    }
    private void executeCodeForSwitchOff() {

    }
    public void openThemeSettings() {
        Intent intent =new Intent(this,ThemeSettingsActivity.class);
        startActivity(intent);
    }
    public void openSystemSettings() {
        // This targets the system Settings app's main activity by package and class. Where that
        // component does not exist, startActivity throws and a short toast with a fixed text is
        // shown instead.
        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings");
        try {
            Intent intent = new Intent();
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "27365986", Toast.LENGTH_SHORT).show();
        }
    }
    public void openLicenses() {
        Intent intent =new Intent(this, OssLicensesMenuActivity.class);
        startActivity(intent);
    }
    /**
     * It is public and takes a single View, the shape a layout's android:onClick needs, and it
     * only closes this screen.
     */
    public void cn(View view) {
        finish();
    }
    public void RecentsActivity(View view) {
        // This is an explicit system UI recents component. On devices without it the exception is
        // swallowed and nothing opens.
        ComponentName comp = new ComponentName("com.android.systemui", "com.android.systemui.recents.RecentsActivity");

        try {
            Intent intent = new Intent();
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            // Ignore
        }
    }
    private void applyTheme() {
        // Reads the style resource id stored under "theme_saved", falling back to THEME_1 when
        // nothing is stored. DepsetActivity, NoneActivity and PowerActivity read the same file and
        // key, so one saved value themes them all.
        SharedPreferences sharedPreferences = getSharedPreferences(THEME_PREFERENCES, MODE_PRIVATE);
        int themeResId = sharedPreferences.getInt(THEME_SAVED, THEME_1);
        setTheme(themeResId);
    }
    private void dialogChongqi() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(AppsetActivity.this);
        dialog.setTitle("成功");
        dialog.setMessage("更改将于软件重启后生效");
        dialog.setPositiveButton("重启软件", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The launch intent is started before the process is killed, so the app comes back
                // up in a fresh process that reads the preferences again.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Process.killProcess(Process.myPid());
            }
        });

        dialog.show();
    }

}

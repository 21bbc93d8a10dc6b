/*
 * Shows one radio button per seed colour and checks the one saved in ThemeSetting. Whenever
 * another button is chosen, it saves the new seed.
 */
package cn.galvitra.plauncher;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 主题设置页面：选择主题颜色，之后打开的页面使用该颜色。
 */
public class ThemeSettingsActivity extends AppCompatActivity {

    /**
     * BUTTON_IDS and SEEDS are parallel arrays: index i pairs a button with its seed, so both must
     * keep the same order and length.
     */
    private static final int[] BUTTON_IDS = {R.id.defaultTheme, R.id.blueTheme, R.id.orangeTheme,
            R.id.purpleTheme, R.id.yellowTheme};
    private static final String[] SEEDS = {ThemeSetting.SEED_DEFAULT, ThemeSetting.SEED_BLUE,
            ThemeSetting.SEED_ORANGE, ThemeSetting.SEED_PURPLE, ThemeSetting.SEED_YELLOW};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_settings);

        RadioGroup group = findViewById(R.id.themeRadioGroup);
        String seed = ThemeSetting.getSeed(this);
        for (int i = 0; i < SEEDS.length; i++) {
            if (SEEDS[i].equals(seed)) {
                // The button is checked before the listener is attached, so restoring the saved
                // seed neither saves it again nor shows the toast. An unknown stored seed leaves
                // no button checked.
                group.check(BUTTON_IDS[i]);
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                if (BUTTON_IDS[i] == checkedId) {
                    ThemeSetting.setSeed(this, SEEDS[i]);
                    Toast.makeText(this, "主题已保存，新打开的页面将使用该颜色", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

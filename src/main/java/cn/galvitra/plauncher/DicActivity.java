/*
 * Bare activity with no content view. After the base call, onCreate only reads its window's layout
 * parameters object and ORs in the no-limits and not-touch-modal flags.
 */
package cn.galvitra.plauncher;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class DicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Adds these two to the window flags, as in BarService.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

}

/*
 * An activity that sets no content view. After the base onCreate, it takes its window's layout
 * parameters object and ORs in FLAG_LAYOUT_NO_LIMITS and FLAG_NOT_TOUCH_MODAL.
 */
package cn.galvitra.plauncher;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BarService extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // These two are added to the existing flags, which stay.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }
}

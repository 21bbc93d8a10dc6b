/*
 * Pass-through activity: it opens the Play services open-source licenses menu and finishes at
 * once, so Back from that menu skips this screen.
 */
package cn.galvitra.plauncher;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

public class LicenseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent =new Intent(this, OssLicensesMenuActivity.class);
        startActivity(intent);
        finish();
    }
}

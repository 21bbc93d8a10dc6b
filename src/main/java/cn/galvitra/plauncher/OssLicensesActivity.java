/*
 * Forwards straight to the Play services open-source licenses menu and finishes itself, so Back
 * from that menu returns to whatever screen opened this one.
 */
package cn.galvitra.plauncher;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

    /**
     * A wrapper activity that launches the OssLicensesMenuActivity
     * and finishes itself.
     */
    public class OssLicensesActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, OssLicensesMenuActivity.class));
            finish();
        }
    }

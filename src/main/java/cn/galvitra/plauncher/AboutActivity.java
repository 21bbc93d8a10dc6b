/*
 * Shows the app's version name, checks a remote update descriptor and opens web links. onCreate
 * reads the version into versionName, which checkForUpdates later compares with the server's
 * latestVersion through compareVersions. The update request runs asynchronously through Retrofit,
 * and its answer is moved onto the UI thread. There it ends in one of three outcomes: a failure
 * toast, an update dialog whose download button goes through openUrl, or an up-to-date toast.
 */
package cn.galvitra.plauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.galvitra.plauncher.network.UpdateResponse;
import cn.galvitra.plauncher.network.UpdateService;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 关于页面：显示版本号，检查更新，打开官方网站。
 */
public class AboutActivity extends AppCompatActivity {
    private static final String TAG = "AboutActivity";

    /**
     * Set once in onCreate and read later by the update callback; it is empty when the package
     * lookup fails.
     */
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With an empty versionName, compareVersions treats the local version as 0, so any
            // server version with a positive part counts as newer: "" against "1.0" compares 0
            // with 1 at the first part.
            versionName = "";
        }
        TextView versionView = findViewById(R.id.tv_version);
        versionView.setText("版本 " + versionName);

        findViewById(R.id.btn_check_for_updates).setOnClickListener(v -> checkForUpdates());
        findViewById(R.id.btn_open_official_website).setOnClickListener(v ->
                openUrl(getString(R.string.about_www)));
    }

    private void checkForUpdates() {
        // The "update_base_url" setting, when present, replaces the built-in update address.
        String baseUrl = getSharedPreferences("UserSettings", MODE_PRIVATE)
                .getString("update_base_url", getString(R.string.about_update));
        // Retrofit requires the base URL to end in "/". The service is rebuilt on each tap, so a
        // changed update_base_url takes effect on the next check.
        UpdateService service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UpdateService.class);

        service.checkForUpdates().enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateResponse> call, @NonNull Response<UpdateResponse> response) {
                UpdateResponse update = response.body();
                // runOnUiThread keeps the toast and dialog work on the main thread, whichever
                // thread delivers the callback.
                runOnUiThread(() -> {
                    // A non-2xx status leaves body() null, and a reply without latestVersion is
                    // handled the same way as a failed request.
                    if (!response.isSuccessful() || update == null || update.latestVersion == null) {
                        showFailure();
                    } else if (compareVersions(update.latestVersion, versionName) > 0) {
                        showUpdate(update);
                    } else {
                        Toast.makeText(AboutActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<UpdateResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Update check failed", t);
                runOnUiThread(() -> showFailure());
            }
        });
    }

    private void showFailure() {
        Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();
    }

    private void showUpdate(UpdateResponse update) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("发现新版本 " + update.latestVersion)
                .setMessage(update.updateLog)
                .setPositiveButton("下载", (dialog, which) -> openUrl(update.downloadUrl))
                .setNegativeButton("取消", null)
                .show();
    }

    private void openUrl(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it, such as a browser for an http
        // link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
     * or non-numeric part counts as 0.
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // Loops over the longer array so that trailing parts count. "2" against "1.5" stops at
        // part 0 because 2 > 1, while "1.0" against "1" compares 1 with 1, then 0 with the missing
        // part (0), and returns 0.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(versionPart(left, i), versionPart(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        try {
            // Trimming lets " 2" parse as 2; a part such as "0-beta" fails to parse and becomes 0.
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Stand-in for the open-source licences screen of Google Play services, which no package registry
 * reachable here serves. It lists the libraries named in res/raw/third_party_license_metadata
 * (lines of "offset:length name") and shows that slice of res/raw/third_party_licenses on a tap.
 */
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cn.galvitra.plauncher.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the library names parsed from the license metadata resource and, on a tap, shows that
 * entry's byte slice of the licenses resource in a dialog, whereas the Google Play services screen
 * opens a separate license activity instead.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("开放源代码许可");

        byte[] licenses = readRaw(R.raw.third_party_licenses);
        List<String> names = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (String line : new String(readRaw(R.raw.third_party_license_metadata), StandardCharsets.UTF_8).split("\n")) {
            int space = line.indexOf(' ');
            int colon = line.indexOf(':');
            if (space < 0 || colon < 0 || colon > space) {
                continue;
            }
            int offset = Integer.parseInt(line.substring(0, colon));
            int length = Integer.parseInt(line.substring(colon + 1, space));
            names.add(line.substring(space + 1).trim());
            texts.add(new String(licenses, offset, length, StandardCharsets.UTF_8));
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) ->
                new MaterialAlertDialogBuilder(this)
                        .setTitle(names.get(position))
                        .setMessage(texts.get(position))
                        .setPositiveButton(android.R.string.ok, null)
                        .show());
        setContentView(listView);
    }

    private byte[] readRaw(int id) {
        try (InputStream in = getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}

/*
 * Shows a grid of the device's launchable activities and reports the user's choice through one of
 * two optional callbacks. onCreate inflates the layout, then runs initViews, loadApps and
 * setupListeners in that order: loading needs the grid, and the click handlers index into the list
 * that loading fills. A tap passes the chosen ResolveInfo to the app listener and closes the
 * dialog. A long press opens a second dialog listing the package's activities, and picking one
 * passes its ActivityInfo to the activity listener and closes this dialog.
 */
package cn.galvitra.plauncher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.adapter.AppPickerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppPickerDialog extends Dialog {
    private GridView gridView;
    private AppPickerAdapter adapter;
    private OnAppSelectedListener listener;
    private OnActivitySelectedListener activityListener;
    /**
     * The same list the grid adapter is built from, so a grid position is also an index here; it
     * stays null until onCreate runs.
     */
    private List<ResolveInfo> apps;

    public interface OnAppSelectedListener {
        void onAppSelected(ResolveInfo app);
    }

    public interface OnActivitySelectedListener {
        void onActivitySelected(ActivityInfo activity);
    }

    public AppPickerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView adds content,
        // so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_picker);

        initViews();
        loadApps();
        setupListeners();
    }

    private void initViews() {
        gridView = findViewById(R.id.app_grid);
    }

    private void loadApps() {
        PackageManager pm = getContext().getPackageManager();
        // Matches activities declaring ACTION_MAIN with CATEGORY_LAUNCHER, the ones a launcher
        // shows; flag 0 asks for no extra filtering.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        apps = pm.queryIntentActivities(intent, 0);
        // Sorting by loaded label happens before the adapter is built, so list order and grid
        // position agree.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        adapter = new AppPickerAdapter(getContext(), apps);
        gridView.setAdapter(adapter);
    }

    private void setupListeners() {
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onAppSelected(apps.get(position));
            }
            // Runs even when no listener is set, so every tap closes the picker.
            dismiss();
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showActivityPicker(apps.get(position));
                // Returning true consumes the long press, so the normal item click isn't also
                // delivered.
                return true;
            }
        });
    }

    private void showActivityPicker(ResolveInfo app) {
        PackageManager pm = getContext().getPackageManager();
        String packageName = app.activityInfo.packageName;
        try {
            // GET_ACTIVITIES makes packageInfo.activities hold every activity the package
            // declares, not only the launcher ones. Without the flag the array comes back null and
            // only the toast would show.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            if (activities == null || activities.length == 0) {
                Toast.makeText(getContext(), "No activities found for this app", Toast.LENGTH_SHORT).show();
                return;
            }

            // Resource id 0 is never used because the overridden getView inflates its own row
            // layout.
            ListAdapter adapter = new ArrayAdapter<ActivityInfo>(getContext(), 0, Arrays.asList(activities)) {
                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_activity, parent, false);
                    }
                    ActivityInfo activity = getItem(position);
                    if (activity != null) {
                        TextView title = convertView.findViewById(R.id.activity_title);
                        TextView className = convertView.findViewById(R.id.activity_class_name);
                        // The label and the class name together tell apart activities that share
                        // the same label.
                        title.setText(activity.loadLabel(pm));
                        className.setText(activity.name);
                    }
                    return convertView;
                }
            };

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            builder.setTitle("选择一个活动")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            if (activityListener != null) {
                                // which is the row index in the activities list, so the cast gives
                                // back that ActivityInfo. dismiss here closes the app picker
                                // itself; the list dialog closes on its own after an item tap.
                                activityListener.onActivitySelected((ActivityInfo) adapter.getItem(which));
                            }
                            dismiss();
                        }
                    }).show();
        } catch (NameNotFoundException e) {
            // Reached if the package disappears between the query and the long press; no list
            // dialog opens.
            e.printStackTrace();
        }
    }

    /**
     * The listener is read when a tap happens, so it can be set before or after the dialog is
     * shown.
     */
    public void setOnAppSelectedListener(OnAppSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnActivitySelectedListener(OnActivitySelectedListener listener) {
        this.activityListener = listener;
    }
}

/*
 * Handles install-shortcut broadcasts in the background and turns each one into a launcher
 * shortcut item. enqueueWork queues the broadcast intent on a JobIntentService. onHandleWork then
 * reads the name, the target intent and the icon, taking the icon from a bitmap extra or, failing
 * that, from a drawable in another package named by an icon resource. When all three are present
 * it builds an AppItem, adds it through the LauncherDataManager singleton and broadcasts
 * ACTION_UPDATE_SHORTCUTS; otherwise it only logs what is missing.
 */
package cn.galvitra.plauncher.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.utils.BitmapUtils;
import cn.galvitra.plauncher.utils.LauncherDataManager;

public class ShortcutService extends JobIntentService {

    private static final String TAG = "ShortcutService";

    /**
     * Broadcast with no extras after each stored shortcut, so a receiver has to read the new item
     * back from the data manager.
     */
    public static final String ACTION_UPDATE_SHORTCUTS = "cn.galvitra.plauncher.UPDATE_SHORTCUTS";

    /**
     * JobIntentService expects the same job id on every enqueue for this service class.
     */
    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ShortcutService.class, JOB_ID, work);
    }

    /**
     * Runs on the JobIntentService worker thread, one queued intent at a time, and takes the
     * original broadcast intent unchanged.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "--- Handling shortcut intent ---");
        dumpIntent(intent);
        String shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Log.d(TAG, "onHandleWork: shortcutName=" + shortcutName);
        Intent shortcutIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Log.d(TAG, "onHandleWork: shortcutIntent=" + shortcutIntent);
        Bitmap iconBitmap = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (iconBitmap != null) {
            Log.d(TAG, "onHandleWork: got shortcut icon from EXTRA_SHORTCUT_ICON");
        }

        // Fallback for senders that pass an icon resource instead of a bitmap.
        if (iconBitmap == null) {
            Log.d(TAG, "onHandleWork: shortcut icon is null, trying EXTRA_SHORTCUT_ICON_RESOURCE");
            Intent.ShortcutIconResource iconResource = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (iconResource != null) {
                Log.d(TAG, "onHandleWork: iconResource found: " + iconResource.packageName + "/" + iconResource.resourceName);
                try {
                    // The drawable belongs to the sender's package, so it is read through a
                    // context created for that package. If the name is unknown, getIdentifier
                    // returns 0 and getDrawable throws; the catch then leaves iconBitmap null, so
                    // the shortcut is dropped below.
                    Context resourceContext = createPackageContext(iconResource.packageName, 0);
                    Drawable iconDrawable = resourceContext.getResources().getDrawable(resourceContext.getResources().getIdentifier(iconResource.resourceName, "drawable", iconResource.packageName));
                    // A BitmapDrawable already holds a bitmap; any other drawable type is rendered
                    // to one through BitmapUtils.
                    if (iconDrawable instanceof BitmapDrawable) {
                        iconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                    } else {
                        iconBitmap = BitmapUtils.drawableToBitmap(iconDrawable);
                    }
                    Log.d(TAG, "onHandleWork: successfully loaded icon from resource");
                } catch (Exception e) {
                    Log.e(TAG, "onHandleWork: Error loading shortcut icon from resource", e);
                }
            } else {
                Log.d(TAG, "onHandleWork: iconResource is also null");
            }
        }
        
        // All three parts are required: a missing name, target or icon drops the shortcut with
        // only an error log.
        if (shortcutName != null && shortcutIntent != null && iconBitmap != null) {
            Log.d(TAG, "onHandleWork: Shortcut data is complete, adding to data manager");
            AppItem shortcutItem = new AppItem();
            shortcutItem.setAppType(LauncherItem.TYPE_SHORTCUT);
            shortcutItem.setTitle(shortcutName);
            shortcutItem.setIntent(shortcutIntent);
            shortcutItem.setIcon(new BitmapDrawable(getResources(), iconBitmap));

            // Package and class come from the target's explicit component when it has one. An
            // intent with only a package sets just the package, and one with neither leaves both
            // unset.
            ComponentName componentName = shortcutIntent.getComponent();
            if (componentName != null) {
                shortcutItem.setPackageName(componentName.getPackageName());
                shortcutItem.setClassName(componentName.getClassName());
            } else if (shortcutIntent.getPackage() != null) {
                shortcutItem.setPackageName(shortcutIntent.getPackage());
            }

            // The item is stored before the broadcast goes out, so anything reacting to the
            // broadcast can already find the shortcut.
            LauncherDataManager dataManager = LauncherDataManager.getInstance(getApplicationContext());
            dataManager.addItem(shortcutItem);
            Log.d(TAG, "onHandleWork: Shortcut added to data manager: " + shortcutName);
            sendBroadcast(new Intent(ACTION_UPDATE_SHORTCUTS));
            Log.d(TAG, "onHandleWork: Broadcast sent: " + ACTION_UPDATE_SHORTCUTS);
        } else {
            Log.e(TAG, "onHandleWork: Shortcut data is incomplete. Name=" + shortcutName + ", Intent=" + shortcutIntent + ", Bitmap=" + iconBitmap);
        }
        Log.d(TAG, "--- Finished handling shortcut intent ---");
    }

    /**
     * Logs every extra of the incoming intent, printing NULL for keys that map to null, as a trace
     * of what the sender supplied.
     */
    private void dumpIntent(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "dumpIntent: intent is null");
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.d(TAG, "dumpIntent: Intent extras:");
            for (String key : extras.keySet()) {
                Log.d(TAG, "  " + key + ": " + (extras.get(key) != null ? extras.get(key) : "NULL"));
            }
        } else {
            Log.d(TAG, "dumpIntent: Intent has no extras.");
        }
    }
}

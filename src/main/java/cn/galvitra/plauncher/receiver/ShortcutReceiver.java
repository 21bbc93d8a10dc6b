/*
 * Catches install-shortcut broadcasts by their action string and hands each one to ShortcutService
 * to be processed in the background.
 */
package cn.galvitra.plauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.galvitra.plauncher.service.ShortcutService;

public class ShortcutReceiver extends BroadcastReceiver {
    private static final String TAG = "ShortcutReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received intent: " + intent.getAction());
        // Any other action is only logged; onReceive does no shortcut work itself.
        if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
            Log.d(TAG, "INSTALL_SHORTCUT received");
            ShortcutService.enqueueWork(context, intent);
        }
    }
}

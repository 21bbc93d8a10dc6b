/*
 * Broadcast receiver that reads the "level" extra of each intent and hands it, as a decimal
 * string, to the listener set through setMyListener.
 */
package cn.galvitra.plauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryService extends BroadcastReceiver {

    public interface MyListener {
        void onListener(String data);
    }

    public MyListener myListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0. A level of 57 reaches the listener as "57" and prints as "57%".
        int level = intent.getIntExtra("level", 0);
        myListener.onListener(level + "");

        // 处理电池电量信息
        System.out.println(level + "%");
    }

    public void setMyListener(MyListener myListener) {
        this.myListener = myListener;
    }
}

package cn.galvitra.plauncher;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 封装注册 BroadcastReceiver 的工具类。
 */
public final class ReceiverRegistrar {

    /**
     * 注册一个BroadcastReceiver。
     *
     * @param activity  要注册接收器的上下文。
     * @param receiver  要注册的BroadcastReceiver实例。
     * @param filter    用于匹配广播的IntentFilter。
     * @param flags     注册标志（例如是否导出接收器）。
     * @return registerReceiver 的返回值。
     */
    public static Intent register(MainActivity activity,
                          BroadcastReceiver receiver,
                          IntentFilter filter,
                          int flags) {
        // The three-argument overload with flags exists from API 26. MainActivity calls this only
        // on API 33 and above.
        return activity.registerReceiver(receiver, filter, flags);
    }
}

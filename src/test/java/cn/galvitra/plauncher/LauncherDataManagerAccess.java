package cn.galvitra.plauncher;

import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;

import java.util.List;

final class LauncherDataManagerAccess {
    static List<LauncherItem> items() {
        return LauncherDataManager.getInstance(TestSupport.context()).getItems();
    }
}

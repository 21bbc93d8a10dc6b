/*
 * Supplies the two pages of a ViewPager2. Position 0 gets a new Page1Fragment each time it is
 * created, and any other position returns one cached LauncherFragment.
 */
package cn.galvitra.plauncher.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.galvitra.plauncher.fragment.LauncherFragment;
import cn.galvitra.plauncher.fragment.Page1Fragment;

public class MainPageAdapter extends FragmentStateAdapter {
    private LauncherFragment launcherFragment;  // 缓存实例

    public MainPageAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new Page1Fragment();
        } else {
            if (launcherFragment == null) {
                launcherFragment = new LauncherFragment();
            }
            return launcherFragment;
        }
    }
    
    public LauncherFragment getLauncherFragment() {
        // This is null until createFragment has been called for position 1.
        return launcherFragment;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two, so createFragment only sees positions 0 and 1.
        return 2;  // 两个页面
    }
}

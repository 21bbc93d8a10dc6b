package cn.galvitra.plauncher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.galvitra.plauncher.R;

/**
 * 第 0 页：一个透明的空白页。
 * The all-apps list itself lies in activity_main over the pager, so this page only gives it room.
 */
public class Page1Fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_main_1, container, false);
    }
}

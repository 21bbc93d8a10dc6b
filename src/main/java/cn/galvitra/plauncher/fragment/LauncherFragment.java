/*
 * Hosts the launcher home grid: a RecyclerView laid out by a cell-based layout manager, filled
 * from the data manager, and answering clicks, long presses, drags, swipes and long presses on
 * blank space. Every change to the item list takes the same path: the adapter's list is edited,
 * handed to the data manager, then compactLayout has the layout manager repack cells and saves. A
 * long press starts a drag, and if the drag ends without a move a small action menu for resizing,
 * deleting or details appears instead. Adding a widget spans a bind-permission result and a
 * configuration result, which share the pendingWidgetItem field until the widget is placed or its
 * id is released.
 */
package cn.galvitra.plauncher.fragment;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.SettingActivity;
import cn.galvitra.plauncher.adapter.HomeScreenAdapter;
import cn.galvitra.plauncher.dialog.AppPickerDialog;
import cn.galvitra.plauncher.dialog.DeleteConfirmDialog;
import cn.galvitra.plauncher.dialog.ResizeDialog;
import cn.galvitra.plauncher.dialog.WidgetPickerDialog;
import cn.galvitra.plauncher.layout.HomeLayoutManager;
import cn.galvitra.plauncher.layout.ItemTouchHelperCallback;
import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;
import cn.galvitra.plauncher.utils.LauncherDataManager;
import cn.galvitra.plauncher.utils.WidgetManager;
import cn.galvitra.plauncher.view.HomeRecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own listener for the adapter, the touch callback, the dialogs and the
 * recycler view, so all interaction state below is shared through its fields.
 */
public class LauncherFragment extends Fragment implements
        HomeScreenAdapter.OnItemClickListener,
        HomeScreenAdapter.OnItemLongClickListener,
        ItemTouchHelperCallback.OnItemMoveListener,
        ItemTouchHelperCallback.OnItemSwipeListener,
        ItemTouchHelperCallback.OnDragStartListener,
        ResizeDialog.OnResizeListener,
        DeleteConfirmDialog.OnDeleteListener,
        WidgetPickerDialog.OnWidgetSelectedListener,
        AppPickerDialog.OnAppSelectedListener, // App 选择接口
        AppPickerDialog.OnActivitySelectedListener, // Activity 选择接口
        // 空白处长按接口
        HomeRecyclerView.OnBlankLongPressListener {

    private static final String TAG = "LauncherFragment";

    private HomeRecyclerView recyclerView;
    private HomeScreenAdapter adapter;
    private HomeLayoutManager layoutManager;
    private LauncherDataManager dataManager;
    private WidgetManager widgetManager;
    /**
     * Kept in a field so onItemLongClick can start a drag on the pressed view holder.
     */
    private ItemTouchHelper itemTouchHelper;

    // 待处理的小部件项
    private WidgetItem pendingWidgetItem;

    // 小部件绑定权限请求 Launcher
    private ActivityResultLauncher<Intent> appWidgetPermissionResultLauncher;
    // 小部件配置请求 Launcher
    private ActivityResultLauncher<Intent> appWidgetConfigureResultLauncher;

    // 标记是否正在拖动
    private boolean isDragging = false;
    // 标记项目是否移动过
    private boolean itemHasMoved = false;

    // 保存长按的项目和视图
    private LauncherItem longClickedItem = null;
    /**
     * Both are set on long press and cleared at the end of every drag; onDragEnd reads them to
     * anchor the action menu.
     */
    private View longClickedView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The widget manager is set up once per fragment instance and released in onDestroy, so it
        // outlives view recreation; the result callbacks below use it.
        widgetManager = WidgetManager.getInstance(requireContext());
        widgetManager.initialize();

        // 1. 初始化权限请求 Launcher
        appWidgetPermissionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                // Both launchers are registered in onCreate, as the Activity Result API requires
                // registration before the fragment is started; the callbacks read
                // pendingWidgetItem, not the result data, to know which widget the outcome belongs
                // to.
                int resultCode = result.getResultCode();
                WidgetItem itemToConfigure = pendingWidgetItem; // 获取待处理项

                // RESULT_OK means the bind was granted and the flow moves on to configuration; any
                // other code, including a back-press cancel, deletes the allocated widget id and
                // drops the pending item.
                if (resultCode == Activity.RESULT_OK) {
                    if (itemToConfigure != null) {
                        // 权限授予成功，继续启动配置
                        configureWidget(itemToConfigure);
                    }
                } else {
                    // 权限被拒绝，清理待处理的 ID
                    if (itemToConfigure != null) {
                        widgetManager.deleteAppWidgetId(itemToConfigure.getAppWidgetId());
                        pendingWidgetItem = null;
                    }
                }
        });

        // 2. 初始化配置请求 Launcher
        appWidgetConfigureResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                int resultCode = result.getResultCode();
                WidgetItem itemToFinalize = pendingWidgetItem; // 获取待处理项

                // RESULT_OK places the widget through finalizeWidget, which also clears
                // pendingWidgetItem; any other result deletes the id here and clears the pending
                // item.
                if (resultCode == Activity.RESULT_OK) {
                    if (itemToFinalize != null) {
                        // 配置成功，添加到桌面
                        finalizeWidget(itemToFinalize);
                    }
                } else {
                    // 配置取消或失败，清理待处理的 ID
                    if (itemToFinalize != null) {
                        widgetManager.deleteAppWidgetId(itemToFinalize.getAppWidgetId());
                        pendingWidgetItem = null;
                    }
                }
        });
    }

    /**
     * 让 Fragment 自己加载布局
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 使用主布局 (layout_main_2.xml)
        return inflater.inflate(R.layout.layout_main_2, container, false);
    }

    /**
     * 视图创建完成
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dataManager is only assigned here, so loadData and every later list edit that uses it
        // must not run before onViewCreated.
        dataManager = LauncherDataManager.getInstance(requireContext());

        // initViews must run before initTouchAndDrag, because the touch callback is built around
        // the adapter and attached to the recycler view that initViews creates.
        initViews(view);
        initTouchAndDrag();

        // 先加载数据；网格首次布局后再整理（外部添加的项目在 0,0）并添加首次运行的快捷方式
        loadData();

        // Posting runs the block after the layout work already queued on the view, so compaction
        // and addAppIcon's free-cell lookup see the loaded items in place.
        recyclerView.post(() -> {
            compactLayout();
            addSettingsShortcutIfNeeded();
        });

        // Bound to the view lifecycle owner, the callback is removed when the view is destroyed;
        // while it is enabled it consumes every back press on this screen, so back opens the
        // add/settings menu instead of the default back handling.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // 如果在首页按了返回键，
                        // 就模拟一次“长按空白处”的效果
                        onBlankLongPress();
                    }
                });
    }

    private void addSettingsShortcutIfNeeded() {
        // 创建 "桌面设置" 快捷方式（仅一次）
        SharedPreferences prefs = requireActivity().getSharedPreferences("launcher_prefs",
                Context.MODE_PRIVATE);

        // The flag is written after addAppIcon returns whether or not a free cell was found, so
        // the shortcut is attempted only once while launcher_prefs keeps the flag.
        if (!prefs.getBoolean("test_shortcut_added_flag", false)) {

            // Marked TYPE_SHORTCUT with an explicit in-app intent, so addAppIcon shows the
            // shortcut toast and showItemInfo refuses to open app details for it.
            AppItem settingsShortcut = new AppItem();
            settingsShortcut.setAppType(LauncherItem.TYPE_SHORTCUT);
            settingsShortcut.setTitle("桌面设置");

            // 快捷方式直接指向 SettingActivity
            Intent launcherSettingsIntent = new Intent(requireContext(), SettingActivity.class);
            settingsShortcut.setIntent(launcherSettingsIntent);

            settingsShortcut.setIcon(new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)));

            addAppIcon(settingsShortcut);

            // 标记已添加
            prefs.edit().putBoolean("test_shortcut_added_flag", true).apply();
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // Kept in a field because widget sizing, free-cell lookup and compaction all go through
        // the layout manager later.
        layoutManager = new HomeLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomeScreenAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        // Long presses on empty grid space come back through onBlankLongPress, the same method the
        // back button calls.
        recyclerView.setOnBlankLongPressListener(this);
    }

    private void initTouchAndDrag() {
        // 创建触摸回调（包含拖拽和侧滑删除）
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(
            adapter, this, this, this
        );

        // 创建ItemTouchHelper
        itemTouchHelper = new ItemTouchHelper(callback);
        // The fragment serves as move, swipe and drag-start listener for the callback; attaching
        // the helper to the recycler view is what lets startDrag in onItemLongClick work.
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Unlike the posted call in onViewCreated, compaction here runs straight after the reload.
     */
    public void reloadData() {
        loadData();
        // Items added outside this fragment come with cell 0,0; compacting gives them a free cell.
        compactLayout();
    }

    /**
     * Replaces the adapter's list with what the data manager loaded for its current screen; no
     * compaction happens here, so callers decide when cells are repacked.
     */
    private void loadData() {
        dataManager.loadData();
        List<LauncherItem> items = dataManager.getItems();
        adapter.setItems(items);
        Log.d(TAG, "Loaded " + items.size() + " items for screen " + dataManager.getCurrentScreen());
    }

    @Override
    public void onItemClick(LauncherItem item, int position) {
        // A click arriving while a drag is in progress is ignored, so releasing a dragged icon
        // does not also launch it.
        if (isDragging) {
            return;
        }

        if (item instanceof AppItem) {
            AppItem appItem = (AppItem) item;

            // Items restored from storage may carry only a serialized intent URI; it is parsed on
            // first click and kept with setIntent, so later clicks skip parsing. A parse failure
            // is only logged and falls through to the "Intent lost" toast below.
            if (appItem.getIntent() == null && appItem.getIntentUri() != null) {
                try {
                    appItem.setIntent(Intent.parseUri(appItem.getIntentUri(), 0));
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse intent URI on click: " + e.getMessage());
                }
            }

            if (appItem.getIntent() != null) {
                try {
                    // Launch errors are caught broadly, so a target that can no longer be started
                    // shows a toast instead of ending the launcher.
                    startActivity(appItem.getIntent());
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "无法启动应用", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Failed to launch app: " + e.getMessage());
                }
            } else {
                Toast.makeText(requireContext(), "无法启动应用: Intent丢失", Toast.LENGTH_SHORT).show();
            }

        } else if (item instanceof WidgetItem) {
            // Widget items only toast their title here.
            WidgetItem widgetItem = (WidgetItem) item;
            Toast.makeText(requireContext(), "点击小部件: " + widgetItem.getTitle(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(LauncherItem item, int position, View view) {
        // The item and view are stored so onDragEnd can open the action menu if the drag ends
        // without a move; the long press always starts a drag and returns true to consume the
        // event.
        longClickedItem = item;
        longClickedView = view;

        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        if (viewHolder != null) {
            itemTouchHelper.startDrag(viewHolder);
        }
        return true;
    }

    /**
     * Builds the menu by hand: the menu XML is inflated into a MenuBuilder only to read ids and
     * titles, and each allowed entry becomes a TextView row inside a focusable PopupWindow.
     */
    private void showItemActionMenu(LauncherItem item, View anchorView) {
        Context context = requireContext(); // 获取 context

        // 1. 创建一个 LinearLayout 作为自定义菜单的容器
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 2. 设置菜单背景
        layout.setBackground(ContextCompat.getDrawable(context, R.drawable.popup_background));

        // 3. 创建 PopupWindow
        final PopupWindow popupWindow = new PopupWindow(
                layout,
                ViewGroup.LayoutParams.WRAP_CONTENT, // 自动宽度
                ViewGroup.LayoutParams.WRAP_CONTENT, // 自动高度
                true); // 可获取焦点

        // 4. 从 XML 加载菜单项目 (item_actions.xml)
        MenuBuilder menuBuilder = new MenuBuilder(context);
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        menuInflater.inflate(R.menu.item_actions, menuBuilder);

        // 5. 遍历菜单，并手动添加为 TextView
        for (int i = 0; i < menuBuilder.size(); i++) {
            MenuItem menuItem = menuBuilder.getItem(i);

            // 确保只显示该显示的项目
            boolean showItem = false;
            // App items get resize, delete and info; widgets get resize, delete and settings; any
            // other item type gets no rows.
            if (item instanceof AppItem) {
                if (menuItem.getItemId() == R.id.action_resize ||
                        menuItem.getItemId() == R.id.action_delete ||
                        menuItem.getItemId() == R.id.action_info) {
                    showItem = true;
                }
            } else if (item instanceof WidgetItem) {
                if (menuItem.getItemId() == R.id.action_resize ||
                        menuItem.getItemId() == R.id.action_delete ||
                        menuItem.getItemId() == R.id.action_settings) {
                    showItem = true;
                }
            }
            // 如果不该显示，就跳过这次循环
            if (!showItem) {
                continue;
            }

            TextView menuTextView = new TextView(context);
            menuTextView.setText(menuItem.getTitle());

            // 手动设置样式
            menuTextView.setPadding(32, 16, 32, 16);
            // setPadding above takes raw pixels, while the text size is given in sp.
            menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            menuTextView.setGravity(Gravity.CENTER_VERTICAL);
            menuTextView.setClickable(true);
            menuTextView.setFocusable(true);

            // 6. 动态获取系统的点击效果 (涟漪效果)
            TypedValue outValue = new TypedValue();
            // Resolving selectableItemBackground from the current theme gives each row the
            // platform's pressed feedback without a custom drawable.
            context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            menuTextView.setBackgroundResource(outValue.resourceId);

            // 7. 设置点击监听器
            final int menuItemId = menuItem.getItemId();
            // The id is captured as a final local; a tap runs the action first and then dismisses
            // the popup.
            menuTextView.setOnClickListener(v -> {
                handleMenuItemClick(menuItemId, item);
                popupWindow.dismiss();
            });

            // 8. 将这个“菜单行”添加到 LinearLayout 中
            layout.addView(menuTextView);
        }
        popupWindow.setElevation(8.0f);
        // A transparent window background leaves the layout's popup_background as the visible
        // frame.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 1. 获取锚点视图在屏幕上的位置
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorX = location[0];
        int anchorY = location[1];

        // 2. 获取 PopupWindow 的尺寸
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The wrap_content layout has no size until measured, so it is measured with unspecified
        // specs; only the height feeds the up/down decision.
        int popupHeight = layout.getMeasuredHeight();

        // 3. 获取屏幕尺寸
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // 4. 判断是向下还是向上弹
        int spaceBelow = screenHeight - (anchorY + anchorView.getHeight());

        // Example: screen height 2000, anchor top 1700 and anchor height 200 give spaceBelow 100;
        // a 300-pixel popup does not fit, so it opens above at y 1400. Both branches keep the
        // anchor's left x and do no horizontal clamping.
        if (spaceBelow >= popupHeight) {
            // ---- 情况 A: 向下方显示 (空间足够) ----
            int targetY = anchorY + anchorView.getHeight();

            // 5. 使用 popupWindow.showAtLocation
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorX, targetY);

        } else {
            // ---- 情况 B: 向上方显示 (空间不足) ----
            int targetY = anchorY - popupHeight;

            // 5. 使用 popupWindow.showAtLocation
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorX, targetY);
        }
    }

    /**
     * Maps a popup row id to its action; the WidgetItem cast is reached only for widgets, since
     * only their rows include action_settings.
     */
    private void handleMenuItemClick(int menuItemId, LauncherItem item) {
        if (menuItemId == R.id.action_resize) {
            showResizeDialog(item);

        } else if (menuItemId == R.id.action_delete) {
            showDeleteDialog(item);

        } else if (menuItemId == R.id.action_info) {
            showItemInfo(item);

        } else if (menuItemId == R.id.action_settings) {
            showWidgetSettings((WidgetItem) item);
        }
    }

    private void showResizeDialog(LauncherItem item) {
        // The chosen spans come back through onResize, which validates them before applying.
        ResizeDialog dialog = new ResizeDialog(requireContext(), item);
        dialog.setOnResizeListener(this);
        dialog.show();
    }

    private void showDeleteDialog(LauncherItem item) {
        // Shown on the parent fragment manager; confirmation arrives in onDelete. Both a swipe and
        // the menu's delete entry go through here.
        DeleteConfirmDialog dialog = new DeleteConfirmDialog(item);
        dialog.setOnDeleteListener(this);
        dialog.show(getParentFragmentManager(), "delete_dialog");
    }

    private void showWidgetPicker() {
        // 获取单元格尺寸
        int cellWidth = layoutManager.getCellWidth();
        // The picker gets the layout manager's current cell width and height; a choice comes back
        // through onWidgetSelected.
        int cellHeight = layoutManager.getCellHeight();

        WidgetPickerDialog dialog = new WidgetPickerDialog(requireContext(),
                cellWidth, cellHeight);
        dialog.setOnWidgetSelectedListener(this);
        dialog.show();
    }
    private void showAppPicker() {
        // Two listeners: a whole app comes back via onAppSelected as a launcher entry, a single
        // activity via onActivitySelected as a shortcut.
        AppPickerDialog dialog = new AppPickerDialog(requireContext());
        dialog.setOnAppSelectedListener(this);
        dialog.setOnActivitySelectedListener(this);
        dialog.show();
    }

    private void showItemInfo(LauncherItem item) {
        // Only regular app items reach the system app-details screen; widgets return silently,
        // shortcuts get a toast, and a missing package name or a missing settings activity each
        // show a short error toast.
        if (!(item instanceof AppItem)) {
            return;
        }
        AppItem appItem = (AppItem) item;

        // 快捷方式类型
        if (appItem.getItemType() == LauncherItem.TYPE_SHORTCUT) {
            Toast.makeText(requireContext(), "这是一个快捷方式！", Toast.LENGTH_SHORT).show();
            return;
        }

        String packageName = appItem.getPackageName();
        if (packageName == null || packageName.isEmpty()) {
            Toast.makeText(requireContext(), "错误1", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent infoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            requireContext().startActivity(infoIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "错误2", Toast.LENGTH_SHORT).show();
        }
    }

    private void showWidgetSettings(WidgetItem item) {
        // Only shows the widget's title in a toast.
        Toast.makeText(requireContext(), "微件设置: " + item.getTitle(),
                Toast.LENGTH_SHORT).show();
    }

    // 拖拽相关回调
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Marking the move lets onDragEnd tell a real drag from a long press held in place.
        itemHasMoved = true;
        // 交换两个项目的位置
        LauncherItem fromItem = adapter.getItems().get(fromPosition);
        LauncherItem toItem = adapter.getItems().get(toPosition);

        // The two items trade grid cells as well as list slots, keeping list order and cell
        // coordinates in step. Example: position 2 in cell (1,0) dragged onto position 3 in cell
        // (2,0) ends at position 3 with cell (2,0), and the other item takes position 2 and cell
        // (1,0).
        int tempX = fromItem.getCellX();
        int tempY = fromItem.getCellY();
        fromItem.setCellX(toItem.getCellX());
        fromItem.setCellY(toItem.getCellY());
        toItem.setCellX(tempX);
        toItem.setCellY(tempY);

        Collections.swap(adapter.getItems(), fromPosition, toPosition);
        // The move notification animates the swap; the two change notifications carry the item now
        // at each position as payload so the adapter rebinds their new cells.
        adapter.notifyItemMoved(fromPosition, toPosition);
        adapter.notifyItemChanged(fromPosition, toItem);
        adapter.notifyItemChanged(toPosition, fromItem);

        return true; // 返回true表示交换了位置
    }

    @Override
    public void onItemSwipe(int position, int direction) {
        // 侧滑删除
        LauncherItem item = adapter.getItems().get(position);
        // The item is only removed from the list once the dialog confirms in onDelete.
        Log.d(TAG, "Swiping item: " + item.getTitle());
        // 显示删除确认对话框
        showDeleteDialog(item);
    }

    @Override
    public void onDragStart(int position) {
        Log.d(TAG, "Drag started at position: " + position);
        // isDragging suppresses clicks during the drag; itemHasMoved is reset so every drag starts
        // unmarked.
        isDragging = true;
        itemHasMoved = false;
    }

    @Override
    public void onDragEnd() {
        Log.d(TAG, "Drag ended");
        // No move means the press was only held, so the action menu opens; itemHasMoved is read
        // here before it is reset below.
        if (!itemHasMoved && longClickedItem != null && longClickedView != null) {
            // 没有移动，显示菜单
            showItemActionMenu(longClickedItem, longClickedView);
        }
        isDragging = false;
        // After every drag, moved or not, the adapter's order goes to the data manager, cells are
        // compacted and saved, and the adapter is refreshed from the data manager's list so both
        // show the compacted result.
        dataManager.setItems(adapter.getItems());
        compactLayout();
        adapter.setItems(dataManager.getItems());
        longClickedItem = null;
        longClickedView = null;
        itemHasMoved = false;
    }

    @Override
    public void onResize(LauncherItem item, int spanX, int spanY) {
        // 更新尺寸
        if (item instanceof AppItem && !AppItem.isValidSize(spanX, spanY)) {
            Toast.makeText(requireContext(), "无效的尺寸", Toast.LENGTH_SHORT).show();
            return;
        }
        if (item instanceof WidgetItem && !((WidgetItem) item).isValidSize(spanX, spanY)) {
            Toast.makeText(requireContext(), "无效的尺寸", Toast.LENGTH_SHORT).show();
            return;
        }
        // 其他类型的项目不支持调整尺寸
        if (!(item instanceof AppItem) && !(item instanceof WidgetItem)) {
            Toast.makeText(requireContext(), "无效的尺寸", Toast.LENGTH_SHORT).show();
            return;
        }

        // Spans change on the item in place; compactLayout repacks and saves, then reloadData
        // reloads from storage and compacts once more so the adapter shows the saved result.
        item.setSpanX(spanX);
        item.setSpanY(spanY);

        // 重新布局
        compactLayout();
        reloadData();
    }

    @Override
    public void onDelete(LauncherItem item) {
        // 如果是小部件，删除AppWidgetHost中的widget
        if (item instanceof WidgetItem) {
            // A widget is released through the widget manager before its item leaves the list.
            widgetManager.deleteWidget((WidgetItem) item);
        }

        // 从适配器中移除
        adapter.removeItem(item);
        // The adapter's edited list is handed to the data manager before compaction, so the save
        // includes the removal.
        dataManager.setItems(adapter.getItems());

        // 重新布局
        compactLayout();

        Toast.makeText(requireContext(), "已删除: " + item.getTitle(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The item is parked in pendingWidgetItem before binding, because the bind and configure
     * results arrive later in the launcher callbacks. A successful direct bind skips the
     * permission screen; otherwise ACTION_APPWIDGET_BIND asks the user, with the widget id and
     * provider as extras.
     */
    @Override
    public void onWidgetSelected(WidgetItem item) {
        // 保存待处理项
        this.pendingWidgetItem = item;

        // 尝试绑定
        if (widgetManager.bindWidget(item.getAppWidgetId(), item.getProvider())) {
            // 绑定成功，直接配置
            configureWidget(item);
        } else {
            // 需要用户授权绑定
            Intent bindIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            bindIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, item.getAppWidgetId());
            bindIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, item.getProvider());
            appWidgetPermissionResultLauncher.launch(bindIntent);
        }
    }

    /**
     * 启动小部件配置
     */
    private void configureWidget(WidgetItem item) {
        // When startWidgetConfiguration reports false, nothing will come back through the
        // configure launcher, so the widget is placed at once.
        if (!widgetManager.startWidgetConfiguration(item.getAppWidgetId(), appWidgetConfigureResultLauncher)) {
            finalizeWidget(item);
        }
    }

    private void finalizeWidget(WidgetItem item) {
        // Free space is searched for the widget's full span; with none found the widget is deleted
        // through the widget manager. Both branches clear pendingWidgetItem, ending the flow.
        Point position = layoutManager.findAvailablePosition(item.getSpanX(), item.getSpanY());

        if (position != null) {
            item.setCellX(position.x);
            item.setCellY(position.y);
            // Tagged with the current screen so it is saved with that screen's items.
            item.setScreen(dataManager.getCurrentScreen());

            adapter.addItem(item);
            dataManager.setItems(adapter.getItems());
            compactLayout();

            Toast.makeText(requireContext(), "已添加小部件", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext(), "没有足够的空间", Toast.LENGTH_SHORT).show();
            widgetManager.deleteWidget(item);
        }
        pendingWidgetItem = null; // 清理
    }
    @Override
    public void onAppSelected(ResolveInfo resolveInfo) {
        // A chosen app becomes a regular item with an explicit MAIN/LAUNCHER intent; NEW_TASK with
        // RESET_TASK_IF_NEEDED brings an existing task of that app forward instead of stacking a
        // new one.
        PackageManager pm = requireContext().getPackageManager();

        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;

        ComponentName componentName = new ComponentName(packageName, className);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String appTitle = resolveInfo.loadLabel(pm).toString();

        AppItem newItem = new AppItem(componentName, intent, appTitle);

        // Label and icon are read from the package manager once, when the item is added, and
        // stored on it.
        Drawable icon = resolveInfo.loadIcon(pm);
        newItem.setIcon(icon);

        newItem.setPackageName(packageName);
        newItem.setClassName(className);

        addAppIcon(newItem);
    }

    @Override
    public void onActivitySelected(ActivityInfo activityInfo) {

        // A chosen activity becomes a shortcut: an explicit component intent with no action or
        // flags, so showItemInfo treats it as a shortcut and addAppIcon shows the shortcut toast.
        PackageManager pm = requireContext().getPackageManager();
        String packageName = activityInfo.packageName;
        String className = activityInfo.name;

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);

        AppItem newItem = new AppItem();
        newItem.setAppType(LauncherItem.TYPE_SHORTCUT);

        String title = activityInfo.loadLabel(pm).toString();
        newItem.setTitle(title);

        newItem.setIntent(intent);

        newItem.setPackageName(packageName);
        newItem.setClassName(className);

        try {
            Drawable icon = pm.getActivityIcon(componentName);
            newItem.setIcon(icon);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the component, the default widget drawable stands
            // in as its icon.
            newItem.setIcon(requireContext().getDrawable(R.drawable.ic_default_widget));
        }

        addAppIcon(newItem);
    }


    /**
     * Every list change goes through here: the layout manager repacks item cells, then the data
     * manager saves, so callers get both in one step.
     */
    private void compactLayout() {
        layoutManager.compactLayout();
        dataManager.saveData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause persists the current items whenever the launcher leaves the foreground,
        // beyond the saves compactLayout already does.
        dataManager.saveData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls destroy on the widget manager set up in onCreate; skipped if it was never
        // assigned.
        if (widgetManager != null) {
            widgetManager.destroy();
        }
    }



    /**
     * 添加应用图标
     */
    public void addAppIcon(AppItem item) {
        // App items always take a single 1x1 cell; with no free cell nothing is added and only the
        // "no space" toast appears. On success the item is added, handed to the data manager and
        // compacted, which also saves.
        Point position = layoutManager.findAvailablePosition(1, 1);
        if (position != null) {
            item.setCellX(position.x);
            item.setCellY(position.y);
            item.setScreen(dataManager.getCurrentScreen());
            adapter.addItem(item);
            dataManager.setItems(adapter.getItems());
            compactLayout();
            // Shortcuts get a generic "created" toast; other app items show their title.
            if (item.getItemType() != LauncherItem.TYPE_SHORTCUT) {
                Toast.makeText(requireContext(), "已添加: " + item.getTitle(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "快捷方式已创建", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(requireContext(), "空间不足", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 实现 OnBlankLongPressListener 回调
     */
    @Override
    public void onBlankLongPress() {

        // 使用 MaterialAlertDialogBuilder 构建
        View bottomSheetView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_long_press_menu, null);

        // The menu view is inflated without a parent because the dialog hosts it; the dialog is
        // created before the listeners so each lambda can dismiss it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setView(bottomSheetView);

        // 创建对话框
        AlertDialog dialog = builder.create();

        // 查找按钮并设置监听器
        bottomSheetView.findViewById(R.id.menu_add_app).setOnClickListener(v -> {
            // Each button starts its picker or screen first and then closes this menu.
            showAppPicker();
            dialog.dismiss();
        });

        bottomSheetView.findViewById(R.id.menu_add_widget).setOnClickListener(v -> {
            showWidgetPicker();
            dialog.dismiss();
        });

        bottomSheetView.findViewById(R.id.menu_settings).setOnClickListener(v -> {
            // Opens SettingActivity explicitly, the same target as the first-run shortcut.
            startActivity(new Intent(requireContext(), SettingActivity.class));
            dialog.dismiss();
        });

        // 显示对话框
        dialog.show();
    }
}

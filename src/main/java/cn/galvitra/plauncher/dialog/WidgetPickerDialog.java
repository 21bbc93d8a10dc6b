/*
 * Lists the available widget providers in a grid. A tapped provider becomes a WidgetItem sized
 * from the cell dimensions given at construction; it goes to a listener and the dialog closes. The
 * shared WidgetManager instance is fetched in the constructor. onCreate then inflates the layout,
 * loads the provider list into the adapter and attaches the click handler, which indexes into that
 * same list.
 */
package cn.galvitra.plauncher.dialog;

import android.app.Dialog;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import androidx.annotation.NonNull;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.adapter.WidgetPickerAdapter;
import cn.galvitra.plauncher.model.WidgetItem;
import cn.galvitra.plauncher.utils.WidgetManager;

import java.util.List;

public class WidgetPickerDialog extends Dialog {
    private GridView gridView;
    private WidgetPickerAdapter adapter;
    private OnWidgetSelectedListener listener;
    private WidgetManager widgetManager;
    private List<AppWidgetProviderInfo> widgetInfos;
    /**
     * Passed unchanged to createWidget in whatever units the caller used; the dialog does no
     * arithmetic with them.
     */
    private int cellWidth;
    private int cellHeight;

    public interface OnWidgetSelectedListener {
        void onWidgetSelected(WidgetItem widget);
    }

    public WidgetPickerDialog(@NonNull Context context, int cellWidth, int cellHeight) {
        super(context);
        this.widgetManager = WidgetManager.getInstance(context);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_widget_picker);

        initViews();
        loadWidgets();
        setupListeners();
    }

    private void initViews() {
        gridView = findViewById(R.id.widget_grid);
    }

    private void loadWidgets() {
        // Kept in a field because the click handler maps a grid position back to the provider
        // through this same list.
        widgetInfos = widgetManager.getAvailableWidgets();
        adapter = new WidgetPickerAdapter(getContext(), widgetInfos);
        gridView.setAdapter(adapter);
    }

    private void setupListeners() {
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            AppWidgetProviderInfo info = widgetInfos.get(position);
            // The item is built before the listener check, so createWidget runs on every tap even
            // when no listener is set.
            WidgetItem widget = widgetManager.createWidget(info, cellWidth, cellHeight);
            if (listener != null) {
                listener.onWidgetSelected(widget);
            }
            // Closes after every tap, whether or not a listener received the widget.
            dismiss();
        });
    }

    public void setOnWidgetSelectedListener(OnWidgetSelectedListener listener) {
        this.listener = listener;
    }
}

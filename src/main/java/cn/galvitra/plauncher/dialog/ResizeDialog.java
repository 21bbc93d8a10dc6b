/*
 * Lets the user pick a new cell span for one launcher item from the sizes its type supports, and
 * passes the chosen width and height to a listener. onCreate inflates the layout, finds the radio
 * group and buttons, adds one radio button per supported size, then wires confirm and cancel. Each
 * button carries its size pair as its tag, and confirm reads back the tag of the checked button,
 * so the shown text is never parsed.
 */
package cn.galvitra.plauncher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import cn.galvitra.plauncher.R;
import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;

public class ResizeDialog extends Dialog {
    /**
     * Read while building the options and passed back unchanged in onResize.
     */
    private LauncherItem item;
    private RadioGroup sizeGroup;
    private Button btnConfirm;
    private Button btnCancel;
    private OnResizeListener listener;

    public interface OnResizeListener {
        void onResize(LauncherItem item, int newSpanX, int newSpanY);
    }

    public ResizeDialog(@NonNull Context context, LauncherItem item) {
        super(context);
        this.item = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resize);

        initViews();
        setupSizeOptions();
        setupListeners();
    }

    private void initViews() {
        sizeGroup = findViewById(R.id.size_group);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    private void setupSizeOptions() {
        sizeGroup.removeAllViews();
        
        int[][] supportedSizes;
        String title;
        
        // Every app item shares one static size list, while a widget is asked for its own sizes,
        // so widget options can differ per widget. An item of any other type returns early,
        // leaving the group empty and the title unset; confirm then only closes.
        if (item instanceof AppItem) {
            supportedSizes = AppItem.getSupportedSizes();
            title = "调整应用图标大小";
        } else if (item instanceof WidgetItem) {
            supportedSizes = ((WidgetItem) item).getAllSupportedSizes();
            title = "调整小部件大小";
        } else {
            return;
        }

        setTitle(title);

        for (int i = 0; i < supportedSizes.length; i++) {
            int[] size = supportedSizes[i];
            RadioButton radioButton = new RadioButton(getContext());
            // Each entry is {spanX, spanY}, so {2, 1} shows as "2x1".
            String displayText = size[0] + "x" + size[1];
            
            // The entry equal to the item's current span is marked and preselected. Pressing
            // confirm without changing it reports that span again, e.g. a 2x2 widget gives
            // onResize(item, 2, 2). Checking it before addView lets the RadioGroup record it as
            // its checked button.
            if (size[0] == item.getSpanX() && size[1] == item.getSpanY()) {
                displayText += " (当前)";
                radioButton.setChecked(true);
            }
            
            radioButton.setText(displayText);
            radioButton.setTag(size);
            sizeGroup.addView(radioButton);
        }
    }

    private void setupListeners() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = sizeGroup.getCheckedRadioButtonId();
                // -1 means no button is checked, as when the current span matches none of the
                // options; confirm then closes without calling the listener.
                if (checkedId != -1) {
                    // The id is the one the RadioGroup holds for its checked child, and the
                    // dialog's view tree contains the group, so this finds that button.
                    RadioButton selectedRadio = findViewById(checkedId);
                    int[] size = (int[]) selectedRadio.getTag();
                    if (listener != null) {
                        listener.onResize(item, size[0], size[1]);
                    }
                }
                // Closes whether or not a size was reported.
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }
}

/*
 * Asks the user to confirm removing one launcher item from the home screen, and hands that item to
 * a listener when delete is pressed. The item arrives through the constructor and the listener
 * through a setter, and neither is kept in the fragment's saved state. A copy rebuilt by the
 * FragmentManager therefore has no item, and it closes itself in onCreate before onCreateDialog
 * would read the item.
 */
package cn.galvitra.plauncher.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.galvitra.plauncher.model.LauncherItem;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeleteConfirmDialog extends DialogFragment {
    private final LauncherItem item;
    private OnDeleteListener listener;

    public interface OnDeleteListener {
        void onDelete(LauncherItem item);
    }

    /**
     * Used by the FragmentManager when it recreates the dialog, for example after a rotation. The
     * item and the listener can't be restored, so that dialog closes itself in onCreate.
     */
    public DeleteConfirmDialog() {
        this(null);
    }

    public DeleteConfirmDialog(LauncherItem item) {
        this.item = item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (item == null) {
            // With showsDialog off, the fragment doesn't call onCreateDialog, which would
            // dereference the null item for its title.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setTitle("删除")
                .setMessage("这将会在主屏幕上移除 \"" + item.getTitle() + "\"")
                .setPositiveButton("删除", (dialog, which) -> {
                    // With no listener set, the button only closes the dialog, as AlertDialog
                    // buttons do by default.
                    if (listener != null) {
                        listener.onDelete(item);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
        return builder.create();
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }
}

/*
 * Binds Setting rows to three layouts chosen by type, and keeps number and switch values in the
 * "UserSettings" preferences. getItemViewType returns the Setting's type, so onCreateViewHolder
 * receives it as viewType and picks the matching layout. Binding shows the stored value or the
 * Setting's default. A tap on a number row opens showNumberDialog, and a tap on a switch row
 * toggles the switch, whose change listener saves the value. Every tap then goes to the optional
 * OnItemClickListener.
 */
package cn.galvitra.plauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

/**
 * 设置列表适配器。数值行点击后弹出选择框，开关行切换开关；两者都把值存入 "UserSettings"。
 * Every row also reports its click to the listener.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Setting setting);
    }

    private final Context context;
    private final List<Setting> settings;
    private final SharedPreferences prefs;
    /**
     * Optional and settable after construction; when it is null, row taps only do their built-in
     * work.
     */
    private OnItemClickListener listener;

    public SettingAdapter(Context context, List<Setting> settings) {
        this.context = context;
        this.settings = settings;
        this.prefs = context.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return settings.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_NORMAL and any other unmatched type fall through to item_setting_normal.
        int layout = viewType == Setting.TYPE_NUMBER ? R.layout.item_setting_data
                : viewType == Setting.TYPE_SWITCH ? R.layout.item_setting : R.layout.item_setting_normal;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Setting setting = settings.get(position);
        holder.name.setText(setting.getName());

        if (setting.getType() == Setting.TYPE_NUMBER) {
            holder.value.setText(String.valueOf(prefs.getInt(setting.getKey(), setting.getDefaultNumber())));
        } else if (setting.getType() == Setting.TYPE_SWITCH) {
            // The listener is cleared first, so restoring a recycled row does not save anything.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setChecked(prefs.getBoolean(setting.getKey(), setting.getDefaultChecked()));
            holder.switchView.setOnCheckedChangeListener((button, isChecked) ->
                    prefs.edit().putBoolean(setting.getKey(), isChecked).apply());
        }

        // A tap on a switch row goes through toggle, which fires the checked listener set above.
        // The new state is therefore saved before the listener hears of the click.
        holder.itemView.setOnClickListener(v -> {
            if (setting.getType() == Setting.TYPE_NUMBER) {
                showNumberDialog(setting, holder);
            } else if (setting.getType() == Setting.TYPE_SWITCH) {
                holder.switchView.toggle();
            }
            if (listener != null) {
                listener.onItemClick(setting);
            }
        });
    }

    private void showNumberDialog(Setting setting, ViewHolder holder) {
        // The choices run from min to max inclusive: min 2 and max 6 give count 5 and the labels
        // "2" to "6".
        int count = setting.getMax() - setting.getMin() + 1;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(setting.getMin() + i);
        }
        // Converts the stored value into a list index: a stored 4 with min 2 pre-selects index 2.
        int current = prefs.getInt(setting.getKey(), setting.getDefaultNumber()) - setting.getMin();
        new MaterialAlertDialogBuilder(context)
                .setTitle(setting.getName())
                .setSingleChoiceItems(values, current, (dialog, which) -> {
                    // Maps the index back: which 3 with min 2 saves 5. The row's text is then set
                    // directly through the holder the dialog was opened from.
                    int chosen = setting.getMin() + which;
                    prefs.edit().putInt(setting.getKey(), chosen).apply();
                    holder.value.setText(String.valueOf(chosen));
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;
        final SwitchCompat switchView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null for an id the inflated layout lacks. Binding touches value
            // only on number rows and switchView only on switch rows.
            name = itemView.findViewById(R.id.tv_setting_name);
            value = itemView.findViewById(R.id.tv_setting_value);
            switchView = itemView.findViewById(R.id.switch_setting);
        }
    }
}

/*
 * Shows a list of Item objects in a RecyclerView, one TextView per item, and forwards taps to the
 * OnItemClickListener given at construction.
 */
package cn.galvitra.plauncher;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * AppsetActivity 的网格适配器：每格显示 Item 的文字，点击时报告 Item 的编号。
 */
public class MySetAdapter extends RecyclerView.Adapter<MySetAdapter.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * Although the parameter is named position, the value passed is the tapped Item's number,
         * not its place in the list.
         */
        void onItemClick(int position);
    }

    private final List<Item> items;
    private final OnItemClickListener listener;

    public MySetAdapter(List<Item> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_set must be a TextView, because it is cast directly and used as the
        // holder's only view.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_set, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.textView.setText(item.getText());
        // The lambda captures this Item, so a recycled holder reports the new item's number after
        // each bind.
        holder.textView.setOnClickListener(v -> listener.onItemClick(item.getNumber()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(@NonNull TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}

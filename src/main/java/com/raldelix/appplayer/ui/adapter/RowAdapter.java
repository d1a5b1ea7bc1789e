/*
 * Turns a list of items into rows through two text functions and up to three click actions, so a
 * caller sets up a list without its own adapter class. swapDataSet replaces the contents and
 * redraws every row. Each bind reads the item's texts and sets listeners that pass the item and
 * its current adapter position.
 */
package com.raldelix.appplayer.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelix.appplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows with a title, a line of text and, where the list has one, a menu button: a tap
 * calls onClick with the row's position, the menu button onMenu and a long press onLongClick.
 */
public class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.ViewHolder> {

    /**
     * Gives the text shown for an item; one instance serves as the title and another as the second
     * line.
     */
    public interface Text<T> {
        String of(T item);
    }

    /**
     * Gets the tapped item and its adapter position at the time of the tap.
     */
    public interface Action<T> {
        void on(T item, int position);
    }

    private final List<T> items = new ArrayList<>();
    private final Text<T> title;
    private final Text<T> text;
    private final Action<T> onClick;
    @Nullable private final Action<T> onMenu;
    @Nullable private final Action<T> onLongClick;

    public RowAdapter(Text<T> title, Text<T> text, Action<T> onClick, @Nullable Action<T> onMenu, @Nullable Action<T> onLongClick) {
        this.title = title;
        this.text = text;
        this.onClick = onClick;
        this.onMenu = onMenu;
        this.onLongClick = onLongClick;
    }

    public void swapDataSet(List<T> data) {
        items.clear();
        // Null is treated as an empty list; the given list is copied in, not kept.
        if (data != null) items.addAll(data);
        notifyDataSetChanged();
    }

    public List<T> getDataSet() {
        // Returns the adapter's own list, not a copy, so changing it changes the rows without a
        // notify call.
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = items.get(position);
        holder.title.setText(title.of(item));
        holder.text.setText(text.of(item));
        holder.itemView.setOnClickListener(v -> onClick.on(item, holder.getAdapterPosition()));
        // The menu button is hidden when the adapter has no menu action.
        holder.menu.setVisibility(onMenu != null ? View.VISIBLE : View.GONE);
        if (onMenu != null) holder.menu.setOnClickListener(v -> onMenu.on(item, holder.getAdapterPosition()));
        // Setting null clears a long-press listener that a recycled holder may still carry.
        // Returning true consumes the press, so the tap action does not fire as well.
        holder.itemView.setOnLongClickListener(onLongClick == null ? null : v -> {
            onLongClick.on(item, holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;
        final Button menu;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            menu = itemView.findViewById(R.id.menu);
        }
    }
}

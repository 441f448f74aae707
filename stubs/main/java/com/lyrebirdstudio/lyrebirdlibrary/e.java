// Stand-in for the Lyrebird Studio photo-effects library (outside code no registry serves): the effect gallery adapter.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One square cell per effect name; a tap reports the effect index to both listeners.
 */
public class e extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears the picked effect index. */
    public interface a_2 {
        void a(int index);
    }

    /** Also hears the picked effect index. */
    public interface b_2 {
        void a(int index);
    }

    private final List<String> names;
    private final a_2 onPick;
    private final int textColorRes;
    private final int frameColorRes;
    private final int itemSize;
    private b_2 listener;

    /** flag is accepted for the callers' signature; it changes nothing here. */
    public e(List<String> names, a_2 onPick, int textColorRes, int frameColorRes, int itemSize, boolean flag) {
        this.names = names;
        this.onPick = onPick;
        this.textColorRes = textColorRes;
        this.frameColorRes = frameColorRes;
        this.itemSize = itemSize;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
        params.setMargins(2, 2, 2, 2);
        cell.setLayoutParams(params);
        cell.setGravity(Gravity.CENTER);
        // Transparent cell with a thin frame, so the gallery's own background shows behind the name.
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(2, ContextCompat.getColor(parent.getContext(), frameColorRes));
        cell.setBackground(frame);
        cell.setTextColor(ContextCompat.getColor(parent.getContext(), textColorRes));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) { };
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                onPick.a(position);
                if (listener != null) {
                    listener.a(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}

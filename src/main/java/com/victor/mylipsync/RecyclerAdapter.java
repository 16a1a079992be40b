/*
 * Shows each string of the array as a card row, with the text after its last dot removed and the
 * rest uppercased, and reports row taps to the listener passed to the constructor. The view holder
 * stores the tapped position in the adapter's shared rowindex field, calls the listener with it,
 * and then redraws every row so that the highlight colour moves to the tapped row.
 */
package com.victor.mylipsync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    Context context;
    String[] data;
    /**
     * Set by ViewHolder.onClick and read in onBindViewHolder. As an int field it starts at 0, so
     * the first row is highlighted before any tap.
     */
    int rowindex;
    private onAudioClickListener mOnAudioClickListener;
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View mainGroup = mInflater.inflate(R.layout.custom_design, parent, false);
        return new ViewHolder(mainGroup, mOnAudioClickListener);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The regex removes the last dot and the characters after it, so "Say What Again.mp3" is
        // shown as "SAY WHAT AGAIN". A name with no dot is only uppercased.
        holder.textView.setText(data[holder.getAbsoluteAdapterPosition()].replaceFirst("[.][^.]+$", "").toUpperCase());
        // Only the row whose position equals rowindex gets the lighter colour. Every other row is
        // reset to the primary colour, because recycled views keep the colour from their last
        // bind.
        if (rowindex == position) {
            holder.cardViewRecycler.setCardBackgroundColor(context.getResources().getColor(R.color.lighter_primary, null));
        } else {
            holder.cardViewRecycler.setCardBackgroundColor(context.getResources().getColor(R.color.md_theme_light_primary, null));
        }
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textView;
        CardView cardViewRecycler;
        onAudioClickListener onAudioClickListener;

        public ViewHolder(@NonNull View itemView, onAudioClickListener onAudioClickListener) {
            super(itemView);
            textView = itemView.findViewById(R.id.audioNames);
            cardViewRecycler = itemView.findViewById(R.id.cardViewRecycler);
            this.onAudioClickListener = onAudioClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is recorded before the listener runs, so the listener and the next
            // redraw both see the same selected row.
            rowindex = getAbsoluteAdapterPosition();
            onAudioClickListener.onAudioClick(rowindex);
            // All rows are rebound, not just this one, so that the row highlighted before the tap
            // is repainted in the normal colour.
            notifyDataSetChanged();
        }
    }

    public interface onAudioClickListener{
        void onAudioClick(int position);
    }

    public RecyclerAdapter(Context context, String[] data, onAudioClickListener onAudioClickListener) {
        this.data = data;
        this.context = context;
        this.mOnAudioClickListener = onAudioClickListener;
    }
}

/*
 * A RecyclerView adapter that shows the "warnInfo" text of each map in the list it was given, one
 * item_warning row per map. It keeps the caller's list object, so the caller changes the list and
 * then calls notifyDataSetChanged. Row clicks report the position to a listener registered before
 * binding.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.R;

import java.util.List;
import java.util.Map;

public class WarningAdapter extends RecyclerView.Adapter<WarningAdapter.TextHolder> {
    private OnItemClickListener clickListener = null;
    List<Map<String, String>> items;
    private Context context;
    private LayoutInflater inflater;

    class TextHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextHolder(View view) {
            super(view);
        }
    }

    /**
     * infoIdx is not stored or read, and the items list is kept by reference, not copied.
     */
    public WarningAdapter(Context c, List<Map<String, String>> items, int infoIdx){
        this.context = c;
        this.items = items;
    }

    public class ItemHolder extends TextHolder {
        public ItemHolder(View view) {
            super(view);
            // Rows are always created as ItemHolder, which fills in the textView declared in
            // TextHolder.
            textView = view.findViewById(R.id.warning);
        }
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context);
        return new ItemHolder(inflater.inflate(R.layout.item_warning, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        String str = items.get(position).get("warnInfo").toString();
        holder.textView.setText(str);

        // The position is captured at bind time and reported on click. A listener registered after
        // a row was bound is only attached when that row is bound again.
        final int adapterPosition = holder.getAdapterPosition();
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, adapterPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

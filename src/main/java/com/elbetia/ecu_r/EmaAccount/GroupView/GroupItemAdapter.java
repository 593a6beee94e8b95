/*
 * Backs a reorderable RecyclerView list of inverter entries, where each row shows a one-based
 * Yposition, the device id joined to its channel, and a button rotated by the vertical flag.
 * Delete clicks, vertical toggles, swipe dismissals and drag moves all edit the shared inverters
 * list in place, adjust the Yposition values so they follow list order, notify the RecyclerView,
 * and then hand the list back to the owning activity through setInverters. A drag starts when the
 * handle is touched, which calls the supplied DragStartListener; the touch helper then drives
 * onItemMove and onItemDismiss.
 */
package com.elbetia.ecu_r.EmaAccount.GroupView;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.touch.ItemTouchListener;
import com.elbetia.ecu_r.util.touch.ItemTouchStateListener;
import com.elbetia.ecu_r.util.touch.DragStartListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupItemAdapter extends RecyclerView.Adapter<GroupItemAdapter.ItemViewHolder> implements ItemTouchListener {
    /**
     * The constructor stores the caller's list itself, so every edit made here also shows in the
     * list the caller holds.
     */
    private List<YNAInverterInfo> inverters = new ArrayList<>();
    /**
     * Receives the edited list after each change through refreshActivity.
     */
    private AddGroupViewActivity activity;
    private final DragStartListener touchHelper;
    /**
     * While this is null, onBindViewHolder attaches no click handlers to the delete and vertical
     * buttons at all.
     */
    private OnItemClickListener listener = null;

    public GroupItemAdapter(AddGroupViewActivity activity, List<YNAInverterInfo> inverters,DragStartListener touchHelper){
        this.activity = activity;
        this.inverters = inverters;
        this.touchHelper = touchHelper;
    }

    /**
     * The value is parsed with Integer.valueOf; the toggle only ever passes "0" or "1". The row is
     * rebound so its button rotation updates, and then the list is pushed to the activity.
     */
    private void setVerticalValue(int index, String value) {
        inverters.get(index).setVertical(Integer.valueOf(value));
        notifyItemChanged(index);
        refreshActivity();
    }

    /**
     * Only the Yposition values are exchanged, not the entries. onItemMove calls this before
     * Collections.swap, so each Yposition stays with its slot: moving index 2 (Yposition 2) to
     * index 3 (Yposition 3) gives the moved entry Yposition 3 and puts it at index 3.
     */
    private void swapYpositions(int indexA, int indexB) {
        int aYposition = inverters.get(indexA).getYposition();
        int bYposition = inverters.get(indexB).getYposition();
        inverters.get(indexA).setYposition(bYposition);
        inverters.get(indexB).setYposition(aYposition);
    }

    /**
     * Must run before the entry is removed, because it reads that entry's Yposition. Example:
     * Ypositions 0,1,2,3 with index 1 removed become 0,1,1,2, and after the removal 0,1,2. The
     * removed entry is not greater than itself, so it is left unchanged.
     */
    private void shiftYpositionsAfter(int index) {
        int delYposition = inverters.get(index).getYposition();
        for (YNAInverterInfo item:inverters) {
            int ypos = item.getYposition();
            if (ypos > delYposition) {
                ypos -= 1;
                item.setYposition(ypos);
            }
        }
    }

    private void refreshActivity(){
        activity.setInverters(inverters);
    }

    /**
     * The range rebind covers every row after the removed one so their labels and captured
     * positions update. Example: with 5 items and index 1 removed, size becomes 4 and rows 1 to 3
     * are rebound (count 3).
     */
    private void removeItem(int index) {
        shiftYpositionsAfter(index);
        inverters.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, inverters.size()-index);
        refreshActivity();
    }

    @Override
    public void onItemDismiss(int position) {
        shiftYpositionsAfter(position);
        inverters.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, inverters.size()-position);
        refreshActivity();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The Yposition values are swapped first, while each index still points at its original
        // entry, and only then are the entries swapped.
        swapYpositions(fromPosition, toPosition);
        Collections.swap(inverters, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Every row between the two positions is rebound, so the Yposition labels and the captured
        // positions stay current. The payload rebinds each row in its own holder, so the dragged
        // row keeps its view and the drag goes on.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition),Math.abs(fromPosition - toPosition) + 1, "position");
        refreshActivity();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return inverters == null ? 0 : inverters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Yposition is zero-based, so 1 is added for display.
        holder.yposText.setText(String.valueOf(inverters.get(position).getYposition() + 1));
        holder.devidText.setText(inverters.get(position).getInverterdevid());
        holder.devidText.append("-");
        holder.devidText.append(inverters.get(position).getChannel());
        // A vertical value of 0 animates the button to 0 degrees, and any other value to 90
        // degrees.
        if(inverters.get(position).getVertical() == 0) holder.verticalButton.animate().rotation(0.0F);
        else holder.verticalButton.animate().rotation(90.0F);
        if (listener != null) {
            // Both handlers use the position captured at bind time, which removeItem and
            // onItemMove refresh by rebinding the rows after it.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is removed before the listener is called, so the listener sees the
                    // list after the removal.
                    removeItem(position);
                    listener.onItemClick(v, position);
                }
            });
            holder.verticalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is toggled: a nonzero value becomes "0", and 0 becomes "1".
                    String value = "1";
                    if (inverters.get(position).getVertical() != 0) value = "0";
                    setVerticalValue(position, value);
                    listener.onItemClick(v, position);
                }
            });
        }
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts a drag. Returning false leaves the event to the view's
                // own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    touchHelper.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_group_view_list, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * While the touch helper reports the row as selected it is raised to translationZ 10, and
     * onItemClear sets it back to 0.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchStateListener{
        private TextView yposText;
        private TextView devidText;
        private ImageButton verticalButton;
        private ImageButton deleteButton;
        private ImageButton dragHandle;

        ItemViewHolder(View itemView) {
            super(itemView);
            yposText = itemView.findViewById(R.id.r_pos_text);
            devidText = itemView.findViewById(R.id.devid_text);
            verticalButton = itemView.findViewById(R.id.vertical_button);
            deleteButton = itemView.findViewById(R.id.delete_button);
            dragHandle = itemView.findViewById(R.id.drag_handle);
        }


        @Override
        public void onItemSelected() {
            itemView.setTranslationZ(10);
        }


        @Override
        public void onItemClear() {
            itemView.setTranslationZ(0);
        }
    }

    //添加删除和旋转监听器
    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    /**
     * Must be set before rows are bound, because onBindViewHolder checks it when deciding whether
     * to attach button handlers.
     */
    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.listener = mListener;
    }
}

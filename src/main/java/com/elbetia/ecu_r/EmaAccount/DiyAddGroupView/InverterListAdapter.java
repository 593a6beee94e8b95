/*
 * Shows the inverters of a group as a reorderable list, with each row's number taken from its
 * record's Y position. The adapter keeps the list reference passed in by the host activity and
 * changes it in place when a row is deleted, its orientation is toggled, or it is dragged or
 * dismissed. After each change it notifies RecyclerView and passes the whole list to the host's
 * saveInverters. Touching a row's drag handle calls the DragStartListener. Moves and dismissals
 * then arrive through the ItemTouchListener methods, and the view holder raises the row while it
 * is dragged.
 */
package com.elbetia.ecu_r.EmaAccount.DiyAddGroupView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.touch.ItemTouchListener;
import com.elbetia.ecu_r.util.touch.ItemTouchStateListener;
import com.elbetia.ecu_r.util.touch.DragStartListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InverterListAdapter extends RecyclerView.Adapter<InverterListAdapter.InverterViewHolder> implements ItemTouchListener {
  private OnItemClickListener itemClickListener = null;
  private DiyAddGroupViewActivity hostActivity;
  /**
   * The constructor replaces this with the caller's list reference, so every edit here also
   * changes the host activity's list.
   */
  private List<YNAInverterInfo> inverters = new ArrayList<>();
  private final DragStartListener dragStarter;

  public InverterListAdapter(DiyAddGroupViewActivity hostActivity, List<YNAInverterInfo>
      inverters, DragStartListener dragStartListener) {
    this.hostActivity = hostActivity;
    this.inverters = inverters;
    this.dragStarter = dragStartListener;
  }

  /**
   * Implements ItemTouchStateListener so the drag machinery can raise and lower this row.
   */
  class InverterViewHolder extends RecyclerView.ViewHolder implements ItemTouchStateListener{
    private TextView positionText;
    private TextView idText;
    private ImageButton verticalButton;
    private ImageButton deleteButton;
    private ImageButton dragHandle;

    InverterViewHolder(View view) {
      super(view);
      positionText = (TextView) view.findViewById(R.id.position_text);
      idText = (TextView) view.findViewById(R.id.inverter_id_text);
      verticalButton = (ImageButton) view.findViewById(R.id.vertical_button);
      deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
      dragHandle = (ImageButton) view.findViewById(R.id.drag_handle);
    }


    @Override
    public void onItemSelected() {
      // Lift the row while it is being dragged
      itemView.setTranslationZ(10);
    }

    @Override
    public void onItemClear() {
      // Put the row back down once the drag ends
      itemView.setTranslationZ(0);
    }

  }

  /**
   * The orientation arrives as the string "0" or "1" and is parsed with Integer.valueOf, so any
   * non-numeric text would throw NumberFormatException.
   */
  private void updateVertical(int position, String vertical) {
    inverters.get(position).setVertical(Integer.valueOf(vertical));
    notifyItemChanged(position);
    saveInverters();
  }

  /**
   * Swaps only the Y values and not the list entries, so onItemMove must also swap the entries.
   * For example, rows at indexes 2 and 3 with Y 2 and 3 trade values, and after the list swap each
   * record's Y again matches its new index.
   */
  private void swapYpositions(int position1, int position2) {
    int y1 = inverters.get(position1).getYposition();
    int y2 = inverters.get(position2).getYposition();
    inverters.get(position1).setYposition(y2);
    inverters.get(position2).setYposition(y1);
  }

  /**
   * Closes the gap a removed row leaves by lowering every Y above it by one. With Y values
   * 0,1,2,3, removing Y 1 leaves 0,1,2. It reads the Y at startPosition, so it must run before
   * that entry is removed.
   */
  private void shiftYpositionsAfter(int startPosition) {
    int startY = inverters.get(startPosition).getYposition();
    for (YNAInverterInfo inverter : inverters) {
      int y = inverter.getYposition();
      if (y > startY) {
        inverter.setYposition(y-1);
      }
    }
  }

  private void saveInverters() {
    hostActivity.saveInverters(inverters);
  }

  private void removeInverter(int position) {
    shiftYpositionsAfter(position);
    inverters.remove(position);
    notifyItemRemoved(position);
    // Rebinds every row from the removed index to the end so their numbers refresh. With 5 rows,
    // removing index 1 leaves 4 rows, and rows 1 to 3 (count 3) are rebound.
    notifyItemRangeChanged(position, inverters.size() - position);
    saveInverters();
  }

  @Override
  public void onItemDismiss(int position) {
    shiftYpositionsAfter(position);
    inverters.remove(position);
    notifyItemRemoved(position);
    notifyItemRangeChanged(position, inverters.size() - position);
    saveInverters();
  }

  /**
   * Collections.swap exchanges only the two end rows and does not shift the rows between them. The
   * range notify covers both ends inclusively: a move from 2 to 4 rebinds 3 rows starting at 2.
   */
  @Override
  public void onItemMove(int fromPosition, int toPosition) {
    swapYpositions(fromPosition, toPosition);
    Collections.swap(inverters, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
    notifyItemRangeChanged(Math.min(fromPosition, toPosition),
        Math.abs(fromPosition - toPosition) + 1);
    saveInverters();
  }

  @Override
  public int getItemCount() {
    // A null list reports zero rows instead of failing.
    if (inverters == null)
      return 0;
    return inverters.size();
  }

  @Override
  public void onBindViewHolder(final InverterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
    // Y positions start at zero, so a record with Y 0 is shown as "1".
    holder.positionText.setText(String.valueOf(inverters.get(position).getYposition() + 1));
    // The id text reads as the device id, a dash, then the channel.
    holder.idText.setText(inverters.get(position).getInverterdevid());
    holder.idText.append("-");
    holder.idText.append(inverters.get(position).getChannel());
    if(inverters.get(position).getVertical() == 0) {
      holder.verticalButton.animate().rotation(0);
    }else {
      holder.verticalButton.animate().rotation(90);
    }

    // Handlers for the delete and orientation buttons are set only when a listener was registered
    // before this row was bound.
    if(itemClickListener != null) {
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          removeInverter(position);
          itemClickListener.onItemClick(v, position);
        }
      });
      holder.verticalButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Toggles the orientation: a value of 0 becomes "1", and any other value becomes "0".
          String orientation = "1";
          if(inverters.get(position).getVertical() != 0) {
            orientation = "0";
          }
          updateVertical(position, orientation);
          itemClickListener.onItemClick(v, position);
        }
      });
    }
    holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the initial press starts a drag. Returning false leaves the touch event unconsumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          dragStarter.onStartDrag(holder);
        }
        return false;
      }
    });
  }

  @Override
  public InverterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);

    // attachToRoot is false because RecyclerView attaches the row itself.
    View inverterView = inflater.inflate(R.layout.inverter_item, parent, false);
    return new InverterViewHolder(inverterView);
  }

  /**
   * A listener set here reaches only rows bound afterwards, because button handlers are attached
   * in onBindViewHolder.
   */
  public void setOnItemClickListener(OnItemClickListener listener)
  {
    this.itemClickListener = listener;
  }

  /**
   * Callback for clicks on a row's delete and orientation buttons.
   */
  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }
}

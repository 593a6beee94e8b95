/*
 * Builds RecyclerView rows that show one, two or four panel icons with power texts per inverter,
 * from a list of maps. getItemViewType turns the "panelNum" value into view type 1, 2 or 4, and
 * onCreateViewHolder inflates the matching layout and holder subclass. onBindViewHolder branches
 * on the same "panelNum" value, so it touches only the fields that holder filled in. What a row
 * shows depends on "ecu_model", then on "inverter_type" or "machine_code", and then on the
 * per-panel status and power strings.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

public class InverterPanelAdapter extends RecyclerView.Adapter<InverterPanelAdapter.PanelHolder> {

	/**
	 * The row data: each map is read by key on every bind, and a key's value must be non-null
	 * wherever toString is called on it.
	 */
	List<Map<String, Object>> items;
	private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setItemClickListener is called, and rows get a click handler only if they
     * are bound while it is set.
     */
    private OnItemClickListener itemClickListener = null;

	/**
	 * The inflater is created later in onCreateViewHolder from this context.
	 */
	public InverterPanelAdapter(Context context, List<Map<String, Object>> items,
			int itemLayoutId) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(PanelHolder holder, int position) {

		// This is the same test as getItemViewType, so this branch runs only on a QuadPanelHolder;
		// the dual and single fields are null there.
		if ( "4".equals( items.get(position).get("panelNum").toString() ) ) {    //quad panel display
			String uid = items.get(position).get("inverter_id").toString();
			// Set visible first because a recycled holder may have been hidden by an earlier row
			// whose ecu_model was "-".
			holder.quadContainer.setVisibility(View.VISIBLE);
			holder.quadIdText.setText(uid);
			// Only ecu_model "01" draws panels here. "-" hides the content, and any other value
			// leaves the views as they were last bound.
			if (items.get(position).get("ecu_model").toString().equals("01")) {
				// inverter_type "02" or "03" shows power values, while "00" blanks all four
				// panels.
				if (items.get(position).get("inverter_type").toString() != null
						&& ("02".equals( items.get(position).get("inverter_type").toString() )
					 || "03".equals( items.get(position).get("inverter_type").toString() ))) {
					String power1 = items.get(position).get("power_1").toString();
					String power2 = items.get(position).get("power_2").toString();
					String power3 = items.get(position).get("power_3").toString();
					String power4 = items.get(position).get("power_4").toString();
					// A power string of "-" turns that panel's icon off, but the "-" is still
					// shown as its text. For example, power_3 "-" gives panel_off on the third
					// icon and "-" in its label.
					if (power1.equals("-")) {
						holder.quadStatusIcon1.setImageResource(R.drawable.panel_off);
					}else{
						holder.quadStatusIcon1.setImageResource(R.drawable.panel_on);
					}
					if (power2.equals("-")) {
						holder.quadStatusIcon2.setImageResource(R.drawable.panel_off);
					}else{
						holder.quadStatusIcon2.setImageResource(R.drawable.panel_on);
					}
					if (power3.equals("-")) {
						holder.quadStatusIcon3.setImageResource(R.drawable.panel_off);
					}else{
						holder.quadStatusIcon3.setImageResource(R.drawable.panel_on);
					}
					if (power4.equals("-")) {
						holder.quadStatusIcon4.setImageResource(R.drawable.panel_off);
					}else{
						holder.quadStatusIcon4.setImageResource(R.drawable.panel_on);
					}

					holder.quadPower1Text.setText(power1);
					holder.quadPower2Text.setText(power2);
					holder.quadPower3Text.setText(power3);
					holder.quadPower4Text.setText(power4);
				} else if(items.get(position).get("inverter_type").toString() != null
						&& "00".equals(items.get(position).get("inverter_type").toString())) {
					holder.quadStatusIcon1.setImageResource(R.drawable.panel_off);
					holder.quadStatusIcon2.setImageResource(R.drawable.panel_off);
					holder.quadStatusIcon3.setImageResource(R.drawable.panel_off);
					holder.quadStatusIcon4.setImageResource(R.drawable.panel_off);
					holder.quadPower1Text.setText("");
					holder.quadPower2Text.setText("");
					holder.quadPower3Text.setText("");
					holder.quadPower4Text.setText("");
				}
			} else if (items.get(position).get("ecu_model").toString().equals("-")) {
				holder.quadContainer.setVisibility(View.GONE);
			}
		} else if ( "2".equals( items.get(position).get("panelNum").toString() ) ) {    //dual panel display
			String uid = items.get(position).get("inverter_id").toString();
			//뒤 6자리를 발췌
			holder.dualContainer.setVisibility(View.VISIBLE);
			// inverter_id needs at least 12 characters; for example, "123456789012" shows
			// "789012".
			holder.dualIdText.setText(uid.substring(6,12));
			// For ecu_model "01", any inverter_type other than "00" is read as power, whereas the
			// quad branch requires "02" or "03".
			if (items.get(position).get("ecu_model").toString().equals("01")) {
				if (items.get(position).get("inverter_type").toString() != null
				 && "00".equals(items.get(position).get("inverter_type").toString())) {
					holder.dualStatusIcon1.setImageResource(R.drawable.panel_off);
					holder.dualStatusIcon2.setImageResource(R.drawable.panel_off);
					holder.dualPower1Text.setText("");
					holder.dualPower2Text.setText("");
				}else{
					String power1 = items.get(position).get("power_1").toString();
					String power2 = items.get(position).get("power_2").toString();
					if (power1.equals("-")) {
						holder.dualStatusIcon1.setImageResource(R.drawable.panel_off);
					}else{
						holder.dualStatusIcon1.setImageResource(R.drawable.panel_on);
					}
					if (power2.equals("-")) {
						holder.dualStatusIcon2.setImageResource(R.drawable.panel_off);
					}else{
						holder.dualStatusIcon2.setImageResource(R.drawable.panel_on);
					}

					holder.dualPower1Text.setText(power1);
					holder.dualPower2Text.setText(power2);
				}
			} else if (items.get(position).get("ecu_model").toString().equals("02")) {
				// For ecu_model "02", machine_code "FF" blanks the row, and a missing or different
				// code reads the per-panel status.
				if(items.get(position).get("machine_code") != null
						&& "FF".equals(items.get(position).get("machine_code").toString())){
					holder.dualStatusIcon1.setImageResource(R.drawable.panel_off);
					holder.dualStatusIcon2.setImageResource(R.drawable.panel_off);
					holder.dualPower1Text.setText("");
					holder.dualPower2Text.setText("");
				}else{
					// パネルごとの状態：0:正常; 1:故障
					String pv1_status = items.get(position).get("pv1_status").toString();
					String pv2_status = items.get(position).get("pv2_status").toString();
					if (pv1_status.equals("0")) {
						holder.dualStatusIcon1.setImageResource(R.drawable.panel_on);
					}else{
						holder.dualStatusIcon1.setImageResource(R.drawable.panel_off);
					}
					if (pv2_status.equals("0")) {
						holder.dualStatusIcon2.setImageResource(R.drawable.panel_on);
					}else{
						holder.dualStatusIcon2.setImageResource(R.drawable.panel_off);
					}
					//只有正常情况才显示功率
					String equipment_status = items.get(position).get("equipment_status").toString();
					// An equipment_status other than "1" forces both icons off and clears the
					// texts, even if a pv status was "0".
					if (equipment_status.equals("1")) {
						//整数部分
						String power1 = items.get(position).get("power_1").toString();
						String power2 = items.get(position).get("power_2").toString();
						// A pv status of "1" shows "-", and any other value shows the integer
						// part, so power_2 "45.6" with pv2_status "0" shows "45". A status such as
						// "2" turns the icon off yet still shows the integer part. Power strings
						// must contain ".", because indexOf otherwise returns -1 and substring
						// throws.
						if (pv1_status.equals("1")) {
							holder.dualPower1Text.setText("-");
						}else{
							holder.dualPower1Text.setText(power1.substring(0, power1.indexOf(".")));
						}
						if (pv2_status.equals("1")) {
							holder.dualPower2Text.setText("-");
						}else{
							holder.dualPower2Text.setText(power2.substring(0, power2.indexOf(".")));
						}
					}else{
						holder.dualStatusIcon1.setImageResource(R.drawable.panel_off);
						holder.dualStatusIcon2.setImageResource(R.drawable.panel_off);
						holder.dualPower1Text.setText("");
						holder.dualPower2Text.setText("");
					}
				}
			} else if (items.get(position).get("ecu_model").toString().equals("-")) {
				holder.dualContainer.setVisibility(View.GONE);
			}
		} else {    //single panel display
			String uid = items.get(position).get("inverter_id").toString();
			//后3位
			holder.singleShortAddress.setText(uid.substring(9,12));
			holder.singleContainer.setVisibility(View.VISIBLE);
			// With ecu_model "01", single rows always show an off icon and no value.
			if (items.get(position).get("ecu_model").toString().equals("01")) {
				holder.singleStatusIcon.setImageResource(R.drawable.panel_off);
				holder.singlePanelValue.setText("");
			} else if (items.get(position).get("ecu_model").toString().equals("02")) {
				// Here machine_code "03" or "FF" enables per-panel status, whereas the dual branch
				// treats "FF" as the blank case; a missing or other code shows the icon off.
				if(items.get(position).get("machine_code") != null
						&& ("03".equals(items.get(position).get("machine_code").toString()) ||
						   "FF".equals(items.get(position).get("machine_code").toString()))){
					// パネルごとの状態：0:正常; 1:故障
					String pv1_status = items.get(position).get("pv1_status").toString();
					if (pv1_status.equals("0")) {
						holder.singleStatusIcon.setImageResource(R.drawable.panel_on);
					}else{
						holder.singleStatusIcon.setImageResource(R.drawable.panel_off);
					}
					//只有正常情况才显示功率
					String equipment_status = items.get(position).get("equipment_status").toString();
					// An equipment_status other than "1" clears the value but keeps the icon
					// chosen from pv1_status.
					if (equipment_status.equals("1")) {
						String power1 = items.get(position).get("power_1").toString();
						// pv1_status "1" shows "-"; otherwise the integer part of power_1 is
						// shown, so "12.0" gives "12", and power_1 must contain a ".".
						if (pv1_status.equals("1")) {
							holder.singlePanelValue.setText("-");
						}else{
							//整数部分
							holder.singlePanelValue.setText(power1.substring(0, power1.indexOf(".")));
						}
					}else{
						holder.singlePanelValue.setText("");
					}
				}else{
					holder.singleStatusIcon.setImageResource(R.drawable.panel_off);
					holder.singlePanelValue.setText("");
				}
			} else if (items.get(position).get("ecu_model").toString().equals("-")) {
				holder.singleContainer.setVisibility(View.GONE);
			}
		}

        // The position is captured at bind time and used by the click handler until the row is
        // bound again.
        final int pos = holder.getAdapterPosition();
        // A row bound while no listener is set keeps whatever click handler its view already had.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, pos);
                }
            });
        }
	}

	@Override
	public PanelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		PanelHolder panelHolder = null;
		inflater = LayoutInflater.from(context);
        // getItemViewType only returns 1, 2 or 4, so one of these cases builds the holder.
        switch (viewType) {
	        case 1:
	        	View view1 = inflater.inflate(R.layout.panel_single, parent, false);
	        	panelHolder = new SinglePanelHolder(view1);
	        	break;
	        case 2:
	        	View view2 = inflater.inflate(R.layout.panel_dual, parent, false);
	        	panelHolder = new DualPanelHolder(view2);
	        	break;
	        case 4:
	        	View view4 = inflater.inflate(R.layout.panel_quad, parent, false);
	        	panelHolder = new QuadPanelHolder(view4);
	        	break;
        }
		return panelHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	/**
	 * Any panelNum other than "4" or "2", including "1", falls to the single layout.
	 */
	@Override
	public int getItemViewType(int position) {
		//pvの表示個数が２個か４個の場合、それぞれ别レイアウトを表示する。
		int viewType = 1;
		if ( "4".equals( items.get(position).get("panelNum").toString() ) ) {
			viewType = 4;
		}else if ( "2".equals( items.get(position).get("panelNum").toString() ) ) {
			viewType = 2;
		}
		return viewType;
	}
	/**
	 * This must be called before rows are bound, because onBindViewHolder attaches the handler
	 * only when the listener is non-null.
	 */
	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Declares the views of all three layouts so onBindViewHolder can take one holder type. Each
	 * subclass looks up only its own layout's views, and the rest stay null.
	 */
	class PanelHolder extends RecyclerView.ViewHolder {

        public ImageView quadStatusIcon1;
        public TextView quadPower1Text;
        public ImageView quadStatusIcon2;
        public TextView quadPower2Text;
        public ImageView quadStatusIcon3;
        public TextView quadPower3Text;
        public ImageView quadStatusIcon4;
        public TextView quadPower4Text;
        public TextView quadIdText;

        public ImageView dualStatusIcon1;
        public TextView dualPower1Text;
        public ImageView dualStatusIcon2;
        public TextView dualPower2Text;
        public TextView dualIdText;

        public ImageView singleStatusIcon;
        public TextView singlePanelValue;
        public TextView singleShortAddress;

        public LinearLayout singleContainer;  //single panel のレイアウト
        public LinearLayout dualContainer;
        public LinearLayout quadContainer;

		public PanelHolder(View itemView) {
			super(itemView);
		}
	}

    public class SinglePanelHolder extends PanelHolder {
        public SinglePanelHolder(View itemView) {
            super(itemView);
            singleShortAddress = (TextView)itemView.findViewById(R.id.short_address_text);
            singlePanelValue = (TextView)itemView.findViewById(R.id.pv_text);
            singleStatusIcon = (ImageView)itemView.findViewById(R.id.status_icon);
            singleContainer = (LinearLayout)itemView.findViewById(R.id.single_container);
        }
    }

    public class DualPanelHolder extends PanelHolder {
        public DualPanelHolder(View itemView) {
            super(itemView);
            //holder個々に保存
            dualIdText = (TextView)itemView.findViewById(R.id.d_id_text);
            dualPower1Text = (TextView)itemView.findViewById(R.id.p_text_1);
            dualStatusIcon1 = (ImageView)itemView.findViewById(R.id.dual_status_icon_1);
            dualPower2Text = (TextView)itemView.findViewById(R.id.p_text_2);
            dualStatusIcon2 = (ImageView)itemView.findViewById(R.id.dual_status_icon_2);
            dualContainer = (LinearLayout)itemView.findViewById(R.id.dual_container);
        }
    }

    public class QuadPanelHolder extends PanelHolder {

        public QuadPanelHolder(View itemView) {
            super(itemView);
            //holder個々に保存
            quadIdText = (TextView)itemView.findViewById(R.id.q_id_text);
            quadPower1Text = (TextView)itemView.findViewById(R.id.quad_text_1);
            quadStatusIcon1 = (ImageView)itemView.findViewById(R.id.q_icon_1);
            quadPower2Text = (TextView)itemView.findViewById(R.id.quad_text_2);
            quadStatusIcon2 = (ImageView)itemView.findViewById(R.id.q_icon_2);
            quadPower3Text = (TextView)itemView.findViewById(R.id.quad_text_3);
            quadStatusIcon3 = (ImageView)itemView.findViewById(R.id.q_icon_3);
            quadPower4Text = (TextView)itemView.findViewById(R.id.quad_text_4);
            quadStatusIcon4 = (ImageView)itemView.findViewById(R.id.q_icon_4);
            quadContainer = (LinearLayout)itemView.findViewById(R.id.quad_container);
        }
    }

    /**
     * Receives the clicked row view and the adapter position captured when that row was bound.
     */
    public static interface OnItemClickListener{
    	public void onItemClick(View itemView, int position);
	}
}

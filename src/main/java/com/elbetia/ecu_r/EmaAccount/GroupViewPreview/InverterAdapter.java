/*
 * Binds inverter rows, each a map of string fields, to one of three cell layouts chosen by the
 * "panelNum" field: four panels, two panels, or one panel. getItemViewType turns panelNum into 4,
 * 2 or 1, and onCreateViewHolder inflates the matching layout into the matching holder subclass.
 * onBindViewHolder then repeats the same panelNum test, so it only touches the fields that holder
 * filled in. Within each layout, "ecu_model" and status or power fields decide whether each panel
 * icon shows panel_on or panel_off and what reading is shown beneath it. An ecu_model of "-" hides
 * the cell's whole container.
 */
package com.elbetia.ecu_r.EmaAccount.GroupViewPreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.R;

import java.util.List;
import java.util.Map;

public class InverterAdapter extends RecyclerView.Adapter<InverterAdapter.ItemHolder> {

    /**
     * Held by reference, not copied. Every map is read by key on each bind, and getItemCount
     * returns its size, so it must not be null.
     */
    List<Map<String, String>> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Stays null unless set elsewhere. Click handlers are attached only when it is non-null at
     * bind time.
     */
    private OnItemClickListener listener = null;

    /**
     * The context is kept so onCreateViewHolder can build a LayoutInflater from it.
     */
    public InverterAdapter(Context context, List<Map<String, String>> items, int spanSize) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int adapterPosition) {
        // The position is taken once, at bind time, and the click listener below reports this
        // captured value.
        final int adapterPos = itemHolder.getAdapterPosition();


        // Uses toString, so inverter_id must be present in every row. The four-panel cell shows
        // the full id as its label.
        String inverterId = items.get(adapterPosition).get("inverter_id").toString();

        // Among ecu_model values, the four-panel branch acts only on "01" and "-". Any other model
        // leaves just the label and the visible container set.
        if ("4".equals(items.get(adapterPosition).get("panelNum").toString())) {

            itemHolder.panel4Container.setVisibility(View.VISIBLE);

            itemHolder.panel4Label.setText(inverterId);

            String ecuModel = items.get(adapterPosition).get("ecu_model").toString();

            if (ecuModel.equals("01")) {

                // Inverter types "02" and "03" show four power readings. A reading of "-" gives
                // panel_off and the text "-", and any other text gives panel_on with the raw text.
                // For example, power_3 "-" with power_1 "120" turns icon 3 off and icon 1 on.
                if (items.get(adapterPosition).get("inverter_type").toString() != null &&
                        (items.get(adapterPosition).get("inverter_type").toString().equals("02") ||
                                items.get(adapterPosition).get("inverter_type").toString().equals("03"))) {
                    String power1 = items.get(adapterPosition).get("power_1").toString();
                    String power2 = items.get(adapterPosition).get("power_2").toString();
                    String power3 = items.get(adapterPosition).get("power_3").toString();
                    String power4 = items.get(adapterPosition).get("power_4").toString();

                    if (power1.equals("-")) {
                        itemHolder.panel4Icon1.setImageResource(R.mipmap.panel_off);
                    } else {
                        itemHolder.panel4Icon1.setImageResource(R.mipmap.panel_on);
                    }

                    if (power2.equals("-")) {
                        itemHolder.panel4Icon2.setImageResource(R.mipmap.panel_off);
                    } else {
                        itemHolder.panel4Icon2.setImageResource(R.mipmap.panel_on);
                    }

                    if (power3.equals("-")) {
                        itemHolder.panel4Icon3.setImageResource(R.mipmap.panel_off);
                    } else {
                        itemHolder.panel4Icon3.setImageResource(R.mipmap.panel_on);
                    }

                    if (power4.equals("-")) {
                        itemHolder.panel4Icon4.setImageResource(R.mipmap.panel_off);
                    } else {
                        itemHolder.panel4Icon4.setImageResource(R.mipmap.panel_on);
                    }

                    itemHolder.panel4Value1.setText(power1);
                    itemHolder.panel4Value2.setText(power2);
                    itemHolder.panel4Value3.setText(power3);
                    itemHolder.panel4Value4.setText(power4);
                } else if (items.get(adapterPosition).get("inverter_type").toString() != null &&
                        items.get(adapterPosition).get("inverter_type")
                                .toString().equals("00")) {
                    itemHolder.panel4Icon1.setImageResource(R.mipmap.panel_off);
                    itemHolder.panel4Icon2.setImageResource(R.mipmap.panel_off);
                    itemHolder.panel4Icon3.setImageResource(R.mipmap.panel_off);
                    itemHolder.panel4Icon4.setImageResource(R.mipmap.panel_off);

                    itemHolder.panel4Value1.setText("");
                    itemHolder.panel4Value2.setText("");
                    itemHolder.panel4Value3.setText("");
                    itemHolder.panel4Value4.setText("");
                }
            } else if (ecuModel.equals("-")) {
                // Hides the whole four-panel block, including the label set above.
                itemHolder.panel4Container.setVisibility(View.GONE);
            }
        } else if ("2".equals(items.get(adapterPosition).get("panelNum").toString())) {
            itemHolder.panel2Container.setVisibility(View.VISIBLE);

            // Shows characters 6 to 11 of the id, so the id needs at least 12 characters or
            // substring throws StringIndexOutOfBoundsException. For example, "123456789012"
            // becomes "789012".
            String substring = inverterId.substring(6, 12);
            itemHolder.panel2Label.setText(substring);

            String ecuModel = items.get(adapterPosition).get("ecu_model").toString();

            // For ecu_model "01", inverter_type "00" shows both panels off and blank. Any other
            // type shows power_1 and power_2, where "-" means that panel is off.
            if (ecuModel.equals("01")) {
                if (items.get(adapterPosition).get("inverter_type").toString() != null
                        && items.get(adapterPosition).get("inverter_type")
                        .toString().equals("00")) {
                    itemHolder.panel2Icon1.setImageResource(R.mipmap.panel_off);
                    itemHolder.panel2Icon2.setImageResource(R.mipmap.panel_off);

                    itemHolder.panel2Value1.setText("");
                    itemHolder.panel2Value2.setText("");
                } else {
                    String power1 = items.get(adapterPosition).get("power_1").toString();
                    String power2 = items.get(adapterPosition).get("power_2").toString();

                    if (power1.equals("-")) {
                        itemHolder.panel2Icon1.setImageResource(R.mipmap.panel_off);
                    } else {
                        itemHolder.panel2Icon1.setImageResource(R.mipmap.panel_on);
                    }
                    if (power2.equals("-")) {
                        itemHolder.panel2Icon2.setImageResource(R.mipmap.panel_off);
                    } else {
                        itemHolder.panel2Icon2.setImageResource(R.mipmap.panel_on);
                    }
                    itemHolder.panel2Value1.setText(power1);
                    itemHolder.panel2Value2.setText(power2);
                }
            } else if (ecuModel.equals("02")) {
                // For ecu_model "02", a missing machine_code or any value other than "FF" takes
                // the status path below. "FF" shows both panels off and blank.
                if (items.get(adapterPosition).get("machine_code") == null || !(items.get(adapterPosition).get("machine_code").toString().equals(
                        "FF"))) {
                    // A pv status of "0" means on, and any other value means off.
                    String pv1_status = items.get(adapterPosition).get("pv1_status").toString();
                    String pv2_status = items.get(adapterPosition).get("pv2_status").toString();

                    if (pv1_status.equals("0")) {
                        itemHolder.panel2Icon1.setImageResource(R.mipmap.panel_on);
                    } else {
                        itemHolder.panel2Icon1.setImageResource(R.mipmap.panel_off);
                    }
                    if (pv2_status.equals("0")) {
                        itemHolder.panel2Icon2.setImageResource(R.mipmap.panel_on);
                    } else {
                        itemHolder.panel2Icon2.setImageResource(R.mipmap.panel_off);
                    }

                    // Readings appear only when equipment_status is "1". Otherwise both icons are
                    // forced off and the texts cleared, which overrides the pv-based icons just
                    // set.
                    String equipment_status = items.get(adapterPosition).get("equipment_status").toString();

                    if (equipment_status.equals("1")) {
                        String power1 = items.get(adapterPosition).get("power_1").toString();
                        String power2 = items.get(adapterPosition).get("power_2").toString();

                        // A pv status of "1" shows "-" in place of the reading. Other nonzero
                        // statuses still show the whole-number power. For example, pv1_status "2"
                        // with power_1 "56.7" gives an off icon and the text "56".
                        if (pv1_status.equals("1")) {
                            itemHolder.panel2Value1.setText("-");
                        } else {
                            // Drops the fractional part, for example "123.45" becomes "123"; a
                            // whole number such as "123" stays as it is.
                            itemHolder.panel2Value1.setText(power1.replaceAll("\\..*", ""));
                        }
                        if (pv2_status.equals("1")) {
                            itemHolder.panel2Value2.setText("-");
                        } else {
                            itemHolder.panel2Value2.setText(power2.replaceAll("\\..*", ""));
                        }
                    } else {
                        itemHolder.panel2Icon1.setImageResource(R.mipmap.panel_off);
                        itemHolder.panel2Icon2.setImageResource(R.mipmap.panel_off);

                        itemHolder.panel2Value1.setText("");
                        itemHolder.panel2Value2.setText("");
                    }
                } else {
                    itemHolder.panel2Icon1.setImageResource(R.mipmap.panel_off);
                    itemHolder.panel2Icon2.setImageResource(R.mipmap.panel_off);

                    itemHolder.panel2Value1.setText("");
                    itemHolder.panel2Value2.setText("");
                }
            } else if (ecuModel.equals("-")) {
                itemHolder.panel2Container.setVisibility(View.GONE);
            }
        } else {
            // Shows the last three of the first twelve characters, for example "123456789012"
            // becomes "012". The same 12-character minimum applies.
            String substring = inverterId.substring(9, 12);

            itemHolder.panel1Label.setText(substring);

            itemHolder.panel1Container.setVisibility(View.VISIBLE);

            // There is no toString here, but ecu_model must still be present, because equals is
            // called on it.
            String ecuModel = items.get(adapterPosition).get("ecu_model");

            if (ecuModel.equals("01")) {
                // For ecu_model "01", a missing inverter_type or any value other than "00" shows
                // the panel on, and "00" shows it off. In both cases the reading is blank.
                if (items.get(adapterPosition).get("inverter_type") == null || !(items.get
                        (adapterPosition).get("inverter_type").equals("00"))) {
                    itemHolder.panel1Icon.setImageResource(R.mipmap.panel_on);
                    itemHolder.panel1Value.setText("");
                } else {
                    itemHolder.panel1Icon.setImageResource(R.mipmap.panel_off);
                    itemHolder.panel1Value.setText("");
                }
            } else if (ecuModel.equals("02")) {
                // This is the reverse of the two-panel test: only machine_code "03" or "FF" takes
                // the status path. A missing or other code shows the panel off and blank.
                if (items.get(adapterPosition).get("machine_code") != null && (items.get(adapterPosition).get("machine_code").toString().equals("03") || items.get(adapterPosition).get("machine_code").toString().equals("FF"))) {
                    String pv1_status = items.get(adapterPosition).get("pv1_status").toString();

                    if (pv1_status.equals("0")) {
                        itemHolder.panel1Icon.setImageResource(R.mipmap.panel_on);
                    } else {
                        itemHolder.panel1Icon.setImageResource(R.mipmap.panel_off);
                    }

                    // Unlike the two-panel case, an equipment_status other than "1" only clears
                    // the text. The icon keeps the state chosen from pv1_status.
                    String equipment_status = items.get(adapterPosition).get("equipment_status").toString();
                    if (equipment_status.equals("1")) {
                        String power1 = items.get(adapterPosition).get("power_1").toString();
                        if (pv1_status.equals("1")) {
                            itemHolder.panel1Value.setText("-");
                        } else {
                            itemHolder.panel1Value.setText(power1.replaceAll("\\..*", ""));
                        }
                    } else {
                        itemHolder.panel1Value.setText("");
                    }

                } else {
                    itemHolder.panel1Icon.setImageResource(R.mipmap.panel_off);
                    itemHolder.panel1Value.setText("");
                }
            } else if (ecuModel.equals("-")) {
                itemHolder.panel1Container.setVisibility(View.GONE);
            }
        }

        // The listener is read at bind time, so a listener set later only reaches cells bound
        // after that.
        if (listener != null) {
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, adapterPos);
                }
            });
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is rebuilt from the stored context on every call.
        inflater = LayoutInflater.from(context);

        ItemHolder holder = null;

        // viewType comes from getItemViewType, which only returns 1, 2 or 4. Each holder subclass
        // fills only its own layout's fields and leaves the others null.
        switch (viewType) {
            case 1:
                holder = new OnePanelHolder
                        (inflater.inflate
                                (R.layout.item_preview_panel_one, parent, false));
                break;
            case 2:
                holder = new TwoPanelHolder
                        (inflater.inflate
                                (R.layout.item_preview_panel_two, parent, false));
                break;
            case 4:
                holder = new FourPanelHolder
                        (inflater.inflate
                                (R.layout.item_preview_panel_four, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the clicked view and the adapter position captured when the cell was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Declares the fields of all three layouts so onBindViewHolder can work with one holder type.
     * Which group is filled depends on the subclass.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView panel1Label;
        public TextView panel1Value;
        public ImageView panel1Icon;
        public LinearLayout panel1Container;

        public TextView panel2Label;
        public TextView panel2Value1;
        public ImageView panel2Icon1;
        public TextView panel2Value2;
        public ImageView panel2Icon2;
        public LinearLayout panel2Container;

        public TextView panel4Label;
        public TextView panel4Value1;
        public ImageView panel4Icon1;
        public TextView panel4Value2;
        public ImageView panel4Icon2;
        public TextView panel4Value3;
        public ImageView panel4Icon3;
        public TextView panel4Value4;
        public ImageView panel4Icon4;
        public LinearLayout panel4Container;

        public ItemHolder(View view) {
            super(view);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the panelNum test in onBindViewHolder. Values other than "4" and "2", for
        // example "1" or "3", get the one-panel layout. panelNum must be present, because toString
        // is called on it.
        if ("4".equals(items.get(position).get("panelNum").toString())) {
            // Four panels
            return 4;
        } else if ("2".equals(items.get(position).get("panelNum").toString())) {
            // Two panels
            return 2;
        } else {
            // One panel
            return 1;
        }
    }

    public class OnePanelHolder extends ItemHolder {
        public OnePanelHolder(View v) {
            super(v);
            panel1Label = (TextView) v.findViewById(R.id.deviceLabel);
            panel1Value = (TextView) v.findViewById(R.id.powerValue);
            panel1Icon = v.findViewById(R.id.onlineIcon);
            panel1Container = v.findViewById(R.id.panelContainer_1);
        }
    }

    public class TwoPanelHolder extends ItemHolder {
        public TwoPanelHolder(View v) {
            super(v);
            panel2Label = (TextView) v.findViewById(R.id.tv_inverter_id2);
            panel2Value1 = (TextView) v.findViewById(R.id.powerValue1);
            panel2Icon1 = (ImageView) v.findViewById(R.id.onlineIcon1);
            panel2Value2 = (TextView) v.findViewById(R.id.powerValue2);
            panel2Icon2 = (ImageView) v.findViewById(R.id.onlineIcon2);
            panel2Container = (LinearLayout) v.findViewById(R.id.panelContainer_2);
        }
    }

    public class FourPanelHolder extends ItemHolder {
        public FourPanelHolder(View v) {
            super(v);
            panel4Label = (TextView) v.findViewById(R.id.tv_inverter_id4);
            panel4Value1 = (TextView) v.findViewById(R.id.tv4_power1);
            panel4Icon1 = (ImageView) v.findViewById(R.id.iv4_panel1);
            panel4Value2 = (TextView) v.findViewById(R.id.tv4_power2);
            panel4Icon2 = (ImageView) v.findViewById(R.id.iv4_panel2);
            panel4Value3 = (TextView) v.findViewById(R.id.powerValue3);
            panel4Icon3 = (ImageView) v.findViewById(R.id.onlineIcon3);
            panel4Value4 = (TextView) v.findViewById(R.id.powerValue4);
            panel4Icon4 = (ImageView) v.findViewById(R.id.onlineIcon4);
            panel4Container = (LinearLayout) v.findViewById(R.id.panelContainer_4);
        }
    }
}

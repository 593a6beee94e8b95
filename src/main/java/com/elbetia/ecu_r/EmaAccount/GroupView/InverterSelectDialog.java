/*
 * Shows a dialog that lists inverter rows through InverterSelectAdapter, with a select-all box and
 * confirm and cancel buttons. Confirm passes the adapter's checked rows to the OnSelectListener
 * and closes the dialog; cancel only closes it. Select-all previews the layout with every row
 * included and checks all rows only if the rows and columns stay within 50; otherwise it checks a
 * subset and shows an alert. The adapter reports back through the handler field, whose message
 * codes set or clear the select-all box or show one of two overflow alerts.
 */
package com.elbetia.ecu_r.EmaAccount.GroupView;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.InputValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InverterSelectDialog extends Dialog {
    private OnSelectListener listener;
    private Context context;
    private View dialogView;
    private ListView listView;
    private Button confirmButton;
    private Button cancelButton;
    private CheckBox selectAllBox;

    public interface OnSelectListener {
        void onSelect(List<Map<String, String>> checkedRows);
    }

    /**
     * The list positions of these rows are the keys of the adapter's checked-state map.
     */
    private List<Map<String, Object>> inverterRows = new ArrayList<>();

    /**
     * Already placed inverters, used both by the adapter and by the per-row budget when select-all
     * overflows the columns.
     */
    private List<YNAInverterInfo> inverters = new ArrayList<>();

    private InverterSelectAdapter adapter;

    /**
     * Holds a getAllRows result during a select-all that passes a limit; its index i matches
     * checked-state position i.
     */
    private List<Map<String,String>> rowList = new ArrayList<>();

    public InverterSelectDialog(Context context,List<Map<String,Object>> inverterRows,

                                List<YNAInverterInfo> inverters,OnSelectListener listener) {
        super(context);
        this.context = context;
        this.inverterRows = inverterRows;

        this.inverters = inverters;
        initViews();
        // The listener is read only when confirm is clicked, so setting it after initViews still
        // takes effect.
        this.listener = listener;
    }

    private void initViews() {
        dialogView = View.inflate(context, R.layout.dialog_select_inverter, null);
        listView = dialogView.findViewById(R.id.select_inverter_list);
        confirmButton = dialogView.findViewById(R.id.confirm_button);
        cancelButton = dialogView.findViewById(R.id.cancel_button);
        selectAllBox = dialogView.findViewById(R.id.select_checkbox);

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int WIDTH = windowManager.getDefaultDisplay().getWidth();
        final int HEIGHT = windowManager.getDefaultDisplay().getHeight();

        // Integer division truncates before multiplying: a width of 1085 gives 108 * 8 = 864
        // rather than 868, and a height of 1920 gives 192 * 6 = 1152.
        final LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(WIDTH / 10 * 8, HEIGHT / 10 * 6);
        //列表宽度占屏幕的4/5，高度占屏幕的3/5
        dialogView.findViewById(R.id.select_inverter_list).setLayoutParams(listParams);
        //设置Dialog显示主体为刚才通过LayoutParams参数设置得到的View
        setContentView(dialogView);
        // handler is already set here because field initializers run before the rest of the
        // constructor body.
        adapter = new InverterSelectAdapter(context, inverterRows,inverters,handler);
        listView.setAdapter(adapter);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checked rows at click time, including any row numbers edited in the
                // list.
                listener.onSelect(adapter.getCheckedRows());
                dismiss();
            }

        });
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In onClick the box has already toggled, so isChecked reports the new state.
                if (selectAllBox.isChecked()) {
                    //按行对所有组件分组
                    Map<Integer, List<Map<String, String>>> rowGroup = adapter.groupByRow(true);
                    //获取最大的列数和最大的行数
                    Map<String, Object> maxSizeMap = adapter.computeMaxSize(rowGroup);
                    // The sizes come from the preview built with groupByRow(true), so they
                    // describe a layout with every row selected.
                    int maxCol = Integer.parseInt(maxSizeMap.get("maxColNumber").toString());
                    int maxRow = Integer.parseInt(maxSizeMap.get("maxRowNumber").toString());
                    //判断最大的列数和最大的行数都有没有超过限定的列数，如果都没有超过则直接全选
                    if((maxCol<=50) && (maxRow<=50)){
                        // Within both limits, every position is checked.
                        for (int i = 0; i < inverterRows.size(); i++) {
                            adapter.getCheckedStates().put(i, true);
                        }
                    }
                    //判断最大的行和列数有没有超过限定的行和列数，如果超过最大的行数和最大的列数中的其中一项
                    else{
                        //调用getAllRows()得到组件的所有的信息
                        rowList = adapter.getAllRows();
                        // Column overflow: for each row, the budget is 50 minus the number of
                        // placed inverters whose Xposition plus 1 equals that row.
                        if(maxCol >50) {
                            //循环keySet()里面的key值进行操作，这里的key值为组件所在的行
                            for(Integer temp: rowGroup.keySet()){
                                int inverterNumber = 50;
                                //统计该行已有的组件数量
                                for(YNAInverterInfo item:inverters){
                                    if(temp.intValue() == item.getXposition()+1){
                                        inverterNumber--;
                                    }
                                }
                                //剩余数量不大于0时取消全选并清除所有选中
                                if(inverterNumber <=0){
                                    // When placed inverters already use the whole budget for a
                                    // row, select-all is turned off and every checked position is
                                    // cleared. The loop still goes on to the remaining rows, which
                                    // may check entries again.
                                    selectAllBox.setChecked(false);
                                    for (int i = 0; i < inverterRows.size(); i++) {
                                        if(adapter.getCheckedStates().get(i)){
                                            adapter.getCheckedStates().put(i,false);
                                        }
                                    }
                                }
                                //依次选中该行的组件，超出剩余数量的不选中
                                else{
                                    // Entries in this row take their code from the budget in list
                                    // order and stay checked while it is not negative. The budget
                                    // only falls, so after the first miss every later entry in the
                                    // row is unchecked. Example: budget 5 with codes 2, 4, 1 gives
                                    // 3 (checked), then -1 and -2 (both unchecked).
                                    for (int i = 0; i < rowList.size(); i++) {
                                        if(temp.intValue() == Integer.parseInt(rowList.get(i).get("row") ) ){
                                            inverterNumber = inverterNumber - InputValidator.getCompatibleCode(rowList.get(i).get("uid"));
                                            if( inverterNumber >= 0){
                                                adapter.getCheckedStates().put(i,true);
                                            }else{
                                                adapter.getCheckedStates().put(i,false);
                                            }
                                        }

                                    }
                                }
                            }
                            // The alert is shown once in total, not once for every row in rowGroup.
                            AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
                            alertDialog.setMessage(R.string.current_group_view_exceeds);
                            alertDialog.setCancelable(false);
                            alertDialog.setNegativeButton(context.getResources().getString(R.string.OK), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            alertDialog.create().show();
                        }else{
                            // Row overflow only: entries with a row number of 50 or less are
                            // checked and the rest are cleared.
                            for (int i = 0; i < rowList.size(); i++) {
                                if (Integer.parseInt(rowList.get(i).get("row")) <= 50) {
                                    adapter.getCheckedStates().put(i, true);
                                } else {
                                    adapter.getCheckedStates().put(i, false);
                                }
                            }
                            AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
                            alertDialog.setMessage(R.string.current_group_view_exceeds_special);
                            alertDialog.setCancelable(false);
                            alertDialog.setNegativeButton(context.getResources().getString(R.string.OK), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            alertDialog.create().show();
                        }
                    }
                    // Rebinding calls setChecked on each visible box, which can run the adapter's
                    // check listener and post messages to handler.
                    adapter.notifyDataSetChanged();
                } else {
                    // Unchecking select-all clears every position.
                    for (int i = 0; i < inverterRows.size(); i++) {
                        if (adapter.getCheckedStates().get(i)) {
                            adapter.getCheckedStates().put(i, false);
                        }
                    }
                    //刷新数据
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setSelectAllChecked(final Boolean bln){
        // setChecked does not call the box's OnClickListener, so updating it here does not run the
        // select-all logic.
        selectAllBox.setChecked(bln);
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds the dialog, so the
     * adapter's messages are handled there after its callback returns. Codes: 0 checks select-all,
     * 1 clears it, 2 shows the column alert, 3 shows the row alert.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 0:

                    setSelectAllChecked(true);

                    break;

                case 1:

                    setSelectAllChecked(false);

                    break;

                case 2:

                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);

                    alertDialog.setMessage(R.string.current_group_view_exceeds);

                    alertDialog.setCancelable(false);

                    // A null button listener means the button does nothing but close the alert.
                    alertDialog.setPositiveButton(context.getResources().getString(R.string.OK), null);

                    alertDialog.create().show();

                    break;

                case 3:

                    AlertDialogBuilder alertDialog2 = new AlertDialogBuilder(context);

                    alertDialog2.setMessage(R.string.current_group_view_exceeds_special);

                    alertDialog2.setCancelable(false);

                    alertDialog2.setPositiveButton(context.getResources().getString(R.string.OK), null);

                    alertDialog2.create().show();

                    break;

            }

        }

    };
}

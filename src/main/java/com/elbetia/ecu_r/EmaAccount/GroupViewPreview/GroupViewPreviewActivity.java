/*
 * Shows a grid preview of inverter cells passed in by the screen that opens it. onCreate sets up
 * the toolbar, whose back arrow closes the screen. It then reads the list of maps from the intent
 * extra "inverterData" and hands it to an InverterAdapter inside an eight-column grid.
 */
package com.elbetia.ecu_r.EmaAccount.GroupViewPreview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.DividerItemDecoration;
import com.elbetia.ecu_r.R;

import java.util.List;
import java.util.Map;

public class GroupViewPreviewActivity extends BaseActivity {

    /**
     * The cells to show, from the opener's bundle key "inverterData".
     */
    private List<Map<String, String>> inverterData;
    private GridLayoutManager layoutManager;
    private TextView titleView;
    private RecyclerView recyclerView;
    private InverterAdapter adapter;
    /**
     * One value sets the column count of both the GridLayoutManager and the adapter, so the two
     * stay in step.
     */
    private int spanCount = 8;

    private void initRecyclerView() {
        recyclerView = findViewTyped(R.id.inverterDataRecycler);
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.grid_divider), 3));
        adapter = new InverterAdapter(this, inverterData, spanCount);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_view_preview);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleView = (TextView) this.findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.title_group_view_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run before initRecyclerView, because the adapter keeps the list it gets at
        // construction. The extra must be present, since the adapter's getItemCount reads the
        // list's size.
        inverterData = (List<Map<String, String>>) getIntent().getSerializableExtra("inverterData");
        initRecyclerView();
    }
}

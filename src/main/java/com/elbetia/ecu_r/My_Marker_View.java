package com.elbetia.ecu_r;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import b.c.a.a.d.d_2;
import b.c.a.a.i.e_2;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.a_2;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import static b.c.a.a.i.i.h;

public class My_Marker_View extends MarkerView {
    private TextView valueView, xLabelView;

    public My_Marker_View(Context context, int layoutResource) {
        super(context, layoutResource);

    valueView = findViewById(R.id.annotate);
    xLabelView = findViewById(R.id.xAnnotate);

    }


    @Override
    public e_2 getOffset() {
        // Shifts the marker left by half its width and up by its full height so it sits centered
        // above the touched point.
        return new e_2(-(getWidth()/2),-getHeight());
    }

    @Override
    public void a(Entry e, d_2 highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce= (CandleEntry) e;
            System.out.println("ce="+e);
            valueView.setText(h(ce.h(),0, true));

        } else {
            a_2 xAxis=this.getChartView().getXAxis();
          // Relies on the x-axis formatter being a LabelAxisFormatter; any other formatter makes
          // this cast throw.
          String xValue=((LabelAxisFormatter)xAxis.t()).a(e.f(),xAxis);
          xLabelView.setText(Html.fromHtml("<font>"+this.getResources().getString(R.string.time)+":"+xValue+"</font>"));
          valueView.setText(Html.fromHtml("<font>"+this.getResources().getString(R.string.value)+":"+String.valueOf(e.c())+"</font>"));

            // The non-candle branch calls super.a here and again below, so the base refresh runs
            // twice for such entries.
            super.a(e, highlight);
        }

        super.a(e, highlight);
    }

}

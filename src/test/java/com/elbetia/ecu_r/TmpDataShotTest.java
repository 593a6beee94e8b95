package com.elbetia.ecu_r;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.standin.EcuStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class TmpDataShotTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b); c.drawColor(0xff424242); v.draw(c);
        try (FileOutputStream out = new FileOutputStream("/tmp/h15/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    static void settle() throws Exception {
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }
    @Test
    public void shots() throws Exception {
        EcuStandIn ecu = new EcuStandIn();
        ecu.inverters.get(1).on = false;
        EcuClient.host = "127.0.0.1";
        EcuClient.port = ecu.start(0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fragment_flag", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        View decor = main.getWindow().getDecorView();
        shot(decor, "grid");
        View data = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DataFragment) data = f.getView();
        RecyclerView grid = data.findViewById(R.id.gridview);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        View dv = d.getWindow().getDecorView();
        System.out.println("DLG " + dv.getWidth() + "x" + dv.getHeight() + " shown=" + d.isShowing() + " id=" + ((android.widget.TextView) d.findViewById(R.id.idText)).getText()
            + " panelVis=" + d.findViewById(R.id.sharedPanel3800).getVisibility() + " panelH=" + d.findViewById(R.id.sharedPanel3800).getHeight()
            + " color=" + Integer.toHexString(((android.widget.TextView) d.findViewById(R.id.idText)).getCurrentTextColor()));
        shot(dv, "dialog");
        d.dismiss();
        data.findViewById(R.id.action_graph).performClick();
        settle();
        shot(decor, "power");
        data.findViewById(R.id.action_energy).performClick();
        settle();
        shot(decor, "energy");
        ecu.stop();
    }
}

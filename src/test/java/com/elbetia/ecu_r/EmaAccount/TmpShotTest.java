package com.elbetia.ecu_r.EmaAccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.GroupView.AddGroupViewActivity;
import com.elbetia.ecu_r.EmaAccount.User.UserCreateAndEditActivity;
import com.elbetia.ecu_r.EmaAccount.User.UserDetailActivity;
import com.elbetia.ecu_r.EmaAccount.ECU.ECUEditActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.*;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    static void shot(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/acct/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        AccountScreens.clearAccountTables();
        DaoManager d = DaoManager.getInstance();
        YNACreaterInfo c = new YNACreaterInfo(); c.setCreatername("installer"); c.setCountry("2/德国/Germany");
        ComApplication.setCreaterId(d.getCreaterInfoDao().save(c));
        YNAUserInfo u = new YNAUserInfo(); u.setUsername("alice"); u.setCity("Berlin");
        ComApplication.setCurrentUserId(d.getUserInfoDao().save(u));
        ComApplication.setEditMode("editable");
        YNAEcuInfo e = new YNAEcuInfo(); e.setEcudevid("216000000001"); e.setTimezone("500/Africa/Abidjan"); e.setUserInfoId(ComApplication.getCurrentUserId());
        ComApplication.setEcuInfoId(d.getEcuInfoDao().save(e));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String uid : new String[]{"602000000001", "602000000002"}) { Map<String, Object> r = new HashMap<>(); r.put("uid", uid); r.put("ecu_id", "216000000001"); r.put("visible", 1); rows.add(r); }
        new EcuIdStore(RuntimeEnvironment.getApplication()).saveRecords(rows);
        Activity a = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        shot(a.getWindow().getDecorView(), "detail");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserCreateAndEditActivity.class).putExtra("toAction", "createUser");
        final Activity f = Robolectric.buildActivity(UserCreateAndEditActivity.class, i).setup().get();
        AccountScreens.waitFor(() -> "Berlin".equals(((android.widget.TextView) f.findViewById(R.id.tv_states)).getText().toString()));
        shot(f.getWindow().getDecorView(), "create");
        final Activity g = Robolectric.buildActivity(AddGroupViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddGroupViewActivity.class).putExtra("groupName", "")).setup().get();
        AccountScreens.waitFor(() -> "216000000001".equals(((android.widget.TextView) g.findViewById(R.id.nameValue)).getText().toString()));
        g.findViewById(R.id.play_add_button).performClick();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.select_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        shot(g.getWindow().getDecorView(), "group");
        final Activity h = Robolectric.buildActivity(ECUEditActivity.class).setup().get();
        AccountScreens.waitFor(() -> ((android.widget.TextView) h.findViewById(R.id.ecu_detail_timezone_txt)).getText().length() > 0);
        shot(h.getWindow().getDecorView(), "ecuedit");
    }
}

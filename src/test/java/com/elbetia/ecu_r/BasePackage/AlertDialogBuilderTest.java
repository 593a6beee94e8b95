package com.elbetia.ecu_r.BasePackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elbetia.ecu_r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's dialog: a button runs its listener, if any, and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogBuilderTest {

    @Test
    public void buttonRunsItsListenerAndDismisses() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final int[] clicks = {0};

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle("Title");
        builder.setMessage("Delete this user?");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        assertEquals("Delete this user?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.findViewById(R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());

        // a button without a listener only closes the dialog
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicks[0]);
    }
}

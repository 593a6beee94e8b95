// Stand-in for SmartRefreshLayout 1.0.x: the ball-pulse load-more footer (draws nothing).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BallPulseFooter extends View implements RefreshFooter {
    private SpinnerStyle spinnerStyle;

    public BallPulseFooter(Context context) {
        super(context);
    }

    /**
     * Only stores the style; nothing here draws it.
     */
    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }
}

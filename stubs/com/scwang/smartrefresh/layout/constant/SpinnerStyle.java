// Stand-in for SmartRefreshLayout 1.0.x: how a header/footer moves.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}

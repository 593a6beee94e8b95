// Stand-in for SmartRefreshLayout 1.0.x: marker for a refresh header view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}

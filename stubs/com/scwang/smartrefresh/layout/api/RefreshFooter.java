// Stand-in for SmartRefreshLayout 1.0.x: marker for a load-more footer view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}

/*
 * Serves a fixed list of prebuilt page views and titles to a ViewPager. Each page's View is itself
 * the key the pager tracks, so adding, matching and removing all work on the same instances taken
 * from the list.
 */
package com.elbetia.ecu_r;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

class GuidePagerAdapter extends PagerAdapter {
	private List<View> pageViews;
	private List<String> pageTitles;

	GuidePagerAdapter(List<View> pageViews, List<String> pageTitles) {
		this.pageViews = pageViews;
		this.pageTitles = pageTitles;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		// Returning the view as the key lets isViewFromObject match pages by identity.
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageTitles.get(position);
	}
}

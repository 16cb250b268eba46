/*
 * Stand-in for SmartTabLayout (com.ogaclejapan:smarttablayout, served by no registry here): a tab strip
 * over a ViewPager. One TextView tab per page, titled by the adapter's getPageTitle; a tap selects the
 * page, a page change highlights its tab. The listener set with setOnPageChangeListener hears the
 * pager's page changes.
 */
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {

	private final LinearLayout tabStrip;
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * The constructor reads none of the styled attributes that the real SmartTabLayout reads from
	 * its stl_ attributes, so tab colors, indicator and layout options set in XML have no effect
	 * here.
	 */
	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setViewPager(final ViewPager viewPager) {
		tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(viewPager.getCurrentItem());

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * 選択中のタブを強調し、見える位置までスクロールする
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			tab.setSelected(i == position);
			// Tab colors are fixed at white and gray here, and no indicator is drawn under the
			// selected tab, unlike the real library.
			tab.setTextColor(i == position ? Color.WHITE : Color.GRAY);
		}
		View selected = tabStrip.getChildAt(position);
		if (selected != null) {
			smoothScrollTo(selected.getLeft(), 0);
		}
	}
}

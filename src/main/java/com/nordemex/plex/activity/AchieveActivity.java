/*
 * Builds the achievement screen once BaseActivity confirms the master cache exists. It inflates
 * the layout, sets the header text and binds a paged achievement adapter to a ViewPager that a tab
 * strip drives. Selecting a page marks that page's achievements, and tutorial dialog 7 is
 * requested once the screen is built.
 */
package com.nordemex.plex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.nordemex.plex.R;
import com.nordemex.plex.adapter.AchievePagerAdapter;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.TutorialUtil;

/**
 * アチーブメント
 */
public class AchieveActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the cache is missing, isCache has already started MainActivity and finished this
		// activity, so nothing else is set up.
		if (!isCache()) {
			return;
		}
		// タイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 画面のビューIDを設定
		setContentView(R.layout.act_achieve);

		// ヘッダータイトルを設定
		root = (RelativeLayout) findViewById(R.id.root);
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "ACHIEVE");

		// ViewPager
		final AchievePagerAdapter pagerAdapter = new AchievePagerAdapter(getSupportFragmentManager(), getApplicationContext());
		final ViewPager vp_main = (ViewPager)findViewById(R.id.vp_main);
		vp_main.setOverScrollMode(View.OVER_SCROLL_NEVER);
		vp_main.setAdapter(pagerAdapter);

		// タブ
		SmartTabLayout st_tabs = (SmartTabLayout)findViewById(R.id.tabs);
		st_tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The first page is skipped; for any other page, achieved() is called on the
				// fragment the adapter returns for that position.
				if (position == 0) {
					return;
				}
				pagerAdapter.getAchieveFragment(position).achieved();
			}

		});
		// The page-change listener is set before the ViewPager is bound to the tabs, so selecting
		// a tab goes through it.
		st_tabs.setViewPager(vp_main);

		TutorialUtil.showTutorialDialog(this, 7, 0, R.string.tutorial_7);
	}

}

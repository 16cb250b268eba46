/*
 * Supplies a pager with nine achievement pages. The constructor builds one AchieveFragment for
 * each position from 0 to 8 and passes the index as ARG_ACHIEVE_TYPE. getItem and
 * getAchieveFragment return those same instances, and page titles come from achieve_array at the
 * same index.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nordemex.plex.R;
import com.nordemex.plex.fragment.AchieveFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <PRE>
 * 実績ページャーアダプタクラス
 * </PRE>
 */
public class AchievePagerAdapter extends FragmentStatePagerAdapter {

	/** 実績フラグメントリスト */
	private List<AchieveFragment> achieveFragmentList = new ArrayList<AchieveFragment>();

	/** カウント */
	private int count = 9;

	/** コンテキスト */
	private Context context;

	/**
	 * コンストラクタ
	 *
	 * @param  fm
	 * @param  context
	 */
    public AchievePagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;

        // count must not exceed the length of achieve_array, because getPageTitle indexes that
        // array by position.
        for(int i=0 ; i<count ; i++){
            AchieveFragment frag = new AchieveFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_ACHIEVE_TYPE", i);
            frag.setArguments(bundle);
        	this.achieveFragmentList.add(frag);
        }
    }

    /**
     * getItem
     *
     * @param position
     * @return Fragment
     */
    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance rather than a new fragment, so position must be below
        // count.
        return this.achieveFragmentList.get(position);
    }

    /**
     * getCount
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * getPageTitle
     */
    @Override
    public CharSequence getPageTitle(int position) {
    	return (context.getResources().getStringArray(R.array.achieve_array))[position];
    }

    public AchieveFragment getAchieveFragment(int position) {
    	return this.achieveFragmentList.get(position);
    }
}

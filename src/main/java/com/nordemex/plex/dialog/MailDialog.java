/*
 * Shows the user's mail as a list of rewards and lets the user claim each unclaimed one. The
 * constructor styles the window, plays the entry animations, reads the mail rows once and turns
 * each one into a RewardDto that keeps a link to its mail. Tapping a row whose getFlg is 0 applies
 * the reward and marks the mail as taken in one transaction. It then refreshes the cached user,
 * the list and the caller's listener. Tapping the backdrop or the close button dismisses the
 * dialog.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.RewardListAdapter;
import com.nordemex.plex.dao.entity.TMailDao;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.entity.TMailDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * メールダイアログ
 */
public class MailDialog extends Dialog {

	/**
	 * Application context, so the DAOs, animations and resource lookups do not hold the Activity.
	 */
	private Context context;

	private RelativeLayout root;
	private RewardListAdapter rewardListAdapter;
	private List<RewardDto> rewardDtoList;

	public MailDialog(final Activity activity, final CommonListener commonListener) {
		super(activity, R.style.theme_dialog_2);
		this.context = activity.getApplicationContext();

		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_mail);

		root = (RelativeLayout)findViewById(R.id.root);
		// Sizes the root to the screen size stored in Global, so the dialog covers the whole
		// window.
		root.setLayoutParams(new FrameLayout.LayoutParams(Global.width, Global.height));
		// A tap on the backdrop root closes the dialog without playing the button sound.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "MAIL");
		findViewById(R.id.crd_main).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));
		findViewById(R.id.ll_dialog_back_1).startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
		findViewById(R.id.ll_dialog_back_3).startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));

		ListView lstMain = (ListView)findViewById(R.id.lst_main);

		lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);

		LayoutInflater inflater = activity.getLayoutInflater();
		View listLayout = inflater.inflate(R.layout.inc_list_footer, null);
		// The footer takes the position just after the last mail row, so the item click handler
		// must ignore position == rewardDtoList.size().
		lstMain.addFooterView(listLayout);

		//-----------------------------------------------------------
		// データの作成
		//-----------------------------------------------------------
		final TMailDao tMailDao = new TMailDao(context);
		// The mail list is read only here; after a claim the row's flag is changed in memory
		// rather than reloading.
		List<TMailDto> tMailDtoList = tMailDao.selectList(null, null);

		rewardDtoList = new ArrayList<RewardDto>();
		// Later checks overwrite earlier ones. For example, a mail with coin 50 and unitId 3
		// becomes the reward from RewardUtil.getUnit and the coin is dropped. itemType then
		// overrides type and value on whichever DTO was built. A mail with no positive field stays
		// an empty RewardDto.
		for(TMailDto tMailDto : tMailDtoList) {
			RewardDto rewardDto = new RewardDto();

			if(tMailDto.coin > 0) {
				rewardDto.type = 4;	//通常コイン
				rewardDto.value = tMailDto.coin;
			}

			if(tMailDto.gem > 0) {
				rewardDto.type = 5;//ゲームジェム
				rewardDto.value = tMailDto.gem;
			}

			if(tMailDto.unitId > 0) {
				rewardDto = RewardUtil.getUnit(context, tMailDto.unitId);
			}

			if(tMailDto.equipId > 0) {
				rewardDto = RewardUtil.getEquip(context, tMailDto.equipId);
			}

			if(tMailDto.skillId > 0 && tMailDto.skillType > 0 && tMailDto.skillLv > 0) {
				rewardDto = RewardUtil.getPlateLv(tMailDto.skillId, tMailDto.skillType, tMailDto.skillLv);
			}

			if(tMailDto.itemType > 0) {
				rewardDto.type = tMailDto.itemType;	//アイテム
				rewardDto.value = 1;
			}

			// Keeps the source mail on the reward so the click handler can check getFlg and use
			// mailId.
			rewardDto.tMailDto = tMailDto;

			rewardDtoList.add(rewardDto);
		}

		rewardListAdapter = new RewardListAdapter(context, R.layout.lst_plate, rewardDtoList);
		lstMain.setAdapter(rewardListAdapter);
		lstMain.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The footer row was tapped, and there is no mail behind it.
				if(rewardDtoList.size() == position) {
					return;
				}

				//-----------------------------------------------------------
				// メール選択時
				//-----------------------------------------------------------
				RewardDto rewardDto = rewardDtoList.get(position);

        		// Rows already claimed (getFlg 1) do nothing, so a reward cannot be applied twice
        		// through this dialog.
        		if(rewardDto.tMailDto.getFlg == 0) {
        			SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("DB_KEY_PLACEHOLDER");
        			try {
	        			// The reward and the flag update share one transaction, so both are
	        			// committed or, if either throws, both are rolled back.
	        			db.beginTransaction();

	        			RewardUtil.reflectReward(context, db, rewardDto);

	        			//-----------------------------------------------------------
	        			// 報酬を受け取ったレコードを更新
	        			//-----------------------------------------------------------
	        			TMailDto updateDto = new TMailDto();
	        			updateDto.mailId = rewardDto.tMailDto.mailId;
	        			updateDto.getFlg = 1;	///取得済みフラグを立てる
	        			// updateDto carries only mailId and the new flag.
	        			tMailDao.update(db, updateDto);

	    				db.setTransactionSuccessful();

	    				// Set only after setTransactionSuccessful, so the in-memory flag matches
	    				// the committed row and later taps are ignored.
	    				rewardDto.tMailDto.getFlg = 1;
	    				// Clears the cached user before CacheUtil.setUser runs, so the pre-reward
	    				// copy is not reused.
	    				Global.tUserDto = null;
	    				CacheUtil.setUser(context);

	        			ToastUtil.showToast(context.getResources().getString(R.string.get_mail));

	        			rewardListAdapter.notifyDataSetChanged();

	        			// Tells the owner of the dialog that a reward was claimed; the argument is
	        			// an empty string.
	        			commonListener.callback("");
        			}catch(Exception ex) {
        				ex.printStackTrace();
        			}finally {
        				// Always runs; without setTransactionSuccessful, as on the exception path,
        				// the transaction is rolled back.
        				db.endTransaction();
        			}
        		}
			}
		});

		//-----------------------------------------------------------
		// クローズボタン押下時
		//-----------------------------------------------------------
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Plays the button sound first, unlike the backdrop tap.
				SoundUtil.button();
				dismiss();
			}
		});
    }
}

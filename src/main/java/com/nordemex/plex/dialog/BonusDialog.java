/*
 * Shows the login bonus list and grants the bonus for the current login count once per day. Each
 * MBonusDto becomes a RewardDto, and the entry whose index equals the user's loginCnt is marked
 * and queued for granting. If the stored loginDay differs from syncDate written as yyyyMMdd, one
 * transaction applies the queued rewards and stores loginCnt + 1 and the new loginDay; the cached
 * user is then reloaded and the listener is called. After the first layout the list scrolls to
 * loginCnt - 1, which after a grant is the entry just given.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.RewardListAdapter;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.entity.MBonusDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.DateUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BonusDialog extends Dialog {
	/** Context */
	private Context context;
	/** ルートView */
	private RelativeLayout root;
	/** ListAdapter */
	private RewardListAdapter rewardListAdapter;
	/** 報酬リスト */
	private List<RewardDto> rewardDtoList;

	public BonusDialog(final Activity activity, List<MBonusDto> mBonusDtoList, final CommonListener commonListener) {
		super(activity, R.style.theme_dialog_2);

		context = activity.getApplicationContext();

		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_bonus);

		root = (RelativeLayout) findViewById(R.id.root);
		// The root is sized to the full screen dimensions held in Global, so a tap on the backdrop
		// reaches the dismiss listener.
		root.setLayoutParams(new FrameLayout.LayoutParams(Global.width, Global.height));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		CommonUtil.setFontSegText(root, R.id.txt_header_title, "BONUS");

		findViewById(R.id.crd_main).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));
		findViewById(R.id.ll_dialog_back_1).startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
		findViewById(R.id.ll_dialog_back_3).startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));

		final ListView lstMain = (ListView)findViewById(R.id.lst_main);
		lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The footer adds one row past the rewards, so item positions run up to
		// rewardDtoList.size(); the click guard below depends on this.
		View lstFooterView = activity.getLayoutInflater().inflate(R.layout.inc_list_footer, null);
		lstMain.addFooterView(lstFooterView);

		final List<RewardDto> saveRewardDtoList = new ArrayList<RewardDto>();
		rewardDtoList = new ArrayList<RewardDto>();

		for (int i = 0; i < mBonusDtoList.size(); i++) {
			MBonusDto mBonusDto = mBonusDtoList.get(i);

			RewardDto rewardDto = new RewardDto();

			// Later checks override earlier ones: a bonus with both coin and unitId gets the unit
			// reward, and itemType finally overwrites the type of whichever reward object is
			// current, with value 1.
			if (mBonusDto.coin > 0) {
				rewardDto.type = 4;
				rewardDto.value = mBonusDto.coin;
			}
			if (mBonusDto.gem > 0) {
				rewardDto.type = 5;
				rewardDto.value = mBonusDto.gem;
			}
			if (mBonusDto.unitId > 0) {
				rewardDto = RewardUtil.getUnit(context, mBonusDto.unitId);
			}
			if (mBonusDto.equipId > 0) {
				rewardDto = RewardUtil.getEquip(context, mBonusDto.equipId);
			}
			if (mBonusDto.skillId > 0 && mBonusDto.skillType > 0 && mBonusDto.skillLv > 0) {
				rewardDto = RewardUtil.getPlateLv(mBonusDto.skillId, mBonusDto.skillType, mBonusDto.skillLv);
			}
			if (mBonusDto.itemType > 0) {
				rewardDto.type = mBonusDto.itemType;
				rewardDto.value = 1;
			}

			// The index is compared with loginCnt before any increment, so loginCnt 3 marks the
			// fourth entry (index 3).
			rewardDto.isBonusPosition = (i == Global.tUserDto.loginCnt);

			if (rewardDto.isBonusPosition) {
				saveRewardDtoList.add(rewardDto);
			}

			rewardDto.mBonusDto = mBonusDto;
			rewardDtoList.add(rewardDto);
		}

		// 未付与の場合
		if (Global.tUserDto.loginDay != Integer.parseInt(DateUtil.date2string(Global.tUserDto.syncDate, "yyyyMMdd"))) {
			SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// Kept so the in-memory user can be restored if a failure occurs after Global.tUserDto
			// is cleared.
			TUserDto prevUserDto = Global.tUserDto;

			try {
				db.beginTransaction();

				// プレス付与
				if (saveRewardDtoList.size() > 0) {
					RewardUtil.reflectRewardList(context, db, saveRewardDtoList);
				}

				// ユーザ基本情報登録
				TUserDao tUserDao = new TUserDao(context);

				// Only userId, loginCnt and loginDay are set on this DTO before it is passed to
				// update.
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				tUserDto.loginCnt = Global.tUserDto.loginCnt + 1;
				tUserDto.loginDay = Integer.parseInt(DateUtil.date2string(Global.tUserDto.syncDate, "yyyyMMdd"));

				tUserDao.update(db, tUserDto);

				// The commit is marked before the cache refresh and listener run, so
				// endTransaction in finally commits even if those later steps throw.
				db.setTransactionSuccessful();

				// ユーザ情報をキャッシュ
				Global.tUserDto = null;
				CacheUtil.setUser(context);

				commonListener.callback("");

			} catch (Exception e) {
				e.printStackTrace();
				if (Global.tUserDto == null) {
					Global.tUserDto = prevUserDto;
				}
			} finally {
				db.endTransaction();
			}
		}

		rewardListAdapter = new RewardListAdapter(context, R.layout.lst_plate, rewardDtoList);
		lstMain.setAdapter(rewardListAdapter);

		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the footer row returns immediately; reward rows have no further click
				// handling either.
				if (rewardDtoList.size() == position) {
					return;
				}
			}
		});

		//　Viewツリーオブザーバ
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Uses loginCnt as it stands after any refresh above, so the list scrolls to the
				// entry granted today.
				int bonusPostion = Global.tUserDto.loginCnt - 1;
				lstMain.smoothScrollToPosition(bonusPostion);
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// 閉じる
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				dismiss();
			}
		});
	}
}

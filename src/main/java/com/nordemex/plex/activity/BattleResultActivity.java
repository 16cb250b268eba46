/*
 * Shows the outcome of the battle held in Global.battleInfoDto and, on a win, saves what it
 * changed. onCreate first stops the shared music player. It then fills the stage header, party
 * portraits, turn and damage totals and the reward list. Only for a win, it writes the stage
 * record, opens the following stage, applies rewards and updates the user's enemy count and best
 * damage in one database transaction. It then reloads the cached user, posts the result to the
 * server unless the battle was a retry (the reply fills in the ranking), and may show a tutorial;
 * the rest wires the AUTO_COUNT counter, share, repeat and home buttons and an interstitial ad.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nordemex.plex.R;
import com.nordemex.plex.adapter.RewardListAdapter;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.request.UserStageData;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.api.response.UserStageUpdateResponse;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.TStageDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.TutorialUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.codec.binary.Base64;

/**
 * 戦闘結果画面
 *
 */
public class BattleResultActivity extends BaseActivity {
	/**
	 * Kept as a field so the ad listener can check isLoaded() and show this same ad once loading
	 * finishes.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * A field rather than a local because responseListener fills it with the server rank and the
	 * share button later reads its text.
	 */
	private TextView txtRanking;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When isCache() is false, setup stops here with no layout set, so none of the view
		// lookups below run.
		if (!isCache()) return;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_battle_result);
		
		root = (RelativeLayout)findViewById(R.id.root);
		
		if (Global.mediaPlayer != null) {
			try {
				Global.mediaPlayer.stop();
				Global.mediaPlayer.reset();  
			} catch (Exception e) {
			} finally {
				// Release and clearing the shared reference sit in finally, so the player is freed
				// and nulled even when stop() or reset() throws.
				Global.mediaPlayer.release();
				Global.mediaPlayer = null;
			}
		}
		
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "RESULT");
		
		// モーダルダイアログ
		View view = this.findViewById(R.id.crd_main);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
		view.startAnimation(animation);
		
		TextView txtWorld = CommonUtil.getFontSegTextView(root, R.id.txt_world);
		TextView txtName = CommonUtil.getFontSegTextView(root, R.id.txt_name);
		txtRanking = CommonUtil.getFontSegTextView(root, R.id.txt_ranking);

		String stageType;
		// A stageType of 1 is labelled NORMAL; every other value is labelled BOSS.
		if (Global.battleInfoDto.stageInfoDto.mStageDto.stageType == 1) {
			stageType = "NORMAL";
		} else {
			stageType = "BOSS";
		}
		String stageNo = Global.battleInfoDto.stageInfoDto.mStageDto.no.toString();

		txtWorld.setText(stageType);
		txtName.setText("STAGE" + "  " + stageNo);
		
		// CLEARスタンプ
		ImageView imgClear = (ImageView)this.findViewById(R.id.img_clear);
		if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN) {
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
			imgClear.startAnimation(anim);
		} else {
			imgClear.setVisibility(View.GONE);
		}
		
		// パーティー
		ImageView imgUnit1 = (ImageView)this.findViewById(R.id.img_unit_shadow_1);
		ImageView imgUnit2 = (ImageView)this.findViewById(R.id.img_unit_shadow_2);
		ImageView imgUnit3 = (ImageView)this.findViewById(R.id.img_unit_shadow_3);
		ImageView imgUnit4 = (ImageView)this.findViewById(R.id.img_unit_shadow_4);
		
		TextView txtMasterVal1 = CommonUtil.getFontSegTextView(root, R.id.txt_master_val_1);
		TextView txtMasterVal2 = CommonUtil.getFontSegTextView(root, R.id.txt_master_val_2);
		TextView txtMasterVal3 = CommonUtil.getFontSegTextView(root, R.id.txt_master_val_3);
		TextView txtMasterVal4 = CommonUtil.getFontSegTextView(root, R.id.txt_master_val_4);
		
		// Must be created before the party block below, because updateMasterVal uses this field.
		tUnitDao = new TUnitDao(getApplicationContext());
		UnitDto unitDto;
		
		// Each of the four slots is filled only if the party has that many allies; unused slots
		// keep their layout defaults. The drawable key pads the unit id to three digits, so unitId
		// 7 looks up "unit_l_007". On a win the portrait also gets its own bobbing animation and
		// may gain a master value point.
		if (Global.battleInfoDto.allyUnitDtoList.size() >= 1) {
			unitDto = Global.battleInfoDto.allyUnitDtoList.get(0);
			imgUnit1.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
			if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN) {
				imgUnit1.startAnimation(getAnimation());
				updateMasterVal(unitDto, txtMasterVal1);
			}
		}
		if (Global.battleInfoDto.allyUnitDtoList.size() >= 2) {
			unitDto = Global.battleInfoDto.allyUnitDtoList.get(1);
			imgUnit2.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
			if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN) {
				imgUnit2.startAnimation(getAnimation());
				updateMasterVal(unitDto, txtMasterVal2);
			}
		}
		if (Global.battleInfoDto.allyUnitDtoList.size() >= 3) {
			unitDto = Global.battleInfoDto.allyUnitDtoList.get(2);
			imgUnit3.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
			if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN) {
				imgUnit3.startAnimation(getAnimation());
				updateMasterVal(unitDto, txtMasterVal3);
			}
		}
		if (Global.battleInfoDto.allyUnitDtoList.size() >= 4) {
			unitDto = Global.battleInfoDto.allyUnitDtoList.get(3);
			imgUnit4.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
			if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN) {
				imgUnit4.startAnimation(getAnimation());
				updateMasterVal(unitDto, txtMasterVal4);
			}
		}

		// D／T／R／RW
		TextView txtDamageLabel = CommonUtil.getFontSegTextView(root, R.id.txt_damage_label);
		TextView txtRankingLabel = CommonUtil.getFontSegTextView(root, R.id.txt_ranking_label);
		TextView txtTurnLabel = CommonUtil.getFontSegTextView(root, R.id.txt_turn_label);
		TextView txtRewardLabel = CommonUtil.getFontSegTextView(root, R.id.txt_reward_label);
		
		CommonUtil.setFontSegText(root, R.id.txt_turn, Integer.toString(Global.battleInfoDto.stageInfoDto.turn));
		CommonUtil.setFontSegText(root, R.id.txt_damage, Integer.toString(Global.battleInfoDto.damageTotal));
		
		List<RewardDto> rewardDtoList;
		// A null reward list becomes an empty one, so the adapter and RewardUtil.reflectRewardList
		// always receive a list.
		if (Global.battleInfoDto.stageInfoDto.rewardDtoList == null) {
			rewardDtoList = new ArrayList<RewardDto>();
		} else {
			rewardDtoList = Global.battleInfoDto.stageInfoDto.rewardDtoList;
		}
		
		ListView lstMain = (ListView)this.findViewById(R.id.lst_main);
		lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lstMain.addFooterView(getLayoutInflater().inflate(R.layout.inc_list_footer, null));
		lstMain.setAdapter(new RewardListAdapter(getApplicationContext(), R.layout.lst_plate, rewardDtoList));
		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// The footer view sits at position rewardDtoList.size(), so that index is the
				// footer row; no other position triggers any action either.
				if (rewardDtoList.size() == i) return;
			}
		});
		
		// 勝利時
		if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN) {
			// デイリークエスト集計
			int dailyQuestCount = PreferenceUtils.getInt(getApplicationContext(), "DAILY_QUEST_COUNT");
			// Counted once per winning result, outside the database transaction, so it is kept
			// even if the writes below roll back.
			PreferenceUtils.setInt(getApplicationContext(), "DAILY_QUEST_COUNT", dailyQuestCount + 1);
			
			SQLiteDatabase db = DBConnection.getInstance(this.getApplication()).getWritableDatabase("YOUR_DB_PASSWORD");
			try {
				// Every DAO call below receives this db, so all writes share one transaction: if
				// any throws, the stack trace is printed, setTransactionSuccessful is skipped and
				// endTransaction rolls them back together.
				db.beginTransaction();
				
				TStageDao tStageDao = new TStageDao(getApplicationContext());
				
				// 挑戦ステージ更新
				TStageDto tStageDto = new TStageDto();
				tStageDto.stageId = Global.battleInfoDto.stageInfoDto.mStageDto.stageId;
				tStageDto.normal = 1;
				// The stored turn is replaced on the first clear (a new row holds 0) or when this run took no
				// more turns than the record. Damage is raised only in that case and only if it is higher.
				if (Global.battleInfoDto.stageInfoDto.tStageDto.normalTurn == 0 || Global.battleInfoDto.stageInfoDto.tStageDto.normalTurn >= Global.battleInfoDto.stageInfoDto.turn) {
					tStageDto.normalTurn = Global.battleInfoDto.stageInfoDto.turn;
					if (Global.battleInfoDto.stageInfoDto.tStageDto.normalDamage < Global.battleInfoDto.damageTotal) {
						tStageDto.normalDamage = Global.battleInfoDto.damageTotal;
					}
				}
				tStageDao.update(db, tStageDto);
				
				// 次ステージがある場合
				List<StageInfoDto> stageInfoDtoList = tStageDao.selectAllList(db, Global.battleInfoDto.stageInfoDto.mStageDto.stageType);
				// Walks the stages of the same stage type in the order selectAllList returns them.
				// Entries up to and including the cleared stage are skipped; the next one gets a
				// new row only if it has no tStageDto yet, and the loop stops there. With stages
				// 1, 2, 3 and stage 2 cleared, only stage 3 can be inserted; clearing the last
				// stage inserts nothing.
				boolean nextFlg = false;
				for(StageInfoDto stageInfoDto : stageInfoDtoList) {
					if (!nextFlg) {
						if (Global.battleInfoDto.stageInfoDto.tStageDto.stageId.intValue() == stageInfoDto.mStageDto.stageId.intValue()) {
							nextFlg = true;
						}
						continue;
					}
					if (stageInfoDto.tStageDto == null) {
						tStageDao.insert(db, stageInfoDto.mStageDto.stageId);
					}
					break;
				}
				
				// Rewards are applied with the same db, so they commit or roll back together with
				// the stage writes.
				RewardUtil.reflectRewardList(getApplicationContext(), db, rewardDtoList);
				
				// 撃破カウンター
				TUserDao tUserDao;
				TUserDto tUserDto;
				// Counts the enemies whose deadFlg is set; the count is added to the cached user's
				// enemyCnt.
				int remaining = 0;
				for(UnitDto tmp : Global.battleInfoDto.enemyUnitDtoList) {
					if (tmp.deadFlg) remaining++;
				}
				tUserDao = new TUserDao(getApplicationContext());
				tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				tUserDto.enemyCnt = Global.tUserDto.enemyCnt + remaining;
				// maxDamage is set on the new DTO only when this battle's highest single damage
				// beats the stored one.
				if (Global.tUserDto.maxDamage < Global.battleInfoDto.damageMax) {
					tUserDto.maxDamage = Global.battleInfoDto.damageMax;
				}
				tUserDao.update(db, tUserDto);
				
				// Reached only if every write above succeeded without throwing.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			
			// ユーザ情報のキャッシュ更新
			Global.tUserDto = null;
			CacheUtil.setUser(getApplicationContext());
			
			// ステージ到達状況
			if (!Global.battleInfoDto.isRetry) {
				connectUserStageUpdate();				
			}
			
			// Tutorials are shown only after wins on stage ids 1 and 2.
			if (Global.battleInfoDto.stageInfoDto.mStageDto.stageId == 1) {
				TutorialUtil.showTutorialDialog(this, 3, R.drawable.tutorial_3, R.string.tutorial_3);
			}
			if (Global.battleInfoDto.stageInfoDto.mStageDto.stageId == 2) {
				TutorialUtil.showTutorialDialog(this, 4, R.drawable.tutorial_4, R.string.tutorial_4);
			}
		}
		
		//魔石不足の場合
		if (Global.tUserDto.buyGem < 50 && Global.isAutoRequest) {
			// 完了カウンター
			int autoCount = PreferenceUtils.getInt(getApplicationContext(), "AUTO_COUNT");
			// Runs after any result, win or loss, while the condition holds. The counter is not
			// reset in this class, so from the fifth such result on Global.isAuto is set false
			// each time.
			autoCount++;
			PreferenceUtils.setInt(getApplicationContext(), "AUTO_COUNT", autoCount);
			if (autoCount >= 5) {
				Global.isAuto = false;
			}
		}
		
		// Twitter
		final String tmpType = stageType;
		final String tmpNo = stageNo;
		
		Button btnTwitter = (Button)this.findViewById(R.id.btn_twitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				// The text reads txtRanking and the image captures root at click time, so a rank
				// that has arrived from the server by then appears in both.
				String tweetTxt = getResources().getString(R.string.share_1, tmpType, tmpNo, txtRanking.getText().toString());
				Bitmap bitmap = CommonUtil.getViewCapture(root);
				
				twitter(tweetTxt, bitmap); 
			}
		});
				
		// Copied into finals so the repeat listener reopens the stage of this battle.
		final int _stageType = Global.battleInfoDto.stageInfoDto.mStageDto.stageType;
		final int _stageId = Global.battleInfoDto.stageInfoDto.mStageDto.stageId;
		
		// リピート
		Button btnHome = (Button)this.findViewById(R.id.btn_repeat);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				// Reopens QuestActivity with this stage's type and id, unlike the back button,
				// which opens it with no extras.
				Intent intent = new Intent(BattleResultActivity.this, QuestActivity.class);
				intent.putExtra("ARG_STAGE_TYPE", _stageType);
				intent.putExtra("ARG_STAGE_ID", _stageId);
				startActivity(intent);
				BattleResultActivity.this.finish();
			}
		});
		
		// HOMEに戻る
		Button btnHome2 = (Button)this.findViewById(R.id.btn_home);
		btnHome2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				// Only finishes this screen, returning to the activity beneath it.
				BattleResultActivity.this.finish();
			}
		});
		
		// 広告
		if (Global.tUserDto.buyGem == 0) {
		    // The counter lives in Global, so it accumulates across results while buyGem is 0;
		    // from the sixth such result an ad load is started.
		    Global.adInterstitialCnt++;
		    if (Global.adInterstitialCnt >= 6) {
		    	mInterstitialAd = new InterstitialAd(this);
		    	mInterstitialAd.setAdListener(new AdListener() {
		    	    @Override
		    	    public void onAdLoaded() {
		    	        if (mInterstitialAd.isLoaded()) {
		    	            mInterstitialAd.show();
		    	            // Reset only when an ad is actually shown; after a failed load the
		    	            // counter stays at 6 or more, so each later result tries again.
		    	            Global.adInterstitialCnt = 0;
		    	        }
		    	    }
	
		    	    @Override
		    	    public void onAdFailedToLoad(int errorCode) {
		    	    }
		    	    
		    	    @Override
		    	    public void onAdOpened() {
		    	    }
		    	    
		    	    @Override
		    	    public void onAdLeftApplication() {
		    	    }
		    	    
		    	    @Override
		    	    public void onAdClosed() {
		    	    }
		    	});
		    	mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_inter_id));
		    	mInterstitialAd.loadAd(new AdRequest.Builder().build());
	        }
		}
	}
	
	/**
	 * マスター値UP
	 */
	private void updateMasterVal(UnitDto unitDto, TextView txtMasterVal) {
		// Returns without change when the unit is at Constant.UNIT_MASTER_LIMIT, when the stage id
		// is 10 or lower, or when the random check CommonUtil.isRandomNum(5, 1) fails.
		if (unitDto.tUnitDto.masterVal >= Constant.UNIT_MASTER_LIMIT) return;
		if (Global.battleInfoDto.stageInfoDto.mStageDto.stageId <= 10) return;
		if (!CommonUtil.isRandomNum(5, 1)) return;
		
		TUnitDto tUnitDto = new TUnitDto();
		tUnitDto.unitId = unitDto.tUnitDto.unitId;
		// The new DTO carries only the unit id and the incremented value; the text view is shown
		// only after the update call returns.
		tUnitDto.masterVal = unitDto.tUnitDto.masterVal + 1;
		tUnitDao.update(null, tUnitDto);
		
		txtMasterVal.setVisibility(View.VISIBLE);
	}

	/**
	 * Assigned in onCreate before the first call to updateMasterVal.
	 */
	private TUnitDao tUnitDao;
	
	/**
	 * アニメーション
	 */
	private TranslateAnimation getAnimation() {
		// Moves the view up by a random value from CommonUtil.randomRange(20, 30) pixels over a
		// random 100 to 200 ms and reverses forever, so the unit bobs; a new instance per call
		// gives each portrait its own height and speed.
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, -CommonUtil.randomRange(20, 30));
		animation.setDuration(CommonUtil.randomRange(100, 200));
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}
	
	@Override
	protected void setBackButton() {
		// Replaces BaseActivity's back handling: it opens QuestActivity with no stage extras and
		// finishes this screen.
		Button btnBack = (Button)this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				Intent intent = new Intent(getApplicationContext(), QuestActivity.class);
				BattleResultActivity.this.startActivity(intent);
				BattleResultActivity.this.finish();
			}
		});
	}
	
	/**
	 * ユーザステージ更新
	 */
	private ResponseListener<UserStageUpdateResponse> responseListener = new ResponseListener<UserStageUpdateResponse>() {
		public void execute(UserStageUpdateResponse response) {
			// Runs when the stage update request succeeds and shows the rank from the response.
			txtRanking.setText(response.rank);
		}
	};
	private void connectUserStageUpdate() {
		// Battles that dealt no damage at all are not reported.
		if (Global.battleInfoDto.damageTotal == 0) return;
		
		RequestQuery requestQuery = new RequestQuery();
		
		UserStageData userStageData = new UserStageData();
		userStageData.token = Global.tUserDto.token;
		userStageData.stageId = Global.battleInfoDto.stageInfoDto.mStageDto.stageId;
		userStageData.turn = Global.battleInfoDto.stageInfoDto.turn;
		userStageData.damage = Global.battleInfoDto.damageTotal;
		
		int power = 0;
		for (UnitDto unitDto : Global.battleInfoDto.allyUnitDtoList) {
			// 合計パワーがまだ0の間は先頭ユニットとして扱う
			if (power == 0) {
				// unitId is rewritten while the running total is still 0, so it normally ends as
				// the first ally; if the first ally's getPow() is 0 the next one overwrites it
				// (pow 0 then 120 gives the second ally's id).
				userStageData.unitId = unitDto.mUnitDto.unitId;
			}
			power = power + unitDto.getPow();
			// Power sums each ally's getPow() plus its assist unit's when one is attached.
			if (unitDto.assistUnitDto != null) {
				power = power + unitDto.assistUnitDto.getPow();
			}
		}
		userStageData.power = power;
		
		try {
			Gson gson = new Gson();
			// The data parameter is the JSON of userStageData as UTF-8 bytes, Base64-encoded;
			// sys_date is the SYSTEM_DATE preference as a decimal string.
			byte[] encrypt = Base64.encodeBase64(gson.toJson(userStageData).getBytes("UTF-8"));
			requestQuery.put("data", new String(encrypt));
			requestQuery.put("sys_date", Long.toString(PreferenceUtils.getLong(getApplicationContext(), "SYSTEM_DATE")));
		} catch (Exception e) {
			e.printStackTrace();
			// If building either parameter throws, no request is sent and the ranking text stays
			// unchanged.
			return ;
		}
		
		// リクエスト作成
		GsonRequest<UserStageUpdateResponse> request = new GsonRequest<UserStageUpdateResponse>(
				1,
				Constant.SERVER_URL + "/api/user_stage_update.php",
				UserStageUpdateResponse.class,
				requestQuery,
				responseListener,
				apiErrorListener
		);
		// リクエスト実行
		Global.requestQueue.add(request);
	}
	
}

/*
 * Shows the outcome of a finished fight, grows one stat of each of the player's first three
 * backed-up units, updates the local fight counters and tells the server that the fight entry has
 * ended. onCreate reads the fight result and entry id from the Intent and renders the win or lose
 * header. If the BackupDto holds at least three allies, it calls setUnit for each of the first
 * three and then deletes the backup. Last, it calls connectFightEntryEnd, whose reply fills the
 * reward list and is passed to RewardUtil. Shared Global state is touched along the way: the music
 * player is released, the user's fight count is bumped, and the battle info, entry id and wait
 * date are cleared.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.nordemex.plex.R;
import com.nordemex.plex.adapter.RewardListAdapter;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.FightEntryEndResponse;
import com.nordemex.plex.api.response.FightGetResponse;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.BackupDto;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.RewardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 対戦結果画面
 * 
 */
public class FightResultActivity extends BaseActivity {

  private ListView lstMain;
  /**
   * Stays null when the Intent carries no result, which makes the screen show "INVALID GAME" and
   * treats the fight as a loss.
   */
  private FightGetResponse.FightGetResult fightGetResult;
  /**
   * Starts as the Intent extra but is replaced by the result's own id when a result exists; this
   * is the value posted to the server.
   */
  private String fightEntryId;
  /**
   * Used by setUnit, so it must be created before the three setUnit calls in onCreate.
   */
  private TUnitDao tUnitDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When isCache is false, nothing on this screen is set up and no counters or server calls
		// happen.
		if (!this.isCache()) {
			return;
		}

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_fight_result);
		root = (RelativeLayout) findViewById(R.id.root);

    // Stops and frees the shared player, then nulls it so no other screen touches a released
    // instance.
    if (Global.mediaPlayer != null) {
      Global.mediaPlayer.stop();
      Global.mediaPlayer.reset();
      Global.mediaPlayer.release();
      Global.mediaPlayer = null;
    }
		
    CommonUtil.setFontSegText(root, R.id.txt_header_title, "RESULT");
    
    View crdMain = findViewById(R.id.crd_main);
    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
    crdMain.startAnimation(animation);

    tUnitDao = new TUnitDao(getApplicationContext());

    Intent intent = getIntent();
    fightGetResult = (FightGetResponse.FightGetResult) intent.getSerializableExtra("ARG_FIGHT_GET_RESULT");
    fightEntryId = intent.getStringExtra("ARG_FIGHT_ENTRY_ID");

    ImageView imgUnitShadow1 = (ImageView) findViewById(R.id.img_unit_shadow_1);
    ImageView imgUnitShadow2 = (ImageView) findViewById(R.id.img_unit_shadow_2);
    ImageView imgUnitShadow3 = (ImageView) findViewById(R.id.img_unit_shadow_3);
    TextView txtMasterVal1 = CommonUtil.getFontHosoTextView(root, R.id.txt_master_val_1);
    TextView txtMasterVal2 = CommonUtil.getFontHosoTextView(root, R.id.txt_master_val_2);
    TextView txtMasterVal3 = CommonUtil.getFontHosoTextView(root, R.id.txt_master_val_3);

    CommonUtil.getFontSegTextView(root, R.id.txt_turn_label);
    CommonUtil.getFontSegTextView(root, R.id.txt_reward_label);
    
    TextView txtName = (TextView) findViewById(R.id.txt_name);

    boolean isWin = false;
    if (this.fightGetResult == null) {
      txtName.setText("-");
      CommonUtil.setFontSegText(root, R.id.txt_result, "INVALID GAME");
      CommonUtil.setFontSegText(root, R.id.txt_turn, "-");
    } else {
      this.fightEntryId = this.fightGetResult.fight_entry_id;
      // The comparison is done on strings: the winner id from the server against the current
      // user's id converted with toString.
      isWin = this.fightGetResult.win_user_id.equals(Global.tUserDto.userId.toString());
      txtName.setText("vs   " + this.fightGetResult.fight_nickname);
      CommonUtil.setFontSegText(root, R.id.txt_result, isWin ? "YOU WIN" : "YOU LOSE");
      CommonUtil.setFontSegText(root, R.id.txt_turn, this.fightGetResult.turn);
    }
    
    // 日毎の対戦回数取得
    int dailyFightCount = PreferenceUtils.getInt(getApplicationContext(), "DAILY_FIGHT_COUNT");
    // 日毎の対戦回数加算
    PreferenceUtils.setInt(getApplicationContext(), "DAILY_FIGHT_COUNT", dailyFightCount + 1);

    // 報酬リスト表示
    lstMain = (ListView) findViewById(R.id.lst_main);
    lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);

    // リスト最下部のフッター設定
    LayoutInflater inflater = getLayoutInflater();
    // The footer is added here, before the adapter is set later in the server callback.
    View lstFooter = inflater.inflate(R.layout.inc_list_footer, null);
    lstMain.addFooterView(lstFooter);

    // プレイヤーユニットグロー
    BackupDto backupDto = BackupDto.newInstance(getApplicationContext());
    if (backupDto != null) {
      // With fewer than three allies, the unit images stay unset, no stat grows and the backup is
      // not deleted.
      if (backupDto.allyUnitDtoList != null && backupDto.allyUnitDtoList.size() >= 3) {
        setUnit(backupDto.allyUnitDtoList.get(0), isWin, imgUnitShadow1, txtMasterVal1);
        setUnit(backupDto.allyUnitDtoList.get(1), isWin, imgUnitShadow2, txtMasterVal2);
        setUnit(backupDto.allyUnitDtoList.get(2), isWin, imgUnitShadow3, txtMasterVal3);
        // The backup is removed only after all three units have been processed.
        backupDto.delete(getApplicationContext());
      }
    }

    TUserDao tUserDao = new TUserDao(getApplicationContext());
    TUserDto tUserDto = new TUserDto();
    tUserDto.userId = Global.tUserDto.userId;
    // The update carries only userId and the incremented fightCnt; Global is then bumped to match
    // the stored value.
    tUserDto.fightCnt = Global.tUserDto.fightCnt + 1;
    tUserDao.update(null, tUserDto);
    Global.tUserDto.fightCnt++;
    
    // The request is only queued here; Global.battleInfoDto is cleared below before any reply
    // arrives.
    this.connectFightEntryEnd();

    // 対戦情報クリア
    Global.battleInfoDto = null;
  }

  /**
   * 報酬表示時のユニットエリア表示
   * 
   * @param unitDto ユニット情報
   * @param isWin 勝利/敗北
   * @param imgUnitShadow ユニット画像
   * @param txtVal パラメータ加算値
   */
  private void setUnit(UnitDto unitDto, boolean isWin, ImageView imgUnitShadow, TextView txtVal) {
    // The drawable key pads the unit id to three digits, so unit 7 becomes "unit_l_007".
    imgUnitShadow.setImageResource((Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId))));
    if (isWin) {
      // A win makes the unit bob upward by a random 20 to 30 pixels at a random 100 to 200 ms
      // period, reversing forever.
      TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0 + -CommonUtil.randomRange(20, 30));
      translateAnimation.setDuration(CommonUtil.randomRange(100, 200));
      translateAnimation.setRepeatCount(-1);
      translateAnimation.setRepeatMode(Animation.REVERSE);
      imgUnitShadow.startAnimation(translateAnimation);
    }

    // 勝敗に応じたパラメータ加算値 (hp ap p_atk m_atk p_def m_def hit avd crt)
    int addHp = (isWin ? 40 : 20);
    int addAp = (isWin ? 4 : 2);
    int addAtk = (isWin ? 4 : 2);
    int addDef = (isWin ? 4 : 2);
    int addHit = (isWin ? 2 : 1);
    int addCrt = (isWin ? 2 : 1);
    // Holds only the stats still below their cap, each paired with its new value after the gain
    // has been clipped to that cap.
    Map<String, Integer> mstMap = new HashMap<String, Integer>();
    // The cap is one tenth of the master maximum, using integer division. Example: maxHp 455 gives
    // a cap of 45; with glowHp 30 and a win, 30+40 exceeds 45, so the gain is clipped to 15 and 45
    // is stored.
    if (unitDto.tUnitDto.glowHp < (unitDto.mUnitDto.maxHp / 10)) {
      int tmpAdd = addHp;
      if ((unitDto.mUnitDto.maxHp / 10) < (unitDto.tUnitDto.glowHp + addHp)) {
        tmpAdd = (unitDto.mUnitDto.maxHp / 10) - unitDto.tUnitDto.glowHp;
      }
      mstMap.put("hp", unitDto.tUnitDto.glowHp + tmpAdd);
    }
    if (unitDto.tUnitDto.glowAp < (unitDto.mUnitDto.maxAp / 10)) {
      int tmpAdd = addAp;
      if ((unitDto.mUnitDto.maxAp / 10) < (unitDto.tUnitDto.glowAp + addAp)) {
        tmpAdd = (unitDto.mUnitDto.maxAp / 10) - unitDto.tUnitDto.glowAp;
      }
      mstMap.put("ap", unitDto.tUnitDto.glowAp + tmpAdd);
    }
    // Physical and magic attack are candidates only when their master maximum is positive.
    if (unitDto.mUnitDto.maxPAtk > 0 && unitDto.tUnitDto.glowPAtk < (unitDto.mUnitDto.maxPAtk / 10)) {
      int tmpAdd = addAtk;
      if ((unitDto.mUnitDto.maxPAtk / 10) < (unitDto.tUnitDto.glowPAtk + addAtk)) {
        tmpAdd = (unitDto.mUnitDto.maxPAtk / 10) - unitDto.tUnitDto.glowPAtk;
      }
      mstMap.put("p_atk", unitDto.tUnitDto.glowPAtk + tmpAdd);
    }
    if (unitDto.mUnitDto.maxMAtk > 0 && unitDto.tUnitDto.glowMAtk < (unitDto.mUnitDto.maxMAtk / 10)) {
      int tmpAdd = addAtk;
      if ((unitDto.mUnitDto.maxMAtk / 10) < (unitDto.tUnitDto.glowMAtk + addAtk)) {
        tmpAdd = (unitDto.mUnitDto.maxMAtk / 10) - unitDto.tUnitDto.glowMAtk;
      }
      mstMap.put("m_atk", unitDto.tUnitDto.glowMAtk + tmpAdd);
    }
    if (unitDto.tUnitDto.glowPDef < (unitDto.mUnitDto.maxPDef / 10)) {
      int tmpAdd = addDef;
      if ((unitDto.mUnitDto.maxPDef / 10) < (unitDto.tUnitDto.glowPDef + addDef)) {
        tmpAdd = (unitDto.mUnitDto.maxPDef / 10) - unitDto.tUnitDto.glowPDef;
      }
      mstMap.put("p_def", unitDto.tUnitDto.glowPDef + tmpAdd);
    }
    if (unitDto.tUnitDto.glowMDef < (unitDto.mUnitDto.maxMDef / 10)) {
      int tmpAdd = addDef;
      if ((unitDto.mUnitDto.maxMDef / 10) < (unitDto.tUnitDto.glowMDef + addDef)) {
        tmpAdd = (unitDto.mUnitDto.maxMDef / 10) - unitDto.tUnitDto.glowMDef;
      }
      mstMap.put("m_def", unitDto.tUnitDto.glowMDef + tmpAdd);
    }
    if (unitDto.tUnitDto.glowHit < (unitDto.mUnitDto.maxHit / 10)) {
      int tmpAdd = addHit;
      if ((unitDto.mUnitDto.maxHit / 10) < (unitDto.tUnitDto.glowHit + addHit)) {
        tmpAdd = (unitDto.mUnitDto.maxHit / 10) - unitDto.tUnitDto.glowHit;
      }
      mstMap.put("hit", unitDto.tUnitDto.glowHit + tmpAdd);
    }
    // Evasion grows by the same amount as hit.
    if (unitDto.tUnitDto.glowAvd < (unitDto.mUnitDto.maxAvd / 10)) {
      int tmpAdd = addHit;
      if ((unitDto.mUnitDto.maxAvd / 10) < (unitDto.tUnitDto.glowAvd + addHit)) {
        tmpAdd = (unitDto.mUnitDto.maxAvd / 10) - unitDto.tUnitDto.glowAvd;
      }
      mstMap.put("avd", unitDto.tUnitDto.glowAvd + tmpAdd);
    }
    if (unitDto.tUnitDto.glowCrt < (unitDto.mUnitDto.maxCrt / 10)) {
      int tmpAdd = addCrt;
      if ((unitDto.mUnitDto.maxCrt / 10) < (unitDto.tUnitDto.glowCrt + addCrt)) {
        tmpAdd = (unitDto.mUnitDto.maxCrt / 10) - unitDto.tUnitDto.glowCrt;
      }
      mstMap.put("crt", unitDto.tUnitDto.glowCrt + tmpAdd);
    }

    // An empty map means every stat has reached its cap, so nothing is written and txtVal keeps
    // its layout visibility.
    if (!mstMap.isEmpty()) {
      // A uniform index over the map size gives each candidate stat the same chance, whatever
      // order the HashMap iterates in.
      int select = CommonUtil.random.nextInt(mstMap.size());
      int cnt = 0;
      Iterator<Map.Entry<String, Integer>> it = mstMap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
        if (select == cnt) {
          // Only unitId and the chosen growth field are set on this update object.
          TUnitDto updTUnitDto = new TUnitDto();
          updTUnitDto.unitId = unitDto.tUnitDto.unitId;
          if ("hp".equals(entry.getKey())) {
            updTUnitDto.glowHp = entry.getValue();
            // Shows the clipped gain, not the raw increment; in the maxHp example above it shows
            // +15.
            int addVal = updTUnitDto.glowHp - unitDto.tUnitDto.glowHp;
            txtVal.setText(getResources().getString(R.string.hp) + " +" + addVal);
          }
          if ("ap".equals(entry.getKey())) {
            updTUnitDto.glowAp = entry.getValue();
            int addVal = updTUnitDto.glowAp - unitDto.tUnitDto.glowAp;
            txtVal.setText(getResources().getString(R.string.ap) + " +" + addVal);
          }
          if ("p_atk".equals(entry.getKey())) {
            updTUnitDto.glowPAtk = entry.getValue();
            int addVal = updTUnitDto.glowPAtk - unitDto.tUnitDto.glowPAtk;
            txtVal.setText(getResources().getString(R.string.p_atk) + " +" + addVal);
          }
          if ("m_atk".equals(entry.getKey())) {
            updTUnitDto.glowMAtk = entry.getValue();
            int addVal = updTUnitDto.glowMAtk - unitDto.tUnitDto.glowMAtk;
            txtVal.setText(getResources().getString(R.string.m_atk) + " +" + addVal);
          }
          if ("p_def".equals(entry.getKey())) {
            updTUnitDto.glowPDef = entry.getValue();
            int addVal = updTUnitDto.glowPDef - unitDto.tUnitDto.glowPDef;
            txtVal.setText(getResources().getString(R.string.p_def) + " +" + addVal);
          }
          if ("m_def".equals(entry.getKey())) {
            updTUnitDto.glowMDef = entry.getValue();
            int addVal = updTUnitDto.glowMDef - unitDto.tUnitDto.glowMDef;
            txtVal.setText(getResources().getString(R.string.m_def) + " +" + addVal);
          }
          if ("hit".equals(entry.getKey())) {
            updTUnitDto.glowHit = entry.getValue();
            int addVal = updTUnitDto.glowHit - unitDto.tUnitDto.glowHit;
            txtVal.setText(getResources().getString(R.string.hit) + " +" + addVal);
          }
          if ("avd".equals(entry.getKey())) {
            updTUnitDto.glowAvd = entry.getValue();
            int addVal = updTUnitDto.glowAvd - unitDto.tUnitDto.glowAvd;
            txtVal.setText(getResources().getString(R.string.avd) + " +" + addVal);
          }
          if ("crt".equals(entry.getKey())) {
            updTUnitDto.glowCrt = entry.getValue();
            int addVal = updTUnitDto.glowCrt - unitDto.tUnitDto.glowCrt;
            txtVal.setText(getResources().getString(R.string.crt) + " +" + addVal);
          }
          // Persists the single grown stat, then reveals the label, and the loop ends at the first
          // matching index.
          tUnitDao.update(null, updTUnitDto);
          txtVal.setVisibility(TextView.VISIBLE);
          break;
        }
        cnt++;
      }
    }
  }

	/**
	 * 対戦終了通信
	 */
	private void connectFightEntryEnd() {
		RequestQuery params = new RequestQuery();
    params.put("fight_entry_id", this.fightEntryId);
		GsonRequest <FightEntryEndResponse> request = new GsonRequest <FightEntryEndResponse> (
		    Request.Method.POST,
		    Constant.SERVER_URL + "/api/fight_entry_end.php",
		    FightEntryEndResponse.class,
		    params,
		    new ResponseListener < FightEntryEndResponse > () {
		      @Override
		      public void execute(FightEntryEndResponse response) {
		        // The entry id and wait date are cleared for any reply, even one without a result.
		        Global.fightEntryId = null;
		        Global.fightWaitDate = null;
            // With no result, no adapter is set, so the list shows only its footer and no rewards
            // are applied.
            if (response != null && response.result != null) {
              List<RewardDto> rewardDtoList = new ArrayList<RewardDto>();
              // Each non-empty reward field becomes one entry: coin as type 4, gem as 5 and sp as
              // 6, each holding the parsed amount. A non-numeric value makes Integer.parseInt
              // throw.
              if (StringUtils.isNotEmpty(response.result.reward_coin)) {
                RewardDto rewardDto = new RewardDto();
                rewardDto.type = 4;
                rewardDto.value = Integer.parseInt(response.result.reward_coin);
                rewardDtoList.add(rewardDto);
              }
              if (StringUtils.isNotEmpty(response.result.reward_gem)) {
                RewardDto rewardDto = new RewardDto();
                rewardDto.type = 5;
                rewardDto.value = Integer.parseInt(response.result.reward_gem);
                rewardDtoList.add(rewardDto);
              }
              if (StringUtils.isNotEmpty(response.result.reward_sp)) {
                RewardDto rewardDto = new RewardDto();
                rewardDto.type = 6;
                rewardDto.value = Integer.parseInt(response.result.reward_sp);
                rewardDtoList.add(rewardDto);
              }
              // For an item, the server's type string becomes the reward type, and the count is
              // fixed at 1.
              if (StringUtils.isNotEmpty(response.result.reward_item_type)) {
                RewardDto rewardDto = new RewardDto();
                rewardDto.type = Integer.parseInt(response.result.reward_item_type);
                rewardDto.value = 1;
                rewardDtoList.add(rewardDto);
              }
              RewardListAdapter listAdapter = new RewardListAdapter(getApplicationContext(), R.layout.lst_plate, rewardDtoList);
              lstMain.setAdapter(listAdapter);
              // The same list that is displayed is handed to RewardUtil, so what is shown and what
              // is applied always match.
              RewardUtil.reflectRewardList(getApplicationContext(), null, rewardDtoList);
		        }
		      }
		    },
		    apiErrorListener);
		Global.requestQueue.add(request);
	}
	
}

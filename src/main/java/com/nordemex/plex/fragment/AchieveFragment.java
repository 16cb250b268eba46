/*
 * Shows one category of achievements in a list, with a header value for the user's current
 * progress in that category. onViewCreated reads the category from the fragment arguments.
 * Category 0 builds six fixed daily quests from preference counters and grants their rewards at
 * once; the other categories load their rows from TAchieveDao. achieved must run after
 * onViewCreated, because it reuses the list, adapter and list view set up there. It compares each
 * row that is not yet done with the user's figures and records the new ones in one database
 * transaction.
 */
package com.nordemex.plex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.AchieveListAdapter;
import com.nordemex.plex.dao.entity.TAchieveDao;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.AchieveDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.TAchieveDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AchieveFragment extends BaseFragment {

  private View view;

  private TAchieveDao tAchieveDao;

  /**
   * Rows shown by the adapter. They are built in onViewCreated and changed in place by achieved,
   * where a non-null tAchieveDto marks a row as done.
   */
  private List<AchieveDto> achieveDtoList;

  private AchieveListAdapter achieveListAdapter;

  /**
   * Category from the fragment arguments: 0 means the daily quests, and 1 to 8 choose which user
   * figure is shown and compared.
   */
  private int achieveType;

  private TextView txtAchieve;

  private ListView lstMain;

  /**
   * Set on the first call to achieved and never cleared here, so the check runs at most once per
   * fragment instance.
   */
  private boolean isAchievedLoad;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frg_achieve, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    this.setCommonAction(view);
    this.view = view;

    // アチーブメントタイプ
    achieveType = this.getArguments().getInt("ARG_ACHIEVE_TYPE");

    // achieveType above comes from the arguments, which must be set before this runs;
    // Bundle.getInt yields 0 when the key is missing, so such a fragment shows the daily quests.
    txtAchieve = CommonUtil.getFontSegTextView(view, R.id.txt_achieve);
    lstMain = (ListView) view.findViewById(R.id.lst_main);
    lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // The footer is added before setAdapter below, which older ListView versions require.
    lstMain.addFooterView(this.getActivity().getLayoutInflater().inflate(R.layout.inc_list_footer, null));
    lstMain.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      }
    });

    // Created before the category branch because selectList uses it here, and insertAchieve reuses
    // it later.
    tAchieveDao = new TAchieveDao(this.getActivity().getApplicationContext());

    // デイリーアチーブメント詳細表示
    if (achieveType == 0) {
      this.setDailyAchieve();

      // 各アチーブメント詳細表示
    } else {
      // Loads this category's rows; rows already achieved carry a tAchieveDto, which achieved
      // relies on to skip them.
      achieveDtoList = tAchieveDao.selectList(null, achieveType);
    }

    // Both branches above must leave achieveDtoList set before the adapter is built from it.
    achieveListAdapter = new AchieveListAdapter(this.getActivity().getApplicationContext(), R.layout.lst_achieve, achieveDtoList, achieveType);
    lstMain.setAdapter(achieveListAdapter);

    // ユーザの実績情報
    switch (achieveType) {
    // Each case shows the figure that achieved compares against for the same category; a category
    // outside 0 to 8 leaves the header text unchanged.
    case 0:
      // ログイン日数
      txtAchieve.setText(Integer.toString(Global.tUserDto.loginCnt) + " DAYS");
      break;
    case 1:
      // 戦闘勝利数
      txtAchieve.setText(Integer.toString(Global.tUserDto.fightCnt));
      break;
    case 2:
      // ユニット獲得数
      TUnitDao tUnitDao = new TUnitDao(this.getContext());
      // Unit and stage totals are counted from their tables rather than read from the cached user.
      txtAchieve.setText(Integer.toString(tUnitDao.getCount(null)));
      break;
    case 3:
      // 敵撃破数
      txtAchieve.setText(Integer.toString(Global.tUserDto.enemyCnt));
      break;
    case 4:
      // 累計コイン
      txtAchieve.setText(Integer.toString(Global.tUserDto.totalCoin));
      break;
    case 5:
      //　累計SP獲得
      txtAchieve.setText(Integer.toString(Global.tUserDto.totalSp));
      break;
    case 6:
      //　最大ダメージ
      txtAchieve.setText(Integer.toString(Global.tUserDto.maxDamage));
      break;
    case 7:
      // 進行ステージ数
      TStageDao tStageDao = new TStageDao(this.getContext());
      txtAchieve.setText(Integer.toString(tStageDao.getCount(null)));
      break;
    case 8:
      // 最大パーティ
      int pow = 0;
      // Party power is the sum of getPow over the active party's ally units plus any assist units.
      // For example, units of 100 and 150 with one assist of 50 give 300.
      List<UnitDto> allyUnitDtoList = UnitStatusUtil.getAllyUnitList(
          this.getContext(),
          Global.tUserDto.actPartyNo,
          null,
          true,
          1,
          1);
      for (UnitDto unitDto : allyUnitDtoList) {
        pow += unitDto.getPow();
        if (unitDto.assistUnitDto != null) {
          pow += unitDto.assistUnitDto.getPow();
        }
      }
      txtAchieve.setText(Integer.toString(pow));
      break;
    }

  }

  /**
   * Builds the six daily rows: three quest tiers read the quest counter and three fight tiers read
   * the fight counter. Any tier that is reached and not yet paid out is rewarded immediately.
   */
  private void setDailyAchieve() {
    // Each reward value stores how many tiers of its group have already paid out, so opening the
    // screen again does not pay the same tier twice.
    int questRecord = PreferenceUtils.getInt(this.getContext(), "DAILY_QUEST_COUNT");
    int questReward = PreferenceUtils.getInt(this.getContext(), "DAILY_QUEST_REWARD");
    int fightRecord = PreferenceUtils.getInt(this.getContext(), "DAILY_FIGHT_COUNT");
    int fightReward = PreferenceUtils.getInt(this.getContext(), "DAILY_FIGHT_REWARD");

    achieveDtoList = new ArrayList<>();

    AchieveDto achieve1Dto = new AchieveDto();
    achieve1Dto.questId = 1;
    achieve1Dto.condition = 2;
    achieve1Dto.count = questRecord;
    achieve1Dto.rewardText = this.getContext().getResources().getString(R.string.item_type_9) + " x 1";
    achieveDtoList.add(achieve1Dto);
    // Example: questRecord 6 with questReward 0 pays tier 1 (needs 2) and tier 2 (needs 5), saving
    // 1 and then 2; tier 3 needs 10 and stays open.
    if (achieve1Dto.condition <= achieve1Dto.count) {
      achieve1Dto.isAchieved = true;
      if (questReward < 1) {
        this.setDailyReward(1);
        questReward = 1;
        // The paid level is saved right after each grant, so a tier that has paid is skipped on
        // later visits.
        PreferenceUtils.setInt(this.getContext(), "DAILY_QUEST_REWARD", questReward);
      }
    }

    AchieveDto achieve2Dto = new AchieveDto();
    achieve2Dto.questId = 2;
    achieve2Dto.condition = 5;
    achieve2Dto.count = questRecord;
    achieve2Dto.rewardText = this.getContext().getResources().getString(R.string.item_type_9) + " x 1";
    achieveDtoList.add(achieve2Dto);
    if (achieve2Dto.condition <= achieve2Dto.count) {
      achieve2Dto.isAchieved = true;
      // Each tier checks its own level, so several tiers reached at once all pay out, in order.
      if (questReward < 2) {
        this.setDailyReward(1);
        questReward = 2;
        PreferenceUtils.setInt(this.getContext(), "DAILY_QUEST_REWARD", questReward);
      }
    }

    AchieveDto achieve3Dto = new AchieveDto();
    achieve3Dto.questId = 3;
    achieve3Dto.condition = 10;
    achieve3Dto.count = questRecord;
    achieve3Dto.rewardText = "SP 100";
    achieveDtoList.add(achieve3Dto);
    if (achieve3Dto.condition <= achieve3Dto.count) {
      achieve3Dto.isAchieved = true;
      if (questReward < 3) {
        this.setDailyReward(2);
        questReward = 3;
        PreferenceUtils.setInt(this.getContext(), "DAILY_QUEST_REWARD", questReward);
      }
    }

    AchieveDto achieve4Dto = new AchieveDto();
    achieve4Dto.questId = 4;
    achieve4Dto.condition = 1;
    achieve4Dto.count = fightRecord;
    // The fight tiers need 1, 2 and 3 fights and each gives type 3, two gems; fightRecord 2 with
    // fightReward 0 pays tiers 4 and 5.
    achieve4Dto.rewardText = this.getContext().getResources().getString(R.string.gem) + " x 2";
    achieveDtoList.add(achieve4Dto);
    if (achieve4Dto.condition <= achieve4Dto.count) {
      achieve4Dto.isAchieved = true;
      if (fightReward < 1) {
        this.setDailyReward(3);
        fightReward = 1;
        PreferenceUtils.setInt(this.getContext(), "DAILY_FIGHT_REWARD", fightReward);
      }
    }

    AchieveDto achieve5Dto = new AchieveDto();
    achieve5Dto.questId = 5;
    achieve5Dto.condition = 2;
    achieve5Dto.count = fightRecord;
    achieve5Dto.rewardText = this.getContext().getResources().getString(R.string.gem) + " x 2";
    achieveDtoList.add(achieve5Dto);
    if (achieve5Dto.condition <= achieve5Dto.count) {
      achieve5Dto.isAchieved = true;
      if (fightReward < 2) {
        this.setDailyReward(3);
        fightReward = 2;
        PreferenceUtils.setInt(this.getContext(), "DAILY_FIGHT_REWARD", fightReward);
      }
    }

    AchieveDto achieve6Dto = new AchieveDto();
    achieve6Dto.questId = 6;
    achieve6Dto.condition = 3;
    achieve6Dto.count = fightRecord;
    achieve6Dto.rewardText = this.getContext().getResources().getString(R.string.gem) + " x 2";
    achieveDtoList.add(achieve6Dto);
    if (achieve6Dto.condition <= achieve6Dto.count) {
      achieve6Dto.isAchieved = true;
      if (fightReward < 3) {
        this.setDailyReward(3);
        fightReward = 3;
        PreferenceUtils.setInt(this.getContext(), "DAILY_FIGHT_REWARD", fightReward);
      }
    }

  }

  /**
   * Type 1 raises the item level by one, type 2 adds 100 SP to both sp and totalSp, and type 3
   * adds two gems.
   */
  private void setDailyReward(int type) {
    TUserDao tUserDao = new TUserDao(this.getContext());
    // Only userId and the field for the chosen reward are filled in, each as the cached value plus
    // the reward; for example gem 10 becomes 12 for type 3.
    TUserDto tUserDto = new TUserDto();
    tUserDto.userId = Global.tUserDto.userId;
    if (type == 1) {
      // アイテムLv＋1
      tUserDto.itemLv = Global.tUserDto.itemLv + 1;
    } else if (type == 2) {
      // SP＋100
      tUserDto.sp = Global.tUserDto.sp + 100;
      tUserDto.totalSp = Global.tUserDto.totalSp + 100;
    } else if (type == 3) {
      // ジェム＋2
      tUserDto.gem = Global.tUserDto.gem + 2;
    }
    tUserDao.update(null, tUserDto);
    // The cached user is cleared and rebuilt through CacheUtil.setUser. Later tiers in the same
    // setDailyAchieve call read Global.tUserDto again, so it must be non-null once this returns.
    Global.tUserDto = null;
    CacheUtil.setUser(this.getContext());

    ToastUtil.showToast(this.getResources().getString(R.string.achieve_done));

  }

  /**
   * Records every row of the current category whose threshold the user has now reached, then
   * refreshes the list if any row changed.
   */
  public void achieved() {
    if (isAchievedLoad) {
      return;
    }
    isAchievedLoad = true;

    boolean achieveFlg = false;

    int stageCount = 0;
    int unitCount = 0;
    int partyPower = 0;
    // Only categories 2, 7 and 8 need a count from the database; the rest read Global.tUserDto
    // inside the loop.
    if (achieveType == 2) {
      // ユニット獲得数
      TUnitDao tUnitDao = new TUnitDao(this.getContext());
      unitCount = tUnitDao.getCount(null);
    } else if (achieveType == 7) {
      // 進行ステージ数
      TStageDao tStageDao = new TStageDao(this.getContext());
      stageCount = tStageDao.getCount(null);
    } else if (achieveType == 8) {
      // 最大パーティ
      List<UnitDto> allyUnitDtoList = UnitStatusUtil.getAllyUnitList(
          this.getContext(),
          Global.tUserDto.actPartyNo,
          null,
          true,
          1,
          1);
      for (UnitDto unitDto : allyUnitDtoList) {
        partyPower += unitDto.getPow();
        if (unitDto.assistUnitDto != null) {
          partyPower += unitDto.assistUnitDto.getPow();
        }
      }
    }

    // SQLCipher
    SQLiteDatabase db = DBConnection.getInstance(this.getContext()).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

    // All inserts share one transaction. It commits only if setTransactionSuccessful is reached;
    // an exception is printed, and endTransaction in finally then closes it uncommitted.
    try {

      // トランザクション開始
      db.beginTransaction();

      // Rows that already carry a tAchieveDto were recorded earlier and are not inserted again.
      for (AchieveDto achieveDto : achieveDtoList) {
        if (achieveDto.tAchieveDto != null) {
          // 達成済み
          continue;
        }

        // Category 0 has no case, so daily rows are never recorded here.
        switch (achieveType) {
        case 1:
          // 戦闘勝利数
          if (achieveDto.mAchieveDto.fightCnt <= Global.tUserDto.fightCnt) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        case 2:
          // ユニット獲得数
          if (achieveDto.mAchieveDto.unitCnt <= unitCount) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        case 3:
          // 敵撃破数
          if (achieveDto.mAchieveDto.enemyCnt <= Global.tUserDto.enemyCnt) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        case 4:
          // 累計コイン
          if (achieveDto.mAchieveDto.totalCoin <= Global.tUserDto.totalCoin) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        case 5:
          // 累計SP
          if (achieveDto.mAchieveDto.totalSp <= Global.tUserDto.totalSp) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        case 6:
          // 最大ダメージ
          if (achieveDto.mAchieveDto.maxDamage <= Global.tUserDto.maxDamage) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        case 7:
          // 進行ステージ
          if (achieveDto.mAchieveDto.stageCnt <= stageCount) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        case 8:
          // 最大パーティ
          if (achieveDto.mAchieveDto.partyPower <= partyPower) {
            achieveFlg = true;
            achieveDto.tAchieveDto = this.insertAchieve(db, achieveDto.mAchieveDto.achieveId);
          }
          break;
        }

      }

      db.setTransactionSuccessful();

      // The adapter is rebuilt and the toast shown only when at least one row was newly recorded.
      if (achieveFlg) {
        achieveListAdapter = new AchieveListAdapter(this.getActivity().getApplicationContext(), R.layout.lst_achieve, achieveDtoList, achieveType);
        lstMain.setAdapter(achieveListAdapter);
        achieveListAdapter.notifyDataSetChanged();
        ToastUtil.showToast(this.getResources().getString(R.string.achieve_done));
      }

    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      db.endTransaction();
    }
  }

  /**
   * Inserts the achievement inside the caller's transaction and returns a DTO holding only
   * achieveId, which marks the list row as done.
   */
  private TAchieveDto insertAchieve(final SQLiteDatabase db, final int achieveId) {
    // アチーブメント達成情報追加
    tAchieveDao.insert(db, achieveId);

    TAchieveDto tAchieveDto = new TAchieveDto();
    tAchieveDto.achieveId = achieveId;
    return tAchieveDto;
  }

}

/*
 * Shows a stage's detail screen: a pager over the five parties, toggles for three consumable
 * items, a link to the stage ranking and a start button that launches the battle. onViewCreated
 * reads the stage from the arguments, builds the party pager through setUnitEditDtoList and wires
 * the click handlers. The start handler checks these in order: a pending fight entry, an ad gate
 * for repeated auto requests, and whether the active party has units. It then either starts a type
 * 1 stage directly or charges coins for any other stage before calling startBattle. The item flags
 * and the shared Global.tUserDto link these steps, because startBattle deducts each selected item
 * and copies the flags into the stage DTO passed to BattleActivity. onResume prepares a rewarded
 * video ad only when the auto-request gate applies, and earning its reward resets the stored auto
 * count.
 */
package com.nordemex.plex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nordemex.plex.R;
import com.nordemex.plex.activity.BattleActivity;
import com.nordemex.plex.adapter.StageUnitPagerAdapter;
import com.nordemex.plex.dao.UnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitEditDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class QuestDetailFragment extends BaseFragment {

    /**
     * Root view kept so setUnitEditDtoList can find the pager indicator views through it.
     */
    private View view;
    private ViewPager vpMain;
    private StageInfoDto stageInfoDto;
    private StageUnitPagerAdapter stageUnitPagerAdapter;

    /**
     * One entry per party 1 to 5 in order, so pager position p shows party p+1.
     */
    private List<UnitEditDto> unitEditDtoList;
    /**
     * One indicator per pager page; setPager switches on only the one that matches the selected
     * index.
     */
    private View vwPager1;
    private View vwPager2;
    private View vwPager3;
    private View vwPager4;
    private View vwPager5;

    /**
     * Item toggles chosen on this screen; each flips only while the user holds at least one of
     * that item, and startBattle consumes one of each item whose flag is set.
     */
    private boolean isItemDrop;
    private boolean isItemRare;
    private boolean isItemExp;

    /**
     * Shared by the auto-ad dialog and the boss coin dialog; the handlers dismiss whichever dialog
     * the start button built last.
     */
    private ActionDialog actionDialog;

    /**
     * Created only in setRewardAd, after its gem and auto-count checks pass.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Limits the retry after a failed ad load to one extra loadAd for this fragment instance.
     */
    private boolean isAdRestart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_quest_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setCommonAction(view);

        // Must be stored before setUnitEditDtoList runs, because that method looks up the
        // indicator views through this field.
        this.view = view;
        // Later handlers reuse this same object, and startBattle writes the item flags into it
        // before passing it on.
        stageInfoDto = (StageInfoDto)getArguments().getSerializable("ARG_STAGE_INFO_DTO");

        CommonUtil.getFontSegTextView(view, R.id.txt_name).setText("STAGE  " + stageInfoDto.mStageDto.no);
        CommonUtil.getFontSegTextView(view, R.id.txt_ranking);

        vpMain = (ViewPager)view.findViewById(R.id.vp_main);
        vpMain.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        setUnitEditDtoList();

        LinearLayout llRanking = (LinearLayout) view.findViewById(R.id.ll_ranking);
        llRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                // The ranking screen receives the same stage DTO under the same argument key.
                QuestRankingFragment questRankingFragment = new QuestRankingFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ARG_STAGE_INFO_DTO", stageInfoDto);
                questRankingFragment.setArguments(bundle);
                Global.baseActivity.nextFragment(questRankingFragment);
            }
        });

        CommonUtil.setFontHosoText(view, R.id.txt_item_drop, getResources().getString(R.string.item_type_10) + "\nx " + Global.tUserDto.itemDrop);
        final LinearLayout llItemDrop = (LinearLayout) view.findViewById(R.id.ll_item_drop);
        llItemDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With none of this item held the tile ignores clicks, so the flag can only be set
                // for an item the user has.
                if (Global.tUserDto.itemDrop == 0) {
                    return;
                }

                SoundUtil.button();

                isItemDrop = !isItemDrop;
                llItemDrop.setBackgroundResource(isItemDrop ? R.color.back_battle_selected : R.color.back_battle_action);
            }
        });

        CommonUtil.setFontHosoText(view, R.id.txt_item_rare, getResources().getString(R.string.item_type_11)  + "\nx " + Global.tUserDto.itemRare);
        final LinearLayout llItemRare = (LinearLayout) view.findViewById(R.id.ll_item_rare);
        // Same toggle pattern as the drop item, applied to the rare item and its count.
        llItemRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Global.tUserDto.itemRare == 0) {
                    return;
                }

                SoundUtil.button();

                isItemRare = !isItemRare;
                llItemRare.setBackgroundResource(isItemRare ? R.color.back_battle_selected : R.color.back_battle_action);
            }
        });

        CommonUtil.setFontHosoText(view, R.id.txt_item_exp, getResources().getString(R.string.item_type_12) + "\nx " + Global.tUserDto.itemExp);
        final LinearLayout llItemExp = (LinearLayout) view.findViewById(R.id.ll_item_exp);
        // Same toggle pattern again, applied to the exp item and its count.
        llItemExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Global.tUserDto.itemExp == 0) {
                    return;
                }

                SoundUtil.button();

                isItemExp = !isItemExp;
                llItemExp.setBackgroundResource(isItemExp ? R.color.back_battle_selected : R.color.back_battle_action);
            }
        });

        final Button btnStart = (Button) view.findViewById(R.id.btn_start);
        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.right_bottom_in);
        btnStart.startAnimation(animation);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoundUtil.button();

                // A pending fight entry or wait date blocks the quest: the screen shows a notice
                // and closes its activity instead of starting anything.
                if (Global.fightEntryId != null || Global.fightWaitDate != null) {
                    ToastUtil.showToast(getResources().getString(R.string.fight_entry_info));
                    getActivity().finish();
                    return;
                }

                // check auto
                if (Global.tUserDto.buyGem < 50 && Global.isAutoRequest && PreferenceUtils.getInt(getContext(), "AUTO_COUNT") >= 5) {

                    // The gate applies only when bought gems are under 50, an auto request is
                    // active and the stored AUTO_COUNT is 5 or more. For example, 30 gems with a
                    // count of 5 shows this dialog, while a count of 4 goes on to the party check.
                    // Either way the start is aborted, so the user must press start again after
                    // the ad.
                    actionDialog = new ActionDialog(getActivity());
                    actionDialog.setMsg(getContext().getResources().getString(R.string.ad_auto_confirm));
                    actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The ad is shown only once it is loaded; otherwise a loading toast
                            // appears and the dialog stays open so the user can try again.
                            if (mRewardedVideoAd.isLoaded()) {
                                actionDialog.dismiss();
                                mRewardedVideoAd.show();
                            } else {
                                ToastUtil.showToast("video ad loading...");
                            }
                        }
                    });
                    actionDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SoundUtil.button();
                            // Declining clears the auto request, so the next start press skips
                            // this gate.
                            Global.isAutoRequest = false;
                            actionDialog.dismiss();
                        }
                    });
                    actionDialog.show();
                    return;
                }

                // 自分の編成を確認
                UnitDao unitDao = new UnitDao(getActivity().getApplicationContext());
                // Queries the units joined to the active party number; an empty result means the
                // party has no units, and the battle is refused.
                ConditionDto conditionDto = new ConditionDto();
                conditionDto.isGeneralJoin = true;
                conditionDto.secGeneralId = Global.tUserDto.actPartyNo;
                if (unitDao.selectAllyUnitList(null, conditionDto).size() == 0) {
                    ToastUtil.showToast(getResources().getString(R.string.quest_party_error));
                    return;
                }

                // Stageは料金無しで開始
                if (stageInfoDto.mStageDto.stageType == 1) {
                    // Stage type 1 starts without a coin cost and passes null as the db handle to
                    // startBattle.
                    startBattle(null);
                    return;
                }

                // Boss結構使う
                final int coin = stageInfoDto.mStageDto.no * 2000;

                // Any other stage type costs the stage number times 2000 coins, so stage 7 costs
                // 14,000; the confirm message appends this amount formatted with commas.
                actionDialog = new ActionDialog(getActivity());
                actionDialog.setMsg(getContext().getResources().getString(R.string.boss_confirm) + CommonUtil.getNumberFormatComma(coin));
                actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Refuses with a short-coin toast when the balance would go negative; an
                        // exact balance is allowed and leaves zero.
                        if (Global.tUserDto.coin - coin < 0) {
                            ToastUtil.showToast(getContext().getResources().getString(R.string.short_coin));
                            return;
                        }

                        SQLiteDatabase db = DBConnection.getInstance(getContext()).getWritableDatabase("YOUR_DB_PASSPHRASE");
                        try {
                            db.beginTransaction();

                            // coin 引当
                            TUserDao tUserDao = new TUserDao(getContext());
                            // Only userId and coin are filled in, and the new balance is computed
                            // from the cached global value.
                            TUserDto tUserDto = new TUserDto();
                            tUserDto.userId = Global.tUserDto.userId;
                            tUserDto.coin = Global.tUserDto.coin - coin;
                            tUserDao.update(db, tUserDto);

                            // Marked successful before startBattle runs, but endTransaction in
                            // finally runs after it, so the item updates startBattle makes on this
                            // same db are committed together with the coin update.
                            db.setTransactionSuccessful();

                            // global に保持の情報も更新
                            Global.tUserDto.coin = Global.tUserDto.coin - coin;

                            // 自動戦闘停止
                            Global.isAuto = false;

                            // Before the battle starts, the cached user receives the same
                            // deduction and auto battle is switched off.
                            startBattle(db);
                            actionDialog.dismiss();

                        } catch (Exception e) {
                            // On failure the stack trace is printed and the dialog stays open;
                            // endTransaction still runs in finally.
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                    }
                });

                actionDialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the ad is loaded again each time the screen returns while the
        // gate conditions hold.
        setRewardAd();
    }

    /**
     * ステージ開始
     */
    private void startBattle(SQLiteDatabase db) {

        // Item updates happen only if at least one toggle is on; otherwise the stage DTO goes
        // straight to BattleActivity with its existing item flags.
        if (isItemDrop || isItemRare || isItemExp) {

            // itemを引き当てる
            TUserDao tUserDao = new TUserDao(getContext());
            TUserDto tUserDto = new TUserDto();
            // Only the selected item counts are set on this DTO, each one less than the cached
            // count, so 3 drop items become 2.
            tUserDto.userId = Global.tUserDto.userId;

            if (isItemDrop) {
                tUserDto.itemDrop = Global.tUserDto.itemDrop - 1;
            }
            if (isItemRare) {
                tUserDto.itemRare = Global.tUserDto.itemRare - 1;
            }
            if (isItemExp) {
                tUserDto.itemExp = Global.tUserDto.itemExp - 1;
            }
            // Uses the caller's db: the open transaction from the boss path, or null from the type
            // 1 path.
            tUserDao.update(db, tUserDto);

            // 更新するためにnullにする
            Global.tUserDto = null;
            // The cached user is cleared before CacheUtil.setUser, which the preceding comment
            // marks as a refresh of the cached user.
            CacheUtil.setUser(getContext());

            // The flags travel to the battle inside the stage DTO.
            stageInfoDto.isItemDrop = isItemDrop;
            stageInfoDto.isItemRare = isItemRare;
            stageInfoDto.isItemExp = isItemExp;
        }

        // The stage DTO goes to BattleActivity under the same argument key, and the hosting
        // activity finishes so this screen is not returned to.
        Intent intent = new Intent(getActivity().getApplicationContext(), BattleActivity.class);
        intent.putExtra("ARG_STAGE_INFO_DTO", stageInfoDto);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Builds one UnitEditDto per party, attaches them to the pager and selects the active party;
     * on each page change it makes that party active if it has units.
     */
    public void setUnitEditDtoList() {

        // 1~5すべてのパーティの情報を取得してDtoに保持
        ConditionDto conditionDto = new ConditionDto();
        conditionDto.isGeneralJoin = true;

        List<Integer> generalIdList = new ArrayList<>();
        generalIdList.add(1);
        generalIdList.add(2);
        generalIdList.add(3);
        generalIdList.add(4);
        generalIdList.add(5);
        conditionDto.generalIdList = generalIdList;

        // Index i holds party i+1, which is why pager positions and actPartyNo differ by one
        // throughout.
        unitEditDtoList = new ArrayList<>();
        unitEditDtoList.add(getUnitEditDto(1));
        unitEditDtoList.add(getUnitEditDto(2));
        unitEditDtoList.add(getUnitEditDto(3));
        unitEditDtoList.add(getUnitEditDto(4));
        unitEditDtoList.add(getUnitEditDto(5));

        vwPager1 = view.findViewById(R.id.vw_pager_1);
        vwPager2 = view.findViewById(R.id.vw_pager_2);
        vwPager3 = view.findViewById(R.id.vw_pager_3);
        vwPager4 = view.findViewById(R.id.vw_pager_4);
        vwPager5 = view.findViewById(R.id.vw_pager_5);
        stageUnitPagerAdapter = new StageUnitPagerAdapter(getActivity(), unitEditDtoList);
        vpMain.setAdapter(stageUnitPagerAdapter);
        // actPartyNo is 1-based, so party 3 opens page index 2 and lights the third indicator.
        vpMain.setCurrentItem(Global.tUserDto.actPartyNo - 1);
        setPager(Global.tUserDto.actPartyNo - 1);

        vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // The indicator follows the visible page even when the active party does not
                // change.
                setPager(position);

                // 同じパーティの場合は何もせずリターン
                int actPartyNo = Global.tUserDto.actPartyNo;
                int partyNo = position+1;
                if (actPartyNo == partyNo) {
                    return;
                }

                // 残っている場合のみ更新
                UnitDao unitDao = new UnitDao(getActivity().getApplicationContext());
                ConditionDto conditionDto = new ConditionDto();
                conditionDto.isGeneralJoin = true;
                conditionDto.secGeneralId = partyNo;
                // A party becomes active only if it has joined units; swiping to an empty party
                // leaves actPartyNo unchanged, so the start button keeps using the previous party.
                if (unitDao.selectAllyUnitList(null, conditionDto).size() > 0) {

                    // DBを更新
                    TUserDao tUserDao = new TUserDao(getActivity().getApplicationContext());
                    TUserDto tUserDto = new TUserDto();
                    tUserDto.userId = Global.tUserDto.userId;
                    tUserDto.actPartyNo = partyNo;
                    // Persists only the party number, with no db handle, then mirrors it into the
                    // cached user.
                    tUserDao.update(null, tUserDto);
                    Global.tUserDto.actPartyNo = tUserDto.actPartyNo;
                }
            }
        });
    }

    /**
     * Collects the units assigned to the given party and places each one in one of four slots by
     * its party sort value; units with any other sort value are dropped, and empty slots stay
     * unset.
     */
    private UnitEditDto getUnitEditDto(int generalId) {

        UnitEditDto unitEditDto = new UnitEditDto();

        // 編成に設定されているUnitを取得
        List<UnitDto> unitDtoList = UnitStatusUtil.getAllyUnitList(getActivity().getApplicationContext(), generalId, null, true, 0, 0);
        for (UnitDto unitDto : unitDtoList) {
            switch (unitDto.tPartyDto.sort) {
                case 1: unitEditDto.unitDto1 = unitDto; break;
                case 2: unitEditDto.unitDto2 = unitDto; break;
                case 3: unitEditDto.unitDto3 = unitDto; break;
                case 4: unitEditDto.unitDto4 = unitDto; break;
            }
        }

        return unitEditDto;
    }

    /**
     * ViewPagerのアクティブ表示を設定
     * @param selectIndex
     */
    private void setPager(int selectIndex) {

        // Exactly one indicator gets the on drawable, the one at selectIndex; an index outside 0
        // to 4 turns them all off.
        vwPager1.setBackgroundResource(selectIndex == 0 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
        vwPager2.setBackgroundResource(selectIndex == 1 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
        vwPager3.setBackgroundResource(selectIndex == 2 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
        vwPager4.setBackgroundResource(selectIndex == 3 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
        vwPager5.setBackgroundResource(selectIndex == 4 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
    }

    private void setRewardAd() {

        // Skips the ad when bought gems exceed 50.
        if (Global.tUserDto.buyGem > 50) {
            return;
        }

        // auto連続買ってる場合
        if (!Global.isAutoRequest || PreferenceUtils.getInt(getContext(), "AUTO_COUNT") < 5) {
            // Also skips it unless an auto request is active and the stored AUTO_COUNT is at least
            // 5, the same auto-count condition the start button checks.
            return;
        }

        // The listener is registered before the loadAd call at the end, so the load callbacks
        // reach it.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // audioを開放
                if (Global.mediaPlayerMap != null) {
                    // Background music is stopped and released while the ad plays, and any error
                    // from the player is ignored; the closed callback below starts music again
                    // through the base activity.
                    try {
                        Global.mediaPlayerMap.stop();
                        Global.mediaPlayerMap.reset();
                        Global.mediaPlayerMap.release();
                        Global.mediaPlayerMap = null;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Global.baseActivity.setMusic();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

                try {
                    // An earned reward resets AUTO_COUNT to 0, so the next start press no longer
                    // meets the ad gate.
                    PreferenceUtils.setInt(getActivity().getApplicationContext(), "AUTO_COUNT", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

                // Retries a failed load once; the flag then stays set, so later failures on this
                // fragment are not retried.
                if (!isAdRestart) {
                    mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_reward_id), new AdRequest.Builder().build());
                    isAdRestart = true;
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_reward_id), new AdRequest.Builder().build());
    }
}

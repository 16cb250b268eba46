/*
 * Runs the game's home screen: it wires the menu buttons to other screens, shows coin, gem and
 * unread-mail counts, offers a rewarded video ad, shares the active party's power, and keeps the
 * local user row in step with the server. onCreate builds views and click handlers once. Each
 * onResume redraws currency, may divert to the opening screen, restarts the icon shake animations
 * and installs a fresh ad listener, then runs executeDaily, connectUserUpdate and initAdReward in
 * that order. In the ad flow, initAdReward picks a pending reward into adRewardId and loads an ad,
 * onRewarded calls updateAdReward to grant it, and the close callback toasts rewardMsg.
 * Global.tUserDto is the shared user state that every part reads, writes back through TUserDao,
 * and replaces via CacheUtil.setUser.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.nordemex.plex.R;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.request.UserShareData;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.api.response.UserShareInsertResponse;
import com.nordemex.plex.api.response.UserUpdateResponse;
import com.nordemex.plex.api.response.child.Mail;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.MBonusDao;
import com.nordemex.plex.dao.entity.TMailDao;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUnitSkillDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dialog.BonusDialog;
import com.nordemex.plex.dialog.MailDialog;
import com.nordemex.plex.dto.AdRewardDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBonusDto;
import com.nordemex.plex.dto.entity.TMailDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.DateUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Home screen activity. root, reviewDialog, apiErrorListener, isCache() and setMusic() are used
 * here but declared in a superclass. adRewardId is 0 when no reward is prepared, 1 to 8 for an
 * hourly reward and 101 to 105 for a daily one; isAdRestart allows a single ad reload retry per
 * resume; rewardMsg carries the grant text from updateAdReward to the ad-close callback.
 */
public class HomeActivity extends BaseActivity {
    /** ボーナスダイアログ */
    private BonusDialog bonusDialog;
    /** オープニング済フラグ */
    private boolean isOpening;
    /** メールダイアログ */
    private MailDialog mailDialog;
    /** メールDAO */
    private TMailDao tMailDao;
    /** ゲット待ち */
    private TextView txtUnget;
    /** ビデオ広告 */
    private RelativeLayout rlVideo;
    /** ビデオテキスト */
    private TextView txtVideo;
    /** ビデオイメージ */
    private ImageView imgVideo;
    /** ビデオ広告 */
    private RewardedVideoAd mRewardedVideoAd;
    /** ビデオ広告ID */
    private int adRewardId;
    /** ビデオ広告リストア済 */
    private boolean isAdRestart;
    /** リワードメッセージ */
    private String rewardMsg;

    /**
     * Builds the layout, fonts and header, creates the rewarded ad instance and mail DAO, draws
     * the unread badge, and attaches one click listener per menu entry; per-visit refresh work is
     * left to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isCache() is false the method returns before setContentView, so no views, DAO or
        // listeners are set up for this instance.
        if (!isCache()) return;

        // タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ページ設定
        setContentView(R.layout.act_home);
        root = (RelativeLayout) findViewById(R.id.root);

        // The ARG_OPENING extra defaults to false; onResume reads it to decide whether the opening
        // screen still has to be shown.
        isOpening = getIntent().getBooleanExtra("ARG_OPENING", false);
        // Global.isVersionGet is cleared each time this screen is created.
        Global.isVersionGet = false;

        // フォント変更
        CommonUtil.getFontDotTextView(root, R.id.txt_trial);
        CommonUtil.getFontDotTextView(root, R.id.txt_fight);
        CommonUtil.getFontDotTextView(root, R.id.txt_achieve);
        CommonUtil.getFontDotTextView(root, R.id.txt_edit);
        CommonUtil.getFontDotTextView(root, R.id.txt_unit);
        CommonUtil.getFontDotTextView(root, R.id.txt_item);
        CommonUtil.getFontDotTextView(root, R.id.txt_quest);
        CommonUtil.getFontDotTextView(root, R.id.txt_setting);
        CommonUtil.getFontDotTextView(root, R.id.txt_summon);
        CommonUtil.getFontDotTextView(root, R.id.txt_buy);
        // txtVideo is kept in a field because initAdReward writes either the present label or a
        // fixed wait text such as "0:03:00" into it.
        txtVideo = CommonUtil.getFontDotTextView(root, R.id.txt_video);
        // txtUnget is the unread-mail badge that setMailCount fills or hides.
        txtUnget = CommonUtil.getFontSegTextView(root, R.id.txt_unget);
        // imgVideo shows the icon of the reward that initAdReward has picked; onResume blanks it
        // first.
        imgVideo = (ImageView) findViewById(R.id.img_icon_ad);

        // ヘッダー
        TextView txtName = (TextView) findViewById(R.id.txt_header_title); txtName.setText(Global.tUserDto.name);
        // クエスト
        CommonUtil.getFontSegTextView(root, R.id.txt_quest_back_1);

        // 広告初期化
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // 0 means no reward is prepared; initAdReward picks a new one only while adRewardId is 0.
        adRewardId = 0;

        // メールDAO
        tMailDao = new TMailDao(getApplicationContext());
        // メールカウント設定
        setMailCount();

        // 編成ボタン
        RelativeLayout rlEdit = (RelativeLayout) findViewById(R.id.rl_edit); rlEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button handler, this one included, plays the button sound first and then
                // acts; screens are started with the application context.
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), UnitEditActivity.class);
                startActivity(intent);
            }
        });
        // キャラクターボタン
        RelativeLayout rlUnit = (RelativeLayout) findViewById(R.id.rl_unit); rlUnit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), UnitListActivity.class);
                startActivity(intent);
            }
        });
        // クエストボタン
        RelativeLayout rlQuest = (RelativeLayout) findViewById(R.id.rl_quest); rlQuest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                // Quests stay closed while a fight entry id or a fight wait date is set globally;
                // the user gets a toast and no screen opens.
                if (Global.fightEntryId != null || Global.fightWaitDate != null) {
                    ToastUtil.showToast(getResources().getString(R.string.fight_entry_info));
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), QuestActivity.class);
                startActivity(intent);
            }
        });
        // アイテムボタン
        RelativeLayout rlItem = (RelativeLayout) findViewById(R.id.rl_item); rlItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), EquipActivity.class);
                startActivity(intent);
            }
        });
        // 召喚ボタン
        RelativeLayout rlGacha = (RelativeLayout) findViewById(R.id.rl_summon); rlGacha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), SummonActivity.class);
                startActivity(intent);
            }
        });
        // トライアル
        RelativeLayout rlTrial = (RelativeLayout) findViewById(R.id.rl_trial); rlTrial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                // The trial button only shows a waiting toast and never opens a screen.
                ToastUtil.showToast(getResources().getString(R.string.trial_wait));
            }
        });
        // PvP
        RelativeLayout rlFight = (RelativeLayout) findViewById(R.id.rl_fight); rlFight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), FightActivity.class);
                startActivity(intent);
            }
        });
        // アチーブ
        LinearLayout llAchieve = (LinearLayout) findViewById(R.id.ll_achieve); llAchieve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), AchieveActivity.class);
                startActivity(intent);
            }
        });
        // メールボタン
        RelativeLayout rlMail = (RelativeLayout) findViewById(R.id.rl_mail); rlMail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                // Returns when a mail dialog is already visible, so a double tap cannot stack two
                // dialogs.
                if (mailDialog != null && mailDialog.isShowing()) return;
                // The callback redraws coin/gem and the unread badge from Global.tUserDto and the
                // mail table after the dialog reports back.
                mailDialog = new MailDialog(HomeActivity.this, new CommonListener() {
                    @Override
                    public void callback(Object... params) {
                        setCoinGem();
                        setMailCount();
                    }
                });
                mailDialog.show();
            }
        });
        // ツイッター
        RelativeLayout rlTwitter = (RelativeLayout) findViewById(R.id.rl_twitter); rlTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();

                // Gets the active party's units via Global.tUserDto.actPartyNo; an empty party
                // falls back to plain share text with no server call.
                List<UnitDto> unitDtos = UnitStatusUtil.getAllyUnitList(getApplicationContext(), Global.tUserDto.actPartyNo, null, true, 0, 0);
                if (unitDtos.size() == 0) {
                    generalShare(getResources().getString(R.string.share_2));
                    return;
                }

                int power = 0;
                RequestQuery requestQuery = new RequestQuery();
                UserShareData userShareData = new UserShareData();
                userShareData.token = Global.tUserDto.token;

                // Each unit's party sort slot (1 to 4) picks the matching main and assist fields,
                // and any other slot value is skipped. power adds every main and assist pow, e.g.
                // slot 1 main 120 with assist 30 plus slot 2 main 80 without assist gives 230.
                for (UnitDto unitDto : unitDtos) {
                    switch(unitDto.tPartyDto.sort) {
                        case 1:
                            userShareData.mainUnitId1 = unitDto.mUnitDto.unitId;
                            userShareData.mainUnitPow1 = unitDto.getPow();
                            power += userShareData.mainUnitPow1;
                            if (unitDto.assistUnitDto != null) {
                                userShareData.subUnitId1 = unitDto.assistUnitDto.mUnitDto.unitId;
                                userShareData.subUnitPow1 = unitDto.assistUnitDto.getPow();
                                power += userShareData.subUnitPow1;
                            }
                            break;
                        case 2:
                            userShareData.mainUnitId2 = unitDto.mUnitDto.unitId;
                            userShareData.mainUnitPow2 = unitDto.getPow();
                            power += userShareData.mainUnitPow2;
                            if (unitDto.assistUnitDto != null) {
                                userShareData.subUnitId2 = unitDto.assistUnitDto.mUnitDto.unitId;
                                userShareData.subUnitPow2 = unitDto.assistUnitDto.getPow();
                                power += userShareData.subUnitPow2;
                            }
                            break;
                        case 3:
                            userShareData.mainUnitId3 = unitDto.mUnitDto.unitId;
                            userShareData.mainUnitPow3 = unitDto.getPow();
                            power += userShareData.mainUnitPow3;
                            if (unitDto.assistUnitDto != null) {
                                userShareData.subUnitId3 = unitDto.assistUnitDto.mUnitDto.unitId;
                                userShareData.subUnitPow3 = unitDto.assistUnitDto.getPow();
                                power += userShareData.subUnitPow3;
                            }
                            break;
                        case 4:
                            userShareData.mainUnitId4 = unitDto.mUnitDto.unitId;
                            userShareData.mainUnitPow4 = unitDto.getPow();
                            power += userShareData.mainUnitPow4;
                            if (unitDto.assistUnitDto != null) {
                                userShareData.subUnitId4 = unitDto.assistUnitDto.mUnitDto.unitId;
                                userShareData.subUnitPow4 = unitDto.assistUnitDto.getPow();
                                power += userShareData.subUnitPow4;
                            }
                            break;
                    }
                }

                userShareData.power = power;
                // A total power of 0 is treated like an empty party and uses the plain share text.
                if (power == 0) {
                    generalShare(getResources().getString(R.string.share_2));
                    return;
                }

                try {
                    // JSONオブジェクト
                    Gson gson = new Gson();
                    // The share data is serialized to JSON, encoded as UTF-8 bytes, then Base64,
                    // and sent as the single "data" parameter; if encoding throws, the stack trace
                    // is printed and nothing is shared.
                    String json = gson.toJson(userShareData);
                    byte[] userShareBytes = Base64.encodeBase64(json.getBytes("UTF-8"));
                    requestQuery.put("data", new String(userShareBytes));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // リクエストを投げる
                GsonRequest gsonRequest = new GsonRequest<>(
                        Request.Method.POST,
                        Constant.SERVER_URL + "/api/user_share_insert.php",
                        UserShareInsertResponse.class,
                        requestQuery,
                        new ResponseListener<UserShareInsertResponse>() {
                            @Override
                            public void execute(UserShareInsertResponse response) {
                                // The tweet intent is first sent to the Twitter app package; when
                                // startActivityForResult throws because no activity can handle it,
                                // the catch below resends the same text as a generic ACTION_SEND
                                // without a package.
                                try {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setPackage("com.twitter.android");
                                    // share_3 is formatted with the text and url returned by the
                                    // server, so the shared message depends on a successful
                                    // response.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_3, response.text, response.url));
                                    shareIntent.setType("text/plain");
                                    startActivityForResult(shareIntent, 0);
                                } catch (Exception e) {
                                    // ツイッターアプリがない場合は汎用共有
                                    try {
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_3, response.text, response.url));
                                        startActivity(shareIntent);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        },
                        apiErrorListener);
                // The request goes on the global Volley queue; failures are handled by
                // apiErrorListener and no share happens.
                Global.requestQueue.add(gsonRequest);
            }
        });
        // 動画広告ボタン
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video); rlVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                // The ad is shown only once loaded; otherwise a toast appears. The button is also
                // disabled until initAdReward has requested a load.
                if (!mRewardedVideoAd.isLoaded()) {
                    ToastUtil.showToast("video ad loading...");
                    return;
                }
                mRewardedVideoAd.show();
            }
        });
        // 購入ボタン
        RelativeLayout rlBuy = (RelativeLayout) findViewById(R.id.rl_buy); rlBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
                startActivity(intent);
            }
        });
        // 設定ボタン
        RelativeLayout rlSetting = (RelativeLayout) findViewById(R.id.rl_setting); rlSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * コイン・ジェム設定
     */
    private void setCoinGem() {
        // 所持金設定
        CommonUtil.setFontSegText(root, R.id.txt_coin, CommonUtil.getNumberFormatComma(Global.tUserDto.coin) + " G");
        CommonUtil.setFontSegText(root, R.id.txt_gem, CommonUtil.getNumberFormatComma(Global.tUserDto.gem));
    }

    /**
     * メールカウント設定
     */
    private void setMailCount() {
        // A filter DTO with getFlg 0 selects the mails that have not been received; a count of 0
        // hides the badge.
        TMailDto tMailDto = new TMailDto();
        tMailDto.getFlg = 0;
        List<TMailDto> tMailDtoList = tMailDao.selectList(null, tMailDto);
        // メール数更新
        if (tMailDtoList.size() > 0) {
            txtUnget.setText(Integer.toString(tMailDtoList.size()));
            txtUnget.setVisibility(View.VISIBLE);
        } else {
            txtUnget.setVisibility(View.GONE);
        }
    }

    /** ビデオ広告初期化 */
    private void initAdReward() {
        // A reward picked earlier is kept, so repeat calls cannot reroll it. onResume resets
        // adRewardId to 0 before calling, so each resume picks again.
        if (adRewardId != 0) return;

        List<Integer> rewards;

        // The default ad icon and a disabled button are the fallback state kept by both wait
        // branches below.
        imgVideo.setImageResource(R.drawable.icon_home_ad);
        rlVideo.setEnabled(false);

        AdRewardDto adRewardDto = AdRewardDto.newInstance(getApplicationContext());
        // Dates are compared as numeric stamps (yyyyMMdd, yyyyMMddHH, yyyyMMddHHmm), so later
        // times give larger numbers.
        long yyyymmdd = DateUtil.getYyyymmdd(new Date());
        long yyyymmddhh = DateUtil.getYyyymmddhh(new Date());
        // The daily flags are reset when the stored day is earlier than today, and the new day is
        // recorded.
        if (adRewardDto.dailyDateTime < yyyymmdd) {
            adRewardDto.initDaily();
            adRewardDto.dailyDateTime = yyyymmdd;
            adRewardDto.isDailyReward = false;
        }
        // The hourly flags are reset once the stored hour is at or before the hour of two hours
        // ago: with now in hour H, a stored H-2 or older resets, while H-1 does not.
        if (adRewardDto.hourDateTime <= DateUtil.getYyyymmddhh(new Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000L))) {
            adRewardDto.initHour();
            adRewardDto.hourDateTime = yyyymmddhh;
            adRewardDto.isHourReward = false;
        }
        // updateAdReward stamps hourNextDateTime with the grant minute and sets isMinReward. The
        // cooldown is lifted here once that minute is 3 or more minutes back.
        if (adRewardDto.hourNextDateTime <= DateUtil.getYyyymmddhhmm(new Date(System.currentTimeMillis() - 3 * 60 * 1000L))) {
            adRewardDto.isMinReward = false;
        }
        // The resets are persisted before branching, so the early returns below keep them.
        adRewardDto.save(getApplicationContext());

        // An active cooldown blocks the ad whenever hourly rewards remain, even if daily ones are
        // still unclaimed. adRewardId stays 0 and the button stays disabled.
        if (!adRewardDto.isHourReward && adRewardDto.isMinReward) {
            // 次の時間報酬まで3分待ち
            txtVideo.setText("0:03:00");
            return;
        }

        // Daily rewards come first; hourly rewards are offered only after every daily reward has
        // been claimed.
        if (!adRewardDto.isDailyReward) {
            // 日間報酬リスト
            rewards = new ArrayList<>();
            if (!adRewardDto.isDailyItemSummon) rewards.add(101); // 召喚1
            if (!adRewardDto.isDailyItemMaster) rewards.add(102); // マスター1
            if (!adRewardDto.isDailyItemRare) rewards.add(103); // レア1
            if (!adRewardDto.isDailyGem1) rewards.add(104); // ジェム5
            if (!adRewardDto.isDailyGem2) rewards.add(105); // ジェム5
            // One unclaimed id is drawn uniformly, e.g. with only 102 and 104 left, nextInt(2)
            // returns 0 or 1 and picks 102 or 104.
            if (rewards.size() > 0) {
                // リストからランダムで選ぶ
                adRewardId = rewards.get(CommonUtil.random.nextInt(rewards.size()));
                txtVideo.setText(getResources().getString(R.string.present));
                switch (adRewardId) {
                    case 101:
                        imgVideo.setImageResource(R.drawable.icon_item_summon);
                        break;
                    case 102:
                    imgVideo.setImageResource(R.drawable.icon_item_master);
                        break;
                    case 103:
                        imgVideo.setImageResource(R.drawable.icon_item_rare);
                        break;
                    case 104:
                        imgVideo.setImageResource(R.drawable.icon_gem);
                        break;
                    case 105:
                        imgVideo.setImageResource(R.drawable.icon_gem);
                        break;
                }

                // The ad is loaded only after a reward is chosen, and the button is enabled at the
                // same time, so a shown ad always has a reward id behind it.
                mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_reward_id), new AdRequest.Builder().build());
                rlVideo.setEnabled(true);

                return;
            } else {
                // 日間報酬は全て獲得済
                adRewardDto.isDailyReward = true;
                // Once every daily flag is set, the day is marked complete and saved, so later
                // calls skip the daily block until the date check resets it.
                adRewardDto.save(getApplicationContext());
            }
        }

        // The hourly reward pool has eight ids; pairs 1/2, 3/4 and 7/8 give the same reward and
        // use separate flags, so each can be earned twice per window.
        if (!adRewardDto.isHourReward) {
            // 時間報酬リスト
            rewards = new ArrayList<>();
            if (!adRewardDto.isHourSp1) rewards.add(1); // SP50
            if (!adRewardDto.isHourSp2) rewards.add(2); // SP50
            if (!adRewardDto.isHourCoin1) rewards.add(3); // コイン
            if (!adRewardDto.isHourCoin2) rewards.add(4); // コイン
            if (!adRewardDto.isHourItemDrop) rewards.add(5); // ドロップアイテム
            if (!adRewardDto.isHourItemExp) rewards.add(6); // 経験値アイテム
            if (!adRewardDto.isHourItemLv1) rewards.add(7); // レベルアイテム
            if (!adRewardDto.isHourItemLv2) rewards.add(8); // レベルアイテム
            if (rewards.size() > 0) {
                // リストからランダムで選ぶ
                adRewardId = rewards.get(CommonUtil.random.nextInt(rewards.size()));
                txtVideo.setText(getResources().getString(R.string.present));
                switch (adRewardId) {
                    case 1:
                        imgVideo.setImageResource(R.drawable.icon_sp);
                        break;
                    case 2:
                        imgVideo.setImageResource(R.drawable.icon_sp);
                        break;
                    case 3:
                        imgVideo.setImageResource(R.drawable.icon_coin);
                        break;
                    case 4:
                        imgVideo.setImageResource(R.drawable.icon_coin);
                        break;
                    case 5:
                        imgVideo.setImageResource(R.drawable.icon_item_drop);
                        break;
                    case 6:
                        imgVideo.setImageResource(R.drawable.icon_item_exp);
                        break;
                    case 7:
                        imgVideo.setImageResource(R.drawable.icon_item_lv);
                        break;
                    case 8:
                        imgVideo.setImageResource(R.drawable.icon_item_lv);
                        break;
                }
                mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_reward_id), new AdRequest.Builder().build());
                rlVideo.setEnabled(true);
                return;
            } else {
                // 時間報酬は全て獲得済
                adRewardDto.isHourReward = true;
                // When the hourly pool is empty, isHourReward is set and saved, so later calls
                // skip this block until the two-hour reset.
                adRewardDto.save(getApplicationContext());
            }
        }

        // With nothing left to offer, a fixed "1:30:00" text is shown and the button stays
        // disabled.
        txtVideo.setText("1:30:00");
    }

    /** ビデオ広告更新 */
    private void updateAdReward() {
        // Returns when no reward is pending, so an onRewarded callback after adRewardId was
        // cleared grants nothing.
        if (adRewardId == 0) return;

        TUserDto tUserDto;
        TUserDao tUserDao = new TUserDao(getApplicationContext());
        tUserDto = new TUserDto();
        // The update DTO carries userId plus only the fields that the switch below sets, computed
        // from the current Global.tUserDto values.
        tUserDto.userId = Global.tUserDto.userId;

        AdRewardDto adRewardDto = AdRewardDto.newInstance(getApplicationContext());
        // The grant minute is recorded for every reward type; initAdReward measures the 3-minute
        // cooldown from it.
        adRewardDto.hourNextDateTime = DateUtil.getYyyymmddhhmm(new Date());

        switch (adRewardId) {
            case 1:
            case 2:
                // Ids 1 and 2 grant the same 50 SP and add it to the lifetime SP total too; only
                // the claimed flag differs.
                if (adRewardId == 1) adRewardDto.isHourSp1 = true;
                else adRewardDto.isHourSp2 = true;
                tUserDto.sp = Global.tUserDto.sp + 50;
                tUserDto.totalSp = Global.tUserDto.totalSp + 50;
                rewardMsg = getResources().getString(R.string.get_item, "SP 50");
                break;
            case 3:
            case 4:
                if (adRewardId == 3) adRewardDto.isHourCoin1 = true;
                else adRewardDto.isHourCoin2 = true;
                int reward;
                int max = 1;
                TStageDao tStageDao = new TStageDao(getApplicationContext());
                // max becomes the id of the last cleared normal stage plus 1. The scan stops at
                // the first stage without a tStageDto row, and max stays 1 if none is cleared.
                List<StageInfoDto> stageInfoDtoList = tStageDao.selectAllList(null, 1);
                for (StageInfoDto stageInfoDto : stageInfoDtoList) {
                    if (stageInfoDto.tStageDto == null) break;
                    max = stageInfoDto.tStageDto.stageId + 1;
                }

                // The coin reward grows with progress. With max 1 and a random factor of 10, it is
                // 1*10*5+1000 = 1050; with max 4 and a factor of 10, it is 4*10*5+1000 = 1200.
                reward = max * CommonUtil.randomRange(max,max + 20) * 5 + 1000;
                tUserDto.coin = Global.tUserDto.coin + reward;
                tUserDto.totalCoin = Global.tUserDto.totalCoin + reward;
                rewardMsg = getResources().getString(R.string.get_item, reward + " G");
                break;
            case 5:
                adRewardDto.isHourItemDrop = true;
                tUserDto.itemDrop = Global.tUserDto.itemDrop + 1;
                rewardMsg = getResources().getString(R.string.get_item, getResources().getString(R.string.item_type_10));
                break;
            case 6:
                adRewardDto.isHourItemExp = true;
                tUserDto.itemExp = Global.tUserDto.itemExp + 1;
                rewardMsg = getResources().getString(R.string.get_item, getResources().getString(R.string.item_type_12));
                break;
            case 7:
                adRewardDto.isHourItemLv1 = true;
                tUserDto.itemLv = Global.tUserDto.itemLv + 1;
                rewardMsg = getResources().getString(R.string.get_item, getResources().getString(R.string.item_type_9));
                break;
            case 8:
                adRewardDto.isHourItemLv2 = true;
                // Ids 7 and 8 both add one level item; only the claimed flag differs.
                tUserDto.itemLv = Global.tUserDto.itemLv + 1;
                rewardMsg = getResources().getString(R.string.get_item, getResources().getString(R.string.item_type_9));
                break;
            case 101:
                adRewardDto.isDailyItemSummon = true;
                tUserDto.itemSummon = Global.tUserDto.itemSummon + 1;
                rewardMsg = getResources().getString(R.string.get_item, getResources().getString(R.string.item_type_7));
                break;
            case 102:
                adRewardDto.isDailyItemMaster = true;
                tUserDto.itemMaster = Global.tUserDto.itemMaster + 1;
                rewardMsg = getResources().getString(R.string.get_item, getResources().getString(R.string.item_type_13));
                break;
            case 103:
                adRewardDto.isDailyItemRare = true;
                tUserDto.itemRare = Global.tUserDto.itemRare + 1;
                rewardMsg = getResources().getString(R.string.get_item, getResources().getString(R.string.item_type_11));
                break;
            case 104:
                adRewardDto.isDailyGem1 = true;
                tUserDto.gem = Global.tUserDto.gem + 5;
                rewardMsg = getResources().getString(R.string.get_item, "5 " + getResources().getString(R.string.gem));
                break;
            case 105:
                adRewardDto.isDailyGem2 = true;
                tUserDto.gem = Global.tUserDto.gem + 5;
                rewardMsg = getResources().getString(R.string.get_item, "5 " + getResources().getString(R.string.gem));
                break;
        }
        // The user row is written first. Global.tUserDto is then nulled and CacheUtil.setUser is
        // called, so setCoinGem below reads the user after this update.
        tUserDao.update(null, tUserDto);
        Global.tUserDto = null;
        CacheUtil.setUser(getApplicationContext());
        // 次の報酬までの待ちフラグを保存
        adRewardDto.isMinReward = true;
        adRewardDto.save(getApplicationContext());

        // Clearing adRewardId makes a repeated onRewarded a no-op and lets the next initAdReward
        // pick a new reward.
        adRewardId = 0;
        setCoinGem();
    }

    /**
     * Runs on every return to this screen and reruns the refresh, ad and sync steps; the order
     * matters because executeDaily reads the sync date that the server response updates.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 所持金を設定
        setCoinGem();

        // オープニング済チェック
        if (isOpening && !PreferenceUtils.getBoolean(getApplicationContext(), "IS_OPENING")) {
            // isOpening is cleared so coming back from the opening screen does not launch it
            // again; the return skips the animations, ad setup and sync until the next resume.
            isOpening = false;
            startActivity(new Intent(getApplicationContext(), OpeningActivity.class));
            return;
        }

        // オールランダムシェイクアニメーション
        Animation ranAnim;
        // Each icon gets shake_1 or shake_2 at random, so the icons do not move in step.
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_fight).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_ad).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_mail).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_twitter).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_achieve).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_edit).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_unit).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_item).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_setting).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_summon).startAnimation(ranAnim);
        ranAnim = AnimationUtils.loadAnimation(getApplicationContext(), (CommonUtil.random.nextBoolean()) ? R.anim.shake_1 : R.anim.shake_2);
        findViewById(R.id.img_icon_buy).startAnimation(ranAnim);

        // The ad state is reset here: the icon is blanked, no reward is pending, and one load
        // retry is allowed again.
        imgVideo.setImageResource(0);
        adRewardId = 0;
        isAdRestart = false;
        // A new listener is installed on every resume, and each callback works on this activity's
        // fields.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {}
            @Override
            public void onRewardedVideoAdOpened() {
                // The background music player is stopped and released while the ad plays;
                // onRewardedVideoAdClosed calls setMusic afterwards.
                if (Global.mediaPlayerMap != null) {
                    Global.mediaPlayerMap.stop();
                    Global.mediaPlayerMap.reset();
                    Global.mediaPlayerMap.release();
                    Global.mediaPlayerMap = null;
                }
            }
            @Override
            public void onRewardedVideoStarted() {}
            @Override
            public void onRewardedVideoAdClosed() {
                // The grant text is shown once on close and then cleared; closing an ad before the
                // reward leaves nothing to show.
                if (StringUtils.isNotEmpty(rewardMsg)) {
                    ToastUtil.showToast(rewardMsg);
                    rewardMsg = null;
                }

                setMusic();
            }
            @Override
            public void onRewarded(RewardItem reward) {
                // Granting happens only on the reward callback, not on close, so skipping the
                // video gives nothing.
                updateAdReward();
            }
            @Override
            public void onRewardedVideoAdLeftApplication() {}
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // After the first failed load, the load is retried once; isAdRestart blocks
                // further retries until the next onResume.
                if (!isAdRestart) {
                    mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_reward_id), new AdRequest.Builder().build());
                    isAdRestart = true;
                }
            }
            @Override
            public void onRewardedVideoCompleted() {}
        });

        // 日跨り処理
        executeDaily();

        // ユーザーアップデートリクエストを投げる
        connectUserUpdate();

        // ビデオ広告
        initAdReward();
    }

    @Override
    public void onDestroy() {
        // The listener is detached before destroy so no callback reaches a destroyed activity.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    /** 日跨り表示 */
    private void executeDaily() {
        // The login day is compared with the sync date formatted as yyyyMMdd; if they match or no
        // sync date exists, only the review prompt is considered.
        String loginDay = Global.tUserDto.loginDay.toString();
        String syncDay = DateUtil.date2string(Global.tUserDto.syncDate, "yyyyMMdd");
        if (Global.tUserDto.syncDate == null || loginDay.equals(syncDay)) {
            // レビューリクエストダイアログ
            showReviewDialog();
            return;
        }
        // Returns when a bonus dialog is already visible, since this method also runs again after
        // each sync response.
        if (bonusDialog != null && bonusDialog.isShowing()) return;

        // ログボ
        List<MBonusDto> mBonusDtoList = new MBonusDao(getApplicationContext()).select(null);
        bonusDialog = new BonusDialog(this, mBonusDtoList, new CommonListener() {
            @Override
            public void callback(Object... params) {
                setCoinGem();
            }
        });
        // The login bonus dialog is shown only while loginCnt is below the number of bonus rows,
        // e.g. 7 rows and loginCnt 7 shows nothing.
        if (Global.tUserDto.loginCnt < mBonusDtoList.size()) bonusDialog.show();

        // デイリークエスト・デイリーファイトの達成回数リセット
        PreferenceUtils.setInt(getApplicationContext(), "DAILY_QUEST_COUNT", 0);
        PreferenceUtils.setInt(getApplicationContext(), "DAILY_QUEST_REWARD", 0);
        PreferenceUtils.setInt(getApplicationContext(), "DAILY_FIGHT_COUNT", 0);
        PreferenceUtils.setInt(getApplicationContext(), "DAILY_FIGHT_REWARD", 0);
    }

    /** レビューリクエストダイアログ */
    private void showReviewDialog() {
        // The prompt appears only when no review dialog is showing, the user has not reviewed
        // (reviewFlg 0), and the last prompt is at least 2 days back by DateUtil.differenceDays.
        if (reviewDialog != null && reviewDialog.isShowing()) return;
        if (Global.tUserDto.reviewFlg != 0) return;
        if (2 > DateUtil.differenceDays(new Date(), Global.tUserDto.reviewDispDate)) return;

        reviewDialog = new ActionDialog(HomeActivity.this);
        reviewDialog.setMsg(getString(R.string.review_confirm));
        // Accepting sets reviewFlg to 1 and adds 30 gems in the table and in Global.tUserDto,
        // opens the store page, and redraws currency; with reviewFlg no longer 0, the prompt never
        // returns.
        reviewDialog.btnPositive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtil.button();
                TUserDao tUserDao = new TUserDao(getApplicationContext());
                TUserDto tUserDto = new TUserDto();
                tUserDto.userId = Global.tUserDto.userId;
                tUserDto.reviewFlg = 1;
                tUserDto.gem = Global.tUserDto.gem + 30; //ジェムを上げる
                tUserDao.update(null, tUserDto);
                Global.tUserDto.reviewFlg = 1;
                Global.tUserDto.gem = tUserDto.gem;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nordemex.plex"));
                startActivityForResult(intent, 0);

                setCoinGem();

                reviewDialog.dismiss();
            }
        });
        reviewDialog.show();

        // The display date is stored as soon as the dialog is shown, so the 2-day gap counts from
        // each showing whatever the user answers.
        TUserDao tUserDao = new TUserDao(getApplicationContext());
        TUserDto tUserDto = new TUserDto();
        tUserDto.userId = Global.tUserDto.userId;
        tUserDto.reviewDispDate = new Date();
        tUserDao.update(null, tUserDto);
        Global.tUserDto.reviewDispDate = tUserDto.reviewDispDate;
    }

    /**
     * ユーザー更新リクエスト
     */
    private void connectUserUpdate() {
        // SYSTEM_DATE is written only after a sync response has been processed, so a failed sync
        // is retried on the next resume. Integer minutes apply: 570000 ms gives 9 and skips,
        // 600000 ms gives 10 and sends.
        long systemDate = PreferenceUtils.getLong(getApplicationContext(), "SYSTEM_DATE");
        // 前回同期から10分未満なら送らない
        if ((System.currentTimeMillis() - systemDate) / 60000 < 10) return;

        TUnitDao tUnitDao = new TUnitDao(getApplicationContext());
        TStageDao tStageDao = new TStageDao(getApplicationContext());
        List<StageInfoDto> stageInfoDtoList = tStageDao.selectAllList(null, 1);
        List<StageInfoDto> bossStageInfoDtoList = tStageDao.selectAllList(null, 2);

        RequestQuery requestQuery = new RequestQuery();
        // デバイストークン
        String deviceToken = PreferenceUtils.getString(getApplicationContext(), "DEVICE_TOKEN");
        // The device token is sent only when it is non-empty; every other field is always sent.
        if (StringUtils.isNotEmpty(deviceToken)) {
            requestQuery.put("device_token", deviceToken);
        }
        // All values are sent as strings from boxed user fields, so a null field here would throw
        // before the request is queued.
        requestQuery.put("push_flg", Global.tUserDto.pushFlg.toString());
        requestQuery.put("coin", Global.tUserDto.coin.toString());
        requestQuery.put("gem", Global.tUserDto.gem.toString());
        requestQuery.put("buy_gem", Global.tUserDto.buyGem.toString());
        requestQuery.put("item_summon", Global.tUserDto.itemSummon.toString());
        requestQuery.put("item_summon_rare", Global.tUserDto.itemSummonRare.toString());
        requestQuery.put("item_lv", Global.tUserDto.itemLv.toString());
        requestQuery.put("item_drop", Global.tUserDto.itemDrop.toString());
        requestQuery.put("item_rare", Global.tUserDto.itemRare.toString());
        requestQuery.put("item_exp", Global.tUserDto.itemExp.toString());
        requestQuery.put("item_master", Global.tUserDto.itemMaster.toString());
        requestQuery.put("unit_cnt", Integer.toString(tUnitDao.getCount(null)));
        requestQuery.put("fight_cnt", Global.tUserDto.fightCnt.toString());
        requestQuery.put("enemy_cnt", Global.tUserDto.enemyCnt.toString());
        requestQuery.put("total_coin", Global.tUserDto.totalCoin.toString());
        requestQuery.put("total_sp", Global.tUserDto.totalSp.toString());
        requestQuery.put("max_damage", Global.tUserDto.maxDamage.toString());
        int stageId = 0;
        // The highest cleared stage is the last row before the first one without a tStageDto; 0 is
        // sent when nothing is cleared. The same scan is repeated for the boss list (type 2).
        for (StageInfoDto stageInfoDto : stageInfoDtoList) {
            if (stageInfoDto.tStageDto == null) break;
            stageId = stageInfoDto.tStageDto.stageId;
        }
        requestQuery.put("stage_id", Integer.toString(stageId));
        stageId = 0;
        for (StageInfoDto stageInfoDto : bossStageInfoDtoList) {
            if (stageInfoDto.tStageDto == null) break;
            stageId = stageInfoDto.tStageDto.stageId;
        }
        requestQuery.put("boss_stage_id", Integer.toString(stageId));
        requestQuery.put("mail_id", Global.tUserDto.mailId.toString());
        requestQuery.put("review_flg", Global.tUserDto.reviewFlg.toString());
        requestQuery.put("login_day", Global.tUserDto.loginDay.toString());
        requestQuery.put("login_cnt", Global.tUserDto.loginCnt.toString());

        // リクエストを投げる
        GsonRequest gsonRequest = new GsonRequest<>(
                Request.Method.POST,
                Constant.SERVER_URL + "/api/user_update.php",
                UserUpdateResponse.class,
                requestQuery,
                responseListener,
                apiErrorListener);
        // Queued on the global request queue; success goes to responseListener, failure to
        // apiErrorListener.
        Global.requestQueue.add(gsonRequest);
    }

    // ユーザー更新リクエストレスポンス
    private ResponseListener<UserUpdateResponse> responseListener = new ResponseListener<UserUpdateResponse>() {
        // Stores server mail, applies any skill reset, and records the sync date in one
        // transaction, then reruns executeDaily even if that processing failed.
        @Override
        public void execute(UserUpdateResponse response) {
            // Returns on a missing response or result, without touching the database or running
            // executeDaily.
            if (response == null || response.result == null) return;
            // All writes below share this transaction, so they commit together or not at all.
            SQLiteDatabase database = DBConnection.getInstance(getApplication()).getWritableDatabase("DATABASE_PASSWORD");
            try {
                database.beginTransaction();

                // ユーザ情報の設定
                TUserDao tUserDao = new TUserDao(getApplicationContext());
                TUserDto tUserDto = new TUserDto();
                tUserDto.userId = Global.tUserDto.userId;

                // mailId starts from the stored value and rises to the largest id received, so the
                // next sync reports the newest mail held.
                int mailId = Global.tUserDto.mailId;
                boolean isSkillReset = false;
                if (response.result.mail != null) {
                    // 送られてきたメールを全部登録
                    int sp = 0;
                    int buyGem = 0;
                    // Each mail becomes its own row. Integer.valueOf throws on non-numeric text,
                    // and the catch then leaves the transaction uncommitted and SYSTEM_DATE
                    // unchanged.
                    for (Mail mail : response.result.mail) {
                        TMailDto tMailDto = new TMailDto();
                        tMailDto.mailId = Integer.valueOf(mail.id);
                        tMailDto.title = mail.title;
                        tMailDto.comment = mail.comment;
                        if (mail.coin != null) tMailDto.coin = Integer.valueOf(mail.coin);
                        if (mail.gem != null) tMailDto.gem = Integer.valueOf(mail.gem);
                        // buy_gem and sp are summed over all mails and added straight to the user,
                        // e.g. mails with sp 10 and 20 add 30; coin, gem, unit, equip, skill and
                        // item values are kept on the mail row.
                        if (mail.buy_gem != null) buyGem += Integer.valueOf(mail.buy_gem);
                        if (mail.unit_id != null) tMailDto.unitId = Integer.valueOf(mail.unit_id);
                        if (mail.equip_id != null) tMailDto.equipId = Integer.valueOf(mail.equip_id);
                        if (mail.skill_id != null) tMailDto.skillId = Integer.valueOf(mail.skill_id);
                        if (mail.skill_type != null) tMailDto.skillType = Integer.valueOf(mail.skill_type);
                        if (mail.skill_lv != null) tMailDto.skillLv = Integer.valueOf(mail.skill_lv);
                        if (mail.item_type != null) tMailDto.itemType = Integer.valueOf(mail.item_type);
                        // One mail flagged "1" is enough to reset skills for every unit.
                        if (mail.is_skill_reset != null && "1".equals(mail.is_skill_reset)) isSkillReset = true;
                        if (mail.sp != null) sp += Integer.valueOf(mail.sp);

                        tMailDao.insert(database, tMailDto);
                        if (mailId < tMailDto.mailId) mailId = tMailDto.mailId;
                    }
                    if (mailId > 0) tUserDto.mailId = mailId;
                    if (buyGem > 0) tUserDto.buyGem = Global.tUserDto.buyGem + buyGem;
                    if (sp > 0) tUserDto.sp = Global.tUserDto.sp + sp;
                }
                // The skill reset deletes each unit's skill rows and sets its sp to 0 inside the
                // same transaction.
                if (isSkillReset) {
                    TUnitSkillDao tUnitSkillDao = new TUnitSkillDao(getApplicationContext());
                    TUnitDao tUnitDao = new TUnitDao(getApplicationContext());
                    // スキルポイントを全部白に
                    List<TUnitDto> tUnitDtoList = tUnitDao.selectAll(database);
                    for (TUnitDto tUnitDto : tUnitDtoList) {
                        tUnitSkillDao.delete(database, tUnitDto.unitId);
                        TUnitDto unitDto = new TUnitDto();
                        unitDto.unitId = tUnitDto.unitId;
                        unitDto.sp = 0;
                        tUnitDao.update(database, unitDto);
                    }
                }
                // 同期日保存
                tUserDto.syncDate = DateUtil.string2date(response.result.sync_date, "yyyyMMddHHmmss");
                tUserDao.update(database, tUserDto);

                // The commit takes place in endTransaction; without this call the finally block
                // rolls everything back.
                database.setTransactionSuccessful();

                // The throttle timestamp, cache reload and badge refresh happen only on success,
                // so a failed response leaves the next resume free to sync again.
                PreferenceUtils.setLong(getApplicationContext(), "SYSTEM_DATE", System.currentTimeMillis());
                Global.tUserDto = null;
                CacheUtil.setUser(getApplicationContext());
                setMailCount();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction is always ended, committing or rolling back, before executeDaily
                // runs.
                database.endTransaction();
            }

            // 日跨り処理
            executeDaily();
        }
    };
}

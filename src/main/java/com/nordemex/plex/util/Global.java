/*
 * Process-wide mutable state, kept in public static fields and shared by screens, services and
 * helper threads. It holds the current activity, screen sizes, the user row and the master caches
 * that CacheUtil fills and clears, and the battle state that BattleThread polls. It also holds the
 * sound and music players, one slot for each shared listener, and the fonts. Only the two
 * MediaPlayer fields are volatile; the rest are plain statics with no locking here.
 */
package com.nordemex.plex.util;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.android.volley.RequestQueue;
import com.nordemex.plex.activity.BaseActivity;
import com.nordemex.plex.dto.BattleDto;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.dto.entity.MUnitMatchDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.listener.CommonListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * グローバル変数
 *
 */
public class Global {

  /** アクティビティのフレーム数 */
  public static int frameRate = 25;

  /** アクティビティの待ち時間の基準値 */
  public static int waitCnt = 4;

  /** 対戦エントリーID */
  public static String fightEntryId;

  /** バージョン */
  public static String appliVer;

  /** Fight画面の待ち時間 */
  public static Date fightWaitDate;

  /** バージョン確認の有無 */
  public static boolean isVersionGet = false;

  public static boolean isES11 = false;

  /** 現在のアクティビティ */
  public static BaseActivity baseActivity;

  public static float dp;

  /**
   * Integer rather than int, so it is null until set, and unboxing it before then throws.
   */
  public static Integer width;

  public static Integer height;

  /** ユーザー情報 */
  public static TUserDto tUserDto;

  /** バトルスキルマスタ */
  public static Map<Integer, MBattleSkillDto> mBattleSkillDtoMap;

  /** サポートスキルマスタ */
  public static Map<Integer, MSupportSkillDto> mSupportSkillDtoMap;

  /** パッシブスキルマスタ */
  public static Map<Integer, MPassiveSkillDto> mPassiveSkillDtoMap;

  /** ユニットマッチマスタ */
  public static List<MUnitMatchDto> mUnitMatchDtoList;

  /**
   * メディアプレイヤー
   */
  public static volatile MediaPlayer mediaPlayer;

  public static boolean mediaNoPauseFlg;

  /**
   * メディアプレイヤー(マップ用)*/
  public static volatile MediaPlayer mediaPlayerMap;

  /**
   * サウンドプール
   */
  public static SoundPool soundPool;

  /**
   * サウンドプールIDリスト
   */
  public static int[] soundIds;

  /**
   * 色々変換したときのドロアブル
   */
  public static Map<String, Integer>drawableMap;

  /**
   * 共通リスナー
   */
  public static CommonListener battleDialogListener;
  /**
   * Each listener field holds one listener and starts as null. Assigning a new listener replaces
   * the previous one, and calling through an unset field throws.
   */
  public static CommonListener unitExpDialogListener;
  public static CommonListener resultListener;
  public static CommonListener fightResultListener;
  public static CommonListener unitDetailDialogListener;

  public static CommonListener battleSkillListener;
  public static CommonListener battleSkillRemoveListener;
  public static CommonListener dispSkillButtonListener;

  public static CommonListener dispMapInfoListener;
  public static CommonListener dispHpListener;
  public static CommonListener fightTurnChangeListener;

  public static CommonListener underButtonDispListener;

  /**
   * タッチ・画面切替等のリスナー
   */
  public static CommonListener dungeonPosTouchListener;
  public static CommonListener worldMovePosTouchListener;
  public static CommonListener dispChangeListener;
  public static CommonListener endRetryDialogListener;

  /**
   * バトル情報
   */
  public static BattleInfoDto battleInfoDto;

  /**
   * バトル用の再生速度
   */
  public static int battleSpeed;

  /**
   * バトル用の省略設定
   */
  public static int battleSkip;

  /**
   * 自動戦闘設定
   */
  public static boolean isAuto;

  /**
   * 敵ユニットのテクスチャ
   */
  public static Map<Integer, Integer> enemyUnitTextureMap;

  /**
   * 自動リクエスト
   */
  public static boolean isAutoRequest = true;

  /**
   * Request処理の共通クラス
   */
  public static RequestQueue requestQueue;


  public static BattleDto battleDto;

  /**
   * インタースティシャル広告呼び出し回数
   */
  public static int adInterstitialCnt;

  /**
   * フォント
   */
  public static Typeface fontHoso;
  /**
   * CommonUtil's font helpers pass these fields to setTypeface as they are, so they need to be
   * assigned before those helpers run.
   */
  public static Typeface fontDot;
  public static Typeface fontSeg;
  public static Typeface fontLogo;
}

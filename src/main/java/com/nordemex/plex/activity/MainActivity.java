/*
 * Startup screen that loads fonts, caches and shared globals. It then runs a chain of POST
 * requests that decides whether the app must be updated, whether the SQLCipher database must be
 * rebuilt or refreshed, and whether a player must be created or restored, before it opens
 * HomeActivity. Control runs version_get first. Create_get follows when the T_WORLD_SHOP table is
 * missing, when no user is loaded, or when the user's master version is behind, and then
 * master_get runs; a known user with a current master version goes straight to the home screen.
 * After master data is written, startType 1 registers a new player through user_update, and
 * startType 2 restores one from a code and password through backup_get, which also queues
 * backup_delete. Fields such as versionGetResult, nickname and startType carry state between these
 * asynchronous handlers.
 */
package com.nordemex.plex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordemex.plex.R;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.BackupGetResponse;
import com.nordemex.plex.api.response.CommonResponse;
import com.nordemex.plex.api.response.CreateGetResponse;
import com.nordemex.plex.api.response.MasterGetResponse;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.api.response.UserUpdateResponse;
import com.nordemex.plex.api.response.VersionGetResponse;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.CommonDao;
import com.nordemex.plex.dao.entity.TAchieveDao;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dao.entity.TMailDao;
import com.nordemex.plex.dao.entity.TPartyDao;
import com.nordemex.plex.dao.entity.TPlateDao;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dao.entity.TTutorialDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUnitSkillDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dao.entity.TWorldShopDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.entity.TAchieveDto;
import com.nordemex.plex.dto.entity.TEquipDto;
import com.nordemex.plex.dto.entity.TMailDto;
import com.nordemex.plex.dto.entity.TPartyDto;
import com.nordemex.plex.dto.entity.TPlateDto;
import com.nordemex.plex.dto.entity.TStageDto;
import com.nordemex.plex.dto.entity.TTutorialDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUnitSkillDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.dto.entity.TWorldShopDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.ProgressUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends BaseActivity {

	/**
	 * Set by the version_get handler and read later by the master_get, user_update, backup_get and
	 * backup_delete steps for the master version, so those requests must only run after
	 * version_get has answered.
	 */
	private VersionGetResponse.VersionGetResult versionGetResult;
	/**
	 * Kept in step with the nickname input by its TextWatcher; it is checked only when the
	 * register button is pressed, as 2 to 12 characters after trimming.
	 */
	private String nickname = "";
	private String language = "";
	/**
	 * Read once from preferences in onCreate; while it is true, both the screen tap and the
	 * register button only show a toast and stop.
	 */
	private boolean isDelete = false;
	/**
	 * 1 means a new game and 2 means continuing from a code and password; the two option rows set
	 * it, and the master_get handler branches on it to choose user_update or backup_get.
	 */
	private  int startType = 1;
	/**
	 * Held as fields because backup_get and backup_delete read the typed text after the click
	 * handler has returned.
	 */
	private EditText edtCode;
	private EditText edtPassword;

	private void setGCM() {
	}

	/**
	 * Sets up shared globals (fonts, dp scale, app version number, request queue, caches) and
	 * wires the screen's listeners. It starts version_get at once when Global.isVersionGet is set;
	 * otherwise the chain starts from the register button, or a screen tap skips it for an
	 * existing user.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_main);
		root = (RelativeLayout) findViewById(R.id.root);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// ユーザデータ削除フラグ取得
		isDelete = PreferenceUtils.getBoolean(getApplicationContext(), "IS_DELETE");

		// 広告初期化
		MobileAds.initialize(this, getResources().getString(R.string.ad_app_id));

		// フォント設定
		Global.fontHoso	= Typeface.createFromAsset(getAssets(), "font_mplus.ttf");
		Global.fontSeg	= Typeface.createFromAsset(getAssets(), "seguibli.ttf");
		Global.fontDot	= Typeface.createFromAsset(getAssets(), "JF-Dot-MPlusH12.ttf");
		Global.fontLogo	= Typeface.createFromAsset(getAssets(), "font_logo.ttf");

		// サイズ設定
		Global.dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		// APPバージョン
		Global.appliVer	= Integer.toString(25);

		// 言語
		language = getResources().getConfiguration().locale.getLanguage();

		// リクエストキュー生成
		Global.requestQueue = Volley.newRequestQueue(getApplicationContext());
		// Every connect method below adds its request to this shared queue, so it must exist
		// before any of them runs.
		if(Global.requestQueue != null) {
			Global.requestQueue.start();
		}

		// ユニットDRAWABLEマップ生成
		UnitUtil.createDrawableMap();

		// キャッシュ設定
		try {
			// Cache loading failures are only logged, so the screen still opens without them.
			CacheUtil.setCache(getApplicationContext());
			CacheUtil.setSoundCache(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// レイアウト
		ViewTreeObserver vto = root.getViewTreeObserver();
		// Records the root's size the first time layout completes. The listener removes itself so
		// later layouts don't run it again, and the null check keeps any size already stored in
		// Global.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(Global.width == null || Global.height == null) {
					Global.width  = root.getWidth();
					Global.height = root.getHeight();
				}
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// RootView Click
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// データ削除チェック
				if(isDelete) {
					ToastUtil.showToast(getResources().getString(R.string.backup_info));
					return;
				}

				// A tap goes straight to the home screen only for an existing local user when no
				// version check is flagged; with no user it does nothing, because registration
				// goes through the button.
				if (Global.tUserDto != null){
					if (Global.isVersionGet == false){
						mainStart(false);
					}
				}
			}
		});

		// テキスト設定
		CommonUtil.setFontSegText(root, R.id.txt_version, "Ver: 1.3.4");
		CommonUtil.getFontHosoTextView(root, R.id.txt_new_game);
		CommonUtil.getFontHosoTextView(root, R.id.txt_contine);

		// 点滅
		TextView txt = CommonUtil.getFontSegTextView(root, R.id.txt_touch_start);
		// Fades the tap prompt from full to 10% opacity over 1000 ms and back, repeating forever,
		// so one full blink takes 2 seconds.
		final AlphaAnimation anime = new AlphaAnimation(1.0f, 0.1f);
		anime.setDuration(1000);
		anime.setRepeatCount(Animation.INFINITE);
		anime.setRepeatMode(Animation.REVERSE);
		txt.startAnimation(anime);

		// When a version check is flagged, the request chain starts here without waiting for
		// input.
		if (Global.isVersionGet){
			connectVersionGet();
		}

		// ユーザ登録
		LinearLayout llRegister = (LinearLayout)findViewById(R.id.ll_register);
		// The register panel is shown only on a launch with no local user and no data-delete flag
		// set.
		if(Global.tUserDto == null) {
			// 初回起動時
			if(isDelete == false) {
				// 通常時(データ削除フラグ無)
				llRegister.setVisibility(View.VISIBLE);
			}
			// GCM
			setGCM();

		} else {
			// GCM
			String deviceToken = PreferenceUtils.getString(getApplicationContext(), "DEVICE_TOKEN");
			if (StringUtils.isEmpty(deviceToken)){
				setGCM();
			}
		}

		// 名前入力
		EditText edtNickname = (EditText)findViewById(R.id.edt_nickname);
		edtNickname.setTypeface(Global.fontHoso);
		// Copies every edit into the nickname field, which the register check and user_update
		// read.
		edtNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nickname = s.toString();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// コード入力
		edtCode = (EditText)findViewById(R.id.edt_code);
		edtCode.setTypeface(Global.fontHoso);

		// パスワード
		edtPassword = (EditText)findViewById(R.id.edt_password);
		edtPassword.setTypeface(Global.fontHoso);

		// 新規ゲーム
		final LinearLayout llNewGame = (LinearLayout)findViewById(R.id.ll_new_game);
		final LinearLayout llContinue = (LinearLayout)findViewById(R.id.ll_continue);
		final LinearLayout llNickname = (LinearLayout)findViewById(R.id.ll_nickname);
		final LinearLayout llCode = (LinearLayout)findViewById(R.id.ll_code);
		final LinearLayout llPassword = (LinearLayout)findViewById(R.id.ll_password);
		// Highlights the new-game row, shows only the nickname input and sets startType to 1.
		llNewGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llNewGame.setBackgroundColor(getResources().getColor(R.color.light_black));
				llContinue.setBackgroundColor(getResources().getColor(R.color.back_black));
				llNickname.setVisibility(View.VISIBLE);
				llCode.setVisibility(View.GONE);
				llPassword.setVisibility(View.GONE);
				startType = 1;
			}
		});

		// Highlights the continue row, swaps the nickname input for the code and password inputs,
		// and sets startType to 2.
		llContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llNewGame.setBackgroundColor(getResources().getColor(R.color.back_black));
				llContinue.setBackgroundColor(getResources().getColor(R.color.light_black));
				llNickname.setVisibility(View.GONE);
				llCode.setVisibility(View.VISIBLE);
				llPassword.setVisibility(View.VISIBLE);
				startType = 2;
			}
		});

		// ユーザ登録ボタン
		Button btnRegister = (Button)findViewById(R.id.btn_register);
		btnRegister.setTypeface(Global.fontSeg);
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Hiding the keyboard is best effort; a failure is logged and the click still
				// proceeds.
				try {
					// ソフトキーボードを閉じる
					InputMethodManager imm = (InputMethodManager)MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// データ削除チェック
				if(isDelete) {
					ToastUtil.showToast(getResources().getString(R.string.backup_info));
					return;
				}

				// 名前チェック
				if(startType == 1) {
					// NEW
					if(Global.tUserDto == null) {
						// Length is counted after trimming, so " A " counts as 1 and is rejected,
						// while 2 to 12 characters pass; the check applies only when no local user
						// exists.
						if(nickname.trim().length() < 2 || nickname.trim().length() > 12) {
							ToastUtil.showToast(getResources().getString(R.string.nickname_error));
							return;
						}
					}
				} else {
					// 引継ぎ
					if((Global.tUserDto == null &&
							(edtCode.getText().toString().trim().length() != 6 ||
							(edtPassword.getText().toString().trim().length() < 4 || edtPassword.getText().toString().trim().length() > 20))) ||
							edtPassword.getText().toString().matches("^[0-9a-zA-Z]+$") == false) {
						// The click is refused in two cases. With no local user, it is refused
						// when the trimmed code is not exactly 6 characters or the trimmed
						// password is outside 4 to 20. In any case, it is refused when the
						// untrimmed password holds anything but ASCII letters and digits. For
						// example, code ABC123 with password pass1 passes, while "pass 1" fails
						// the pattern.
						ToastUtil.showToast("ERROR");
						return;
					}
				}
				// Both start types begin with version_get; the choice made here is acted on only
				// after master data has been written.
				connectVersionGet();
			}
		});
	}

	/**
	 * Turns progress off and runs the local data fixes. It then opens HomeActivity with
	 * ARG_OPENING and finishes this screen, so Back does not return to it. isOpening is true only
	 * after a new user is registered.
	 */
	private void mainStart(boolean isOpening) {
		ProgressUtil.off();

		// パッチ処理
		patch();

		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.putExtra("ARG_OPENING", isOpening);
		startActivity(intent);
		finish();
	}

	/**
	 * Applies two local data corrections before the home screen opens; an exception is logged and
	 * leaves any later correction undone.
	 */
	private void patch() {
		try {
			// 世界商店ID:1を所持していればスキップ有効化
			TWorldShopDao tWorldShopDao = new TWorldShopDao(getApplicationContext());
			List<TWorldShopDto> tWorldShopDtoList = tWorldShopDao.selectAll(null);
			// Owning world shop item 1 sets skipValidFlg to 1 in both T_USER and the in-memory
			// user, and the loop stops at the first match.
			for (TWorldShopDto tWorldShopDto : tWorldShopDtoList){
				if (tWorldShopDto.worldShopId != 1){
					continue;
				}
				TUserDao tUserDao = new TUserDao(getApplicationContext());
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				tUserDto.skipValidFlg = 1;
				tUserDao.update(null, tUserDto);
				Global.tUserDto.skipValidFlg = 1;
				break;
			}

			// 装備強化値不正の修正
			TEquipDao tEquipDao = new TEquipDao(getApplicationContext());
			List<TEquipDto> dtoList = tEquipDao.selectAll(null);
			for (TEquipDto dto : dtoList){
				// A fresh DTO carries only the equip ID and the levels being reset, and the row is
				// updated only if at least one level is outside 0 to 10. For example, lv1 12, lv2
				// 5 and lv3 0 reset only lv1 to 1.
				TEquipDto tEquipDto = new TEquipDto();
				tEquipDto.equipId = dto.equipId;
				boolean isError = false;

				if (dto.lv1 < 0 || dto.lv1 > 10){
					tEquipDto.lv1 = 1;
					isError = true;
				}
				if (dto.lv2 < 0 || dto.lv2 > 10){
					tEquipDto.lv2 = 1;
					isError = true;
				}
				if (dto.lv3 < 0 || dto.lv3 > 10){
					tEquipDto.lv3 = 1;
					isError = true;
				}
				if (isError){
					tEquipDao.update(null, tEquipDto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shared by every request: it turns progress off and logs any HTTP status and body. A player
	 * with no local user then sees a server error toast and stays here, while an existing user is
	 * sent on to the home screen despite the failure.
	 */
	protected Response.ErrorListener apiErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ProgressUtil.off();
			if (error != null){
				error.printStackTrace();
				if (error.networkResponse != null) {
					System.out.println(error.networkResponse.statusCode);
					System.out.println(new String(error.networkResponse.data));
				}
			}

			if (Global.tUserDto == null){
				ToastUtil.showToast(getResources().getString(R.string.server_error));
			} else {
				// エラーでも起動
				mainStart(false);
			}
		}
	};


	//==========================================================
    //
    // 接続開始(version_get)
    //
    //==========================================================
    public synchronized void connectVersionGet() {

        // プログレス起動
        ProgressUtil.on(MainActivity.this);

        // リクエスト
        Class<VersionGetResponse> clazz = VersionGetResponse.class;
        // Shows progress and posts an empty query to version_get, passing Constant.CONNECT_TIMEOUT
        // and 0 where the other requests pass neither. Progress stays on through the requests that
        // follow until mainStart, the update dialog or an error turns it off.
        RequestQuery params = new RequestQuery();
        GsonRequest<VersionGetResponse> request =
			new GsonRequest<VersionGetResponse>(Method.POST, Constant.SERVER_URL + "/api/version_get.php", Constant.CONNECT_TIMEOUT, 0, clazz, params, responseVersionGetListener, apiErrorListener);
        Global.requestQueue.add(request);
    }


	//==========================================================
    //
    // 受信(version_get)
    //
    //==========================================================
    private ResponseListener<VersionGetResponse> responseVersionGetListener = new ResponseListener<VersionGetResponse>() {
		// The app version, 25 from onCreate, is compared as an integer with app_android: a server
		// value of 26 opens the update dialog, and 25 or lower continues; a non-numeric value
		// makes parseInt throw. Otherwise a missing T_WORLD_SHOP table or no local user forces
		// create_get. A user whose mstVer is at least the server master number, such as 10 against
		// 10, skips straight to the home screen.
		@Override
		public void execute(VersionGetResponse response) {
			versionGetResult = response.result;

			if(StringUtils.isNotEmpty(Global.appliVer) &&
				Integer.parseInt(Global.appliVer) < Integer.parseInt(versionGetResult.app_android)) {
				// ↓バージョンアップ有
				showAppliVersionDialog();
			} else {

				// DBテーブル存在チェック - 初回
				CommonDao dao = new CommonDao(getApplicationContext());
				boolean isExists = dao.existsTable(null, "T_WORLD_SHOP");
				if (isExists == false) {
					// フルDB構築
					connectCreateGet();
				} else {
					// マスタに差分があれば更新
					if(Global.tUserDto == null) {
						// マスタ差分：あり
						connectCreateGet();
					} else {
						if(Global.tUserDto.mstVer >= Integer.parseInt(versionGetResult.master)) {
							// マスタ差分：無
							mainStart(false);
						} else {
							// マスタ差分：有
							connectCreateGet();
						}
					}
				}
			}
		}
	};

	// 毎回ダイアログをだす
	private void showAppliVersionDialog() {
		// プログレス停止
		ProgressUtil.off();

		// ダイアログ作成
		final ActionDialog dialog = new ActionDialog(MainActivity.this);
		// Both buttons dismiss the dialog, open the app's store page and finish this screen, so
		// the chain never continues past a reported newer version.
		dialog.setUpdate();
		dialog.btnPositive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// GO!
				final Uri uri = Uri.parse("market://details?id=com.nordemex.plex");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});
		dialog.btnNegative.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				final Uri uri = Uri.parse("market://details?id=com.nordemex.plex");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	//==========================================================
    //
    // 接続開始(create_get)
    //
    //==========================================================
    public synchronized void connectCreateGet() {
        // リクエスト
        Class<CreateGetResponse> clazz = CreateGetResponse.class;
        // Posts an empty query to create_get, whose handler builds the database and then requests
        // master data.
        RequestQuery params = new RequestQuery();
        GsonRequest<CreateGetResponse> request =
			new GsonRequest<CreateGetResponse>(Method.POST, Constant.SERVER_URL + "/api/create_get.php", clazz, params, responseCreateGetResponseListener, apiErrorListener);
        Global.requestQueue.add(request);
    }


	//==========================================================
    //
    // 受信(create_get)
    //
    //==========================================================
    private ResponseListener<CreateGetResponse> responseCreateGetResponseListener = new ResponseListener<CreateGetResponse>() {
		// Runs each non-blank statement from the result in one transaction; a statement that
		// throws SQLiteException is skipped and the rest still run. An EOF line stops execution.
		// Without one, an exception rolls everything back and turns progress off with no message.
		@Override
		public void execute(CreateGetResponse response) {

            // DB接続
            DBConnection dbConnection = DBConnection.getInstance(getApplicationContext());
            SQLiteDatabase database = dbConnection.getWritableDatabase("YOUR_DB_PASSPHRASE");

			// DB構築
			try {
				database.beginTransaction();
				boolean isEof = false;
				for (String sql : response.result) {
					if(StringUtils.isBlank(sql)) {
						continue;
					}
					if("EOF".equals(sql.trim()) == false) {
						// SQL実行
						try {
							database.execSQL(sql);
						} catch (SQLiteException e) {
							continue;
						}
					} else {
						isEof = true;
						break;
					}
				}
				if (isEof == false){
					throw new Exception();
				}
				// Marked successful before master data is requested. connectMasterGet only queues
				// a request, so its response is handled after this handler returns and the finally
				// block has ended the transaction.
				database.setTransactionSuccessful();

				// マスタ情報取得
				connectMasterGet();
			} catch (Exception e) {
				e.printStackTrace();
				// プログレス停止
				ProgressUtil.off();
				return;
			} finally {
				database.endTransaction();
			}
		}
    };


	//==========================================================
    //
    // 接続開始(master_get)
    //
    //==========================================================
    public synchronized void connectMasterGet() {

        // Tells the player new data is being fetched, then posts the device language so the master
        // rows come back for that language.
        ToastUtil.showToast(getResources().getString(R.string.new_data));

		// リクエスト
        Class<MasterGetResponse> clazz = MasterGetResponse.class;
        RequestQuery params = new RequestQuery();
        params.put("language", language);
        GsonRequest<MasterGetResponse> request =
			new GsonRequest<MasterGetResponse>(Method.POST, Constant.SERVER_URL + "/api/master_get.php", clazz, params, responseMasterGetListener, apiErrorListener);
        Global.requestQueue.add(request);
    }


	//==========================================================
    //
    // 受信(master_get)
    //
    //==========================================================
    private ResponseListener<MasterGetResponse> responseMasterGetListener = new ResponseListener<MasterGetResponse>() {
		// Empties every master table and reloads it from the returned statements inside one
		// transaction. A result without the EOF line rolls the deletes back too, so the previous
		// master data stays. Failing statements are logged and skipped.
		@Override
		public void execute(MasterGetResponse response) {

            // DB接続
            DBConnection dbConnection = DBConnection.getInstance(getApplicationContext());
            SQLiteDatabase database = dbConnection.getWritableDatabase("YOUR_DB_PASSPHRASE");

			try {
				database.beginTransaction();

				// マスタテーブルデータ削除
				database.execSQL("DELETE FROM M_UNIT");
				database.execSQL("DELETE FROM M_UNIT_SKILL");
				database.execSQL("DELETE FROM M_DEPLOY");
				database.execSQL("DELETE FROM M_BATTLE_SKILL");
				database.execSQL("DELETE FROM M_SUPPORT_SKILL");
				database.execSQL("DELETE FROM M_PASSIVE_SKILL");
				database.execSQL("DELETE FROM M_EQUIP");
				database.execSQL("DELETE FROM M_STAGE");
				database.execSQL("DELETE FROM M_PATTERN");
				database.execSQL("DELETE FROM M_STAGE_MAP");
				database.execSQL("DELETE FROM M_ACHIEVE");
				database.execSQL("DELETE FROM M_UNIT_MATCH");
				database.execSQL("DELETE FROM M_WORLD");
				database.execSQL("DELETE FROM M_WORLD_MAP");
				database.execSQL("DELETE FROM M_BONUS");
				database.execSQL("DELETE FROM M_WORLD_SHOP");

				// SQL実行
				boolean isEof = false;
				for (String sql : response.result) {
					if(StringUtils.isBlank(sql)) {
						continue;
					}
					if("EOF".equals(sql.trim()) == false) {
						try {
							// SQL実行
							database.execSQL(sql);
						} catch (SQLiteException e) {
							e.printStackTrace();
						}
					} else {
						isEof = true;
						break;
					}
				}
				if (isEof == false){
					throw new Exception();
				}

				database.setTransactionSuccessful();
				
			} catch (Exception e) {
				e.printStackTrace();
				// プログレス停止
				ProgressUtil.off();
				return;
			} finally {
				database.endTransaction();
			}

			// With no local user, the stored startType picks the next request: 1 registers through
			// user_update and 2 restores through backup_get.
			if(Global.tUserDto == null) {
				// 新規
				if(startType == 1) {
					connectUserUpdate();
				} else if(startType == 2) {
					connectBackupGet();
				}
			} else {
				// 更新
				TUserDao dao = new TUserDao(getApplicationContext());
				TUserDto dto = new TUserDto();
				dto.userId = Global.tUserDto.userId;
				dto.mstVer = Integer.parseInt(versionGetResult.master);
				dao.update(database, dto);

				CacheUtil.setCache(getApplicationContext());
				mainStart(false);
			}
		}
    };


	//==========================================================
    //
    // 接続開始(user_update)
    //
    //==========================================================
    public synchronized void connectUserUpdate() {

		// リクエスト
        RequestQuery params = new RequestQuery();
        // Sends the app and master versions, the nickname, the device details, the language and
        // the country, with device fixed at 0; device_token is added only when a non-empty one is
        // stored.
        params.put("app_ver", Global.appliVer);
        params.put("mst_ver", versionGetResult.master);
        params.put("name", nickname);
        params.put("device", "0");
        params.put("uuid", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("model", android.os.Build.MODEL);
        params.put("os_ver", android.os.Build.VERSION.RELEASE);
        params.put("language", language);
        params.put("country", getResources().getConfiguration().locale.getCountry());
        String device_token = PreferenceUtils.getString(getApplicationContext(), "DEVICE_TOKEN");
    	if (StringUtils.isNotEmpty(device_token)){
    		params.put("device_token", device_token);
    	}

		// リクエスト
        Class<UserUpdateResponse> clazz = UserUpdateResponse.class;
        GsonRequest<UserUpdateResponse> request =
			new GsonRequest<UserUpdateResponse>(Method.POST, Constant.SERVER_URL + "/api/user_update.php", clazz, params, responseUserUpdateListener, apiErrorListener);
        Global.requestQueue.add(request);
    }

	//==========================================================
    //
    // 受信(user_update)
    //
    //==========================================================
    private ResponseListener<UserUpdateResponse> responseUserUpdateListener = new ResponseListener<UserUpdateResponse>() {
		// In one transaction, stores the new user built from the server's user_id, token and code
		// plus the local nickname, language, country and master version, and adds the tutorial
		// row. A non-numeric user_id or any insert failure rolls back, turns progress off and
		// shows a user error toast. On success the cache is reloaded and the home screen opens
		// with the opening flag.
		@Override
		public void execute(UserUpdateResponse response) {

            // DB接続
            DBConnection dbConnection = DBConnection.getInstance(getApplicationContext());
            SQLiteDatabase database = dbConnection.getWritableDatabase("YOUR_DB_PASSPHRASE");

			try {
				database.beginTransaction();

				// tユーザ情報
				TUserDao tUserDao = new TUserDao(getApplicationContext());
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Integer.parseInt(response.result.user_id);
				tUserDto.name = nickname;
				tUserDto.token = response.result.token;
				tUserDto.code = response.result.code;
				tUserDto.language = language;
				tUserDto.country = getResources().getConfiguration().locale.getCountry();
				tUserDto.mstVer = Integer.parseInt(versionGetResult.master);
				tUserDao.insert(database, tUserDto);

				// tチュートリアル
				TTutorialDao tTutorialDao = new TTutorialDao(getApplicationContext());
				tTutorialDao.insert(database, null);
				
				database.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
				// プログレス停止
				ProgressUtil.off();
				ToastUtil.showToast(MainActivity.this.getResources().getString(R.string.user_error));
				return;
			} finally {
				database.endTransaction();
			}

			// キャッシュ
			CacheUtil.setCache(getApplicationContext());

			mainStart(true);
		}
	};


	//==========================================================
    //
    // 接続開始(backup_get)
    //
    //==========================================================
    public synchronized void connectBackupGet() {

		// リクエスト
        RequestQuery params = new RequestQuery();
        // Sends the code and password exactly as typed, untrimmed, together with the app and
        // master versions.
        params.put("app_ver", Global.appliVer);
        params.put("mst_ver", versionGetResult.master);
        params.put("code", edtCode.getText().toString());
        params.put("password", edtPassword.getText().toString());

		// リクエスト
        Class<BackupGetResponse> clazz = BackupGetResponse.class;
        GsonRequest<BackupGetResponse> request =
			new GsonRequest<BackupGetResponse>(Method.POST, Constant.SERVER_URL + "/api/backup_get.php", clazz, params, responseBackupGetListener, apiErrorListener);
        Global.requestQueue.add(request);
    }

	//==========================================================
    //
    // 受信(backup_get)
    //
    //==========================================================
    private ResponseListener<BackupGetResponse> responseBackupGetListener = new ResponseListener<BackupGetResponse>() {
		// An NG status ends handling with nothing changed. Otherwise every player table is emptied
		// and refilled from the JSON strings in the result within one transaction. Any exception
		// therefore restores the previous data, turns progress off and shows a user error toast.
		@Override
		public void execute(BackupGetResponse response) {
			
			// エラー
			if("NG".equals(response.status)) {
				return;
			}

            // DB接続
            DBConnection dbConnection = DBConnection.getInstance(getApplicationContext());
            SQLiteDatabase database = dbConnection.getWritableDatabase("YOUR_DB_PASSPHRASE");

			try {
				database.beginTransaction();
					
				// テーブルデータ削除
				database.execSQL("DELETE FROM T_ACHIEVE");
				database.execSQL("DELETE FROM T_EQUIP");
				database.execSQL("DELETE FROM T_MAIL");
				database.execSQL("DELETE FROM T_PARTY");
				database.execSQL("DELETE FROM T_PLATE");
				database.execSQL("DELETE FROM T_STAGE");
				database.execSQL("DELETE FROM T_TUTORIAL");
				database.execSQL("DELETE FROM T_UNIT");
				database.execSQL("DELETE FROM T_UNIT_SKILL");
				database.execSQL("DELETE FROM T_USER");
				database.execSQL("DELETE FROM T_WORLD_SHOP");

                // Dao
                TAchieveDao tAchieveDao = new TAchieveDao(getApplicationContext());
                TEquipDao tEquipDao = new TEquipDao(getApplicationContext());
                TMailDao tMailDao = new TMailDao(getApplicationContext());
                TPartyDao tPartyDao = new TPartyDao(getApplicationContext());
                TPlateDao tPlateDao = new TPlateDao(getApplicationContext());
                TStageDao tStageDao = new TStageDao(getApplicationContext());
                TTutorialDao tTutorialDao = new TTutorialDao(getApplicationContext());
                TUnitDao tUnitDao = new TUnitDao(getApplicationContext());
                TUnitSkillDao tUnitSkillDao = new TUnitSkillDao(getApplicationContext());
                TUserDao tUserDao = new TUserDao(getApplicationContext());
                TWorldShopDao tWorldShopDao = new TWorldShopDao(getApplicationContext());
				
                // Gson
				Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create();

				// t実績
				List<TAchieveDto> tAchieveDtoList = gson.fromJson(response.result.t_achieve, new TypeToken<List<TAchieveDto>>(){}.getType());
				// A null list inserts nothing and leaves the table empty; from each achievement
				// entry, only achieveId is stored.
				if (tAchieveDtoList != null){
					for(TAchieveDto tAchieveDto : tAchieveDtoList) {
						tAchieveDao.insert(database, tAchieveDto.achieveId);
					}
				}

				// t装備
				List<TEquipDto> tEquipDtoList = gson.fromJson(response.result.t_equip, new TypeToken<List<TEquipDto>>(){}.getType());
				if (tEquipDtoList != null){
					for(TEquipDto tEquipDto : tEquipDtoList) {
						tEquipDao.insertBackup(database, tEquipDto);
					}
				}
				
				// tメール
				List<TMailDto> tMailDtoList = gson.fromJson(response.result.t_mail, new TypeToken<List<TMailDto>>(){}.getType());
				if (tMailDtoList != null){
					for(TMailDto tMailDto : tMailDtoList) {
						tMailDao.insert(database, tMailDto);
					}
				}
				
				// tパーティ
				List<TPartyDto> tPartyDtoList = gson.fromJson(response.result.t_party, new TypeToken<List<TPartyDto>>(){}.getType());
				if (tPartyDtoList != null){
					for(TPartyDto tPartyDto : tPartyDtoList) {
						tPartyDao.insert(database, tPartyDto);
					}
				}
				
				// t皿
				List<TPlateDto> tPlateDtoList = gson.fromJson(response.result.t_plate, new TypeToken<List<TPlateDto>>(){}.getType());
				if (tPlateDtoList != null){
					for(TPlateDto tPlateDto : tPlateDtoList) {
						tPlateDao.insert(database, tPlateDto);
					}
				}
				
				// tステージ
				List<TStageDto> tStageDtoList = gson.fromJson(response.result.t_stage, new TypeToken<List<TStageDto>>(){}.getType());
				if (tStageDtoList != null){
					for(TStageDto tStageDto : tStageDtoList) {
						tStageDao.insertBackup(database, tStageDto);
					}
				}
				
				// tチュートリアル
				TTutorialDto tTutorialDto = gson.fromJson(response.result.t_tutorial, TTutorialDto.class);
				if (tTutorialDto != null){
					tTutorialDao.insert(database, tTutorialDto);
				}
				
				// tユニット
				List<TUnitDto> tUnitDtoList = gson.fromJson(response.result.t_unit, new TypeToken<List<TUnitDto>>(){}.getType());
				if (tUnitDtoList != null){
					for(TUnitDto tUnitDto : tUnitDtoList) {
						tUnitDao.insertBackup(database, tUnitDto);
					}
				}
				
				// tユニットスキル
				List<TUnitSkillDto> tUnitSkillDtoList = gson.fromJson(response.result.t_unit_skill, new TypeToken<List<TUnitSkillDto>>(){}.getType());
				if (tUnitSkillDtoList != null){
					for(TUnitSkillDto tUnitSkillDto : tUnitSkillDtoList) {
						tUnitSkillDao.insert(database, tUnitSkillDto);
					}
				}
				
				// t世界商店
				List<TWorldShopDto> tWorldShopDtoList = gson.fromJson(response.result.t_world_shop, new TypeToken<List<TWorldShopDto>>(){}.getType());
				if (tWorldShopDtoList != null){
					for(TWorldShopDto tWorldShopDto : tWorldShopDtoList) {
						tWorldShopDao.insert(database, tWorldShopDto.worldShopId);
					}
				}
				
				// tユーザ
				TUserDto tUserDto = gson.fromJson(response.result.t_user, TUserDto.class);
				tUserDao.insertBackup(database, tUserDto);

                // DB
                database.setTransactionSuccessful();

                // ユーザ情報削除
                Global.tUserDto = null;

				// データ削除実行
				connectBackupDelete();

				// キャッシュ
				CacheUtil.setCache(getApplicationContext());

				// backup_delete is only queued at this point and reuses the typed code and
				// password. The cache is reloaded before the home screen opens, and
				// Global.tUserDto was cleared just before these calls.
				mainStart(false);
			} catch (Exception e) {
				e.printStackTrace();
				// プログレス停止
				ProgressUtil.off();
				ToastUtil.showToast(MainActivity.this.getResources().getString(R.string.user_error));
				return;
			} finally {
				database.endTransaction();
			}
		}
	};


	//==========================================================
    //
    // 接続開始(backup_delete)
    //
    //==========================================================
    public synchronized void connectBackupDelete() {

        // リクエスト
        RequestQuery params = new RequestQuery();
        // Posts the same code and password used for backup_get, after the restored data has been
        // written locally.
        params.put("app_ver", Global.appliVer);
        params.put("mst_ver", versionGetResult.master);
        params.put("code", edtCode.getText().toString());
        params.put("password", edtPassword.getText().toString());

        // リクエスト
        Class<CommonResponse> clazz = CommonResponse.class;
        GsonRequest<CommonResponse> request =
                new GsonRequest<CommonResponse>(Method.POST, Constant.SERVER_URL + "/api/backup_delete.php", clazz, params, responseBackupDeleteListener, apiErrorListener);
        Global.requestQueue.add(request);
    }

	//==============================================================
	//
	// 受信(backup_delete)
	//
	//==============================================================
	private ResponseListener<CommonResponse> responseBackupDeleteListener = new ResponseListener<CommonResponse>() {
		// The reply is ignored; only an error response reaches apiErrorListener.
		@Override
		public void execute(CommonResponse response) {}
	};
}

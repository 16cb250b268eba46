/*
 * Runs the unit draw screen: the user picks a ticket, rare ticket or gem draw and confirms it in a
 * dialog. connectUnitGet then posts the type and count to the server while a background thread
 * flickers random unit images as a shadow. On success the response listener updates owned units
 * and the user's balances in one database transaction, reloads Global.tUserDto and hands the drawn
 * units to the GL renderer. When the renderer or the skip button fires the shared CommonListener,
 * the result grid fills and the buttons come back. loadFlg, isUnitShadow and thread are the shared
 * state that block double requests and end the shadow loop; responseError resets them and offers a
 * retry.
 */
package com.nordemex.plex.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.nordemex.plex.R;
import com.nordemex.plex.adapter.UnitSummonGridAdapter;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.api.response.UnitGetResponse;
import com.nordemex.plex.api.response.child.Unit;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.MUnitDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.ProgressUtil;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.TutorialUtil;
import com.nordemex.plex.view.SummonGLSurfaceView;
import com.nordemex.plex.view.SummonRenderer;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SummonActivity extends BaseActivity {

	private Button btnBack;
	private LinearLayout llSummonInfo;
	private GridView grdSummon;
	private ImageView imgUnitShadow;
	private Button btnSkip;
	private LinearLayout llSummon;

	/**
	 * Result list for the grid, rebuilt on each response: one entry per drawn unit, in response
	 * order, then four empty entries.
	 */
	private List<UnitDto> unitDtoList;

	private SummonRenderer summonRenderer;

	private ActionDialog actionDialog;

	/**
	 * summonType picks the currency (1 ticket, 2 rare ticket, 3 gem) and summonCount the number of
	 * draws; the button handlers set both before the confirm dialog, and the response listener
	 * reads them again when it deducts the cost.
	 */
	private int summonType;
	private int summonCount;

	/**
	 * isUnitShadow keeps the shadow loop in connectUnitGet alive; clearing it and interrupting
	 * thread together end that loop.
	 */
	private boolean isUnitShadow = false;
	private Thread thread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isCache returns false the method stops before any view setup, so every view field
		// stays null for this instance.
		if (!isCache()) {
			return;
		}

		// ミュージック初期化
		if (Global.mediaPlayer != null) {
			// A failure in stop or reset is ignored so that release and clearing the global player
			// still run in finally.
			try {
				Global.mediaPlayer.stop();
				Global.mediaPlayer.reset();
			} catch (Exception ex) {
				// no action
			} finally {
				Global.mediaPlayer.release();
				Global.mediaPlayer = null;
			}
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_summon);

		// ***** View *****************************************************
		this.root = (RelativeLayout) this.findViewById(R.id.root);
		this.llSummonInfo = (LinearLayout) this.findViewById(R.id.ll_summon_info);
		this.grdSummon = (GridView) this.findViewById(R.id.grd_main);
		this.grdSummon.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.imgUnitShadow = (ImageView) this.findViewById(R.id.img_unit_shadow);
		this.btnSkip = (Button) this.findViewById(R.id.btn_skip);
		// Skip stays hidden until a response with ten or more draws arrives.
		this.btnSkip.setVisibility(View.GONE);
		this.btnBack = (Button) this.findViewById(R.id.btn_back);
		this.llSummon = (LinearLayout) this.findViewById(R.id.ll_summon);
		this.showSummonInfo();

		// ***** Logic ****************************************************
		// ガチャアクション設定
		this.setSummonAction();

		// 共通リスナー
		CommonListener commonListener = new CommonListener() {

			// Reached both from the renderer and from the skip button; posting through handler
			// keeps every view change on the thread that owns handler, whichever thread calls
			// back.
			public void callback(Object... params) {
				handler.post(new Runnable() {
					public void run() {
						// グリッド初期化
						UnitSummonGridAdapter adapter = new UnitSummonGridAdapter(
							getApplicationContext(),
							R.layout.grd_summon_unit,
							unitDtoList
						);

						grdSummon.setAdapter(adapter);
						adapter.notifyDataSetChanged();

						grdSummon.setVisibility(View.VISIBLE);
						btnSkip.setVisibility(View.GONE);
						btnBack.setVisibility(View.VISIBLE);
						llSummon.setVisibility(View.VISIBLE);

						// Clearing the flag ends the while condition, and interrupt wakes the
						// thread from its 100 ms sleep so it exits at once instead of posting one
						// more image.
						isUnitShadow = false;
						if (thread != null) {
							try {
								thread.interrupt();
								thread = null;
								imgUnitShadow.setVisibility(View.GONE);
							} catch (Exception ex) {
								// no action
							}
						}
					}
				});
			}

		};

		// スキップ
		this.btnSkip.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();
				// Ending the renderer first and then calling the callback directly makes skip
				// reach the same result screen as a finished animation.
				summonRenderer.end();
				commonListener.callback("");
			}
		});

		// ガチャ
		this.llSummon.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();
				showSummonInfo();
			}
		});

		SummonGLSurfaceView glView = (SummonGLSurfaceView) this.findViewById(R.id.sv_summon);
		this.summonRenderer = new SummonRenderer();
		// The listener is set before the renderer is attached, so the renderer already holds it
		// when it starts drawing.
		this.summonRenderer.setCommonListener(commonListener);
		glView.setRenderer(this.summonRenderer);

		// チュートリアル
		TutorialUtil.showTutorialDialog(this, 13, R.drawable.tutorial_13, R.string.tutorial_13);
	}

	/**
	 * Writes the ticket, rare ticket and gem counts from Global.tUserDto, so the panel shows
	 * whatever the last response listener stored there.
	 */
	private void showSummonInfo() {
		this.llSummonInfo.setVisibility(View.VISIBLE);
		CommonUtil.setFontSegText(this.root, R.id.txt_item_summon, Global.tUserDto.itemSummon.toString());
		CommonUtil.setFontSegText(this.root, R.id.txt_item_summon_rare, Global.tUserDto.itemSummonRare.toString());
		CommonUtil.setFontSegText(this.root, R.id.txt_gem, Global.tUserDto.gem.toString());
	}

	/**
	 * Each of the six draw buttons checks the balance, records summonType and summonCount, and
	 * opens a confirm dialog whose positive button calls connectUnitGet; while a confirm dialog is
	 * already showing, a tap opens no second one.
	 */
	private void setSummonAction() {

		// ガチャチケット
		((Button) this.findViewById(R.id.btn_item_summon)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();

				// A single ticket draw needs at least one ticket; the ten-draw below needs ten.
				if (Global.tUserDto.itemSummon <= 0) {
					ToastUtil.showToast(getResources().getString(R.string.short_ticket));
					return;
				}
				summonType = 1;
				summonCount = 1;

				if (actionDialog != null && actionDialog.isShowing()) {
					return;
				}

				actionDialog = new ActionDialog(SummonActivity.this);
				actionDialog.setMsg(getResources().getString(R.string.item_summon_confirm));
				actionDialog.btnPositive.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						connectUnitGet();
					}
				});
				actionDialog.show();
			}
		});

		// ガチャチケット10連
		((Button) this.findViewById(R.id.btn_item_summon_10)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();

				if (Global.tUserDto.itemSummon < 10) {
					ToastUtil.showToast(getResources().getString(R.string.short_ticket));
					return;
				}
				summonType = 1;
				summonCount = 10;

				if (actionDialog != null && actionDialog.isShowing()) {
					return;
				}

				actionDialog = new ActionDialog(SummonActivity.this);
				actionDialog.setMsg(getResources().getString(R.string.item_summon_confirm_10));
				actionDialog.btnPositive.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						connectUnitGet();
					}
				});
				actionDialog.show();
			}
		});

		// レアガチャチケット
		((Button) this.findViewById(R.id.btn_item_summon_rare)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();

				if (Global.tUserDto.itemSummonRare <= 0) {
					ToastUtil.showToast(getResources().getString(R.string.short_ticket));
					return;
				}
				summonType = 2;
				summonCount = 1;

				if (actionDialog != null && actionDialog.isShowing()) {
					return;
				}

				actionDialog = new ActionDialog(SummonActivity.this);
				actionDialog.setMsg(getResources().getString(R.string.item_summon_rare_confirm));
				actionDialog.btnPositive.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						connectUnitGet();
					}
				});
				actionDialog.show();
			}
		});

		// レアガチャチケット10連
		((Button) this.findViewById(R.id.btn_item_summon_rare_10)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();

				if (Global.tUserDto.itemSummonRare < 10) {
					ToastUtil.showToast(getResources().getString(R.string.short_ticket));
					return;
				}
				summonType = 2;
				summonCount = 10;

				if (actionDialog != null && actionDialog.isShowing()) {
					return;
				}

				actionDialog = new ActionDialog(SummonActivity.this);
				actionDialog.setMsg(getResources().getString(R.string.item_summon_rare_confirm_10));
				actionDialog.btnPositive.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						connectUnitGet();
					}
				});
				actionDialog.show();
			}
		});

		// ジェムガチャ
		((Button) this.findViewById(R.id.btn_gem_summon)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();

				// The single gem draw needs Constant.UNIT_SUMMON_GEM gems.
				if (Global.tUserDto.gem < Constant.UNIT_SUMMON_GEM) {
					ToastUtil.showToast(getResources().getString(R.string.short_gem));
					return;
				}
				summonType = 3;
				summonCount = 1;

				if (actionDialog != null && actionDialog.isShowing()) {
					return;
				}

				actionDialog = new ActionDialog(SummonActivity.this);
				actionDialog.setMsg(getResources().getString(R.string.gem_summon_confirm));
				actionDialog.btnPositive.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						connectUnitGet();
					}
				});
				actionDialog.show();
			}
		});

		// ジェムガチャ11連
		((Button) this.findViewById(R.id.btn_gem_summon_11)).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();

				// The eleven-draw checks the balance against the literal 300, while the response
				// listener charges it as ten draws.
				if (Global.tUserDto.gem < 300) {
					ToastUtil.showToast(getResources().getString(R.string.short_gem));
					return;
				}
				summonType = 3;
				summonCount = 11;

				if (actionDialog != null && actionDialog.isShowing()) {
					return;
				}

				actionDialog = new ActionDialog(SummonActivity.this);
				actionDialog.setMsg(getResources().getString(R.string.gem_summon_confirm_11));
				actionDialog.btnPositive.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						connectUnitGet();
					}
				});
				actionDialog.show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// 戻る
		this.btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				SoundUtil.button();

				// ミュージック開放
				if (Global.mediaPlayer != null) {
					// The shared player is released before finish so this screen's track does not
					// keep playing.
					Global.mediaPlayer.stop();
					Global.mediaPlayer.reset();
					Global.mediaPlayer.release();
					Global.mediaPlayer = null;
				}
				finish();
			}
		});
	}

	/**
	 * Synchronized and guarded by loadFlg, so only one request is in flight. loadFlg is set once
	 * the panels are hidden and is cleared by the response listener on success or by
	 * responseError.
	 */
	public synchronized void connectUnitGet() {
		if (this.loadFlg) {
			return;
		}

		// 確認ダイアログを閉じる
		if (this.actionDialog != null && this.actionDialog.isShowing()) {
			this.actionDialog.dismiss();
		}

		// ユニット影
		this.isUnitShadow = true;
		this.imgUnitShadow.setVisibility(View.VISIBLE);
		// Every 100 ms it posts a large unit image numbered by CommonUtil.randomRange(1, 95) and
		// padded to three digits (7 gives unit_l_007). The interrupt makes sleep throw, and the
		// catch absorbs that to end the thread.
		Runnable runnable = new Runnable() {
			@SuppressLint("HandlerLeak")
			public void run() {
				try {
					while (isUnitShadow) {
						handler.post(new Runnable() {
							public void run() {
								imgUnitShadow.setImageResource(
									Global.drawableMap.get(
										"unit_l_" + String.format("%03d", CommonUtil.randomRange(1, 95))
									)
								);
							}
						});
						Thread.sleep(100);
					}
				} catch (Exception ex) {
					// no action
				}
			}
		};
		this.thread = new Thread(runnable);
		this.thread.start();

		// Info, grid, back and summon panels stay hidden until the result callback or
		// responseError restores them.
		this.llSummonInfo.setVisibility(View.GONE);
		this.grdSummon.setVisibility(View.GONE);
		this.btnBack.setVisibility(View.GONE);
		this.llSummon.setVisibility(View.GONE);
		this.loadFlg = true;

		// The server receives type and count as decimal strings; for example, the gem eleven-draw
		// sends type 3 and count 11.
		RequestQuery query = new RequestQuery();
		query.put("type", Integer.toString(this.summonType));
		query.put("count", Integer.toString(this.summonCount));

		GsonRequest<UnitGetResponse> request = new GsonRequest<UnitGetResponse>(
			Request.Method.POST,
			Constant.SERVER_URL + "/api/unit_get.php",
			UnitGetResponse.class,
			query,
			this.responseUnitGetListener,
			this.apiErrorListener
		);

		// The reply arrives at responseUnitGetListener on success, otherwise at apiErrorListener.
		Global.requestQueue.add(request);
	}

	private ResponseListener<UnitGetResponse> responseUnitGetListener = new ResponseListener<UnitGetResponse>() {

		public void execute(final UnitGetResponse response) {

			// 所持ユニット一覧を取得
			TUnitDao tUnitDao = new TUnitDao(getApplicationContext());
			// This is the list that drawn units are matched against; an entry whose tUnitDto is
			// null counts as not yet owned.
			List<UnitDto> uUnitDtoList = tUnitDao.selectUnitList(null, 0);

			unitDtoList = new ArrayList<UnitDto>();

			// DB処理
			SQLiteDatabase db = DBConnection.getInstance(getApplicationContext()).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// All writes below share one transaction; endTransaction in finally rolls them back
			// unless setTransactionSuccessful was reached.
			try {
				db.beginTransaction();

				MUnitDao mUnitDao = new MUnitDao(getApplicationContext());

				// loop ユニット取得
				for (Unit resUnit : response.result) {

					// 引いたユニット
					TUnitDto drawTUnitDto = new TUnitDto();
					drawTUnitDto.unitId = Integer.parseInt(resUnit.unit_id);

					UnitDto unitDto = new UnitDto();
					unitDto.tUnitDto = drawTUnitDto;

					// loop ユニット取得済判定
					for (UnitDto uUnitDto : uUnitDtoList) {
						// Matches on the master unit id; a drawn id absent from the list leaves
						// unitDto without mUnitDto.
						if (uUnitDto.mUnitDto.unitId.intValue() !=  drawTUnitDto.unitId) {
							continue;
						}
						MUnitDto mUnitDto = mUnitDao.select(db, drawTUnitDto.unitId);

						// First copy: stats come from the master row and a row is inserted.
						// Storing it in the list entry makes a second copy of the same unit in
						// this response take the else branch; for example, two copies of an
						// unowned unit give one insert and then an update with limitCnt 1.
						if (uUnitDto.tUnitDto == null) {
							// 未取得→bind
							drawTUnitDto.hp = mUnitDto.hp;
							drawTUnitDto.ap = mUnitDto.ap;
							drawTUnitDto.pAtk = mUnitDto.pAtk;
							drawTUnitDto.mAtk = mUnitDto.mAtk;
							drawTUnitDto.pDef = mUnitDto.pDef;
							drawTUnitDto.mDef = mUnitDto.mDef;
							drawTUnitDto.hit = mUnitDto.hit;
							drawTUnitDto.avd = mUnitDto.avd;
							drawTUnitDto.crt = mUnitDto.crt;
							tUnitDao.insert(db, drawTUnitDto);
							uUnitDto.tUnitDto = drawTUnitDto;

							// 上限値初期化
							uUnitDto.tUnitDto.masterVal = 0;
							uUnitDto.tUnitDto.limitCnt = 0;
						} else {
							// 取得済→熟練度と限界突破回数を加算
							drawTUnitDto.masterVal = uUnitDto.tUnitDto.masterVal + RewardUtil.getUnitMasterVal(mUnitDto.rank);
							drawTUnitDto.limitCnt = uUnitDto.tUnitDto.limitCnt + 1;
							tUnitDao.update(db, drawTUnitDto);
							uUnitDto.tUnitDto.masterVal = drawTUnitDto.masterVal;
							uUnitDto.tUnitDto.limitCnt = drawTUnitDto.limitCnt;
						}
						unitDto.mUnitDto = uUnitDto.mUnitDto;
						break;
					}
					unitDtoList.add(unitDto);
				}

				// 空要素追加
				unitDtoList.add(new UnitDto());
				unitDtoList.add(new UnitDto());
				unitDtoList.add(new UnitDto());
				unitDtoList.add(new UnitDto());

				TUserDao tUserDao = new TUserDao(getApplicationContext());
				TUserDto tUserDto = new TUserDto();
				// A fresh TUserDto keyed by userId carries the new totals to the update.
				tUserDto.userId = Global.tUserDto.userId;

				int addSp = 0;

				// Ticket draws subtract summonCount from the matching ticket count and add no sp.
				if (summonType == 1) {
					tUserDto.itemSummon = Global.tUserDto.itemSummon - summonCount;

				} else if (summonType == 2) {
					tUserDto.itemSummonRare = Global.tUserDto.itemSummonRare - summonCount;
				} else if (summonType == 3) {

					// 召喚回数で消費ジェムを決める（最大10回分）
					int gem = -Constant.UNIT_SUMMON_GEM;
					int cnt = summonCount;
					if (summonCount > 10) {
						cnt = 10;
					}
					tUserDto.gem = Global.tUserDto.gem + gem * cnt;
					addSp = 30 * summonCount;
				}
				tUserDto.sp = Global.tUserDto.sp + addSp;
				tUserDto.totalSp = Global.tUserDto.totalSp + addSp;

				tUserDao.update(db, tUserDto);

				db.setTransactionSuccessful();

				// GlobalのtUserDto更新
				Global.tUserDto = tUserDao.select(db);

				// スキップボタンの表示制御
				btnSkip.setVisibility(summonCount >= 10 ? View.VISIBLE : View.GONE);

				// 描画
				summonRenderer.setUnitList(response.result);

			} catch (Exception ex) {
				// Any failure before setTransactionSuccessful, such as a non-numeric unit_id,
				// rolls the transaction back and goes to responseError, which also resets loadFlg.
				ex.printStackTrace();
				responseError();
				return;
			} finally {
				db.endTransaction();
			}

			loadFlg = false;
		}

		public void error(UnitGetResponse response) {
			responseError();
		}

	};

	@Override
	public void responseError() {
		ButtonUtil.off();
		ProgressUtil.off();
		loadFlg = false;

		// ユニット影停止
		isUnitShadow = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		imgUnitShadow.setVisibility(View.GONE);

		llSummonInfo.setVisibility(View.VISIBLE);
		btnSkip.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);

		final ActionDialog retryDialog = new ActionDialog(SummonActivity.this);

		retryDialog.setRetry(
			new CommonListener() {
				public void callback(Object... params) {
					// connectUnitGet runs before the dismiss and proceeds because loadFlg was
					// cleared above.
					connectUnitGet();
					retryDialog.dismiss();
				}
			},
			new CommonListener() {
				public void callback(Object... params) {
					retryDialog.dismiss();
				}
			}
		);

		retryDialog.show();
	}

	@Override
	protected void setMusicPlayer() {
		// Supplies this screen's own track as the shared player.
		Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.summon);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// ユニット影停止
		this.isUnitShadow = false;
		if (this.thread != null) {
			try {
				this.thread.interrupt();
				this.thread = null;
			} catch (Exception ex) {
				// no action
			}
		}
	}

}

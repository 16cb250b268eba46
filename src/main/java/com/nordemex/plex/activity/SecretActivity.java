/*
 * Lists shop items the user can buy with coins or gems and carries out a purchase inside one
 * database transaction. onCreate turns each WorldShopDto that has no tWorldShopDto record into a
 * RewardDto for the RewardListAdapter; the list, the adapter, the dialog field and the header coin
 * text are shared with the click handlers. Tapping a row checks funds and opens an ActionDialog.
 * Its positive button grants the reward, records the purchase, deducts coins, reloads the user and
 * removes the row. A home button returns to HomeActivity.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.RewardListAdapter;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dao.entity.TWorldShopDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.WorldShopDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SecretActivity extends BaseActivity {

	/** ヘッダーオプション */
	private TextView txtHeaderOption;

	/** 報酬リスト */
	private List<RewardDto> rewardDtoList;

	/** アクションダイアログ */
	private ActionDialog actionDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When isCache() reports false, onCreate stops before any layout is set or the cached user
		// is read.
		if(!isCache()) {
			return;
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_secret);
		this.root = (RelativeLayout) this.findViewById(R.id.root);
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "SHOP");

		// オプション領域
		this.txtHeaderOption = CommonUtil.getFontSegTextView(root, R.id.txt_header_option);
		this.setCoin();

		// お店リスト
		ListView shopList = (ListView) this.findViewById(R.id.lst_main);
		shopList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// フッダー調整
		shopList.addFooterView(getLayoutInflater().inflate(R.layout.inc_list_footer, null));

		final TWorldShopDao tWorldShopDao = new TWorldShopDao(this.getApplicationContext());
		List<WorldShopDto> worldShopDtoList = tWorldShopDao.selectShopList(null);
		this.rewardDtoList = new ArrayList<RewardDto>();

		for(int i = 0; i < worldShopDtoList.size(); i ++) {
			WorldShopDto wShopDto = worldShopDtoList.get(i);
			// Rows that already hold a tWorldShopDto are left out; a completed purchase inserts a
			// record for its worldShopId below.
			if(wShopDto.tWorldShopDto != null) {
				continue;
			}

			RewardDto rewardDto = new RewardDto();

			if(wShopDto.mWorldShopDto.unitId > 0) {
				rewardDto = RewardUtil.getUnit(this.getApplicationContext(), wShopDto.mWorldShopDto.unitId);
			}

			if(wShopDto.mWorldShopDto.equipId > 0) {
				rewardDto = RewardUtil.getEquip(this.getApplicationContext(), wShopDto.mWorldShopDto.equipId);
			}

			// These checks run in order and a later match replaces the earlier RewardDto, so a row
			// with both an equipId and a full skill plate yields the plate reward.
			if(wShopDto.mWorldShopDto.skillId > 0
			&& wShopDto.mWorldShopDto.skillType > 0
			&& wShopDto.mWorldShopDto.skillLv > 0) {
				rewardDto = RewardUtil.getPlateLv(wShopDto.mWorldShopDto.skillId, wShopDto.mWorldShopDto.skillType, wShopDto.mWorldShopDto.skillLv);
			}

			// An item type overwrites only the type and value of whatever RewardDto was built,
			// fixing the quantity at 1.
			if(wShopDto.mWorldShopDto.itemType > 0) {
				rewardDto.type = wShopDto.mWorldShopDto.itemType;
				rewardDto.value = 1;
			}

			// Keeping the source shop row on the reward gives the click handler the price and the
			// worldShopId.
			rewardDto.worldShopDto = wShopDto;
			rewardDtoList.add(rewardDto);
		}

		// アダプター登録
		final RewardListAdapter rewardListAdapter = new RewardListAdapter(this.getApplicationContext(), R.layout.lst_plate, rewardDtoList);
		shopList.setAdapter(rewardListAdapter);

		shopList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// フッターを処理しない
				if(rewardDtoList.size() == position) {
					return;
				}

				// Taps are ignored while a purchase dialog is still showing, so only one is open
				// at a time.
				if(actionDialog != null && actionDialog.isShowing()) {
					return;
				}

				// 選択音
				SoundUtil.button();

				final RewardDto rewardDto = rewardDtoList.get(position);

				// ジェムが足りない場合
				if(rewardDto.worldShopDto.mWorldShopDto.gem > 0
				&& Global.tUserDto.buyGem < rewardDto.worldShopDto.mWorldShopDto.gem) {
					// Too few bought gems ends the tap silently, with no toast.
					return;
				}

				// ゴールドが足りない
				if(rewardDto.worldShopDto.mWorldShopDto.coin > 0
				&& Global.tUserDto.coin - rewardDto.worldShopDto.mWorldShopDto.coin < 0) {
					// With 500 coins and a price of 600 the difference is -100, so the toast shows
					// and nothing is bought; a price of 500 leaves 0 and passes.
					ToastUtil.showToast(getApplicationContext().getResources().getString(R.string.short_coin));
					return;
				}

				String Msg = "";

				// ジェムが掛かる場合
				if(rewardDto.worldShopDto.mWorldShopDto.gem > 0) {
					// Gem rows use the shop_present text; coin rows use shop_confirm followed by
					// the comma-formatted price.
					Msg = getApplicationContext().getResources().getString(R.string.shop_present, rewardDto.getName(getApplicationContext()));
				}
				// ゴールドの場合
				else {
					Msg = getApplicationContext().getResources().getString(R.string.shop_confirm, rewardDto.getName(getApplicationContext()))
					+ CommonUtil.getNumberFormatComma(rewardDto.worldShopDto.mWorldShopDto.coin);
				}

				// A new dialog is built on each tap, and the field lets the showing check above
				// see it.
				actionDialog = new ActionDialog(SecretActivity.this);
				actionDialog.setMsg(Msg);
				actionDialog.btnPositive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// ボタン連打対策
						if(!ButtonUtil.on()) {
							return;
						}

						// 該当のDB取得
						SQLiteDatabase db = DBConnection.getInstance(getApplicationContext()).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
						// If any step throws before setTransactionSuccessful, endTransaction rolls
						// back the reward, the purchase record and the coin change together, and
						// the dialog stays open.
						try {
							db.beginTransaction();

							// 報酬処理
							RewardUtil.reflectReward(getApplicationContext(), db, rewardDto);
							tWorldShopDao.insert(db, rewardDto.worldShopDto.mWorldShopDto.worldShopId);

							// ゴールドの場合
							if(rewardDto.worldShopDto.mWorldShopDto.coin > 0) {

								TUserDao tUserDao = new TUserDao(getApplicationContext());
								TUserDto tUserDto = new TUserDto();
								tUserDto.userId = Global.tUserDto.userId;
								// The new balance comes from the cached user: 1200 coins and a
								// price of 300 store 900.
								tUserDto.coin = Global.tUserDto.coin - rewardDto.worldShopDto.mWorldShopDto.coin;

								tUserDao.update(db, tUserDto);
							}

							// From here the changes commit at endTransaction, even if a refresh
							// step below throws.
							db.setTransactionSuccessful();

							// ユーザー情報再取得
							Global.tUserDto = null;
							CacheUtil.setUser(getApplicationContext());

							// リストから削除
							rewardDtoList.remove(position);
							rewardListAdapter.notifyDataSetChanged();
							setCoin();

							// 取得文言表示
							ToastUtil.showToast(getApplicationContext().getResources().getString(R.string.get_item, rewardDto.getName(getApplicationContext())));

							actionDialog.dismiss();
						}
						catch(Exception e) {

							e.printStackTrace();
						}
						finally {

							db.endTransaction();

							// Releasing the ButtonUtil guard in finally lets the next tap through
							// after both success and failure.
							ButtonUtil.off();
						}
					}
				});

				actionDialog.show();
			}
		});

		// ホームに戻る
		Button btnHome = (Button) this.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 選択音
				SoundUtil.button();
				Intent intent = new Intent(SecretActivity.this, HomeActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity and removes the
				// activities above it, and finish also closes this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * ゴールド情報をリロードする
	 */
	public void setCoin() {
		// Reads Global.tUserDto.coin, so it shows the new balance only after the cached user has
		// been reloaded.
		this.txtHeaderOption.setText(Global.tUserDto.coin.toString() + " G");
	}
}

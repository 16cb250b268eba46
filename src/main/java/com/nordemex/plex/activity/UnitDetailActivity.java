/*
 * Shows the details of one allied unit and refreshes them in place. onCreate builds the layout and
 * the SP header, takes the unit id from the intent, binds the view holder, and then calls setUnit.
 * setUnit reloads the unit by the shared unitId field, attaches its skill lists and hands it to
 * UnitDetailHelper.setView. The two callbacks passed there call setUnit again, so each skill
 * unlock or equipment change redraws from fresh data and then restores the skill or equipment
 * position.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dao.entity.MPassiveSkillDao;
import com.nordemex.plex.dao.entity.MUnitSkillDao;
import com.nordemex.plex.dialog.StatusDialog;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.helper.UnitDetailHelper;
import com.nordemex.plex.helper.holder.UnitDetailViewHolder;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitStatusUtil;

public class UnitDetailActivity extends BaseActivity {

//================================================================================
// Variable
//================================================================================

	// UIコントロール
	private TextView txtHeaderOption;


	// クラス
	private UnitDetailViewHolder holder;

	// データ
	private int unitId;

//================================================================================
// Abstract Method
//================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When isCache() is false, onCreate returns before any layout is set, so none of the later
		// steps run.
		if (!isCache())
			return;

		// ビュー設定
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.act_unit_detail);
			root = (RelativeLayout) findViewById(R.id.root);

			// Segコントロール
			CommonUtil.setFontSegText(root, R.id.txt_header_title, "UNIT");
			txtHeaderOption = CommonUtil.getFontSegTextView(root, R.id.txt_header_option);
			// Must follow the assignment of txtHeaderOption above, since setSp writes into that
			// view.
			setSp();
		}

		// 初期化(Intentが読まれた前提)
		Intent intent = getIntent();

		UnitDto unitDto = (UnitDto) intent.getSerializableExtra("ARG_UNIT_DTO");
		// Defaults to 0 when the extra is absent. When ARG_UNIT_DTO is also present, only its id
		// is kept; setUnit always reloads the unit by id rather than using the passed DTO.
		unitId = intent.getIntExtra("ARG_UNIT_ID", 0);

		// 万が一IntentでDTOが送られてきた場合はDTOを優先して読み取る
		if (unitDto != null) unitId = unitDto.mUnitDto.unitId;


		// クラス設定

		holder = UnitDetailHelper.getUnitDetailViewHolder(root);

		// ボタンイベント設定
		{
			Button btnHome = (Button) findViewById(R.id.btn_home);
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundUtil.button();

					Intent intent = new Intent(UnitDetailActivity.this, HomeActivity.class);
					// CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity and closes the
					// activities above it, and finish() also ends this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			});
		}

		// ユニットの情報をセット
		setUnit();
	}

//================================================================================
// SP
//================================================================================

	public void setSp() {
		// Reads the shared Global.tUserDto, so the header shows its current value; the skill
		// callback calls this again after an unlock.
		txtHeaderOption.setText("SP  " + Global.tUserDto.sp.toString());
	}

//================================================================================
// UNIT
//================================================================================

	private void setUnit() {
		// ユニット取得
		final UnitDto unitDto = UnitStatusUtil.getAllyUnit(getApplicationContext(), unitId);

		MUnitSkillDao mUnitSkillDao = new MUnitSkillDao(getApplicationContext());
		MPassiveSkillDao mPassiveSkillDao = new MPassiveSkillDao(getApplicationContext());

		// Replaces any earlier skill list with a fresh query for this unit's id on every reload.
		unitDto.mUnitSkillDtoList  = mUnitSkillDao.selectList(null, unitDto.mUnitDto.unitId);

		// The passive skill query gets a template DTO with only unitSkillFlg set to 1 and no unit
		// id.
		MPassiveSkillDto mPassiveSkillDto = new MPassiveSkillDto();
		mPassiveSkillDto.unitSkillFlg  = 1;

		unitDto.mPassiveSkillDtoList = mPassiveSkillDao.selectList(null, mPassiveSkillDto);

		// ビューにセット
		UnitDetailHelper.setView(
				getApplicationContext(),
				holder,
				unitDto,
				new CommonListener() {
					@Override
					public void callback(Object... args) {
						// スキル解放済み

						int skillPosition = 0;

						// A missing or empty first argument leaves position 0. For example, "2"
						// selects position 2 after the reload.
						if (args != null && args.length > 0 && args[0].toString().length() > 0)
							skillPosition = Integer.parseInt(args[0].toString());

						// ユニットの再読み込み
						setUnit();

						// SPの再読み込み
						setSp();

						// 選択したスキルを表示しなおし
						UnitDetailHelper.setSkillPosition(holder, skillPosition);
					}
				},
				new CommonListener() {
					@Override
					public void callback(Object... args) {
						// 装備更新可能
						boolean isEquipScroll = false;
						// Only the presence of a non-empty first argument matters; its value is
						// never read.
						if (args != null && args.length > 0 && args[0].toString().length() > 0)
							isEquipScroll = true;

						// ユニットの再読み込み
						setUnit();

						// 強制的に一番左に移動
						UnitDetailHelper.setEquipPosition(holder);

						// 装備を更新
						if(isEquipScroll) {
							// フレーム後
							handler.post(new Runnable() {
								// Posting to the handler defers the scroll until after the current
								// message, once setUnit and setEquipPosition have changed the
								// views.
								public void run() {
									UnitDetailHelper.setEquipScroll(holder);
								}
							});
						}
					}
				}
			);

		// イベント設定
		{
			// Rebinding on every setUnit call makes the dialog receive the newest unitDto captured
			// by this call, not the one from the first load.
			Button btStatus = (Button) findViewById(R.id.btn_status);
			btStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundUtil.button();
					StatusDialog statusDialog = new StatusDialog(UnitDetailActivity.this, unitDto);
					statusDialog.show();
				}
			});
		}
	}

}

/*
 * Shows the settings screen, with toggles for sound and push notifications and buttons that open
 * the tutorial, a backup dialog and an external web page. Each toggle writes the flipped flag
 * through TUserDao, copies it into Global.tUserDto, and then redraws its button from that cached
 * value with setButtonText.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dialog.BackupDialog;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

public class SettingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When isCache() reports false, onCreate stops before the layout is set or Global.tUserDto
		// is read.
		if(!isCache()) {
			return;
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_setting);
		this.root = (RelativeLayout) this.findViewById(R.id.root);
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "SETTING");

		// One DAO instance is shared by both toggle handlers.
		final TUserDao tUserDao = new TUserDao(this.getApplicationContext());

		final Button btnSound = (Button) this.findViewById(R.id.btn_sound);
		btnSound.setTypeface(Global.fontSeg);
		this.setButtonText(btnSound, Global.tUserDto.soundFlg);
		btnSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 選択音
				SoundUtil.button();
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				// Flips 1 to 0, and any other value to 1.
				tUserDto.soundFlg = (Global.tUserDto.soundFlg == 1) ? 0 : 1;

				// Only userId and soundFlg are set on this DTO; the cached Global.tUserDto is then
				// updated to match, so later reads and the button see the new value.
				tUserDao.update(null, tUserDto);
				Global.tUserDto.soundFlg = tUserDto.soundFlg;

				setButtonText(btnSound, Global.tUserDto.soundFlg);
			}
		});

		final Button btnPush = (Button) this.findViewById(R.id.btn_push);
		btnPush.setTypeface(Global.fontSeg);
		this.setButtonText(btnPush, Global.tUserDto.pushFlg);
		btnPush.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 選択音
				SoundUtil.button();
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				// The same flip as the sound toggle: 1 becomes 0 and any other value becomes 1,
				// written first and then mirrored into the cached user.
				tUserDto.pushFlg = (Global.tUserDto.pushFlg == 1) ? 0 : 1;

				tUserDao.update(null, tUserDto);
				Global.tUserDto.pushFlg = tUserDto.pushFlg;

				setButtonText(btnPush, Global.tUserDto.pushFlg);
			}
		});

		Button btnTutorial = (Button) this.findViewById(R.id.btn_tutorial);
		btnTutorial.setTypeface(Global.fontHoso);
		btnTutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SoundUtil.button();
				Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
				startActivity(intent);
			}
		});

		Button btnBackup = (Button) this.findViewById(R.id.btn_backup);
		btnBackup.setTypeface(Global.fontHoso);
		btnBackup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SoundUtil.button();
				BackupDialog dialog = new BackupDialog(SettingActivity.this);
				dialog.show();
			}
		});

		Button btnTwitter = (Button) this.findViewById(R.id.btn_twitter);
		btnTwitter.setTypeface(Global.fontHoso);
		btnTwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SoundUtil.button();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_dev"));
				// Opens the page in the system viewer with request code 0; this class does not
				// override onActivityResult, so no result is handled here.
				startActivityForResult(i,0);
			}
		});
	}

	/**
	 * ボタンのテキストを設定
	 */
	private void setButtonText(Button btn, int flg) {
		// Only 1 counts as on: 1 shows a white "ON", and any other value shows a dark gray "OFF".
		btn.setText((flg == 1) ? "ON" : "OFF");
		btn.setTextColor((flg == 1) ? Color.WHITE : Color.DKGRAY);
	}
}

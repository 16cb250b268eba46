/*
 * Plays an opening that types out the string resources opening_1 to opening_5 one character at a
 * time, then shows a button that starts a normal battle. A worker thread ticks every 80 ms and
 * posts text updates through the inherited handler. status picks the current message and position
 * counts the characters shown. After each message completes, a 1.5 s delayed step copies it to the
 * sub text (except the fifth), advances status and resets position. Once status passes 5, the
 * thread reveals the button and stops.
 */
package com.nordemex.plex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;

import java.util.List;

public class OpeningActivity extends BaseActivity {

	/**
	 * These fields are volatile because the worker thread and main-thread runnables both read and
	 * write them.
	 */
	private volatile boolean isLoop = true;
	private Thread thread;
	private volatile int status = 0;
	private volatile int position = 0;
	private volatile String msg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!this.isCache()) {
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_opening);
		root = (RelativeLayout) findViewById(R.id.root);
		// An empty listener lets the root absorb taps without doing anything.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		final TextView txtMain = (TextView) findViewById(R.id.txt_main);
		final TextView txtSub = (TextView) findViewById(R.id.txt_sub);

		final Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setTypeface(Global.fontSeg);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  TStageDao tStageDao = new TStageDao(getApplicationContext());
			  List<StageInfoDto> stageInfoDtoList = tStageDao.selectList(null, 1);

				Intent intent = new Intent(getApplicationContext(), BattleActivity.class);
				// Starts the battle on the last stage in the returned list, so the list must not
				// be empty.
				StageInfoDto stageInfoDto = stageInfoDtoList.get(stageInfoDtoList.size() - 1);
        stageInfoDto.battleType = Constant.BATTLE_TYPE_NORMAL;
        intent.putExtra("ARG_STAGE_INFO_DTO", stageInfoDto);
				startActivity(intent);
				finish();
			}
		});

		// The flag is stored as soon as the screen opens, before the sequence finishes.
		PreferenceUtils.setBoolean(getApplicationContext(), "IS_OPENING", true);

		Runnable r = new Runnable() {
			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
		  	status = 1;
		  	while(isLoop) {
		  		if (status > 5) {
		  			isLoop = false;
		  			handler.post(new Runnable() {
		  			  public void run() {
		  			  	btnNext.setVisibility(View.VISIBLE);
		  				}
		  				});
		  			thread.interrupt();
		  			return;
		  		}
		  		try {
		  			Thread.sleep(80);
		  			String allMsg = getResources().getString(getResources().getIdentifier("opening_" + status, "string", getPackageName()));
		  			// For a 10-character message, positions 0 to 8 show prefixes, and position 9
		  			// schedules the 1.5 s step. During the wait, the loop keeps ticking: position
		  			// 10 shows the full text, and later positions fail the guard below, so
		  			// substring cannot go out of range.
		  			if(position + 1 == allMsg.length()){
		  				msg = allMsg;
		  				handler.postDelayed(new Runnable() {
		  					public void run() {
		  						if (status < 5) {
	  								txtSub.setText(msg);
	  							}
			  					status++;
		  						position = 0;
		  					}
		  				}, 1500);
		  			} else {
		  				if (position <= allMsg.length()) {
		  					msg = allMsg.substring(0, position);
			  				handler.post(new Runnable() {
			  					public void run() {
				  					txtMain.setText(msg);
			  					}
			  				});
		  				}
		  			}
					// position keeps growing during the wait until the delayed step resets it to
					// 0.
					position++;
		  		} catch (Exception e) {
		  		}
		  	}
		  }
		};
		thread = new Thread(r);
		thread.start();
	}
	  	
	/*
 	 * ハードウェアキーが押された場合の処理 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips the base back handling, so back does not
			// leave the opening.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing isLoop ends the worker loop, and interrupt wakes it from sleep; the exception
		// is swallowed and the loop condition is then false.
		isLoop = false;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}

}

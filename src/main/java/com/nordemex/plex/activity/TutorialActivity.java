/*
 * Lists sixteen tutorial topics in a ListView with a footer row and opens the tapped topic in a
 * TutorialDialog; the home button returns to HomeActivity. addTutorialDto builds the entries in
 * display order from resources, and the click handler maps list positions directly onto that list.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.TutorialListAdapter;
import com.nordemex.plex.dialog.TutorialDialog;
import com.nordemex.plex.dto.TutorialDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends BaseActivity {

	private List<TutorialDto> tutorialList;
	
	private TutorialDialog tutorialDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isCache returns false the layout is never set and no listeners are attached.
		if (!isCache()) {
			return;
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_tutorial);
		
		// ***** View *****************************************************
		this.root = (RelativeLayout) this.findViewById(R.id.root);
		
		// ***** Logic ****************************************************
		// ヘッダー
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "TUTORIAL");
		
		// リスト
		ListView lstMain = (ListView) this.findViewById(R.id.lst_main);
		lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LayoutInflater inflater = getLayoutInflater();
		View vLIncListFooter = inflater.inflate(R.layout.inc_list_footer, null);
		// The footer takes position tutorialList.size(), which the click handler ignores.
		lstMain.addFooterView(vLIncListFooter);
		
		this.tutorialList = new ArrayList<TutorialDto>();
		this.addTutorialDto(R.string.tutorial_title_1, R.drawable.tutorial_1, R.string.tutorial_1);
		// A drawableId of 0 marks a topic with no image; it is passed unchanged to TutorialDialog.
		this.addTutorialDto(R.string.tutorial_title_2, 0, R.string.tutorial_2);
		this.addTutorialDto(R.string.tutorial_title_3, R.drawable.tutorial_3, R.string.tutorial_3);
		this.addTutorialDto(R.string.tutorial_title_4, R.drawable.tutorial_4, R.string.tutorial_4);
		this.addTutorialDto(R.string.tutorial_title_5, R.drawable.tutorial_5, R.string.tutorial_5);
		this.addTutorialDto(R.string.tutorial_title_6, 0, R.string.tutorial_6);
		this.addTutorialDto(R.string.tutorial_title_7, 0, R.string.tutorial_7);
		this.addTutorialDto(R.string.tutorial_title_8, 0, R.string.tutorial_8);
		this.addTutorialDto(R.string.tutorial_title_9, 0, R.string.tutorial_9);
		this.addTutorialDto(R.string.tutorial_title_10, 0, R.string.tutorial_10);
		this.addTutorialDto(R.string.tutorial_title_11, 0, R.string.tutorial_11);
		this.addTutorialDto(R.string.tutorial_title_12, R.drawable.tutorial_12, R.string.tutorial_12);
		this.addTutorialDto(R.string.tutorial_title_13, R.drawable.tutorial_13, R.string.tutorial_13);
		this.addTutorialDto(R.string.tutorial_title_14, 0, R.string.tutorial_14);
		this.addTutorialDto(R.string.tutorial_title_15, 0, R.string.tutorial_15);
		this.addTutorialDto(R.string.tutorial_title_16, 0, R.string.tutorial_16);
		
		TutorialListAdapter adapter = new TutorialListAdapter(
			getApplicationContext(),
			R.layout.lst_tutorial,
			this.tutorialList
		);
		
		lstMain.setAdapter(adapter);
		
		// チュートリアル
		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// フッター無視
				if (tutorialList.size() == position) {
					return;
				}
				
				// ダイアログチェック
				if (tutorialDialog != null && tutorialDialog.isShowing()) {
					return;
				}
				SoundUtil.button();
				
				TutorialDto dto = tutorialList.get(position);
				tutorialDialog = new TutorialDialog(TutorialActivity.this, dto.drawableId, dto.stringId);
				tutorialDialog.show();
			}
		});
		
		// ホーム
		((Button) this.findViewById(R.id.btn_home)).setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				SoundUtil.button();
				
				Intent intent = new Intent(TutorialActivity.this, HomeActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and drops the
				// activities above it instead of starting another instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		
	}
	
	/**
	 * The title is resolved to text now, while the image and body stay resource ids for the
	 * dialog; entries are appended, so call order is list order.
	 */
	private void addTutorialDto(int name, int drawableId, int stringId) {
		TutorialDto dto = new TutorialDto();
		dto.name = this.getResources().getString(name);
		dto.drawableId = drawableId;
		dto.stringId = stringId;
		this.tutorialList.add(dto);
	}
	
}

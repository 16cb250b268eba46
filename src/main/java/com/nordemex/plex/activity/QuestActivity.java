/*
 * Shows the quest screen with Normal and Boss tabs, each of which swaps in a QuestStageFragment
 * carrying stage type 1 or 2 under ARG_STAGE_TYPE. On creation, the launching intent can preselect
 * the type and, through ARG_STAGE_ID, jump straight to a QuestDetailFragment for a stage found in
 * TStageDao's list for that type. When no stage id is given or none matches, the stage list for
 * the chosen type opens instead. A result with request code 1000 tells the open detail fragment to
 * reload its unit list.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.fragment.QuestDetailFragment;
import com.nordemex.plex.fragment.QuestStageFragment;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;

import java.util.List;

public class QuestActivity extends BaseActivity {

	/** ヘッダーオプション */
	private TextView txtHeaderOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When isCache() reports false, onCreate stops here, before the layout is set or
		// Global.tUserDto is read.
		if(!isCache()) {
			return;
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_quest);
		this.root = (RelativeLayout) this.findViewById(R.id.root);
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "QUEST");

		txtHeaderOption = CommonUtil.getFontSegTextView(root, R.id.txt_header_option);
		// The header shows the user's coin count with a " G" suffix, so 1200 coins reads "1200 G".
		txtHeaderOption.setText(Global.tUserDto.coin.toString() + " G");

		final TextView txtNormalLabel = CommonUtil.getFontSegTextView(root, R.id.txt_normal_label);
		final TextView txtBossLabel = CommonUtil.getFontSegTextView(root, R.id.txt_boss_label);

		// ノーマルタブを選択
		txtNormalLabel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				txtNormalLabel.setBackgroundResource(R.drawable.back_header_round);
				txtBossLabel.setBackgroundResource(0);

				QuestStageFragment stageFragment = new QuestStageFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ARG_STAGE_TYPE", 1);
				stageFragment.setArguments(bundle);
				startFragment(stageFragment);
			}
		});

		// ボスタブを選択
		txtBossLabel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				txtNormalLabel.setBackgroundResource(0);
				txtBossLabel.setBackgroundResource(R.drawable.back_header_round);

				QuestStageFragment stageFragment = new QuestStageFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ARG_STAGE_TYPE", 2);
				stageFragment.setArguments(bundle);
				startFragment(stageFragment);
			}
		});

		// 選択済みのステージタイプがあれば表示する
		int stageType = 1;
		Intent intent = getIntent();
		if(intent != null) {

			// ステージタイプとステージを元に直接クエスト詳細を開く
			stageType = intent.getIntExtra("ARG_STAGE_TYPE", 1);
			// A missing ARG_STAGE_ID reads as 0, which skips the direct jump below, and a missing
			// ARG_STAGE_TYPE keeps the Normal type 1.
			int stageId = intent.getIntExtra("ARG_STAGE_ID", 0);
			// Only the tab highlight changes here; the content for type 2 is started further down,
			// by the detail path or the fallback list.
			if(stageType == 2) {
				txtNormalLabel.setBackgroundResource(0);
				txtBossLabel.setBackgroundResource(R.drawable.back_header_round);
			}
			if(stageId > 0) {

				// 指定されたステージ
				TStageDao stageDao = new TStageDao(this.getApplicationContext());
				// Loads every stage of the requested type and scans it for the id; entries without
				// an mStageDto are passed over.
				List<StageInfoDto> stageInfoDtoList = stageDao.selectList(null, stageType);
				boolean OK = false;

				// 該当ステージが見つかったら
				QuestDetailFragment detailFragment = new QuestDetailFragment();
				Bundle bundle = new Bundle();
				for(StageInfoDto stageDto : stageInfoDtoList) {
					if(stageDto.mStageDto != null && stageDto.mStageDto.stageId == stageId) {
						// The matched stage is always opened as a normal battle, even when it was
						// reached through the Boss type.
						stageDto.battleType = Constant.BATTLE_TYPE_NORMAL;
						bundle.putSerializable("ARG_STAGE_INFO_DTO", stageDto);
						OK = true;
						break;
					}
				}

				if(OK) {

					// 該当のステージ詳細を開く
					detailFragment.setArguments(bundle);
					startFragment(detailFragment);
					// Returning here keeps the fallback stage list below from replacing the detail
					// fragment just started.
					return;
				}
			}
		}

		// Fallback when there is no id or no match: with type 2 and a stage id missing from the
		// list, the Boss stage list opens.
		QuestStageFragment stageFragment = new QuestStageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ARG_STAGE_TYPE", stageType);
		stageFragment.setArguments(bundle);
		startFragment(stageFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1000:
			if(resultCode == RESULT_OK) {

				// The detail fragment is looked up by a tag equal to its simple class name; if
				// none is found, or the fragment is of another type, nothing is refreshed. Other
				// request codes and non-OK results are ignored.
				Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(QuestDetailFragment.class.getSimpleName());
				if(fragment instanceof QuestDetailFragment) {

					QuestDetailFragment questFragment = (QuestDetailFragment) fragment;
					questFragment.setUnitEditDtoList();
				}
			}
			break;
		}
	}

}

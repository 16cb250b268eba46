/*
 * Lists the stages of one type in a grid and opens the detail screen for a tapped stage. The stage
 * list is read from the database once per fragment instance and padded with four empty entries,
 * which the click handler refuses, so taps on padding cells do nothing. When the view is rebuilt,
 * the existing adapter is attached again instead of running the query a second time.
 */
package com.nordemex.plex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.QuestStageGridAdapter;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

import java.util.List;

public class QuestStageFragment extends BaseFragment {

    private List<StageInfoDto> stageInfoDtoList;
    private QuestStageGridAdapter questStageGridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_quest_stage, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setCommonAction(view);

        // The stage type comes from the arguments and decides which stages the query returns.
        int stageType = getArguments().getInt("ARG_STAGE_TYPE");

        GridView grid = (GridView) view.findViewById(R.id.grd_main);

        grid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 存在しないステージの場合は何もしないでリターン
                if (position >= stageInfoDtoList.size() - 4) {
                    // The last four positions are the padding entries; with 10 real stages the
                    // list holds 14, and positions 10 to 13 are ignored.
                    return;
                }

                SoundUtil.button();

                StageInfoDto stageInfoDto = stageInfoDtoList.get(position);
                // Marks the chosen stage as a normal battle before handing the same DTO to
                // QuestDetailFragment.
                stageInfoDto.battleType = Constant.BATTLE_TYPE_NORMAL;

                QuestDetailFragment questDetailFragment = new QuestDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ARG_STAGE_INFO_DTO", stageInfoDto);
                questDetailFragment.setArguments(bundle);

                Global.baseActivity.nextFragment(questDetailFragment);

            }
        });

        // The adapter is a field that survives view recreation, so the query and the padding run
        // only once, and later calls reuse the list with its four padding entries.
        if (questStageGridAdapter == null) {

            // ステージ取得
            TStageDao tStageDao = new TStageDao(getActivity().getApplicationContext());
            stageInfoDtoList = tStageDao.selectList(null, stageType);

            // Four blank DTOs pad the end of the grid; the click check above depends on this
            // count.
            for (int i = 0; i < 4; i++) {
                stageInfoDtoList.add(new StageInfoDto());
            }

            questStageGridAdapter = new QuestStageGridAdapter(getActivity().getApplicationContext(), R.layout.grd_quest_stage, stageInfoDtoList);
            grid.setAdapter(questStageGridAdapter);

        } else {
            grid.setAdapter(questStageGridAdapter);
            questStageGridAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows the ranking for one stage: it reads the stage from the arguments, requests that stage's
 * user results from the server, then fills the rank label and the list from the response. The
 * share button builds its text from the stage type, the stage number and the rank label's current
 * text. It therefore shares whatever rank has arrived by the time it is pressed, together with a
 * capture of the root view.
 */
package com.nordemex.plex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nordemex.plex.R;
import com.nordemex.plex.adapter.QuestRankingListAdapter;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.api.response.UserStageGetResponse;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

/**
 * QuestRankingFragment.
 */
public class QuestRankingFragment extends BaseFragment {

    private ListView lstMain;
    private QuestRankingListAdapter questRankingListAdapter;

    /**
     * Holds the server rank once the response arrives; the share text reads it back from here.
     */
    private TextView txtRanking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_quest_ranking, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final StageInfoDto stageInfoDto = (StageInfoDto)getArguments().getSerializable("ARG_STAGE_INFO_DTO");

        setCommonAction(view);

        lstMain = (ListView) view.findViewById(R.id.lst_main);
        lstMain.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        lstMain.addFooterView(getActivity().getLayoutInflater().inflate(R.layout.inc_list_footer, null));
        // Item clicks are received but do nothing.
        lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        CommonUtil.setFontSegText(view, R.id.txt_stage, "STAGE  " + stageInfoDto.mStageDto.no.toString());
        CommonUtil.getFontHosoTextView(view, R.id.txt_ranking_label);
        txtRanking = CommonUtil.getFontSegTextView(view, R.id.txt_ranking);

        Button btnTwitter = (Button) view.findViewById(R.id.btn_twitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundUtil.button();
                // Stage type 1 is labelled NORMAL in the shared text, and every other type BOSS.
                String srtStageNo = stageInfoDto.mStageDto.stageType == 1 ? "NORMAL" : "BOSS";
                String text = getResources().getString(R.string.share_1, srtStageNo, stageInfoDto.mStageDto.no.toString(), txtRanking.getText().toString());
                Global.baseActivity.twitter(text, CommonUtil.getViewCapture(Global.baseActivity.getRootView()));
            }
        });

        // The request is sent as soon as the view is built; results fill the views asynchronously
        // through responseListener.
        connectUserStageGet(stageInfoDto.mStageDto.stageId.toString());
    }

    private void connectUserStageGet(String stageId) {

        RequestQuery requestQuery = new RequestQuery();
        // Posts the stage id as stage_id, and Gson parses the reply into UserStageGetResponse;
        // errors go to apiErrorListener.
        requestQuery.put("stage_id", stageId);

        GsonRequest request = new GsonRequest(
                Request.Method.POST, Constant.SERVER_URL + "/api/user_stage_get.php", UserStageGetResponse.class,
                requestQuery, responseListener, apiErrorListener);
        Global.requestQueue.add(request);
    }

    private ResponseListener<UserStageGetResponse> responseListener = new ResponseListener<UserStageGetResponse>() {
        @Override
        public void execute(UserStageGetResponse response) {

            // A missing result or an empty user list leaves the rank label and the list untouched.
            if (response.result == null || response.result.user_stage.size() == 0) {
                return;
            }

            // Drops a response that arrives after the fragment has left its activity, since the
            // adapter needs the activity's context.
            if (getActivity() == null) {
                return;
            }

            txtRanking.setText(response.result.rank);

            questRankingListAdapter = new QuestRankingListAdapter(getActivity().getApplicationContext(), R.layout.lst_quest_ranking, response.result.user_stage);
            lstMain.setAdapter(questRankingListAdapter);
        }
    };
}

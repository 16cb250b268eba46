/*
 * Base for the app's fragments: it resets the shared button and progress state on creation and
 * wires the optional back and home buttons. It also gives subclasses a network error listener that
 * ends in responseError. Subclasses call setCommonAction from their own view setup and may
 * override responseError.
 */
package com.nordemex.plex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nordemex.plex.R;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.ProgressUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;

public abstract class BaseFragment extends Fragment {

  // ハンドラ
  protected Handler handler = new Handler();

  // ロードフラグ
  protected boolean loadFlg = false;

  // API用エラーリスナ
  protected Response.ErrorListener apiErrorListener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(final VolleyError error) {
      // A null error is ignored, so responseError runs only for a real error; the status code and
      // body are printed only when the server sent a response.
      if (error != null) {
        error.printStackTrace();
        if (error.networkResponse != null) {
          System.out.println(error.networkResponse.statusCode);
          System.out.println(new String(error.networkResponse.data));
        }
        BaseFragment.this.responseError();
      }
    }
  };

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // ボタンOFF
    ButtonUtil.off();

    // 進捗表示OFF
    ProgressUtil.off();

  }

  @Override
  public void onResume() {
    super.onResume();
    RequestQueue requestQueue = Global.requestQueue;
  }

  @Override
  public void onPause() {
    super.onPause();
    RequestQueue requestQueue = Global.requestQueue;
  }

  protected void setCommonAction(final View view){
    // 戻るボタン
    final Button btnBack = (Button) view.findViewById(R.id.btn_back);
    // Each button is wired only if the layout contains it.
    if (btnBack != null) {
      btnBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // ボタン音
          SoundUtil.button();

          FragmentManager  manager = BaseFragment.this.getActivity().getSupportFragmentManager();
          // With more than one back-stack entry the top one is popped; with one or none the
          // activity is finished.
          if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
          } else {
            BaseFragment.this.getActivity().finish();
          }
        }
      });
    }

    // HOMEボタン
    final Button btnHome = (Button) view.findViewById(R.id.btn_home);
    if (btnHome != null) {
      btnHome.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // ボタン音
          SoundUtil.button();

          BaseFragment.this.getActivity().finish();
        }
      });
    }
  }

  /**
   * トーストを表示（ハンドラ経由）
   */
  protected void showToast(final String msg) {
    // The Handler is bound to the thread that built the fragment, so the toast runs there even
    // when this is called from a network callback.
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        ToastUtil.showToast(msg);
      }
    });
  }

  /**
   * エラーレスポンス処理
   */
  protected void responseError() {
    // ボタンOFF
    ButtonUtil.off();

    // Clearing loadFlg lets a subclass start a new load after the failure.
    loadFlg = false;

    // トースト表示
    this.showToast("connect error");
  }

}

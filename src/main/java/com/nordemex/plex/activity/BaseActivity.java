/*
 * Abstract base activity that every screen extends to share lifecycle, navigation, music and
 * sharing behaviour through the Global state. onCreate resets button and progress state, registers
 * the activity in Global.baseActivity, records whether the keyguard is up and caches sounds.
 * onResume registers the activity again and sends the user to MainActivity when battle data or the
 * master cache is missing. Otherwise it wires the back button, may poll the server for a pending
 * fight, and resumes menu music. Fragment navigation and a permission-aware share-to-Twitter flow
 * round it out.
 */
package com.nordemex.plex.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nordemex.plex.R;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.FightGetResponse;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.entity.MStageDto;
import com.nordemex.plex.fragment.BaseFragment;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.ProgressUtil;
import com.nordemex.plex.util.SoundUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * ベースアクティビティ
 */
public abstract class BaseActivity extends FragmentActivity {

    //スクリーンロック
    protected KeyguardManager keyguardManager;
    /**
     * True while the keyguard restricts input; onResume restarts music only when this is false.
     */
    protected boolean screenLocked = false;

    //共有
    protected String twitterMsg;
    /**
     * The share message and image are held in fields so that twitter() can run later from
     * onRequestPermissionsResult, after the permission dialog returns.
     */
    protected Bitmap twitterBitmap;

    // ハンドラ
    protected Handler handler = new Handler();

    // ルート
    protected RelativeLayout root;

    // ロードフラグ
    protected boolean loadFlg = false;

    // アクションダイアログ
    protected ActionDialog reviewDialog;

    // APIエラーレスポンス
    protected Response.ErrorListener apiErrorListener = new Response.ErrorListener() {

        // A null error is ignored; otherwise the trace is printed and responseError resets the
        // button and progress state.
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                error.printStackTrace();
                responseError();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ボタンOFF
        ButtonUtil.off();

        // プログレスOFF
        ProgressUtil.off();

        // ベースアクティビティ設定
        Global.baseActivity = this;

        // スクリーンロック
        keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
        screenLocked = keyguardManager.inKeyguardRestrictedInputMode() ? true : false;

        // キャッシュ
        setSoundCache();

        //メディアボリュームコントロール
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ベースアクティビティ設定
        Global.baseActivity = this;

        // メインアクティビティの場合は抜ける
        if (this instanceof MainActivity) {
            // MainActivity skips the cache check, back button, fight polling and music handling
            // below.
            return;
        }

        // 対戦アクティビティの場合
        if (this instanceof BattleActivity) {

            // A BattleActivity resumed without a user or battle info cannot continue, so control
            // returns to MainActivity.
            if (Global.tUserDto == null || Global.battleInfoDto == null) {

                // 画面遷移
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // メディアをポーズしない
                Global.mediaNoPauseFlg = true;
                // mediaNoPauseFlg is set before the switch so that the onPause this transition
                // triggers leaves the music playing.
                startActivity(intent);
                finish();
                return;
            }
        }

        // マスターキャッシュが無い場合は条件分岐
        if (!isCache()) {
            // isCache has already redirected to MainActivity, so the rest of the resume work is
            // skipped.
            return;
        }

        // バックボタンセット
        setBackButton();

        // 対戦情報取得
        connectFightGet();

        //スクリーンロックが掛かっていない場合は
        if(!screenLocked){
            //音楽を再開する
            setMusic();
        }
    }

    /**
     * バックボタンの設定
     */
    protected void setBackButton() {
        Button btn_back = (Button)this.findViewById(R.id.btn_back);
        // Layouts without a btn_back view are allowed; the lookup just returns null and nothing is
        // wired.
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundUtil.button();
                    finish();
                }

            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        RequestQueue requestQueue = Global.requestQueue;

        // メディアプレイヤーが存在したら
        if (!Global.mediaNoPauseFlg && Global.mediaPlayer != null && Global.mediaPlayer.isPlaying()) {

            //メディアプレイヤーを一時停止する。
            Global.mediaPlayer.pause();
        }

        // The no-pause flag is cleared after each pause, so it only spares the music for the one
        // transition that set it. The keyguard state is sampled again so that the next onResume
        // knows whether to restart music.
        Global.mediaNoPauseFlg = false;

        //スクリーンロック判定
        screenLocked = keyguardManager.inKeyguardRestrictedInputMode() ? true : false;
    }

    /**
     * フラグメンント開始（初期画面に戻る）
     *
     * @param fragment
     */
    public void startFragment(BaseFragment fragment) {
        // start=true first clears the back stack down to its first entry, so the given fragment
        // becomes the only entry.
        nextFragment(fragment, true);
    }

    /**
     * フラグメンント設定
     *
     * @param fragment
     */
    public void nextFragment(BaseFragment fragment) {
        nextFragment(fragment, false);
    }

    /**
     * フラグメンント設定
     *
     * @param fragment
     * @param start
     */
    public void nextFragment(BaseFragment fragment, boolean start) {
        // Replaces the content of ll_main with the fragment, tagged and back-stacked under its
        // simple class name.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 最初の画面に戻る場合
        if (start && fragmentManager.getBackStackEntryCount() > 0) {
            final FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(0);
            // Popping the first entry's name with POP_BACK_STACK_INCLUSIVE removes that entry and
            // every entry above it.
            fragmentManager.popBackStack(backStackEntry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // 次のフラグメントに置き換える
        fragmentTransaction.replace(R.id.ll_main, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of losing this change if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * バックボタン押下処理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = this.getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();

            // With two or more fragments stacked, Back pops one fragment; with one or none, it
            // finishes the activity.
            if (count > 1) {
                manager.popBackStack();
                return true;
            } else {
                // ガチャ画面の場合は音楽停止
                if (this instanceof SummonActivity && Global.mediaPlayer != null) {

                    // Leaving the summon screen fully releases the shared player, so the next
                    // setMusic creates a new one.
                    Global.mediaPlayer.stop();
                    Global.mediaPlayer.reset();
                    Global.mediaPlayer.release();
                    Global.mediaPlayer = null;
                }

                // RESULT_OK is returned to the caller whenever the activity is closed this way.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 画面ビューを返却
    public View getRootView() {
        // Returns the root layout only when a subclass has assigned it; otherwise this is null.
        return root;
    }

    /**
     * サウンドのキャッシュ
     */
    protected void setSoundCache() {
        CacheUtil.setSoundCache(getApplicationContext());
    }

    /**
     * マスターキャッシュが存在するかチェック
     * 存在しない場合は main画面に遷移
     *
     * @return
     */
    protected boolean isCache() {
        // CacheUtil decides whether the master data is loaded; a false result also finishes this
        // activity.
        boolean ret = CacheUtil.isMasterCache();

        if (!ret) {
            // 画面遷移
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // メディアをポーズしない
            Global.mediaNoPauseFlg = true;
            // The no-pause flag keeps the current music running across the switch to MainActivity.
            startActivity(intent);
            finish();
            return false;
        }

        return true;
    }

    /**
     * 音楽セット
     */
    public void setMusic() {
        // Any exception is printed, so a failure here never stops the resume.
        try {
            // 音フラグ
            if (Global.tUserDto.soundFlg == 0) {
                // With sound off, both the menu player and the map player are stopped, released
                // and cleared from Global.
                if (Global.mediaPlayer != null) {
                    try {
                        Global.mediaPlayer.stop();
                        Global.mediaPlayer.reset();
                    } catch (Exception e) {
                    } finally {
                        // The release in finally runs even if stop or reset throws, for example
                        // when the player is in an invalid state.
                        Global.mediaPlayer.release();
                        Global.mediaPlayer = null;
                    }
                }

                if (Global.mediaPlayerMap != null) {
                    try {
                        Global.mediaPlayerMap.stop();
                        Global.mediaPlayerMap.reset();
                        Global.mediaPlayerMap.release();
                        Global.mediaPlayerMap = null;
                    } catch (Exception e) {
                    }
                }
                return;

            } else {

                // マップ用の音楽を停止
                if (Global.mediaPlayerMap != null) {
                    // With sound on, any map music is always stopped and released first, so that
                    // only the menu player plays.
                    try {
                        Global.mediaPlayerMap.stop();
                        Global.mediaPlayerMap.reset();
                        Global.mediaPlayerMap.release();
                        Global.mediaPlayerMap = null;
                    } catch (Exception e) {
                    }
                }

                // 音楽が無い場合
                if (Global.mediaPlayer == null || !Global.mediaPlayer.isPlaying()) {

                    // 音量を取得
                    AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
                    // The volume is read only when playback has to be started, that is when no
                    // player exists or it is not playing.
                    int volume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);

                    // 音楽が無い場合はセットする。
                    if (Global.mediaPlayer == null) {
                        // The player is created only when absent, so a paused player is resumed
                        // rather than recreated.
                        setMusicPlayer();
                    }

                    // 音楽再生
                    Global.mediaPlayer.setLooping(Boolean.TRUE);
                    Global.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    Global.mediaPlayer.setVolume(volume, volume);
                    Global.mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * メディアプレイヤーセット
     */
    protected void setMusicPlayer() {
        // Creates the player for the menu raw resource; setMusic sets the looping, stream and
        // volume afterwards.
        Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.menu);
    }

    /**
     * Generalのシェア
     */
    protected void generalShare(String msg) {
        // No target package is set, so the system picks any app that handles plain-text
        // ACTION_SEND.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(intent);
    }

    /**
     * twitter共有
     *
     * @param msg
     * @param bitmap
     */
    public void twitter(String msg, Bitmap bitmap) {
        // Without a bitmap, no storage permission is needed and sharing starts at once as text
        // only.
        twitterMsg = msg;

        // BitMapがnullの場合
        if (bitmap == null) {
            twitterBitmap = null;
            // 共有処理
            twitter();
            return;
        }

        // On API 23 and later, writing the image to external storage needs WRITE_EXTERNAL_STORAGE.
        // If it is not granted, request code 1 is used, and onRequestPermissionsResult finishes
        // the share.
        twitterBitmap = bitmap;

        // Android6以降の場合
        if (Build.VERSION.SDK_INT >= 23) {
            // 外部のデータへの書き込み許可がまだであれば
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 許可されていない場合は許可申請.
                // この結果はonRequestPermissionsResultメソッドで受け取る.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                // 既に許可が取れていたらそのまま共有処理へ遷移
                twitter();
            }

            // Android5以前の場合
        } else {
            // そのまま共有処理へ遷移
            twitter();
        }
    }

    /**
     * twitter共有
     */
    protected void twitter() {
        try {
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            // The intent is limited to the Twitter app; if it cannot be launched, the catch below
            // falls back to a generic text share.
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, twitterMsg);
            if (twitterBitmap != null) {
                intent.setType("image/png");
                File file = getCapture(twitterBitmap);
                // An image file that is missing or has zero length is turned into an exception, so
                // the share falls back to text only.
                if (!file.exists() || file.length() == 0) {
                    throw new IOException("capture not written");
                }
                // A content URI from the FileProvider whose authority is the package name plus
                // ".provider" is used in place of a raw file path.
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(BaseActivity.this,
                                getApplicationContext().getPackageName() + ".provider",
                                file));
            } else {
                intent.setType("text/plain");
            }

            // 共有処理呼び出し
            startActivityForResult(intent, 0);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Fallback: the same message is sent as plain text to any handler, and errors
                // there are only printed.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, twitterMsg);

                // 共有処理呼び出し
                startActivity(intent);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, the storage request from twitter(msg, bitmap), is handled here.
        if (requestCode == 1) {
            // 使用が許可されなかった場合は画像なしで共有
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                twitterBitmap = null;
            }
            twitter();
        }
    }

    /**
     * 一時保存
     *
     * @param bm
     * @return
     */
    public File getCapture(Bitmap bm) {
        //キャプチャ画像作成
        File captureFile = new File(Environment.getExternalStorageDirectory() + "/plex.jpeg");
        // The bitmap is written as a full-quality JPEG to one fixed path in external storage,
        // which each call overwrites.
        FileOutputStream fos = null;
        try {
            //一時保存データチェック
            if (captureFile.exists()) {
                // Any earlier capture is deleted first, since the stream below opens in append
                // mode.
                captureFile.delete();
            }

            //キャプチャー画像作成
            fos = new FileOutputStream(captureFile, true);
            // Write errors are only printed, so the returned file may be missing or empty;
            // twitter() checks this.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        // The File is returned even when writing failed.
        return captureFile;
    }

    /**
     * 対戦情報取得
     */
    private void connectFightGet() {
        // 対戦情報が存在しない場合は抜ける
        if (Global.fightEntryId == null || Global.fightWaitDate == null) {
            // Polling only runs while a fight entry is waiting, which needs both an entry id and a
            // wait timestamp.
            return;
        }
        // バトル画面の場合は抜ける
        if (Global.baseActivity instanceof BattleActivity) {
            // Battle, result, summon and fight screens never poll; the same checks run again in
            // the response.
            return;
        }
        // バトル結果画面の場合は抜ける
        if (Global.baseActivity instanceof BattleResultActivity) {
            return;
        }
        // ガチャ画面の場合は抜ける
        if (Global.baseActivity instanceof SummonActivity) {
            return;
        }
        // バトル画面の場合は抜ける
        if (Global.baseActivity instanceof FightActivity) {
            return;
        }
        // バトル結果画面の場合は抜ける
        if (Global.baseActivity instanceof FightResultActivity) {
            return;
        }
        // 待機中の対戦登録から10秒未満の場合は抜ける
        long intervalTime = (System.currentTimeMillis() - Global.fightWaitDate.getTime()) / 1000;
        // The seconds since the last wait timestamp are truncated, so 9.9 s counts as 9 and is
        // skipped. Polls run only from 10 to 600 seconds.
        if (intervalTime < 10) {
            return;
        }
        // 待機中の対戦登録から600秒を超える場合は抜ける
        if (intervalTime > 600) {
            return;
        }
        // Moving the timestamp to now keeps a later resume from polling again within 10 seconds.
        // It also restarts the 600-second window from this poll; for example, a poll at 30 s
        // resets the clock, and a resume at 35 s is skipped.
        Global.fightWaitDate = new Date();

        RequestQuery query = new RequestQuery();
        query.put("fight_entry_id", Global.fightEntryId);
        GsonRequest<FightGetResponse> request = new GsonRequest<FightGetResponse>(Request.Method.POST,
                Constant.SERVER_URL + "/api/fight_get.php",
                FightGetResponse.class,
                query,
                new ResponseListener<FightGetResponse>() {
                    @Override
                    public void execute(FightGetResponse response) {

                        // The screen checks run again because the user may have moved to a battle
                        // or summon screen while the request was in flight.
                        if (response == null || response.result == null) {
                            return;
                        }
                        // バトル画面の場合は抜ける
                        if (Global.baseActivity instanceof BattleActivity) {
                            return;
                        }
                        // バトル結果画面の場合は抜ける
                        if (Global.baseActivity instanceof BattleResultActivity) {
                            return;
                        }
                        // ガチャ画面の場合は抜ける
                        if (Global.baseActivity instanceof SummonActivity) {
                            return;
                        }
                        // バトル画面の場合は抜ける
                        if (Global.baseActivity instanceof FightActivity) {
                            return;
                        }
                        // バトル結果画面の場合は抜ける
                        if (Global.baseActivity instanceof FightResultActivity) {
                            return;
                        }

                        // The reply is used only when this device's entry id matches one of the
                        // two entries in the result.
                        if (!Global.fightEntryId.equals(response.result.fight_entry_id_1) && !Global.fightEntryId.equals(response.result.fight_entry_id_2)) {
                            return;
                        }

                        StageInfoDto stageInfoDto = new StageInfoDto();
                        stageInfoDto.fightGetResult = response.result;

                        stageInfoDto.battleType = Constant.BATTLE_TYPE_FIGHT;

                        stageInfoDto.mStageDto = new MStageDto();
                        stageInfoDto.mStageDto.stageType = 1;
                        stageInfoDto.mStageDto.clearType = 1;
                        // The match is handed to BattleActivity as fight-type stage info with
                        // stage type 1, clear type 1 and the server's pattern id parsed as an
                        // integer.
                        stageInfoDto.mStageDto.patternId = Integer.parseInt(response.result.pattern_id);

                        // 画面遷移
                        Intent intent = new Intent(getApplicationContext(), BattleActivity.class);
                        intent.putExtra("ARG_STAGE_INFO_DTO", stageInfoDto);
                        startActivity(intent);
                        // The current screen is finished, so Back from the battle does not return
                        // here.
                        finish();
                    }
                },
                apiErrorListener);
        // Sent through the shared Volley queue; failures go to apiErrorListener.
        Global.requestQueue.add(request);
    }

    /**
     * レスポンスエラーの場合
     */
    protected void responseError() {
        // Re-enables buttons and hides any progress indicator so the screen is usable after a
        // failed request.
        ButtonUtil.off();
        ProgressUtil.off();
    }

}

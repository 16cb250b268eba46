/*
 * Full-screen dialog that lets the player choose a password and upload a backup of all local
 * progress to the server. The password is validated and the player confirms in an ActionDialog.
 * connectBackup then reads each local T_ table through its DAO, converts the rows to JSON with
 * Gson and encodes them in Base64. It posts them with the user code, the password and device
 * details. loadFlg blocks overlapping uploads until the response listener clears it. On a
 * successful response, the listener empties those tables, clears the cache and restarts
 * MainActivity.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.nordemex.plex.R;
import com.nordemex.plex.activity.MainActivity;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.CommonResponse;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TAchieveDao;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dao.entity.TMailDao;
import com.nordemex.plex.dao.entity.TPartyDao;
import com.nordemex.plex.dao.entity.TPlateDao;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dao.entity.TTutorialDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUnitSkillDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dao.entity.TWorldShopDao;
import com.nordemex.plex.dto.entity.TAchieveDto;
import com.nordemex.plex.dto.entity.TEquipDto;
import com.nordemex.plex.dto.entity.TMailDto;
import com.nordemex.plex.dto.entity.TPartyDto;
import com.nordemex.plex.dto.entity.TPlateDto;
import com.nordemex.plex.dto.entity.TStageDto;
import com.nordemex.plex.dto.entity.TTutorialDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUnitSkillDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.dto.entity.TWorldShopDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.ProgressUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.codec.binary.Base64;

public class BackupDialog extends Dialog {

    private Activity activity;
    private Context context;

    private RelativeLayout root;
    private EditText edtPassword;
    private EditText edtPasswordConfirm;
    private ActionDialog actionDialog;

	/**
	 * INIT
	 */
    public BackupDialog(Activity actviity) {
        super(actviity,R.style.theme_dialog_4);
        this.activity = actviity;
        this.context = actviity.getApplicationContext();
        setDialog();
    }

	/**
	 * 表示準備
	 */
	private void setDialog() {
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_backup);

        root = (RelativeLayout)findViewById(R.id.root);
        // The root spans Global.width by Global.height, so the backdrop covers the screen and any
        // tap outside the card reaches the dismissing listener.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(Global.width,Global.height);
        root.setLayoutParams(layoutParam);
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // ANIMATION
        View card = findViewById(R.id.crd_main);
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.scale);
        card.startAnimation(anim);

        CommonUtil.getFontHosoTextView(root,R.id.txt_desc);
        TextView txtCode = (TextView)findViewById(R.id.txt_code);
        // Reads the code from Global.tUserDto, so that user record has to be loaded before this
        // dialog is built.
        txtCode.setText(Global.tUserDto.code);

        Button btnBackup = (Button)findViewById(R.id.btn_backup);
        btnBackup.setTypeface(Global.fontSeg);
        edtPassword = (EditText)findViewById(R.id.edt_password);
        edtPassword.setTypeface(Global.fontHoso);
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtPasswordConfirm = (EditText)findViewById(R.id.edt_confirm);
        edtPasswordConfirm.setTypeface(Global.fontHoso);

        btnBackup.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundUtil.button();
                // Password rules: 4 to 20 characters, ASCII letters and digits only, and equal to
                // the confirmation field. "abc" fails on length and "abc_12" fails the pattern.
                // "abcd12" passes when typed identically in both fields.
                if(edtPassword.getText().toString().length() < 4 || edtPassword.getText().toString().length() > 20 ||
                        !edtPassword.getText().toString().matches("^[0-9a-zA-Z]+$") ||
                        !edtPassword.getText().toString().equals(edtPasswordConfirm.getText().toString())) {
                    ToastUtil.showToast("Password error");
                    return;
                }
                // A new confirmation dialog is built only when none is showing, so repeated taps
                // do not stack dialogs. Its positive button closes the dialog before starting the
                // upload.
                if (actionDialog == null || !actionDialog.isShowing()) {
                    actionDialog = new ActionDialog(activity);
                    String msg = activity.getResources().getString(R.string.backup_confirm);
                    actionDialog.setMsg(msg);
                    actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SoundUtil.button();
                            actionDialog.dismiss();
                            connectBackup();
                        }
                    });
                    actionDialog.show();
                }
            }
        });

        View btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundUtil.button();
                dismiss();
            }
        });

    }

    /**
     * BACK UP
     */
    private boolean loadFlg = false;
    private void connectBackup() {
        if (loadFlg) {
            return;
        }
        loadFlg = true;

        try {
            ProgressUtil.on();

            Gson gson = new Gson();
            TAchieveDao tAchieveDao = new TAchieveDao(activity.getApplicationContext());
            TEquipDao tEquipDao = new TEquipDao(activity.getApplicationContext());
            TMailDao tMailDao = new TMailDao(activity.getApplicationContext());
            TPartyDao tPartyDao = new TPartyDao(activity.getApplicationContext());
            TPlateDao tPlateDao = new TPlateDao(activity.getApplicationContext());
            TStageDao tStageDao = new TStageDao(activity.getApplicationContext());
            TTutorialDao tTutorialDao = new TTutorialDao(activity.getApplicationContext());
            TUnitDao tUnitDao = new TUnitDao(activity.getApplicationContext());
            TUnitSkillDao tUnitSkillDao = new TUnitSkillDao(activity.getApplicationContext());
            TWorldShopDao tWorldShopDao = new TWorldShopDao(activity.getApplicationContext());
            TUserDao tUserDao = new TUserDao(activity.getApplicationContext());

            List<TAchieveDto> tAchieveList = tAchieveDao.selectAll(null);
            List<TEquipDto> tEquipList = tEquipDao.selectAll(null);
            List<TMailDto> tMailList = tMailDao.selectList(null,null);
            List<TPartyDto> tPartyList = tPartyDao.selectAll(null);
            List<TPlateDto> tPlateList = tPlateDao.selectAll(null);
            List<TStageDto> tStageList = tStageDao.selectAll(null);
            // get(0) needs T_TUTORIAL to hold at least one row. On an empty table it throws
            // IndexOutOfBoundsException, which the catch below reports as a backup error.
            TTutorialDto tTutorialDto = tTutorialDao.selectAll(null).get(0);
            List<TUnitDto> tUnitList = tUnitDao.selectAll(null);
            List<TUnitSkillDto> tUnitSkillList = tUnitSkillDao.selectAll(null,null);
            List<TWorldShopDto> tWorldShopList = tWorldShopDao.selectAll(null);
            TUserDto tUserDto = tUserDao.select(null);

            RequestQuery uQuery = new RequestQuery();
            uQuery.put("code",Global.tUserDto.code);
            uQuery.put("password",edtPassword.getText().toString());
            // uuid is the device's ANDROID_ID, while model and os_ver come from android.os.Build.
            uQuery.put("uuid",Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            uQuery.put("model",android.os.Build.MODEL);
            uQuery.put("os_ver", android.os.Build.VERSION.RELEASE);
            // Each table goes out as Base64 of its UTF-8 JSON: an empty list becomes the JSON []
            // and is sent as W10=. getBytes can throw the checked UnsupportedEncodingException,
            // which the catch below handles.
            uQuery.put("t_achieve",new String(Base64.encodeBase64(gson.toJson(tAchieveList).getBytes("UTF-8"))));
            uQuery.put("t_equip",new String(Base64.encodeBase64(gson.toJson(tEquipList).getBytes("UTF-8"))));
            uQuery.put("t_mail",new String(Base64.encodeBase64(gson.toJson(tMailList).getBytes("UTF-8"))));
            uQuery.put("t_party",new String(Base64.encodeBase64(gson.toJson(tPartyList).getBytes("UTF-8"))));
            uQuery.put("t_plate",new String(Base64.encodeBase64(gson.toJson(tPlateList).getBytes("UTF-8"))));
            uQuery.put("t_stage",new String(Base64.encodeBase64(gson.toJson(tStageList).getBytes("UTF-8"))));
            uQuery.put("t_tutorial",new String(Base64.encodeBase64(gson.toJson(tTutorialDto).getBytes("UTF-8"))));
            uQuery.put("t_unit",new String(Base64.encodeBase64(gson.toJson(tUnitList).getBytes("UTF-8"))));
            uQuery.put("t_unit_skill",new String(Base64.encodeBase64(gson.toJson(tUnitSkillList).getBytes("UTF-8"))));
            uQuery.put("t_world_shop",new String(Base64.encodeBase64(gson.toJson(tWorldShopList).getBytes("UTF-8"))));
            uQuery.put("t_user",new String(Base64.encodeBase64(gson.toJson(tUserDto).getBytes("UTF-8"))));
            // The POST is queued on Global.requestQueue and runs asynchronously. The progress
            // indicator stays on and loadFlg stays true until responseListener is called.
            GsonRequest<CommonResponse> request = new GsonRequest<>(Method.POST,Constant.SERVER_URL + "/api/backup_update.php",CommonResponse.class,uQuery,responseListener,null);
            Global.requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            loadFlg = false;
            ProgressUtil.off();
            ToastUtil.showToast("backup error");
        }
    }

    private ResponseListener<CommonResponse> responseListener = new ResponseListener<CommonResponse>() {
        @Override
        public void error(CommonResponse response) {
            loadFlg = false;
        }

        @Override
        public void execute(final CommonResponse response) {
            loadFlg = false;
            // An NG status returns after clearing loadFlg, keeping all local data and leaving the
            // dialog open.
            if ("NG".equals(response.status)) {
                return;
            }

            // DB RESET
            PreferenceUtils.setBoolean(activity.getApplicationContext(),"IS_DELETE",true);
            // IS_DELETE is already true in preferences before this handle is opened and any table
            // is cleared.
            SQLiteDatabase db = DBConnection.getInstance(activity.getApplicationContext()).getWritableDatabase("DB_PASSWORD");
            try {
                // All eleven deletes share one transaction. If any execSQL throws, the exception
                // is printed, setTransactionSuccessful is skipped and endTransaction rolls every
                // table back. The listener then still clears the cache and restarts.
                db.beginTransaction();
                db.execSQL("DELETE FROM T_ACHIEVE");
                db.execSQL("DELETE FROM T_EQUIP");
                db.execSQL("DELETE FROM T_MAIL");
                db.execSQL("DELETE FROM T_PARTY");
                db.execSQL("DELETE FROM T_PLATE");
                db.execSQL("DELETE FROM T_STAGE");
                db.execSQL("DELETE FROM T_TUTORIAL");
                db.execSQL("DELETE FROM T_UNIT");
                db.execSQL("DELETE FROM T_UNIT_SKILL");
                db.execSQL("DELETE FROM T_WORLD_SHOP");
                db.execSQL("DELETE FROM T_USER");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            CacheUtil.setCacheClear();

            ProgressUtil.off();
            dismiss();
            // MainActivity starts anew and the current activity finishes, so the app reloads from
            // the emptied tables.
            activity.startActivity(new Intent(activity.getApplicationContext(),MainActivity.class));
            activity.finish();
        }
    };
}

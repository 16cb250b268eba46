/*
 * Runs a shop screen that sells five gem packs through the Play Store in-app billing service,
 * using API version 3 with the "inapp" item type. onCreate builds the pack list and binds to the
 * service. Once connected, the service fills in each pack's title, price and description. Tapping
 * a pack consumes any owned copy of that SKU and launches the purchase flow. The result arrives in
 * onActivityResult under request code 10001, which logs the item to the server, adds the pack's
 * gems to the user record and reloads the cached user. billingService is the state shared between
 * the connection callbacks, requestBilling and onDestroy.
 */
package com.nordemex.plex.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Request;
import com.nordemex.plex.R;
import com.nordemex.plex.adapter.ShopListAdapter;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.BaseResponse;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.ShopDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends BaseActivity {
	/**
	 * Assigned in onServiceConnected and set back to null in onServiceDisconnected. requestBilling
	 * and onDestroy read it.
	 */
	private IInAppBillingService billingService;
	private ListView lstMain;
	private ShopListAdapter shopListAdapter;
	/**
	 * Filled in onCreate in a fixed order, so a list position maps straight to a pack. Each
	 * appliServiceId must equal one of the SKU ids queried in onServiceConnected, or that pack
	 * never gets a price.
	 */
	private List<ShopDto> shopDtoList = new ArrayList<ShopDto>();
	/**
	 * The pack tapped most recently. requestBilling reads its appliServiceId, both for consuming
	 * and for buying.
	 */
	private ShopDto selectShopDto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isCache() is false, onCreate stops here, with no layout, no pack list and no
		// billing binding.
		if (!isCache()) { return; }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_buy);
		root = (RelativeLayout) findViewById(R.id.root);

		// Binding is asynchronous, so the service object arrives later in
		// mServiceConn.onServiceConnected. setPackage limits the intent to the Play Store package.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		CommonUtil.setFontSegText(root, R.id.txt_header_title, "SHOP");

		ShopDto shopDto = new ShopDto();
		shopDto.appliServiceId = "plex_gem_1";
		// "-" stays as the shown name until onServiceConnected copies the store title over it.
		shopDto.name = "-";
		// num is the number of gems credited on purchase. For example, buying plex_gem_1 adds 40
		// to both gem and buyGem.
		shopDto.num = 40;
		shopDtoList.add(shopDto);

		shopDto = new ShopDto();
		shopDto.appliServiceId = "plex_gem_2";
		shopDto.name = "-";
		shopDto.num = 300;
		shopDtoList.add(shopDto);

		shopDto = new ShopDto();
		shopDto.appliServiceId = "plex_gem_3";
		shopDto.name = "-";
		shopDto.num = 600;
		shopDtoList.add(shopDto);

		shopDto = new ShopDto();
		shopDto.appliServiceId = "plex_gem_4";
		shopDto.name = "-";
		shopDto.num = 1000;
		shopDtoList.add(shopDto);

		shopDto = new ShopDto();
		shopDto.appliServiceId = "plex_gem_5";
		shopDto.name = "-";
		shopDto.num = 1500;
		shopDtoList.add(shopDto);

		findViewById(R.id.ll_secret).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();

				TStageDao tStageDao = new TStageDao(getApplicationContext());
				// Stage rows counted with a null argument decide access. For example, 9 shows the
				// wait toast, and 10 or more opens SecretActivity.
				int stageCount = tStageDao.getCount(null);

				if (stageCount < 10) {
					ToastUtil.showToast(getResources().getString(R.string.secret_wait));
					return;
				}

				Intent intent = new Intent(getApplicationContext(), SecretActivity.class);
				startActivity(intent);
			}
		});

		lstMain = (ListView) findViewById(R.id.lst_main);
		lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);

		shopListAdapter = new ShopListAdapter(getApplicationContext(), R.layout.lst_shop, shopDtoList);
		lstMain.setAdapter(shopListAdapter);
		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The adapter is built on shopDtoList itself, so the clicked position indexes that
				// same list.
				selectShopDto = shopDtoList.get(position);
				if (StringUtils.isEmpty(selectShopDto.appliServiceId)) {
					return;
				}

				requestBilling();
			}
		});
	}

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			try {
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add("plex_gem_1");
				skuList.add("plex_gem_2");
				skuList.add("plex_gem_3");
				skuList.add("plex_gem_4");
				skuList.add("plex_gem_5");

				Bundle queryBundle = new Bundle();
				queryBundle.putStringArrayList("ITEM_ID_LIST", skuList);

				// The query returns a Bundle whose DETAILS_LIST holds one JSON string per known
				// SKU.
				Bundle skuBundle = billingService.getSkuDetails(3, getPackageName(), "inapp", queryBundle);
				skuBundle.getInt("RESPONSE_CODE");

				ArrayList<String> resullist = skuBundle.getStringArrayList("DETAILS_LIST");

				for (String result : resullist) {
					JSONObject resultObject = new JSONObject(result);
					String productId = resultObject.getString("productId");
					// The app-name suffix, in either language, is stripped from the store title so
					// only the pack name is shown.
					String title = resultObject.getString("title").replace("(SRPG - Pocket Lord EX)", "").replace("(ポケットロード EX)", "").trim();
					String price = resultObject.getString("price");
					String description = resultObject.getString("description");

					// Each productId is copied into at most one pack, because the loop breaks at
					// the first matching appliServiceId.
					for (ShopDto dto : shopDtoList) {
						if (productId.equals(dto.appliServiceId)) {
							dto.name = title;
							dto.price = price;
							dto.comment = description;
							break;
						}
					}
				}

				// The refresh runs once, after every detail has been applied, so the list shows
				// names and prices together.
				shopListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void requestBilling() {
		try {
			// 未実行の決済を実行済の決済にする
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

			for (String purchaseData : purchaseDataList) {
				JSONObject purchaseObj = new JSONObject(purchaseData);
				if (selectShopDto.appliServiceId.equals(purchaseObj.optString("productId"))) {
					// The token is read from "token" when present, and otherwise falls back to
					// "purchaseToken".
					String purchaseToken = purchaseObj.optString("token", purchaseObj.optString("purchaseToken"));
					billingService.consumePurchase(3, getPackageName(), purchaseToken);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is a separate try, so the purchase flow is still attempted even if the consume step
		// throws.
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), selectShopDto.appliServiceId, "inapp", "");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// 10001 is the request code that onActivityResult matches. The fill-in intent is empty
			// and all flags are zero.
			startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while billingService is non-null, that is, after onServiceConnected and
		// before any onServiceDisconnected.
		if (billingService != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results of the purchase flow started in requestBilling are handled.
		// Cancelled or failed flows fall through.
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			if (data == null) { return; }
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			data.getStringExtra("INAPP_DATA_SIGNATURE");

			String productId = null;
			try {
				// If purchaseData is missing or unparsable, productId stays null and the method
				// returns at the emptiness check without crediting anything.
				JSONObject jo = new JSONObject(purchaseData);
				productId = jo.getString("productId");

				// The server log is sent before the gems are credited locally.
				connectChargeLog(productId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (StringUtils.isEmpty(productId)) { return; }

			try {
				TUserDao tUserDao = new TUserDao(getApplicationContext());
				// Only userId, and gem and buyGem when a pack matches, are set on this DTO before
				// it is passed to update.
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				for (ShopDto shopDto : shopDtoList) {
					if (shopDto.appliServiceId.equals(productId)) {
						// The new totals come from the in-memory user. For example, gem 120 plus
						// plex_gem_3 gives 720, and buyGem rises by 600.
						tUserDto.gem = Global.tUserDto.gem + shopDto.num;
						tUserDto.buyGem = Global.tUserDto.buyGem + shopDto.num;
						break;
					}
				}

				tUserDao.update(null, tUserDto);

				// The totals above must be computed before Global.tUserDto is cleared here.
				// CacheUtil.setUser is then called to set the cached user again.
				Global.tUserDto = null;
				CacheUtil.setUser(getApplicationContext());

				for (ShopDto shopDto : shopDtoList) {
					if (shopDto.appliServiceId.equals(productId)) {
						ToastUtil.showToast(getResources().getString(R.string.buy_item, shopDto.name));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts item_id to charge_log.php on the server through the shared Volley queue. The success
	 * listener does nothing, and errors go to the inherited apiErrorListener. The method is
	 * synchronized on the activity.
	 */
	public synchronized void connectChargeLog(String item_id) {
		RequestQuery query = new RequestQuery();

		query.put("item_id", item_id);

		// パラメータを設定
		GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(
			Request.Method.POST, Constant.SERVER_URL + "/api/charge_log.php", BaseResponse.class,
			query,
			new ResponseListener<BaseResponse>() {
				@Override
				public void execute(BaseResponse response) {
				}
			},
			apiErrorListener
		);

		//　リクエストに追加
		Global.requestQueue.add(request);
	}
}

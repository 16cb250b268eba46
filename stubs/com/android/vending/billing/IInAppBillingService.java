/*
 * Stand-in for Google Play's in-app billing service (the AIDL interface IInAppBillingService and its
 * Stub). There is no Play Store here: Stub is the service itself and answers as for a user who pays
 * nothing. getSkuDetails lists the SKUs asked for, getBuyIntent gives no buy intent (user cancelled)
 * unless a test has called Stub.setPaid(sku) (then RESULT_OK and a BUY_INTENT, once), getPurchases is
 * empty unless a test has called Stub.setPurchase, and consumePurchase consumes that.
 * The tests' host (AppTest) binds it for BuyActivity's BIND intent.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		private static final int RESULT_OK = 0;
		private static final int RESULT_USER_CANCELED = 1;
		private static final int RESULT_ITEM_NOT_OWNED = 8;

		/** 購入済みの SKU → 購入トークン */
		private static final Map<String, String> purchases = new LinkedHashMap<String, String>();
		/** 次の購入が支払われる SKU */
		private static final Set<String> paid = new HashSet<String>();

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			return new Stub();
		}

		/** テスト用: SKU を購入済み(未消費)にする */
		public static synchronized void setPurchase(String sku, String purchaseToken) {
			purchases.put(sku, purchaseToken);
		}

		/** テスト用: SKU の次の購入を支払い済みにする(getBuyIntent が購入画面の Intent を返す) */
		public static synchronized void setPaid(String sku) {
			paid.add(sku);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(json("productId", sku, "title", sku, "price", "-", "description", ""));
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("DETAILS_LIST", details);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			synchronized (Stub.class) {
				if (paid.remove(sku)) {
					bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
							new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
				}
			}
			bundle.putInt("RESPONSE_CODE", bundle.containsKey("BUY_INTENT") ? RESULT_OK : RESULT_USER_CANCELED);
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			synchronized (Stub.class) {
				for (Map.Entry<String, String> purchase : purchases.entrySet()) {
					items.add(purchase.getKey());
					data.add(json("productId", purchase.getKey(), "purchaseToken", purchase.getValue()));
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (Stub.class) {
				return purchases.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
			}
		}

		private static String json(String... keyValues) {
			JSONObject object = new JSONObject();
			try {
				for (int i = 0; i < keyValues.length; i += 2) {
					object.put(keyValues[i], keyValues[i + 1]);
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return object.toString();
		}
	}
}

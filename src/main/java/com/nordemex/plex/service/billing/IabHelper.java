package com.nordemex.plex.service.billing;

/**
 * Billing helper. Only the response descriptions that IabResult uses are kept.
 */
public class IabHelper {

	/**
	 * Descriptions of the billing response codes 0 to 8.
	 */
	private static final String[] RESPONSE_DESC = {
			"0:OK", "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable",
			"4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned",
			"8:Item not owned" };

	/**
	 * 課金レスポンスコードの説明を返す
	 * @param code レスポンスコード
	 * @return 説明(未知のコードは "code:Unknown")
	 */
	public static String getResponseDesc(int code) {
		if (code < 0 || code >= RESPONSE_DESC.length) {
			return String.valueOf(code) + ":Unknown";
		}
		return RESPONSE_DESC[code];
	}
}

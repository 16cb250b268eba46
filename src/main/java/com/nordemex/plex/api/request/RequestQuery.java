/*
 * Base parameter map for API calls. It always carries the app version, and adds the user token and
 * master data version once a user is loaded in Global.
 */
package com.nordemex.plex.api.request;

import com.nordemex.plex.util.Global;

import java.util.HashMap;

public class RequestQuery extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
	
	public RequestQuery() {
		super();
		this.put("app_ver", Global.appliVer);
		if(Global.tUserDto != null) {
			this.put("token", Global.tUserDto.token);
			this.put("mst_ver", Global.tUserDto.mstVer.toString());
		}
	}
}

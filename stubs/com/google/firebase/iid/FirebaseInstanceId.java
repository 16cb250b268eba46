/*
 * Stand-in for Firebase's FirebaseInstanceId: hands out this process's push token, a random id made
 * once (there is no push service to register with).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return token;
	}
}

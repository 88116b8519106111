/*
 * Shared base of the interceptors: the threshold type, empty init and destroy hooks, and session
 * cleanup.
 */
package com.talnoro.action;

import com.talnoro.pts.model.User;

import java.util.Map;

public class Intercept {
	
	public long type = 0L;

	public void destroy() {}

	public void init() {}
	
	@SuppressWarnings("unchecked")
	protected void purgeStaleTokens(Map<?, ?> session) {  // Session obtained from the Session Interceptor

		Object userToken = ((Map<String, Object>) session).get("User");
		// An absent entry lands here too, harmlessly.
		if (!(userToken instanceof User)) {
			((Map<String, Object>) session).remove("User");
		}

	}

}

/*
 * Lets an action run only for a logged-in session user whose category number is at most the
 * threshold type, and passes that user to UserAware actions.
 */
package com.talnoro.action;

import com.talnoro.base.UserAware;
import com.talnoro.pts.model.User;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.Map;

public class Administrator extends Intercept implements Interceptor {
	
	private static final long serialVersionUID = 1L;

	public String intercept(ActionInvocation actionInvocation) throws Exception {

		Map<?, ?> session = actionInvocation.getInvocationContext().getSession();
		
		purgeStaleTokens(session);

		User user = (User) session.get("User");
		
		if (user == null)
			return Action.LOGIN;
		
		Long category = (Long) session.get("UserCategory");//Category of user
		
		// A lower number passes: with type 1, a category of 0 or 1 proceeds, while 2 or no
		// category returns login.
		if ((category == null) || (category > type))
			return Action.LOGIN;
			
		Action action = (Action) actionInvocation.getAction();
		if (action instanceof UserAware) {
			((UserAware) action).setUser(user);
		}
		
		return actionInvocation.invoke();
	}
}

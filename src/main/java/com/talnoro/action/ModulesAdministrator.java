/*
 * Checks the credentials sent with each request, not the session. The first login and password
 * parameter values are authenticated through structureService. The action then runs only if that
 * user has an active category row numbered at most type. No user is passed to the action.
 */
package com.talnoro.action;

import com.talnoro.base.Util;
import com.talnoro.pts.model.User;
import com.talnoro.use.jpa.StructureInterface;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.Map;

import javax.persistence.Query;

public class ModulesAdministrator extends Intercept implements Interceptor {
	
	private static final long serialVersionUID = 1L;

	public String intercept(ActionInvocation actionInvocation) throws Exception {

		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();

		String []login = (String[])parameters.get("login");
		String []password = (String[])parameters.get("password");

		// If either parameter is missing, the check fails at once, before any service call.
		if ((login == null) || (password == null)){
			return Action.LOGIN;
		}

		// Needs structureService injected through setStructureService beforehand; the password is
		// encoded with Util.incode before matching.
		User user = structureService.authenticate(login[0], Util.incode(password[0]));

		if (user == null) {
			return Action.LOGIN;
		}

		Query query = structureService.getEntityManager().createQuery(
			"from UserCategoryDivision where user_id=:user_id and category_id<=:category and action_off_id is null");//Category of user
		query.setParameter("user_id", user.getUser_id());
		// Any one matching row passes: with type 2, a user holding rows for category 3 and
		// category 1 gets through.
		query.setParameter("category", type);
		if (query.getResultList().isEmpty()) {
			return Action.LOGIN;
		}
		
		return actionInvocation.invoke();

	}
    //Connection with the business logic

	/**
     * structureService
     * Reference to the local brokerage service.
     */
    private StructureInterface structureService;
    
	/**
	 * Getter of the brokerage service
	 */
	public StructureInterface getStructureService() {
		return structureService;
	}

	/**
	 * SETTER of the brokerage service
	 */
	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}

}

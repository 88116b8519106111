package com.talnoro.action;

import com.talnoro.base.Constants;
import com.talnoro.base.Locals;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.pts.model.UserCategoryDivision;
import com.talnoro.pts.model.UserLogged;
import com.talnoro.use.jpa.StructureInterface;
import com.opensymphony.xwork2.Action;

import java.util.Map;
import java.util.Properties;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.SessionAware;

/**
 * Authentication of the user.
 * Fill in some session values.
 */
public class Login implements Action, SessionAware {

	/**
	 * Login of the user. <br>
	 * Combination of login and password entered
	 */
	private String username;

	/**
	 * Password of the user. <br>
	 * Combination of login and password entered
	 */
	private String password;
	
	private String element = "";
	
	/**
	 * daysLeft
	 * Days left before the version expires. <br>
	 */
	public Long daysLeft;
	
	public String incorrect;
	
	/**
	 * Raw Map, so the typed getters below can hand out the same session under different value
	 * types through unchecked conversion.
	 */
	private Map session;
	
	public String url;

	
	public String execute() {
		return SUCCESS;
	}

	public String ccl() {
		try {
			// Seconds elapsed since the earliest cdate in use_userlogged; the result is null when
			// that table has no rows.
			Double days = structureService.getDoubleValue("select EXTRACT(EPOCH FROM now())-EXTRACT(EPOCH FROM min(cdate)) from use_userlogged");
			// The assignment inside the condition sets daysLeft. For example, 172800 seconds is 2
			// whole days, leaving 58. At 60 or more whole days, "expired" is returned before any
			// credentials are checked.
			if ((null != days) && (daysLeft = 60L - days.longValue() / 86400L) <= 0L){						// seconds to days (24*60*60)
				return "expired";
			}
			
			if (null != days) {
				getLongSession().put("Days Left", daysLeft);
			} else {
				// With no recorded logins yet, the full 60 days are reported.
				getLongSession().put("Days Left", 60L);
			}

			// Null credentials show the login page without setting incorrect.
			if ((username == null) || (password == null)) {
				return LOGIN;
			}
			User user = structureService.authenticate(username, Util.incode(password));
			if (user == null) {
				incorrect = "Incorrect Username or Password";
				return LOGIN;
			} else {
				// The earlier user keys are cleared before the new User is stored. Keys that
				// logout leaves, such as Research and UserLanguage, are overwritten further down.
				logout();	//********************Close the earlier Session********************
				getSession().put("User", user);
			}
			Division division = structureService.getDivision(user.getUser_id());
			if (division == null) {
				incorrect = "No site found. Please contact the administrator.";
				return LOGIN;
			}
			getDivisionSession().put("Research", division);

			// Permissions 
			UserCategoryDivision userCategoryDivision =
				structureService.find("from UserCategoryDivision where user_id="+user.getUser_id()+
					" and division_id="+division.getDivision_id()+" and action_off_id is null");
			//Permissions and Laboratory
			getLongSession().put("UserLaboratory", userCategoryDivision.getLaboratory_id());
			// UserCategory is the value Administrator compares with its type. With no active
			// UserCategoryDivision row, the line above throws and the outer catch returns LOGIN.
			getLongSession().put("UserCategory", userCategoryDivision.getCategory_id());
			
			String laboratoryName = "";
			// A missing laboratory leaves the name empty instead of failing the login.
			try {
				Laboratory laboratory = structureService.find("from Laboratory where laboratory_id="+userCategoryDivision.getLaboratory_id());
				laboratoryName = laboratory.getName();
			} catch (Exception e) {
			}
			getStringSession().put("LaboratoryName", laboratoryName);
			
			// The project id serves as the language id; null falls back to 1.
			Long languageId = userCategoryDivision.getProject_id();
			if (languageId == null)
				languageId = 1L;
			// If loading the Locals properties fails, language 1 is retried. A second failure
			// reaches the outer catch.
			try {
				getLongSession().put("UserLanguage", languageId);
				getPropertiesSession().put("Locals", Locals.properties(languageId));
			} catch (Exception e) {
				// Default Language
				languageId = 1L;
				getLongSession().put("UserLanguage", languageId);
				getPropertiesSession().put("Locals", Locals.properties(languageId));
			}
			// UserLevel is the value Authentication compares with its type. With no active
			// LabUserLevel row, the dereference throws and level 2 is stored instead.
			try {
				//Level Access
				LabUserLevel labUserLevel =
					structureService.find("from LabUserLevel where laboratory_id="+userCategoryDivision.getLaboratory_id()+
						" and user_id="+user.getUser_id()+" and action_off_id is null");

				//Level session
				getLongSession().put("UserLevel", labUserLevel.getLevel_id());
			} catch (Exception e) {
				//No Level
				getLongSession().put("UserLevel", 2L);
			}

			url = "/inventory?task=1";

			setElement(user.getName());

			// Every successful login is recorded with the user id and the remote host.
			UserLogged userLogged = new UserLogged();
			userLogged.setUser_id(user.getUser_id());
			userLogged.setHost(ServletActionContext.getRequest().getRemoteHost());
			getStructureService().persist(userLogged);
			return SUCCESS;

		} catch (Exception e) {
		// Any exception ends on the login page, with its message as the error text.
		e.printStackTrace();
			incorrect = e.getMessage();
			return LOGIN;
		}

	}

    public String logout() {
    	
        // Requires setSession to have run; only these four keys are removed.
        session.remove("User");
        session.remove("UserLaboratory");
        session.remove("UserCategory");
        session.remove("UserLevel");
        return SUCCESS;
    }
 
	/**
	 * Getter for the value of the property <b>username</b>.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * SETTER for the value of the property <b>username</b>.
	 * @param username The login of the user.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Getter for the value of the property <b>password</b>.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * SETTER for the value of the property <b>password</b>.
	 * @param password The password for the user.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Getter for the value of the property <b>Image number for the logo</b>.
	 */
	public int getLogoImage() {
		return Constants.logoImage;
	}

	/**
	 * Getter for the value of the property <b>Name shown with the logo</b>.
	 */
	public String getElement() {
		return element;
	}

	/**
	 * SETTER for the value of the property <b>Name shown with the logo</b>.
	 */
	public void setElement(String element) {
		this.element = element;
	}

	/**
	 * Getter for the value of the property <b>Session Map</b>.<br>
	 * @return Session Map&lt;String, String&gt;
	 */
	public Map<String, String> getStringSession() {
		return session;
	}

	/**
	 * Getter for the value of the property <b>Session Map</b>.<br>
	 * @return Session Map&lt;String, Long&gt;
	 */
	public Map<String, Long> getLongSession() {
		return session;
	}

	public void setSession(Map session) {
		this.session = session;
	}

	/**
	 * Getter for the value of the property <b>Session Map</b>.<br>
	 * @return Session Map&lt;String, User&gt;
	 */
	public Map<String, User> getSession() {
		return session;
	}

    public Map<String, Division> getDivisionSession() {
		return session;
	}

    public Map<String, Properties> getPropertiesSession() {
		return session;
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

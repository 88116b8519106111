package com.talnoro.base;

import com.talnoro.jqGrid.GridInfo;
import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.use.mapping.NameValue;
import com.opensymphony.xwork2.ActionContext;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.SessionAware;

/**
 * Base action class.
 * Offers general and of use to all the Class actions.
 */

public class Base implements UserAware, SessionAware {
	
	/**
	 * Getter for the value of the property <b>Name of the laboratory</b>.
	 */
	public String getLaboratoryName() {
		// Returns an empty string when Login has not stored a laboratory name.
		if (getStringSession().containsKey("LaboratoryName")) {
			return getStringSession().get("LaboratoryName");
		}
		return "";
	}

	/**
	 * Getter for the value of the property <b>Name of the current language</b>.
	 */
	public String getCurrentLanguage() {
		
		String name = "";
		// When Locals is present, UserLanguage is assumed to be present too; Login stores both
		// together.
		Long language = getLongSession().get("UserLanguage");
		Properties p = getPropertiesSession().get("Locals");
		if (p == null) {
			return name;
		}
		if (language.longValue() == Constants.English_Code) {
			name = locals(p, "English");
		} else if (language.longValue() == Constants.Russian_Code) {
			name = locals(p, "Russian");
		} else if (language.longValue() == Constants.Spanish_Code) {
			name = locals(p, "Spanish");
		}
		// A language code matching none of the three constants gives an empty name.
		return name.trim();
	}

	/**
	 * caseSensitive
	 * Indicates whether to consider or not the case of the names in the SQL query. <br>
	 */
	public boolean caseSensitive(){
		return Constants.CASE_SENSITIVE;
	}

	/**
	 * getCurrencySymbol
	 * Returns the currency symbol. <br>
	 */
	public String getCurrencySymbol() {
		String currencySymbol = "";
		try {
			// The currency comes from the JVM default locale; any failure yields an empty symbol.
			currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
			if (null == currencySymbol) {
				currencySymbol = "";
			}
		} catch (Exception e) {
		}
		return currencySymbol;
	}

	/**
	 * parseMoney
	 * Converts a string in cents. <br>
	 */
	public Long parseMoney(String amount) {
		
		// Spaces and commas are dropped before splitting on the dot. "1,234.5" becomes "12345"
		// plus "0", which is 123450 cents, and "12" becomes 1200. "1.234" and "." both throw
		// NumberFormatException, and a null amount throws.
		String [] values = amount.replace(" ", "").replace(",", "").split("\\.");

		if (values.length == 1) {
			amount = values[0] + "00"; //Empties assigned to cents
		} else if (values.length == 2) { // Includes cents other than the default should be two cents
			switch (values[1].length()) { // Cents
			case 1: // One cent
				amount = values[0] + values[1] + "0";
				break;
			case 2: // Two cents
				amount = values[0] + values[1];
				break;
			default:
				throw new NumberFormatException();
			}
		} else {
			throw new NumberFormatException();
		}
		// An empty amount splits to a single empty part, so "00" gives 0 cents. A leading minus
		// survives, so "-3.5" gives -350.
		return Long.valueOf(amount);
	}
	
	private void makeValue(List<NameValue> values, String name_id, String value) {
		NameValue nameValue = new NameValue();
		nameValue.setName_id(Long.valueOf(name_id));
		nameValue.setValue(value);
		values.add(nameValue);
	}
	
	private void makeNameValue(List<NameValue> values, String name, String value) {
		NameValue nameValue = new NameValue();
		nameValue.setName(name);
		nameValue.setValue(value);
		values.add(nameValue);
	}
	
	private void makeValue(Map<Long, NameValue> values, Long id, String value) {
		NameValue nameValue = new NameValue();
		nameValue.setName_id(id);
		nameValue.setValue(value);
		values.put(id, nameValue);
	}

	/**
	 * Only parameters whose names are longer than identifier and start with it are used. The
	 * suffix must parse as a Long, or NumberFormatException is thrown. With identifier "price",
	 * "price12=7" gives name_id 12 and value "7". Only the first value is kept, and the order
	 * follows the parameter map.
	 */
	public void makeValues(List<NameValue> values, String identifier) {
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			String[] paramValue = (String[])e.getValue();
			if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
				makeValue(values, paramName.substring(identifier.length()), paramValue[0]);
			}
		}
	}

	/**
	 * Same prefix rule as makeValues, but the suffix is kept as a name, so it need not be numeric.
	 */
	public void makeNameValues(List<NameValue> values, String identifier) {
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			String[] paramValue = (String[])e.getValue();
			if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
				makeNameValue(values, paramName.substring(identifier.length()), paramValue[0]);
			}
		}
	}

	/**
	 * Entries come out sorted by numeric id. "07" and "7" both map to id 7, so the later parameter
	 * replaces the earlier one.
	 */
	public void makeLocations(List<NameValue> values, String identifier) {
		Map<Long, NameValue> ordered = new TreeMap<Long, NameValue>();
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			String[] paramValue = (String[])e.getValue();
			if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
				// The TreeMap keeps the entries ordered by id.
				makeValue(ordered, Long.valueOf(paramName.substring(identifier.length())), paramValue[0]);
			}
		}
		for (Map.Entry<Long, NameValue> entry : ordered.entrySet()) {
			values.add(entry.getValue());
		}
	}

	/**
	 * All values of a parameter are joined with tabs, so ["a","b"] gives "a\tb". Parameters whose
	 * value is not a String[] are skipped.
	 */
	public void makeValuesMap(List<NameValue> values, String identifier) {
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			if (e.getValue() instanceof String[]) {
				String[] paramValue = (String[])e.getValue();
				StringBuilder stringBuilder = new StringBuilder();
				boolean assigned = false;
				for (String string : paramValue) {
					stringBuilder = stringBuilder.append((assigned ? "\t" : "")+string);
					assigned = true;
				}
				if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
					makeValue(values, paramName.substring(identifier.length()), stringBuilder.toString());
				}
			}
		}
	}

	/**
	 * Same joining as makeValuesMap, with the suffix kept as a name.
	 */
	public void makeNameValuesMap(List<NameValue> values, String identifier) {
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			if (e.getValue() instanceof String[]) {
				String[] paramValue = (String[])e.getValue();
				StringBuilder stringBuilder = new StringBuilder();
				boolean assigned = false;
				for (String string : paramValue) {
					stringBuilder = stringBuilder.append((assigned ? "\t" : "")+string);
					assigned = true;
				}
				if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
					makeNameValue(values, paramName.substring(identifier.length()), stringBuilder.toString());
				}
			}
		}
	}

	/**
	 * The map is keyed by the parameter value and holds the suffix id. With identifier "sel",
	 * "sel5=9" stores 9 mapped to 5. When two parameters share a value, the later one wins.
	 */
	public void makeValuesSelected(Map<Long, Long> values, String identifier){
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			String[] paramValue = (String[])e.getValue();
			if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
				values.put(Long.valueOf(paramValue[0]), Long.valueOf(paramName.substring(identifier.length())));
			}
		}
	}

	/**
	 * Only the first values are collected; equal values collapse into one entry.
	 */
	public void makeValuesSelected(Set<String> values, String identifier){
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			String[] paramValue = (String[])e.getValue();
			if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
				values.add(paramValue[0]);
			}
		}
	}

	/**
	 * The suffix holds the outer and inner keys split at "_". With identifier "f", "f3_name=x"
	 * gives values["3"]["name"] = "x". Suffixes with no underscore or more than one are ignored.
	 */
	public void makeParameterNameValues(Map<String, Map<String, String>> values, String identifier){
		ActionContext ac = ActionContext.getContext();
		Map<?, ?> parameters = ac.getParameters();
		Iterator<?> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String paramName = (String)e.getKey();
			String[] paramValue = (String[])e.getValue();
			if ((paramName.length() > identifier.length()) && paramName.substring(0, identifier.length()).equals(identifier)) {
				String [] data = paramName.substring(identifier.length()).split("_");
				// The suffix holds the outer and the inner key separated by "_"
				if (data.length == 2) {
					Map<String, String> fields = values.get(data[0]);
					if (fields == null) {
						fields = new TreeMap<String, String>();
						values.put(data[0], fields);
					}
					fields.put(data[1], paramValue[0]);
				}
			}
		}
	}

	/**
	 * Returns the value unchanged if it parses as a Long, otherwise null. A null value stays null.
	 */
	public String validateLong(String value){
		if (value != null) {
			try {
				Long.valueOf(value);
			} catch (Exception e) {
				value = null;
			}
		}
		return value;
	}
    
	/**
	 * Adds elements to the list of results in the Jgrid.
	 * @param results Table results.
	 * @param id Identifier row in the table.
	 * @param data Information reported in the table of results.
	 */
	public void gridInfo(List<GridInfo> results, String id, String data){
		// Each cell list holds exactly two entries: the id, then the data.
		GridInfo gridInfo = new GridInfo();
		gridInfo.setCell(new ArrayList<String>());
		gridInfo.getCell().add(id);
		gridInfo.getCell().add(data);
		results.add(gridInfo);
	}
	
	public void setResearch(Division division) {
		getDivisionSession().put("Research", division);
	}
	
	public Division getResearch() {
		// All the typed getters return the same map, so a key check through the String view covers
		// every entry.
		if (getStringSession().containsKey("Research")) {
			return getDivisionSession().get("Research");
		}
		return null;
	}

	public Long getResearchId() {
		if (getStringSession().containsKey("Research")) {
			return getDivisionSession().get("Research").getDivision_id();
		}
		return null;
	}

	private Long userLaboratory = 0L;

	/**
	 * Getter for the value of the property <b>Laboratory to which belongs the user</b>.
	 */
	public Long getUserLaboratory() {
		// The session value takes precedence. Without one, the field keeps its last value,
		// starting at 0.
		if (getStringSession().containsKey("UserLaboratory")) {
			userLaboratory = getLongSession().get("UserLaboratory");
		}
		return userLaboratory;
	}

	/**
	 * SETTER for the value of the property <b>Laboratory to which belongs the user</b>.
	 */
	public void setUserLaboratory(Long userLaboratory) {
		getLongSession().put("UserLaboratory", userLaboratory);
		this.userLaboratory = userLaboratory;
	}

	public Long getLaboratoryColumns() {
		// Negated laboratory id; laboratory 5 gives -5.
		return -getUserLaboratory();
	}

	private Long userCategory = 0L;

	/**
	 * Getter for the value of the property <b>Laboratory User Category</b>.
	 */
	public Long getUserCategory() {
		if (getStringSession().containsKey("UserCategory")) {
			userCategory = getLongSession().get("UserCategory");
		}
		return userCategory;
	}

	/**
	 * SETTER for the value of the property <b>Laboratory User Category</b>.
	 */
	public void setUserCategory(Long userCategory) {
		getLongSession().put("UserCategory", userCategory);
		this.userCategory = userCategory;
	}

	private Long userLevel = 0L;

	/**
	 * Getter for the value of the property <b>Level of access in this laboratory</b>.
	 */
	public Long getUserLevel() {
		if (getStringSession().containsKey("UserLevel")) {
			userLevel = getLongSession().get("UserLevel");
		}
		return userLevel;
	}

	/**
	 * SETTER for the value of the property <b>Level of access in this laboratory</b>.
	 */
	public void setUserLevel(Long userLevel) {
		getLongSession().put("UserLevel", userLevel);
		this.userLevel = userLevel;
	}


	/**
	 * Defaults to 1 until a Task is stored in the session.
	 */
	private Long task = 1L;
	private User user;
	public Long daysLeft;

	public Long getTask() {
		if (getStringSession().containsKey("Task")) {
			task = getLongSession().get("Task");
		}
		return task;
	}
	
	public void setTask(Long task) {
		getLongSession().put("Task", task);
		this.task = task;
	}
	
	/**
	 * Getter for the value of the property <b>Name of the Servlet and its parameters</b>.
	 */
	public String getServletPath() {

		// The path always ends in "?", even with no parameters. The values of a repeated parameter
		// are appended with no separator, so a=[1,2] gives "a=12".
		StringBuilder servletPath = new StringBuilder();
		servletPath.append(ServletActionContext.getRequest().getServletPath()+"?");
		
		Map<?, ?> parameterMap = ServletActionContext.getRequest().getParameterMap();
		Iterator<?> iter = parameterMap.entrySet().iterator();

		boolean assigned = false;
		while(iter.hasNext()){
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			servletPath.append((assigned ? "&" : "")+e.getKey()+"=");
			String[] valueArray = (String[]) e.getValue();
			for (String string : valueArray) {
				servletPath.append(string);
			}
			assigned = true;
		}
		return servletPath.toString();
	}

	/**
	 * SETTER for the value of the property <b>user</b>.
	 */
	@Override
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Getter for the value of the property <b>user</b>.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Getter for the value of the property <b>Days Left</b>.
	 */
	public Long getDaysLeft() {
		if (getStringSession().containsKey("Days Left")) {
			daysLeft = getLongSession().get("Days Left");
		}
		return daysLeft;
	}

	/**
	 * Returns an empty string when Locals is missing from the session or has no such key.
	 */
	public String locals(String locals) {
		Properties p = getPropertiesSession().get("Locals");
		if (p != null) {
			String local = (String) p.get(locals);
			if (local != null) {
				return local;
			}
		}
		return "";
	}

	public static String locals(Properties p, String locals) {
		String local = (String) p.get(locals);
		if (local != null) {
			return local;
		}
		return "";
	}

	public String message = "" ;


	/**
	 * Session Map
	 */
	private Map session;

	/**
	 * SETTER for the value of the property <b>Session</b>.
	 */
	public void setSession(Map<String, Object> session) {
		this.session = session;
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

	public Map<String, Division> getDivisionSession() {
		return session;
	}

	public Map<String, Map<Long, Long>> getSelectedSession() {
		return session;
	}

	public Map<String, Properties> getPropertiesSession() {
		return session;
	}

}

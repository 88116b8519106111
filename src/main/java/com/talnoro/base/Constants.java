/*
 * Holds shared constants: text column length limits, session and field key strings, date and
 * number format patterns, SQL text fragments spliced into queries, chart colours, and a few
 * numeric codes and limits.
 */
package com.talnoro.base;

public class Constants {

	/**
	 * Length limits for ordinary and long text columns.
	 */
	public static final int BASIC_VARCHAR_LENGTH = 250;
	public static final int BASIC_VARCHAR_LONG_LENGTH = 4090;
	public static final Boolean CASE_SENSITIVE = false;
//	fields compare:
	public static final String User = "User";
	public static final String Research = "Research";
	public static final String LaboratoryName = "LaboratoryName";
	
	public static final String  UserCategory = "UserCategory";
	public static final String  UserLaboratory = "UserLaboratory";
	public static final String  UserLevel = "UserLevel";
	public static final String  UserLanguage = "UserLanguage";
	
	/**
	 * Session key for the Properties object that the export results read their labels from; each
	 * of them stops before writing any rows when this entry is absent.
	 */
	public static final String  Locals = "Locals";
	
	public static final String  Task = "Task";
	
	public static final String  Yes = "Yes";
	public static final String  No = "No";
	
	/**
	 * Carriage return followed by line feed, as one two-character line break.
	 */
	public static final String  CR = "\r\n";
	public static final String  TAB = "\t";
	
	/**
	 * SQL expression, not a Java value, for use inside query text.
	 */
	public static final String  getdate = "now()";
	
	public static final String  YEAR_FORMAT = "yyyy";
	public static final String  MONTH_FORMAT = "yyyy-MM";
	public static final String  DATE_FORMAT = "yyyy-MM-dd";
	public static final String  DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * Pattern with seconds, unlike DATETIME_FORMAT, which stops at minutes.
	 */
	public static final String  TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String  DATE_FORMAT_XLS = "MM/dd/yyyy";
	/**
	 * Scientific notation with one integer digit and at most two fraction digits; a DecimalFormat
	 * with this pattern prints 12345 as 1.23E4.
	 */
	public static final String  DECIMAL_FORMAT = "0.##E0";
	/**
	 * Always two decimal places, so 3.5 prints as 3.50.
	 */
	public static final String  MONEY_FORMAT = "0.00";
	
	/**
	 * SQL select fragments that render a date column of a query alias as text; each works only in
	 * a query that defines that alias (ul, an, an1, an2, i or nt).
	 */
	public static final String  ulcdate = "to_char(ul.cdate,'YYYY-MM-DD HH24:MI')";
	public static final String  actiondate_date = "to_char(an.actiondate,'YYYY-MM-DD')";
	public static final String  actiondate = "to_char(an.actiondate,'YYYY-MM-DD HH24:MI')";
	public static final String  actiondate1 = "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')";
	public static final String  actiondate2 = "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')";
	public static final String  expiration = "to_char(i.expiration,'YYYY-MM-DD')";
	public static final String  notification = "to_char(nt.actiondate,'YYYY-MM-DD HH24:MI')";
	
	/**
	 * SQL function name to splice in before an argument list, giving the first non-null argument.
	 */
	public static final String  ifnull = "coalesce";
	/**
	 * Bind placeholder whose date-only text argument is converted to a timestamp inside the query.
	 */
	public static final String  paramTimestamp = "to_timestamp(?,'YYYY-MM-DD')";
	
	public static final String GraphsColors[] = {"#1870AD","#167f39","#FFD700","#044c29","#DC143C","#00FF00","#B22222","#800080"};

	public static final int  English_Code = 1;
	public static final int  Russian_Code = 7;
	public static final int  Spanish_Code = 34;

	public static final boolean Camel = false;
	
	public static final int  EXPIRED = 60;
	public final static String DaysLeft = "Days Left";

	public static final int maximumUsers = 3; 

	public static final int logoImage = 0;
	
}

/*
 * Stores one cell value as a persisted row, keeping the raw text in value next to a typed copy in
 * numerical, moment, scientific or money, picked by a numeric type code. Callers write through
 * setByFormat, which swallows parse failures, or the public setByFormatValidate, which reports
 * them. Both store the raw text first and stop early on empty text. get() later renders the text
 * using columnstyle_id, so that field must hold one of the codes used at write time. When no typed
 * copy can be formatted, get() falls back to the raw text.
 */
package com.talnoro.use.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.use.mapping.ColumnFormatException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_ColumnValue")
public class ColumnValue { 
	@Column(name = "name", nullable=false)
	private String name;
	/**
	 * The setters compare these codes with equals against their Long argument, and get() compares
	 * them against columnstyle_id; being static they are never mapped as columns.
	 */
	@Transient
	public static final Long STRING = 1L;
	@Transient
	public static final Long INTEGER = 2L;
	@Transient
	public static final Long DATE = 3L;
	@Transient
	public static final Long DECIMAL = 4L;
	@Transient
	public static final Long CURRENCY = 5L;
	@Transient
	public static final Long DATETIME = 6L;
	@Transient
	public static final long CHECKBOX = 4L;

	/**
	 * Raw text as given to setValue; get() reads it before anything else and needs it non-null.
	 */
	@Column(name = "value", nullable = false)
	@Index(name = "IDX_ColumnValue_value")
	private String value;

	/**
	 * Typed copy for the INTEGER code; it stays null for other codes or when parsing fails.
	 */
	@Column(name = "numerical", nullable = true)
	@Index(name = "IDX_ColumnValue_numerical")
	private Long numerical;

	/**
	 * Typed copy shared by DATE and DATETIME; a DATE value is stored as midnight of that day in
	 * the default time zone.
	 */
	@Column(name = "moment", nullable = true)
	@Index(name = "IDX_ColumnValue_moment")
	private Date moment;

	/**
	 * DECIMAL text is kept as written rather than as a number, so get() can reformat it in
	 * scientific notation.
	 */
	@Column(name = "scientific", nullable = true)
	@Index(name = "IDX_ColumnValue_scientific")
	private String scientific;

	/**
	 * CURRENCY text; with no Column annotation, JPA still maps it by default under the field name.
	 */
	@Index(name = "IDX_ColumnValue_money")
	private String money;
	
	@Column(name = "units", nullable = true)
	@Index(name = "IDX_ColumnValue_units")
	private String units;		

	@Column(name = "action_id", nullable=false)
	@Index(name = "IDX_ColumnValue_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_ColumnValue_action_off")
	private Long action_off_id;

	@Column(name = "structure_id", nullable=false)
	@Index(name = "IDX_ColumnValue_structure")
	private Long structure_id;
	
	@Column(name = "columnstyle_id", nullable = false)
	@Index(name = "IDX_ColumnValue_columnstyle")
	private Long columnstyle_id;

	/**
	 * Database identity key, null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long columnvalue_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = Util.setStringLength(value, Constants.BASIC_VARCHAR_LENGTH);
	}

	public Long getNumerical() {
		return numerical;
	}

	public void setNumerical(Long numerical) {
		this.numerical = numerical;
	}

	public Date getMoment() {
		return moment;
	}

	public void setMoment(Date moment) {
		this.moment = moment;
	}

	/**
	 * Formats the stored text in scientific notation with at most two fraction digits, so "12345"
	 * gives "1.23E4"; a null or non-numeric scientific throws.
	 */
	private String getScientific() {
		DecimalFormat formatter = new DecimalFormat("0.##E0");

		return formatter.format(new BigDecimal(scientific));
	}

	private void setScientific(String scientific) {
		this.scientific = scientific;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}

	public Long getAction_off_id() {
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}

	public Long getStructure_id() {
		return structure_id;
	}

	public void setStructure_id(Long structure_id) {
		this.structure_id = structure_id;
	}
	
	public Long getColumnstyle_id() {
		return columnstyle_id;
	}

	public void setColumnstyle_id(Long columnstyle_id) {
		this.columnstyle_id = columnstyle_id;
	}

	public Long getColumnvalue_id() {
		return columnvalue_id;
	}

	public void setColumnvalue_id(Long columnvalue_id) {
		this.columnvalue_id = columnvalue_id;
	}


	/**
	 * Stores text, then fills the typed field that matches the code; STRING and unknown codes
	 * store only the raw text. Any exception from parsing lands in the empty catch, so a bad
	 * number or date leaves that field as it was and the caller gets no signal.
	 */
	public void setByFormat(Long columntype_id, String text) {
		
		setValue(text);

		// Empty text skips parsing, so typed fields keep whatever they held before; a null text
		// throws here.
		if (text.equals(""))
			return;
		try
		{ 
			if (columntype_id.equals(ColumnValue.INTEGER))
			{
				// Long.valueOf accepts only an optional sign and digits, so "3.5" or "1,000" end
				// in the empty catch.
				Long num = Long.valueOf(text);
				setNumerical(num);
			}
			else if (columntype_id.equals(ColumnValue.DATE))
			{
				// This is the same pattern get() uses to print DATE, so a normally written date
				// reads back the same.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(text);
				setMoment(date);
			}
			else if (columntype_id.equals(ColumnValue.DECIMAL))
				setScientific(text);
			else if (columntype_id.equals(ColumnValue.DATETIME))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = sdf.parse(text);
				setMoment(date);
			}
			else if (columntype_id.equals(ColumnValue.CURRENCY))
				setMoney(text);
		}
		catch(Exception e){ }	    
	}

	/**
	 * Same dispatch as setByFormat, but exceptions escape: ParseException from the date parsers,
	 * and NumberFormatException from Long.valueOf or BigDecimal.
	 */
	private void setByFormatValidate(Long columntype_id, String text) throws ParseException {
		

		if (columntype_id.equals(ColumnValue.INTEGER))
		{
			Long num = Long.valueOf(text);
			setNumerical(num);
		}
		else if (columntype_id.equals(ColumnValue.DATE))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(text);
			setMoment(date);
		}
		else if (columntype_id.equals(ColumnValue.DECIMAL))
		{
			// The BigDecimal is built only so that non-numeric text throws; the raw text, not the
			// number, is stored.
			BigDecimal num = new BigDecimal(text);
			setScientific(text);
		}
		else if (columntype_id.equals(ColumnValue.DATETIME))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(text);
			setMoment(date);
		}
		else if (columntype_id.equals(ColumnValue.CURRENCY))
		{
			BigDecimal num = new BigDecimal(text);
			setMoney(text);
		}
	}
	
	/**
	 * Runs the same parsers as the private setByFormatValidate without touching any field, so it
	 * checks text without storing it.
	 */
	private void validate(Long columntype_id, String text) throws ParseException {

		if (columntype_id.equals(ColumnValue.INTEGER))
		{
			Long num = Long.valueOf(text);
		}
		else if (columntype_id.equals(ColumnValue.DATE))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(text);
		}
		else if (columntype_id.equals(ColumnValue.DECIMAL))
		{
			BigDecimal num = new BigDecimal(text);
		}
		else if (columntype_id.equals(ColumnValue.DATETIME))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(text);
		}
		else if (columntype_id.equals(ColumnValue.CURRENCY))
		{
			BigDecimal num = new BigDecimal(text);
		}
	}	

	/**
	 * A ParseException becomes a ColumnFormatException whose message is action_word, a space and
	 * the whole text. A NumberFormatException from an integer, decimal or currency code passes
	 * through unchanged. The raw text is stored before any check, so it stays set even when an
	 * exception is thrown.
	 */
	public void setByFormatValidate(Long columntype_id, long columnview_id, String text, String action_word) throws ColumnFormatException{
		
		setValue(text);

		if (text.equals(""))
			return;
		try
		{ 
			// view 4 holds tab-separated values; each piece is only validated
			if (columnview_id == 4)
			{
				// For "1\t2" with INTEGER, both "1" and "2" are checked, but numerical stays unset
				// because validate stores nothing.
				for (String piece : text.split("\t")) { validate(columntype_id, piece); }
			}
			else {
				setByFormatValidate(columntype_id, text); }
		}
		catch (ParseException e) {
			throw new ColumnFormatException(action_word + " " + text);
		}
	}	

	/**
	 * Returns the display form for columnstyle_id: value for STRING and unknown codes, numerical
	 * for INTEGER, moment as yyyy-MM-dd for DATE, scientific notation for DECIMAL and money for
	 * CURRENCY. DATETIME has no branch, so it returns the raw value. Any exception inside the try,
	 * such as a null typed field left by a failed parse or a null columnstyle_id, is printed and
	 * the raw value is returned.
	 */
	public String get() {
		Long columnstyle_id = getColumnstyle_id();
		// Empty text returns before the typed fields are read, since setByFormat never filled them
		// for it; a null value throws here because this check sits outside the try.
		if (value.equals("")) {
			return "";}

		try {
			if (columnstyle_id.equals(STRING)) {
				return value;}
			else if (columnstyle_id.equals(INTEGER)) {
				return this.numerical.toString();}
			else if (columnstyle_id.equals(DATE)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				return sdf.format(this.moment); } // Time is not displayed
			else if (columnstyle_id.equals(DECIMAL)) {
				DecimalFormat formatter = new DecimalFormat("0.##E0");
				return formatter.format(new BigDecimal(scientific));}
			else if (columnstyle_id.equals(CURRENCY)) {
				return money;}
		}
		catch(Exception e){ System.out.println(e.getMessage());}

		return value;
	}
}

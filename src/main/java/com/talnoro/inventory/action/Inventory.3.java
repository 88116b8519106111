package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.jqGrid.Graph;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.Statistics;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.ejb.HibernateEntityManager;

public class Inventory extends Base implements Action {
	
	public UploadInfo uploadInfo;
	public GridRows gridRows;
	public List<GridInfo> infoList;
	public long rows = 1000000L;
    public long page = 1L;
    public String sidx = "";
    public String sord = "asc";
    
    public String id;
    public Long laboratory_id;
    public String name;
    public String category;
    public String description;
    public String catalog;
	public String vendor;
	public String barcode;
	public String location;
	public String ponumber;

	public List<Search> search;
	
	public String term;
	public String granddate = "";
	public String startdate = "";
	public String enddate = "";
	public int orderCompPrice;
	public String orderPrice = "";
	public int orderCompItems;
	public String orderItems = "";
	public Long completedby;
	public String rejectedOrders = "";
	
	private StructureInterface structureService;
	
	
	/**
	 * Collects request parameters whose names start with "value_add_" into a sorted map before
	 * handing them to the service. A service failure is reported through uploadInfo's code rather
	 * than a different result, so the caller always gets SUCCESS and must check the code.
	 */
	public String ordersFromCatolog(){
		uploadInfo = new UploadInfo();
		
		Map<String, Map<String, String>> values = new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");
		try {
			structureService.ordersFromCatolog(values, getResearchId(), getUserLaboratory(), getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
			return SUCCESS;
		}
		return SUCCESS;
	}
	
	/**
	 * Builds the grid of amount-history rows for one item plus summary statistics. The date clause
	 * in str is shared by the grid statement and the statistics query, so the two binding blocks
	 * below must add dates in the same order as str adds placeholders.
	 */
	public String amountHistory() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		
		StringBuilder str = new StringBuilder();
		// Only the filled-in dates add a placeholder: both give a "between", one alone gives a
		// one-sided bound, and neither adds nothing.
		if (!startdate.equals("") && !enddate.equals("")) {
			str.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		} else if (!startdate.equals("")) {
			str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		} else if (!enddate.equals("")) {
			str.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		}
		
		try {
			PreparedStatement statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement("select h.hamount_id,h.taken,h.stock,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,u.screenname as completedby "
					+ "from INV_HAmount h,USE_Action an,USE_User u "
					+ "where h.item_id=" + Long.valueOf(id) + " and h.action_id=an.action_id and an.user_id=u.user_id "
						+ (completedby != null ? " and an.user_id =" + completedby : "") + " "
						+ str + " "
					+ "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord));
			// JDBC parameter indexes start at 1; the Hibernate query further down starts at 0.
			int stt = 1;
			if (!startdate.equals("") && !enddate.equals("")) {
				statement.setString(stt++, startdate);
				statement.setString(stt++, enddate);
			} else if (!startdate.equals("")) {
				statement.setString(stt++, startdate);
			} else if (!enddate.equals("")) {
				statement.setString(stt++, enddate);
			}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This aggregate query yields a single row. "days" is the span in seconds between the
		// first and last action, divided by 86400.
		SQLQuery query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery("select count(h.hamount_id) as hcount,sum(h.taken) as total_items,avg(h.taken) as average_items,min(h.taken) as minimum_items,max(h.taken) as maximum_items,(EXTRACT(EPOCH FROM max(an.actiondate))-EXTRACT(EPOCH FROM min(an.actiondate)))/86400 as days from INV_HAmount h, USE_Action an "
				+ "where h.item_id=" + Long.valueOf(id) + " and h.action_id=an.action_id "
					+ (completedby != null ? " and an.user_id =" + completedby : "") + " " + str);
		int stt = 0;
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(stt++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(stt++, enddate);
		}
		query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
    	
    	long records = 0L;
    	Statistics statistics = new Statistics();
    	gridRows.setStatistics(statistics);
    	
    	@SuppressWarnings("unchecked")
		List<Object> values = query.list();
    	
    	for (Object value : values) {
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> tmp = (HashMap<String, Object>) value;
        	records =  ((BigInteger) tmp.get("hcount")).longValue();
        	// With no matching rows the sums and extremes come back null, so they are skipped and
        	// the statistics keep their defaults.
        	if (records == 0) {
        		continue;
        	}
    		statistics.setTotal_amount(((BigDecimal) tmp.get("total_items")).longValue());
    		statistics.setAverage_items(((BigDecimal) tmp.get("average_items")).setScale(0, RoundingMode.HALF_UP));
        	statistics.setMinimum_items(((BigInteger) tmp.get("minimum_items")).longValue());
        	statistics.setMaximum_items(((BigInteger) tmp.get("maximum_items")).longValue());
        	// The day span is rounded up, so 2.1 days counts as 3. Items per day is then total
        	// over days, half-up, so 10 items over 3 days gives 3.
        	statistics.setDays(new BigDecimal(((Double) tmp.get("days")).doubleValue()).setScale(0, RoundingMode.UP));
        	BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount().longValue());
        	statistics.setItems_day(total_amount.divide(statistics.getDays(), 0, RoundingMode.HALF_UP));
    	}
    	
    	gridRows.setPage(page);
    	// With 2500 records and 1000 rows per page this gives 3 pages.
    	gridRows.setTotal(1 + records / rows);
    	gridRows.setRows(infoList);
    	gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	/**
	 * Autocomplete on category names in the user's laboratory, matching the lowercased term
	 * anywhere in the name, with at most 40 results. Id, label and value all carry the name.
	 */
	public String searchCategory() {
		search = new ArrayList<Search>();
		
		ResultSet rs = structureService.query("select c.name as value from INV_Category c where c.laboratory_id=" + getUserLaboratory() + " and "
				+ "lower(c.name) like ? and c.action_off_id is null "
				+ "order by c.name limit 40", "%" + term.toLowerCase() + "%");
		if (rs == null) return SUCCESS;
		try {
			while (rs.next()) {
				Search s = new Search();
				s.setId(rs.getString("value"));
				s.setLabel(rs.getString("value"));
		    	s.setValue(rs.getString("value"));
		    	search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return SUCCESS;
	}
	
	/**
	 * Same lookup as categories, but vendors are scoped by the research id instead of the
	 * laboratory.
	 */
	public String searchVendor() {
		search = new ArrayList<Search>();
		
		ResultSet rs = structureService.query("select v.name as value from INV_Vendor v where v.division_id=" + getResearchId() + " and "
				+ "lower(v.name) like ? and v.action_off_id is null "
				+ "order by v.name limit 40", "%" + term.toLowerCase() + "%");
		if (rs == null) return SUCCESS;
		try {
			while (rs.next()) {
				Search s = new Search();
				s.setId(rs.getString("value"));
				s.setLabel(rs.getString("value"));
		    	s.setValue(rs.getString("value"));
		    	search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return SUCCESS;
	}
	
	public String searchLocation() {
		search = new ArrayList<Search>();
		
		// Locations repeat across items, so the group by returns each location once.
		ResultSet rs = structureService.query("select i.location as value from INV_Category c,INV_Item i where c.laboratory_id=" + getUserLaboratory() + " and c.action_off_id is null and c.category_id=i.category_id and "
				+ "lower(i.location) like ? and i.action_off_id is null "
				+ "group by i.location "
				+ "order by i.location limit 40", "%" + term.toLowerCase() + "%");
		if (rs == null) return SUCCESS;
		try {
			while (rs.next()) {
				Search s = new Search();
				s.setId(rs.getString("value"));
				s.setLabel(rs.getString("value"));
		    	s.setValue(rs.getString("value"));
		    	search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return SUCCESS;
	}

    public String purchase() {
    	statistics(30, 1);
    	return SUCCESS;
    }

    /**
     * Without a date, this defaults to day 1 of the month five months back; a call in the seventh
     * month gives the first of the second month.
     */
    public String orders() {
    	if (granddate.equals("")) {
    		Calendar cal = Calendar.getInstance();
    		cal.add(Calendar.MONTH, -5);
    		cal.set(Calendar.DATE, 1);
    		granddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    	}
    	statistics(3, 1);
    	return SUCCESS;
    }
    
    /**
     * Maps the comparison code from the form to SQL: 1 gives ">", 2 gives "<", and anything else
     * gives "=".
     */
    public String orderParameters(int value) {
    	if (value == 1) {
    		return ">";
    	} else if (value == 2) {
    		return "<";
    	} else {
    		return "=";
    	}
    }
    
    /**
     * Binds the parameters for the placeholders that allOrders(StringBuilder) appended, starting
     * at index 0. Every condition and its order here must match that method exactly, or the values
     * land on the wrong placeholders.
     */
    private void ordersParameters(SQLQuery query) {
    	int stt = 0;
    	if (laboratory_id != null) {
    		query.setParameter(stt++, laboratory_id);
    	}
    	// Category, description, catalog, barcode and location are applied even when empty. "%%"
    	// then matches any non-null value. Vendor and ponumber are skipped when empty.
    	if (category != null) {
    		query.setParameter(stt++, "%" + (caseSensitive() ? category : category.toLowerCase()) + "%");
    	}
    	if (description != null) {
    		query.setParameter(stt++, "%" + (caseSensitive() ? description : description.toLowerCase()) + "%");
    	}
    	if (catalog != null) {
    		query.setParameter(stt++, "%" + (caseSensitive() ? catalog : catalog.toLowerCase()) + "%");
    	}
		if (vendor != null && !vendor.equals("")) {
			query.setParameter(stt++, "%" + (caseSensitive() ? vendor : vendor.toLowerCase()) + "%");
		}
		if (barcode != null) {
			query.setParameter(stt++, "%" + (caseSensitive() ? barcode : barcode.toLowerCase()) + "%");
		}
		if (location != null) {
			query.setParameter(stt++, "%" + (caseSensitive() ? location : location.toLowerCase()) + "%");
		}
		if (ponumber != null && !ponumber.equals("")) {
			query.setParameter(stt++, "%" + (caseSensitive() ? ponumber : ponumber.toLowerCase()) + "%");
		}
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(stt++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(stt++, enddate);
		}
		if (! orderPrice.equals("")) {
			// A price or item count that is not numeric throws NumberFormatException here.
			query.setParameter(stt++, Long.valueOf(orderPrice));
		}
		if (! orderItems.equals("")) {
			query.setParameter(stt++, Long.valueOf(orderItems));
		}
		if (completedby != null) {
			query.setParameter(stt++, completedby);
		}
    }
    
    /**
     * Appends the filter clause to str and fills infoList with one page of completed orders. It
     * must run before the count and graph queries: it resolves laboratory_id and builds the clause
     * those queries reuse.
     */
    private void allOrders(StringBuilder str) {
    	// Row offset of the page; page 3 with 1000 rows starts at 2000.
    	long from = (page - 1) * rows;
    	
    	// null selects the user's laboratory, 0 selects all laboratories
    	if (laboratory_id == null) {
    		laboratory_id = getUserLaboratory();
    	} else if (laboratory_id.equals(0L)) {
    		laboratory_id = null;
    	}
    	if (laboratory_id != null) {
	    	str.append(" and c.laboratory_id = ?");
    	}
    	if (category != null) {
	    	str.append(" and ");
	    	// Without case sensitivity, both the column and the bound value are lowercased, so the
	    	// match ignores case.
	    	str.append(caseSensitive() ? "c.name" : "lower(c.name)");
	    	str.append(" like ?");
    	}
    	if (description != null) {
	    	str.append(" and ");
	    	str.append(caseSensitive() ? "i.description" : "lower(i.description)");
	    	str.append(" like ?");
    	}
    	if (catalog != null) {
	    	str.append(" and ");
	    	str.append(caseSensitive() ? "i.catalog" : "lower(i.catalog)");
	    	str.append(" like ?");
    	}
		if (vendor != null && !vendor.equals("")) {
	    	str.append(" and ");
	    	str.append(caseSensitive() ? "v.name" : "lower(v.name)");
			str.append(" like ?");
		}
		if (barcode != null) {
	    	str.append(" and ");
	    	str.append(caseSensitive() ? "i.barcode" : "lower(i.barcode)");
	    	str.append(" like ?");
		}
		if (location != null) {
	    	str.append(" and ");
	    	str.append(caseSensitive() ? "i.location" : "lower(i.location)");
	    	str.append(" like ?");
		}
		if (ponumber != null && !ponumber.equals("")) {
	    	str.append(" and ");
	    	str.append(caseSensitive() ? "o.ponumber" : "lower(o.ponumber)");
			str.append(" like ?");
		}
		if (!startdate.equals("") && !enddate.equals("")) {
			// Dates are bound as strings and compared against o.completed.
			str.append(" and o.completed between ? and ?");
		} else if (!startdate.equals("")) {
			str.append(" and o.completed >= ?");
		} else if (!enddate.equals("")) {
			str.append(" and o.completed <= ?");
		}
		if (!orderPrice.equals("")) {
			str.append(" and o.price ");
			str.append(orderParameters(orderCompPrice));
			str.append(" ?");
		}
		if (!orderItems.equals("")) {
			str.append(" and o.amount ");
			str.append(orderParameters(orderCompItems));
			str.append(" ?");
		}
		if (completedby != null) {
			str.append(" and u2.user_id = ?");
		}
    	try {
    		PreparedStatement statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
   		 			"select i.item_id as item_id,l.name as laboratory_id,c.name as category,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode,i.location as location,"
   		 					+ " o.order_id as order_id,o.ponumber as ponumber,to_char(o.price,'99999.99') as price,o.amount as amount,o.orderdate as orderdate,o.completed as completed,o.description as rejection,"
   		 					+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as ordered,u1.screenname as orderedby,"
   		 					+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as completedate,coalesce(u2.screenname,'') as completedby "
   		 					+ "from INV_Laboratory l,INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 "
   		 					+ "where l.laboratory_id " + inLaboratory() + " and " + (laboratory_id == null ? "" : "l.laboratory_id=" + laboratory_id + " and ") + "c.laboratory_id=l.laboratory_id and "
   		 				   + "i.category_id=c.category_id and "
   		 				   + "o.item_id=i.item_id and "
   		 				   + "o.completed is not null and "
   		 				   + "o.description is " + (rejectedOrders.equals("on") ? "not" : "") + " null and "
   		 				   + "i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " + str + " "
   		 				   + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord) + " limit " + rows + " offset " + from);
   		 	// The bindings below repeat the clause order of str starting at index 1, since this is
   		 	// a JDBC statement and ordersParameters targets the 0-based Hibernate query.
   		 	int stt = 1;
   		 	if (laboratory_id != null) {
   		 		statement.setLong(stt++, laboratory_id);
   		 	}
   		 	if (category != null) {
   		 		statement.setString(stt++, "%" + (caseSensitive() ? category : category.toLowerCase()) + "%");
   		 	}
   		 	if (description != null) {
	   			statement.setString(stt++, "%" + (caseSensitive() ? description : description.toLowerCase()) + "%");
   		 	}
   		 	if (catalog != null) {
	   			statement.setString(stt++, "%" + (caseSensitive() ? catalog : catalog.toLowerCase()) + "%");
   		 	}
   		 	if (vendor != null && !vendor.equals("")) {
   		 		statement.setString(stt++, "%" + (caseSensitive() ? vendor : vendor.toLowerCase()) + "%");
   		 	}
    		if (barcode != null) {
	   			statement.setString(stt++, "%" + (caseSensitive() ? barcode : barcode.toLowerCase()) + "%");
    		}
    		if (location != null) {
	   			statement.setString(stt++, "%" + (caseSensitive() ? location : location.toLowerCase()) + "%");
    		}
    		if (ponumber != null && !ponumber.equals("")) {
    			statement.setString(stt++, "%" + (caseSensitive() ? ponumber : ponumber.toLowerCase()) + "%");
    		}
    		if (!startdate.equals("") && !enddate.equals("")) {
    			statement.setString(stt++, startdate);
    			statement.setString(stt++, enddate);
    		} else if (!startdate.equals("")) {
    			statement.setString(stt++, startdate);
    		} else if (!enddate.equals("")) {
    			statement.setString(stt++, enddate);
    		}
    		if (! orderPrice.equals("")) {
    			statement.setLong(stt++, Long.valueOf(orderPrice));
    		}
    		if (! orderItems.equals("")) {
    			statement.setLong(stt++, Long.valueOf(orderItems));
    		}
    		if (completedby != null) {
    			statement.setLong(stt++, completedby);
    		}
    		structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Fills the grid with one page of orders, the totals over all matching orders, and a
     * per-completion-date series for a graph.
     */
    public String allOrders() {
    	gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
    	
    	StringBuilder str = new StringBuilder();
    	// Must run first: it fills str and may change laboratory_id, and both are read by the two
    	// queries below.
    	allOrders(str);
    	
    	SQLQuery query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery("select count(o.order_id) as id,sum(o.price) as price,sum(o.amount) as amount "
   		 					+ "from INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 "
   		 					+ "where c.laboratory_id " + inLaboratory() + " and " + (laboratory_id == null ? "" : "c.laboratory_id=" + laboratory_id + " and ") + "i.category_id=c.category_id and "
   		 				   + "o.item_id=i.item_id and "
   		 				   + "o.completed is not null and "
   		 				   + "o.description is " + (rejectedOrders.equals("on") ? "not" : "") + " null and "
   		 				   + "i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " + str);
   		 	ordersParameters(query);
    	query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
    	
    	long records = 0L;
    	Statistics statistics = new Statistics();
    	gridRows.setStatistics(statistics);
    	
    	@SuppressWarnings("unchecked")
		List<Object> values = query.list();
    	
    	for (Object value : values) {
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> tmp = (HashMap<String, Object>) value;
        	records =  ((BigInteger) tmp.get("id")).longValue();
        	// A zero count means the sums are null, so the totals are left unset.
        	if (records == 0) {
        		continue;
        	}
    		statistics.setTotal_price((BigDecimal) tmp.get("price"));
    		statistics.setTotal_amount(((BigDecimal) tmp.get("amount")).longValue());
    		statistics.setAverage_price();
    	}
    	
    	gridRows.setPage(page);
    	gridRows.setTotal(1 + records / rows);
    	gridRows.setRows(infoList);
    	gridRows.setRecords(records);
    	
    	// Same joins and filters as the count query, grouped by completion date, so each graph
    	// point covers all orders completed on that date.
    	query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery("select sum(o.price) as price,sum(o.amount) as amount,o.completed as completed "
   		 					+ "from INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 "
   		 					+ "where c.laboratory_id " + inLaboratory() + " and " + (laboratory_id == null ? "" : "c.laboratory_id=" + laboratory_id + " and ") + "i.category_id=c.category_id and "
   		 				   + "o.item_id=i.item_id and "
   		 				   + "o.completed is not null and "
   		 				   + "o.description is " + (rejectedOrders.equals("on") ? "not" : "") + " null and "
   		 				   + "i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " + str + " group by o.completed order by o.completed");
   		 	ordersParameters(query);
    	query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
	
	List<Graph> graphs = new ArrayList<Graph>();
    	gridRows.setGraph(graphs);
    	
    	@SuppressWarnings("unchecked")
		List<Object> values2 = query.list();
    	for (Object value:values2) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> tmp = (HashMap<String, Object>) value;
    		Graph graph = new Graph();
    		BigDecimal total_price = (BigDecimal) tmp.get("price");
    		BigDecimal total_amount = (BigDecimal) tmp.get("amount");
    		// Each point is the price per ordered unit, to two decimals; a price sum of 150 over 4
    		// units gives 37.50.
    		graph.setV1(total_price.divide(total_amount, 2, RoundingMode.HALF_UP).toString());
    		graph.setX((String) tmp.get("completed"));
    		graphs.add(graph);
    	}
    	
    	name = "Orders";
		return SUCCESS;
    }
}

package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.pts.model.User;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.mapping.VendorInfo;
import com.talnoro.use.model.Task;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import org.hibernate.ejb.HibernateEntityManager;

public class Inventory extends Base implements Action {

	public UploadInfo	uploadInfo;				
	public GridRows		gridRows;
	public List<GridInfo>	infoList;
	public long			rows = 1000000, page=1;
	public String			sidx="", sord="asc";
	public String			id;
	public Long			laboratory_id, vendor_id;
	public String			name;
	public String			vendor;
	public String			amount;
	public String			ponumber, price;
	public List<Vendor>		vendors;
	public List<Task>		tasks;
	public List<Category>		categories;
	public List<Search>		search;
	public String			term;							//	The term as typed in the box
	public String			rejectiondate;
	

	private StructureInterface	structureService;

	public String poNumber() {
		search	=  new ArrayList<Search>();

		//  * LOAD PO NUMBERS MATCHING THE TERM *
		StringBuilder	sb = new StringBuilder();
		sb.append("select o.ponumber as value ");
		sb.append("from INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o ");
		sb.append("where l.laboratory_id ");
		sb.append(inLaboratory());
		sb.append(" and ");
		sb.append("c.laboratory_id=l.laboratory_id and ");
		sb.append("i.category_id=c.category_id and i.action_off_id is null and ");
		sb.append("o.item_id=i.item_id and ");
		sb.append("lower(o.ponumber) like ? and o.action_off_id is null ");
		sb.append("group by o.ponumber order by o.ponumber limit 40");
		ResultSet	rs = structureService.query(sb.toString(),new StringBuilder("%").append(term.toLowerCase()).append("%").toString());
		if(rs==null) return "success";
		try {
			while(rs.next()) {
				Search	s = new Search();
				s.setId(rs.getString("value"));
				s.setLabel(rs.getString("value"));
				s.setValue(rs.getString("value"));
				search.add(s);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "success";
	}

	/*
	 * Purchase Requisition
	 */
	public String purchaseRequisition() {

		infoList	= new ArrayList<GridInfo>();

		Properties			properties  = (Properties)getPropertiesSession().get("Locals");

		if(properties==null) return "success";

		List<String> errors = new ArrayList<String>();

		//	* FILL REQUISITION *
		StringBuilder	sbS = new StringBuilder();
		if(ponumber!=null) {
			sbS.append(" and ")
			    .append(caseSensitive()?"o.ponumber":"lower(o.ponumber)")
			   .append(" = ?");
		}

		try {
			PreparedStatement	statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement("select l.name as laboratory,c.name as category,i.description,i.catalog,i.barcode,v.vendor_id,v.name as vendor,v.phone,v.fax,o.amount as amount,to_char(o.price,'99999.99') as price from INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v where l.laboratory_id " + inLaboratory() + " and c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.action_off_id is null and i.item_id=o.item_id and o.description is null and i.vendor_id=v.vendor_id " + sbS.toString() + " order by v.name,l.name,i.description");
			int				stt = 1;
			if(ponumber!=null) {	//	Case Sensitive
				statement.setString(stt++, caseSensitive() ? ponumber : ponumber.toLowerCase());
			}
			ResultSet			rs  = statement.executeQuery();
			if(rs==null) return "success";
			Map<Long, List<List<String>>>	requisition = new HashMap<Long, List<List<String>>>();
			Map<Long, VendorInfo>		vendors	    = new HashMap<Long, VendorInfo>();
			while(rs.next()) {
				long	vendor_id = rs.getLong("vendor_id");
				List<List<String>>	form	= requisition.get(vendor_id);
				if(form==null) {
					form	= new ArrayList<List<String>>();
					requisition.put(vendor_id, form);
				}
				VendorInfo		vendor  = vendors.get(vendor_id);
				if(vendor==null) {
					vendor = new VendorInfo();
					vendor.setName(rs.getString("vendor"));
					vendor.setPhone(rs.getString("phone"));
					vendor.setFax(rs.getString("fax"));
					vendors.put(vendor_id, vendor);
				}
				ArrayList<String>	list = new ArrayList<String>();
				form.add(list);
				list.add(rs.getString("laboratory"));
				list.add(rs.getString("category"));
				list.add(rs.getString("description"));
				list.add(rs.getString("catalog"));
				list.add(rs.getString("barcode"));
				Long	amount = rs.getLong("amount");
				list.add(rs.getString("amount"));
				String	price  = rs.getString("price").replaceAll(",", "").replace(" ", "");
				list.add(price);
				try {
					vendor.setAmount(vendor.getAmount()+amount);
				} catch(Exception ex) {
					errors.add(new StringBuilder(String.valueOf(locals(properties,"Error_In_Line"))).append(" ").append(amount).toString());
				}
				try {
					vendor.setTotal_price(vendor.getTotal_price().add(new BigDecimal(price)));
				} catch(Exception ex) {
					errors.add(new StringBuilder(String.valueOf(locals(properties,"Error_In_Line"))).append(" ").append(price).toString());
				}
			}
			for(Map.Entry<Long, List<List<String>>> entry : requisition.entrySet()) {
				VendorInfo	vendor	= vendors.get(entry.getKey());
				if(vendor==null) break;

				GridInfo	gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());

				gridInfo.getCell().add(locals(properties,"PONumber"));
				gridInfo.getCell().add(ponumber==null ? "" : ponumber);
				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());

				gridInfo.getCell().add(locals(properties,"Vendor"));
				gridInfo.getCell().add(vendor.getName());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				gridInfo.getCell().add(locals(properties,"Phone"));
				gridInfo.getCell().add(vendor.getPhone());
				gridInfo.getCell().add(locals(properties,"Fax"));
				gridInfo.getCell().add(vendor.getFax());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				gridInfo.getCell().add(locals(properties,"Person_Taking_Order"));
				gridInfo.getCell().add("");
				gridInfo.getCell().add(locals(properties,"Confirmation_No"));
				gridInfo.getCell().add("");

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				gridInfo.getCell().add(locals(properties,"Requisition_Date"));
				gridInfo.getCell().add(locals(properties,"Required_Date"));
				gridInfo.getCell().add(locals(properties,"Required_By"));

				User	user = (User) structureService.getEntityManager().find(User.class, getUser().getUser_id());
				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				Calendar	cal	= Calendar.getInstance();
				String	date	= new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
				gridInfo.getCell().add(date);
				gridInfo.getCell().add(date);
				gridInfo.getCell().add(user.getScreenname());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				gridInfo.getCell().add(locals(properties,"Laboratory"));
				gridInfo.getCell().add(locals(properties,"Category"));
				gridInfo.getCell().add(locals(properties,"Description"));
				gridInfo.getCell().add(locals(properties,"Catalog_Number"));
				gridInfo.getCell().add(locals(properties,"Barcode"));
				gridInfo.getCell().add(locals(properties,"Amount"));
				gridInfo.getCell().add(locals(properties,"Price"));

				List<List<String>>	form	= entry.getValue();
				for(List<String> list : form) {
					gridInfo	= new GridInfo();
					infoList.add(gridInfo);
					gridInfo.setCell(list);
				}

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				for(int i=0; i<4; i++) gridInfo.getCell().add("");
				gridInfo.getCell().add(locals(properties,"TOTAL"));
				gridInfo.getCell().add(vendor.getAmount().toString());
				gridInfo.getCell().add(new StringBuilder(String.valueOf(getCurrencySymbol())).append(vendor.getTotal_price().toString()).toString());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			errors.add(new StringBuilder(String.valueOf(locals(properties,"Error_In_Line"))).append(" ").append(ex.getMessage()).toString());
		}

		if(errors.size()>0) {		//	Display Errors
			for(String error : errors) {
				GridInfo	gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				gridInfo.getCell().add(error);
			}
		}
		name		= new StringBuilder("Purchase_Requisition ").append(ponumber==null ? "" : ponumber).toString();

		return "success";
	}

	/*
	 * Laboratories -------------------------------------------------------------------------
	 */

	public String loadLabs() {

		gridRows 	= new GridRows();
		infoList	= new ArrayList<GridInfo>();

		StringBuilder	sb	= new StringBuilder();
		sb.append("select l.laboratory_id,l.name,l.description, ");
		sb.append("(select count(lul.labuserlevel_id) from INV_LabUserLevel lul ");
		sb.append("where lul.laboratory_id=l.laboratory_id and lul.action_off_id is null) as accounts, ");
		sb.append("(select count(c.category_id) from INV_Category c ");
		sb.append("where c.laboratory_id=l.laboratory_id and c.action_off_id is null) as categories, ");
		sb.append("(select count(i.item_id) from INV_Item i,INV_Category c ");
		sb.append("where c.laboratory_id=l.laboratory_id and c.action_off_id is null and ");
		sb.append("i.category_id=c.category_id and i.action_off_id is null) as items, ");
		sb.append("to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,");
		sb.append("to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,");
		sb.append("coalesce(u2.screenname,'') as suppressedby ");
		sb.append("from INV_Laboratory l left join USE_Action an2 on l.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, ");
		sb.append("USE_Action an1,USE_User u1 where l.division_id=");
		sb.append(getResearchId());
		sb.append(" and l.action_id=an1.action_id and an1.user_id=u1.user_id ");
		sb.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sb.toString(), infoList);

		long	records	= structureService.getValue(new StringBuilder("select count(l.laboratory_id) from INV_Laboratory l where l.division_id=").append(getResearchId()).toString());

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return "success";
	}

	/*
	 * Vendors -------------------------------------------------------------------------
	 */

	public String loadVendors() {

		gridRows 	= new GridRows();
		infoList	= new ArrayList<GridInfo>();

		StringBuilder	sb	= new StringBuilder();
		sb.append("select v.vendor_id as id,v.name,v.site,v.address1,v.address2,v.address3,v.zipcode,");
		sb.append("v.contact,v.mail,v.phone,v.fax,to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,");
		sb.append("u1.screenname as createdby,to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,");
		sb.append("coalesce(u2.screenname,'') as suppressedby ");
		sb.append("from INV_Vendor v left join USE_Action an2 on v.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, ");
		sb.append("USE_Action an1,USE_User u1 where v.division_id=");
		sb.append(getResearchId());
		sb.append(" and v.action_id=an1.action_id and an1.user_id=u1.user_id ");
		sb.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sb.toString(), infoList);

		long	records	= structureService.getValue(new StringBuilder("select count(v.vendor_id) from INV_Vendor v where v.division_id=").append(getResearchId()).toString());

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return "success";
	}
	public String vendorsList() {
		vendors	= structureService.get(new StringBuilder("from Vendor where division_id=").append(getResearchId()).append(" and action_off_id is null order by name").toString());
		return "success";
	}
	public String vendorValues() {
		infoList	= new ArrayList<GridInfo>();
		StringBuilder		sb	= new StringBuilder();
		sb.append("select v.vendor_id,v.name ");
		sb.append("from INV_Vendor v ");
		sb.append("where v.division_id=").append(getResearchId());
		sb.append(" and v.action_off_id is null ");
		sb.append("order by v.name");
		structureService.gridInfo(sb.toString(), infoList);
		return "success";
	}

	/*
	 * Tasks -------------------------------------------------------------------------
	 */

	public String regulationList() {
		tasks	= structureService.get("from Task where customtype_id=0 and action_off_id is null order by name");
		return "success";
	}
	public String regulationValues() {
		infoList	= new ArrayList<GridInfo>();
		StringBuilder		sb	= new StringBuilder();
		sb.append("select t.task_id,t.name ");
		sb.append("from USE_Task t ");
		sb.append("where t.customtype_id=0 and t.action_off_id is null ");
		sb.append("order by t.name");
		structureService.gridInfo(sb.toString(), infoList);
		return "success";
	}
	
	/*
	 * Vendor -------------------------------------------------------------------------
	 */

	public String vendorInformation() {

		infoList	= new ArrayList<GridInfo>();

		try {
			ResultSet	rs = structureService.query("select name,site,address1,address2,address3,zipcode,contact,mail,phone,fax from INV_Vendor where division_id=? and name=?", getResearchId(), name);
			structureService.gridInfo(rs, infoList);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return "success";
	}

	/*
	 * Categories -------------------------------------------------------------------------
	 */

	public String categories() {

		gridRows 	= new GridRows();
		infoList	= new ArrayList<GridInfo>();

		StringBuilder	sb	= new StringBuilder();
		sb.append("select c.category_id as id,c.name,c.description, ");
		sb.append("(select count(*) from INV_Item i ");
		sb.append("where i.category_id=c.category_id and i.action_off_id is null) as items, ");
		sb.append("to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,");
		sb.append("to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,");
		sb.append("coalesce(u2.screenname,'') as suppressedby ");
		sb.append("from INV_Category c left join USE_Action an2 on c.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, ");
		sb.append("USE_Action an1,USE_User u1 where c.laboratory_id=");
		sb.append(getUserLaboratory());
		sb.append(" and c.action_id=an1.action_id and an1.user_id=u1.user_id ");
		sb.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sb.toString(), infoList);

		long	records	= structureService.getValue(new StringBuilder("select count(c.category_id) from INV_Category c where c.laboratory_id=").append(getUserLaboratory()).toString());

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return "success";
	}

	/*
	 * Items -------------------------------------------------------------------------
	 */

	public String items() {

		gridRows 	= new GridRows();
		infoList	= new ArrayList<GridInfo>();

		List<GridInfo>			extraColumns	= null;
		extraColumns	= structureService.columns(getLaboratoryColumns());
		StringBuilder			extra	= new StringBuilder();
		for(GridInfo column : extraColumns) {
			String	select = new StringBuilder("(select cv.value from USE_ColumnValue cv,USE_ColumnStyle cs where cv.structure_id=i.item_id and cv.columnstyle_id=").append((String)column.getCell().get(0)).append(" and cs.columnstyle_id=cv.columnstyle_id and cs.structure_id=").append(getLaboratoryColumns()).append(" and cv.action_off_id is null and cs.action_off_id is null)").toString();
			String	name	= new StringBuilder("extra_").append((String)column.getCell().get(0)).toString();
			extra.append(new StringBuilder(" ,").append(select).append(" as ").append(name).append(" ").toString());
		}

		StringBuilder	sb	= new StringBuilder();
		sb.append("select i.item_id as id,i.description as description,i.catalog as catalog,");
		sb.append("v.name as vendor,t.name as regulation,i.barcode as barcode,i.amount as amount,");
		sb.append("i.units as units,i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,");
		sb.append("case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing,");
		sb.append("case when al53.structure_id is null then '' else al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') end as suggestedprice,");
		sb.append("i.location as location, ");
		sb.append("to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,");
		sb.append("to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,");
		sb.append("coalesce(u2.screenname,'') as suppressedby ").append(extra);
		sb.append("from INV_Item i left join USE_Action an2 on i.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id ");
		sb.append("left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null ");
		sb.append("left join USE_ActionLog al53 on al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null ");
		sb.append("left join USE_ActionLog al52 on al52.parent_id=i.item_id and al52.actiontype_id=52 and al52.action_off_id is null ");
		sb.append("left join USE_Task t on t.task_id=al52.structure_id,");
		sb.append("USE_Action an1,USE_User u1,INV_Vendor v ");
		sb.append("where i.category_id=");
		sb.append(Long.valueOf(id));
		sb.append(" and i.vendor_id=v.vendor_id and i.action_id=an1.action_id and an1.user_id=u1.user_id ");
		sb.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sb.toString(), infoList);

		long	records	= structureService.getValue(new StringBuilder("select count(item_id) from INV_Item where category_id=").append(Long.valueOf(id)).toString());

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return "success";
	}

	public String updateAmount() {
		try {
			name	= structureService.updateAmount(Long.valueOf(id),Long.valueOf(amount),getUser().getUser_id());
		} catch(Exception ex) {
			name	= "";
		}
		return "success";
	}

	public String laboratories() {

		infoList	= new ArrayList<GridInfo>();

		StringBuilder		sb = new StringBuilder();
		sb.append("select l.laboratory_id as id, l.name ");
		sb.append("from INV_Laboratory l,INV_LabUserLevel lul ");
		sb.append("where l.division_id=");
		sb.append(getResearchId());
		sb.append(" and l.laboratory_id=lul.laboratory_id and lul.user_id=");
		sb.append(getUser().getUser_id());
		sb.append(" and lul.action_off_id is null ");

		sb.append("order by l.name");

		structureService.gridInfo(sb.toString(), infoList);

		return "success";
	}

	public String selectLaboratory() {

		uploadInfo	= new UploadInfo();

		try {
			structureService.selectLaboratory(getResearchId(), getUser().getUser_id(), laboratory_id);

			//	Set Laboratory Session
			getLongSession().put("UserLaboratory", laboratory_id);
			String		laboratoryName	= "";
			try {
				Laboratory	laboratory	= (Laboratory) structureService.find(new StringBuilder("from Laboratory where laboratory_id=").append(laboratory_id).toString());
				laboratoryName	= laboratory.getName();
			} catch(Exception ex) {
			}
			getStringSession().put("LaboratoryName", laboratoryName);
			LabUserLevel	labUserLevel	= (LabUserLevel) structureService.find(new StringBuilder("from LabUserLevel where laboratory_id=").append(getUserLaboratory()).append(" and user_id=").append(getUser().getUser_id()).append(" and action_off_id is null").toString());
			getLongSession().put("UserLevel", labUserLevel.getLevel_id());

			return "success";
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return "success";
	}

	public String placeOrder() {

		uploadInfo	= new UploadInfo();

		Map<String, Map<String, String>>	values	= new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");

		try {
			structureService.placeOrder(values, getResearchId(), getUserLaboratory(), getUser().getUser_id());
			return "success";
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return "success";
	}

	public String completeOrder() {

		uploadInfo	= new UploadInfo();

		Map<String, Map<String, String>>	values	= new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");

		try {
			structureService.completeOrder(values, getUser().getUser_id());
			return "success";
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return "success";
	}

	public String rejectOrder() {

		uploadInfo	= new UploadInfo();

		List<NameValue>		values	= new ArrayList<NameValue>();
		makeValues(values, "value_add_");

		try {
			structureService.rejectOrder(values, rejectiondate, getUser().getUser_id());
			return "success";
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return "success";
	}

	public String itemsFromCatolog() {

		uploadInfo	= new UploadInfo();

		Map<String, Map<String, String>>	values	= new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");

		try {
			structureService.itemsFromCatolog(values, getResearchId(), getUserLaboratory(), getUser().getUser_id());
			return "success";
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return "success";
	}
}

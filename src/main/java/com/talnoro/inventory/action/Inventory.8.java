package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Ids;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.mapping.Valuation;
import com.talnoro.use.mapping.ValuationSum;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.Task;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;
import org.hibernate.ejb.HibernateEntityManager;

public class Inventory extends Base implements Action {

	public int file_header=0;
	public int include_extra=0;
	public int id_columns=0;
	public int display_uploads_history=0;		
	public UploadInfo uploadInfo;
	

	public GridRows gridRows;
	public List<GridInfo> infoList;
	public long rows=1000000;
	public long page=1;
	public String sidx="";
	public String sord="asc";
	

	public Long row_id=0L;
	public String oper;
	public String id;
	
	public Long laboratory_id;
	public Long category_id;
	public Long vendor_id;
	
	
	public String name;
	public String category;
	public String description;
	public String catalog;
	public String vendor;
	public String barcode;
	public String location;
	public String amount;
	public String threshold;
	public String expiration;
	public String ponumber;	
	public String hlaboratory;
	public String price;
	public String actiondate;
	public Vendor v=new Vendor();		
	public List<Vendor> vendors;
	
	public List<Task> tasks;
	
	public List<Category> categories;		
	
	public List<Search> search;
	public String term;
	
	public String granddate="";
	public String startdate="";
	public String enddate="";
	
	
	public String rejectiondate;	
	public int orderCompPrice;
	public String orderPrice="";
	public int orderCompItems;
	public String orderItems="";
	public Long completedby;
	
	
	public String laboratoryParameters;
	public String userParameters;		
	public String vendorParameters;
	public String categoryParameters;
	
	
	
	
	public Long type_id;
	public Long customtype_id;
	public Long structure_id;	
	public List<ColumnStyleDefaults> columnStyleDefaults;
	public List<Long> sort;
	public Long columnstyle_id;
	public Long columntype;
	public Long columnview;
	
	public String script;
	public String units;
	public String required;
	public Long task_id;
	
	public Ids ids;
	public Long open_id;
	
	public String billing;
	public String suggestedprice;
	public String regulation;
	
	public String rejectedOrders="";
	
	public String countCategory;
	public String countLocation;
	public String countType="";
	public String countItems;
	
	public Integer incountCategory=0;	
	public Integer incountVendor=0;	
	public Integer incountCatalog=0;
	public Integer incountUnits=0;
	
	public Integer countPDF=0;
	
	
	public Map<Long,ValuationSum> laboratoryNames;
	public Map<Long,ValuationSum> categoryNames;
	public Map<Long,Map<Long,List<Valuation>>> valuation;
	public Map<String,Long> grandDates;
	public Map<Long,Map<Long,Map<Long,String>>> grandTotals;
	public Map<Long,Map<Long,String>> grandInventory;
	
	public Map<Long,BigDecimal> suggestedPrice;
	public Map<Long,BigDecimal> lastOrderPrice;
	
	public boolean allItems=false;
	

	private StructureInterface structureService;
	
	
	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}	
	

	
	
		
	
	
	/**
	 * Pages the inventory items, or with display_uploads_history set their location history, for
	 * the jqGrid view, filtered by the request fields. It always returns "success"; if the row
	 * query fails, the stack trace is printed and the grid comes back with no rows.
	 */
	public String uploadsStatistics() {		

		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();		
		
		// Zero-based offset of the requested page: page 3 with 50 rows starts at row 100. A page
		// of 0 or less gives a negative offset.
		long from=(this.page-1)*this.rows;
		
		StringBuilder str=new StringBuilder();
        
        // A laboratory id of 0 counts as no laboratory, so every later null check treats 0 and
        // missing the same way.
        if (this.laboratory_id==null||this.laboratory_id.equals(0L)){
        	this.laboratory_id=null;
        }
		
        
		// The order of these filter clauses must match the order in which parameters are bound
		// below, because positions are counted up from 1 with no names. Adding or moving a filter
		// means changing both lists.
		if (this.laboratory_id!=null) 
			str.append(" and l.laboratory_id = ?");                
        
        
		// Unless caseSensitive() holds, the column is lowercased here and the bound value is
		// lowercased below, so the match ignores case. The value is wrapped in % on both sides, so
		// it matches anywhere in the column.
		if (this.category!=null) 
			str.append(" and "+(this.caseSensitive()?"c.name":"lower(c.name)")+" like ?");        
        
		if (this.description!=null) 
			str.append(" and "+(this.caseSensitive()?"i.description":"lower(i.description)")+" like ?");        
        
		if (this.catalog!=null) 
			str.append(" and "+(this.caseSensitive()?"i.catalog":"lower(i.catalog)")+" like ?");        
		
		if (this.vendor!=null) 
			str.append(" and "+(this.caseSensitive()?"v.name":"lower(v.name)")+" like ?");        
		
        
        if (this.barcode!=null) 
        	str.append(" and "+(this.caseSensitive()?"i.barcode":"lower(i.barcode)")+" like ?");        
        
        
        // The location filter reads the history row's location in history mode and the item's own
        // location otherwise, to match the column the select returns.
        if (this.location!=null)
        	str.append(" and "+(this.caseSensitive()?(this.display_uploads_history==0?"i.location":"h.location"):(this.display_uploads_history==0?"lower(i.location)":"lower(h.location)"))+" like ?");        
        
        
        if (this.ponumber!=null) 
        	str.append(" and "+(this.caseSensitive()?"o.ponumber":"lower(o.ponumber)")+" like ?");        
        
        // Dates are bound as 'YYYY-MM-DD' strings and converted in SQL. With only one end given,
        // the range is open on the other side.
        if (!startdate.equals("") && !enddate.equals("")) {
			str.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		} else if (!startdate.equals("")) {
			str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		} else if (!enddate.equals("")) {
			str.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		}	
        
		if (this.units!=null) 
			str.append(" and "+(this.caseSensitive()?"i.units":"lower(i.units)")+" like ?");        
        
		// validateLong runs before the clause is added, so a value it turns to null adds neither a
		// clause nor a bound parameter. Both filters keep rows at or below the given number.
		this.amount=this.validateLong(this.amount);
        this.threshold=this.validateLong(this.threshold);
        
        if (this.amount!=null)
        	str.append(" and i.amount <= ?");
        if (this.threshold!=null)
        	str.append(" and i.threshold <= ?");
                
        // The expiration filter has the same rule: it is only added when Util.validateDate returns
        // a value.
        this.expiration=Util.validateDate(this.expiration);
        
        if (this.expiration!=null) 
			str.append(" and i.expiration <= to_timestamp(?,'YYYY-MM-DD')");
        
        if (this.hlaboratory!=null)
        	str.append(" and "+(this.caseSensitive()?"hl.name":"lower(hl.name)")+" like ?");        

        
        // display_uploads_history==0 lists current items, otherwise their location history
        String tables=(this.display_uploads_history==0?	"from INV_Laboratory l,INV_Category c, INV_Item i left join USE_ActionLog al55 on i.item_id=al55.structure_id and al55.actiontype_id=55 left join INV_Laboratory hl on al55.parent_id=hl.laboratory_id,"+
        												"INV_Vendor v, USE_Action an where l.laboratory_id "+inLaboratory()+" and "+(this.laboratory_id==null?"":("l.laboratory_id="+laboratory_id+" and "))+
        												"c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.vendor_id=v.vendor_id and "+
        												"i.action_id=an.action_id ":
        												"from INV_Laboratory l,INV_Category c, INV_Item i, INV_Vendor v, INV_HLocation h, USE_Action an, USE_ActionLog al54, INV_Laboratory hl where l.laboratory_id "+inLaboratory()+" and "+(this.laboratory_id==null?"":("l.laboratory_id="+laboratory_id+" and "))+
        												"c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.vendor_id=v.vendor_id and "+
        												"h.hlocation_id=al54.structure_id and al54.actiontype_id=54 and al54.parent_id=hl.laboratory_id and "+
        												"i.item_id=h.item_id and h.action_id=an.action_id ")+str.toString();
        
        // The id column is the item id in current mode and the hlocation id in history mode, so
        // each grid row stays unique when an item has many history rows. Sort column and direction
        // go through the Util.formatOrder and Util.formatOrderDir helpers before being added to
        // the SQL.
        String prepare=(this.display_uploads_history==0?	"select i.item_id as id,i.item_id as item_id,l.laboratory_id as laboratory,l.name as laboratory_id,c.name as category,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode,i.amount as amount,i.units as units,i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,i.location as location,hl.name as hlaboratory,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate ":
        										"select h.hlocation_id as id,i.item_id as item_id,l.laboratory_id as laboratory,l.name as laboratory_id,c.name as category,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode,i.amount as amount,i.units as units,i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,h.location as location,hl.name as hlaboratory,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate ")+tables+
        										"order by "+Util.formatOrder(this.sidx)+" "+Util.formatOrderDir(this.sord)+" limit "+this.rows+" offset "+from;
        
        
        try{
               	
                // Uses the JDBC connection of the current Hibernate session, so the query runs in
                // the same session as the entity manager.
                Connection hiberConn = ((HibernateEntityManager) this.getStructureService().getEntityManager()).getSession().connection();
                PreparedStatement ps = hiberConn.prepareStatement(prepare);
                
                // Parameter index, moved forward only when the matching clause was added above.
                int stt=1;
                if (this.laboratory_id!=null)                  	 
                		 ps.setLong(stt++, laboratory_id);

            		
                        
        		
        		
        		if (this.category!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.category:this.category.toLowerCase())+"%");

        		
        		
        		if (this.description!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.description:this.description.toLowerCase())+"%");

        		
        		
        		if (this.catalog!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.catalog:this.catalog.toLowerCase())+"%");
           		
        		
        		if (this.vendor!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.vendor:this.vendor.toLowerCase())+"%");

        
        		
        		if (this.barcode!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.barcode:this.barcode.toLowerCase())+"%");
        		
        		        
        		
        		if (this.location!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.location:this.location.toLowerCase())+"%");

        
        		
        		if (this.ponumber!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.ponumber:this.ponumber.toLowerCase())+"%");

        
        		
        		if (!startdate.equals("") && !enddate.equals("")) {
        			ps.setString(stt++, startdate);
        			ps.setString(stt++, enddate);                
        		} else if (!startdate.equals("")) {
        			ps.setString(stt++, startdate);                
        		} else if (!enddate.equals("")) {
        			ps.setString(stt++, enddate);                  
        		}
        		
        		
        		if (this.units!=null) 
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.units:this.units.toLowerCase())+"%");        		
        		
        		
        		
        		if (this.amount!=null)
                    ps.setLong(stt++, Long.valueOf(this.amount));
        		
                if (this.threshold!=null)
                    ps.setLong(stt++, Long.valueOf(this.threshold));

                if (this.expiration!=null)
                    ps.setString(stt++, expiration);

                if (this.hlaboratory!=null)
                    ps.setString(stt++, "%"+(this.caseSensitive()?this.hlaboratory:this.hlaboratory.toLowerCase())+"%");
        		
        		
                
                
                this.structureService.gridInfo(ps, infoList);
                
        }catch(Exception e){
                e.printStackTrace();
        }
		
		
		
        // The count query reuses the same from and where text, so the total matches the filtered
        // rows. Its parameters are bound by itemsParameters, which must follow the same order as
        // above.
        Query query = this.getStructureService().getEntityManager().createNativeQuery("select count("+(this.display_uploads_history==0?"i.item_id":"h.hlocation_id")+") "+tables);        
        
		this.itemsParameters(query);
        
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(this.page);		
		// Total pages is always records/rows + 1, so an exact multiple adds an extra empty page:
		// 100 records at 50 rows gives 3.
		gridRows.setTotal((records/this.rows)+1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return "success";
	}
	
	
	
	
	
	/**
	 * Moves the items whose ids arrive in "id_add_" request fields to vendor_id for the current
	 * user. Any failure message goes into uploadInfo's code, and the result is still "success".
	 */
	public String changeVendor() {
		
		this.uploadInfo=new UploadInfo();		

		List<NameValue> values=new ArrayList<NameValue>();

		this.makeValues(values, "id_add_");
				
		
		try{
		
			this.structureService.changeVendor(vendor_id,values, this.getUser().getUser_id());
			
		}catch (Exception e){
			
			this.uploadInfo.setCode(e.getMessage());
		}
			
		
		return "success";
	}
	
	
	
	/**
	 * Does the same for category_id: any error ends up in uploadInfo's code, and the result is
	 * always "success".
	 */
	public String changeCategory() {
		
		this.uploadInfo=new UploadInfo();		

		List<NameValue> values=new ArrayList<NameValue>();

		this.makeValues(values, "id_add_");
				
		
		try{
		
			this.structureService.changeCategory(category_id,values, this.getUser().getUser_id());
			
		}catch (Exception e){
			
			this.uploadInfo.setCode(e.getMessage());
		}
			
		
		return "success";
	}
	

	
	/**
	 * Applies one template Item to the ids in the "id_add_" fields. The "checbox_add_" fields
	 * choose which fields to apply and the "checbox_ext_" fields choose extra values, which come
	 * from "value_add_". Parse errors, such as a non-numeric amount, are caught and reported
	 * through uploadInfo.
	 */
	public String editItems() {
		
		this.uploadInfo=new UploadInfo();
		
		try{
			
			List<NameValue> ids=new ArrayList<NameValue>();
			this.makeValues(ids, "id_add_");
			
			
			Set<String> selected=new HashSet<String>();
			this.makeValuesSelected(selected, "checbox_add_");
			
			
			Set<String> extra=new HashSet<String>();
			this.makeValuesSelected(extra, "checbox_ext_");			
			
			
			List<NameValue> values=new ArrayList<NameValue>();
			this.makeValuesMap(values, "value_add_");



			Item item=new Item();
			item.setCategory_id(category_id);
			item.setDescription(description);
			item.setCatalog(catalog);
			item.setVendor_id(vendor_id);
			// An empty amount or threshold leaves the field unset. A null value here throws, and
			// that is reported through uploadInfo.
			if (!amount.equals(""))
				item.setAmount(Long.valueOf(amount));			
			item.setUnits(units);
			if (!threshold.equals(""))
				item.setThreshold(Long.valueOf(threshold));
			// An empty expiration calls the no-argument setter, not the setter with a date.
			if (!expiration.equals(""))
				item.setExpiration(expiration);
			else
				item.setExpiration();
			
			// A billing or suggested price of 0 is treated the same as empty and is not set.
			if (billing!=null&&!billing.equals("")) {
				Long value=Long.valueOf(billing);
				if (!value.equals(0L)) 
					item.setBilling(value);			
			}
			if (suggestedprice!=null&&!suggestedprice.equals("")) {
				Long value=Long.valueOf(suggestedprice);
				if (!value.equals(0L))
					item.setSuggestedprice(value);				
			}
			// A regulation of "0" or null leaves regulation unset. Unlike the fields above, an
			// empty string is not skipped and fails to parse.
			if (regulation!=null && !regulation.equals("0")) {
				Long value=Long.valueOf(regulation);
				item.setRegulation(value);
			}	
			
			this.structureService.editItems(task_id,ids,selected,extra,values,item, this.getUser().getUser_id());
			
			
		}catch(Exception e){
			this.uploadInfo.setCode(e.getMessage());
		}
		
		
		return "success";
	}	
	

}

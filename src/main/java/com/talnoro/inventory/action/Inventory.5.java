package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.inventory.model.history.HCategory;
import com.talnoro.inventory.model.history.HItem;
import com.talnoro.inventory.model.history.HLaboratory;
import com.talnoro.inventory.model.history.HVendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.Statistics;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.Search;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Query;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.ejb.HibernateEntityManager;

/**
 * Grid and lookup actions for orders, laboratories, vendors, categories, items and users,
 * plus the shared query-parameter and date helpers they use.
 */
public class Inventory extends Base implements Action {
	private StructureInterface structureService;
    
	public GridRows gridRows;
	public List<GridInfo> infoList;
	public long rows=1000000;
	public long page=1;
	public String sidx="";
	public String sord="asc";
	public Long row_id=(long)0;
	public String oper;
	public String id;
	public String name;
    public Long laboratory_id;
    public Long category_id;
    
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
	public Vendor v=new Vendor();

	public List<Search> search;
	public String term;

	public String startdate="";
	public String enddate="";
	public Long completedby;

    //Lab Work
    public String laboratoryParameters;
    public String userParameters;

    public String units;
    
    public String billing;
    public String suggestedprice;
    
    
    public String regulation;


    public String orderHistory(){
		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();
		StringBuilder str=new StringBuilder();
		if(!startdate.equals("") && !enddate.equals(""))
			str.append(" and an1.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else if(!startdate.equals(""))
			str.append(" and an1.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else if(!enddate.equals(""))
			str.append(" and an1.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		try {
			PreparedStatement statement=((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(
					"select o.order_id,o.ponumber,to_char(o.price,'99999.99'),o.amount,o.orderdate,o.completed, "+
					"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as ordered,u1.screenname as orderedby,"+
					"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as completed,coalesce(u2.screenname,'') as completedby "+
					"from INV_Order o left join USE_Action an2 on o.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
					"USE_Action an1,USE_User u1 where o.item_id="+Long.valueOf(id)+" and o.action_id=an1.action_id and an1.user_id=u1.user_id "+str+" "+
					"order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord));
			int stt=1;
			if(!startdate.equals("") && !enddate.equals("")){
				statement.setString(stt++, startdate);
				statement.setString(stt++, enddate);
			}else if(!startdate.equals(""))
				statement.setString(stt++, startdate);
			else if(!enddate.equals(""))
				statement.setString(stt++, enddate);
			structureService.gridInfo(statement,infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SQLQuery query=((HibernateEntityManager)structureService.getEntityManager()).getSession().createSQLQuery(
               "select count(o.order_id) as id,sum(o.price) as price,sum(o.amount) as amount "+
               "from INV_Order o,USE_Action an1 where o.item_id="+Long.valueOf(id)+" and o.action_id=an1.action_id "+str);
		int stt=0;
		if(!startdate.equals("") && !enddate.equals("")){
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		}else if(!startdate.equals(""))
			query.setParameter(stt++, startdate);
		else if(!enddate.equals(""))
			query.setParameter(stt++, enddate);
		query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);

		long records=0;
		Statistics statistics=new Statistics();
		gridRows.setStatistics(statistics);
		List values=query.list();
		for(Object obj:values){
			HashMap tmp=(HashMap)obj;
			records=((BigInteger)tmp.get("id")).longValue();
			if(records!=0){
				statistics.setTotal_price((BigDecimal)tmp.get("price"));
				statistics.setTotal_amount(((BigDecimal)tmp.get("amount")).longValue());
				statistics.setAverage_price();
			}
		}

		gridRows.setPage(page);
		gridRows.setTotal(records/rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
    }

    public String currentLaboratory(){
        try{
            Laboratory laboratory=(Laboratory)structureService.find("from Laboratory where laboratory_id="+getUserLaboratory());
            name=laboratory.getName();
        }catch(Exception e){
            name="";
        }
        return SUCCESS;
    }

    public String editLab(){
        try{
            if(oper.equals("add")){
                Laboratory laboratory=new Laboratory();
                laboratory.setName(this.name);
                laboratory.setDescription(this.description);
				laboratory.setDivision_id(getResearchId());
                row_id=structureService.addLaboratory(laboratory,getUser().getUser_id());
                return SUCCESS;
            }
            if(oper.equals("edit")){
				boolean changed=false;
				Laboratory laboratory=structureService.getEntityManager().find(Laboratory.class,Long.valueOf(id));
                HLaboratory hlaboratory=new HLaboratory(laboratory);
                if(!laboratory.getName().equals(name)) changed=true;
                laboratory.setName(name);
                laboratory.setDescription(description);
                structureService.editLaboratory(laboratory,hlaboratory,getUser().getUser_id());
                row_id=Long.valueOf(id);
				return SUCCESS;
            }
            if(oper.equals("del")){
                Laboratory laboratory=structureService.getEntityManager().find(Laboratory.class,Long.valueOf(id));
                if(laboratory.getAction_off_id()==null) structureService.suppressLaboratory(laboratory,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
        }catch(Exception e){
            message=e.getMessage();
        }
        return SUCCESS;
    }

    public String editVendor(){
        try{
            if(oper.equals("add")){
			    v.setDivision_id(getResearchId());
                row_id=structureService.addVendor(v,getUser().getUser_id());
            }else if(oper.equals("edit")){
                Vendor vendor=structureService.getEntityManager().find(Vendor.class,Long.valueOf(id));
                HVendor hvendor=new HVendor(vendor);
				vendor.populate(v);
                structureService.editVendor(vendor,hvendor,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }else if(oper.equals("del")){
                Vendor vendor=structureService.getEntityManager().find(Vendor.class,Long.valueOf(id));
                if(vendor.getAction_off_id()==null) structureService.supressVendor(vendor, getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
        }catch(Exception e){
            message=e.getMessage();
        }
        return SUCCESS;
    }

    public String editCategory(){
        try{
            if(oper.equals("add")){
                Category category=new Category();
                category.setName(name);
                category.setDescription(description);
                category.setLaboratory_id(getUserLaboratory());
                row_id=structureService.addCategory(category,getUser().getUser_id());
            }else if(oper.equals("edit")){
                Category category=structureService.getEntityManager().find(Category.class,Long.valueOf(id));
                HCategory hcategory=new HCategory(category);
                category.setName(name);
                category.setDescription(description);
                structureService.editCategory(category, hcategory, getUser().getUser_id());
                row_id=Long.valueOf(id);
            }else if(oper.equals("del")){
                Category category=structureService.getEntityManager().find(Category.class, Long.valueOf(id));
                if(category.getAction_off_id()==null) structureService.supressCategory(category,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
		}catch(Exception e){
			message=e.getMessage();
		}
		return SUCCESS;
    }

    public String editItem(){
        try{
            if(oper.equals("add")){
                Item item=new Item();
                item.setCategory_id(category_id);
                item.setDescription(description);
                item.setCatalog(catalog);
                item.setVendor_id(Long.valueOf(vendor));
                item.setBarcode(barcode);
                if(location!=null) location=Util.setStringLength(location,250);
                item.setLocation(location);
                if(!amount.equals("")) item.setAmount(Long.valueOf(amount));
                item.setUnits(units);
                if(!threshold.equals("")) item.setThreshold(Long.valueOf(threshold));
                if(!expiration.equals("")) item.setExpiration(expiration); else item.setExpiration();
                if(billing!=null&&!billing.equals("")){
                	Long value=Long.valueOf(billing); 
                	if(!value.equals(0L)) item.setBilling(value);
                }
                if(suggestedprice!=null&&!suggestedprice.equals("")){
                	Long value=Long.valueOf(suggestedprice); 
                	if(!value.equals(0L)) item.setSuggestedprice(value);
                }                
                if(regulation!=null && !regulation.equals("0")){
                	Long value=Long.valueOf(regulation); 
                	item.setRegulation(value);                	
                }
                List<NameValue> values=new ArrayList<NameValue>();
                makeValuesMap(values,"value_add_");
                row_id=structureService.addItem(item, getLaboratoryColumns(), values, getUser().getUser_id());
            }else if(oper.equals("edit")){
                Item item=structureService.getEntityManager().find(Item.class,Long.valueOf(id));
                HItem hitem=new HItem(item);
                item.setCategory_id(category_id);
                item.setDescription(description);
                item.setCatalog(catalog);
                item.setVendor_id(Long.valueOf(vendor));
                item.setBarcode(barcode);
                if(!amount.equals("")) item.setAmount(Long.valueOf(amount));
                item.setUnits(units);
                if(!threshold.equals("")) item.setThreshold(Long.valueOf(threshold));
                if(!expiration.equals("")) item.setExpiration(expiration); else item.setExpiration();
                if(billing!=null&&!billing.equals("")){
                	Long value=Long.valueOf(billing); 
                	if(!value.equals(0L)) item.setBilling(value);
                }
                if(suggestedprice!=null&&!suggestedprice.equals("")){
                	Long value=Long.valueOf(suggestedprice); 
                	if(!value.equals(0L)) item.setSuggestedprice(value);
                }

                if(regulation!=null && !regulation.equals("0")){
                	Long value=Long.valueOf(regulation); 
                	item.setRegulation(value);                	
                }
                
                List<NameValue> values=new ArrayList<NameValue>();
                makeValuesMap(values,"value_add_");
                structureService.editItem(item,hitem,getLaboratoryColumns(),values,location,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }else if(oper.equals("del")){
                Item item=structureService.getEntityManager().find(Item.class,Long.valueOf(id));
                if(item.getAction_off_id()==null) structureService.supressItem(item, getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
        }catch(Exception e){
			message=e.getMessage();
        }
		return SUCCESS;
    }

    public String searchvalue(){
        search=new ArrayList<Search>();
        ResultSet rs=structureService.query("select i.item_id as id, i.barcode as value from INV_Category c,INV_Item i where "+
            "c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and "+
            "lower(i.barcode) like ? order by i.barcode limit 40","%"+term.toLowerCase()+"%");
        if(rs==null) return SUCCESS;
        try{
            while(rs.next()){
                Search s=new Search();
                s.setId(rs.getString("id"));
                s.setLabel(rs.getString("value"));
                s.setValue(rs.getString("value"));
                search.add(s);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return SUCCESS;
    }

    public String showItem(){
        infoList=new ArrayList<GridInfo>();
        structureService.gridInfo(
            "select i.item_id as item_id, c.name as name, "+
			"i.description as description, i.catalog as catalog, v.name as vendor, "+
			"i.barcode as barcode, i.amount as amount, i.threshold as threshold, "+
            "to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location, "+
            "to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,"+
            "case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing,"+
            "case when al53.structure_id is null then '' else al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') end as suggestedprice "+						
            "from INV_Category c,INV_Item i left join USE_Action an on "+
            "i.udate=an.action_id "+
			"left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null "+
			"left join USE_ActionLog al53 on al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null,"+			
            "INV_Vendor v where "+
            "c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.item_id="+
            Long.valueOf(id)+" and i.vendor_id=v.vendor_id",infoList);
        return SUCCESS;
    }

    // JPA positional parameters start at 1
    private void itemsParameters(Query query){
		int stt=1;
		if(laboratory_id!=null) query.setParameter(stt++, laboratory_id);
		if(category!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?category:category.toLowerCase())+"%");
		if(description!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?description:description.toLowerCase())+"%");
		if(catalog!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?catalog:catalog.toLowerCase())+"%");
		if(vendor!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?vendor:vendor.toLowerCase())+"%");
		if(barcode!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?barcode:barcode.toLowerCase())+"%");
		if(location!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?location:location.toLowerCase())+"%");
		if(ponumber!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?ponumber:ponumber.toLowerCase())+"%");
		if(!startdate.equals("") && !enddate.equals("")){
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		}else if(!startdate.equals(""))
			query.setParameter(stt++, startdate);
		else if(!enddate.equals(""))
			query.setParameter(stt++, enddate);
		if(completedby!=null) query.setParameter(stt++, completedby);
		if(units!=null) query.setParameter(stt++,
				"%"+(caseSensitive()?units:units.toLowerCase())+"%");
		if(amount!=null) query.setParameter(stt++, Long.valueOf(amount));
                if(threshold!=null) query.setParameter(stt++, Long.valueOf(threshold));
		if(expiration!=null) query.setParameter(stt++, expiration);
		if(hlaboratory!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?hlaboratory:hlaboratory.toLowerCase())+"%");
	}

	// Hibernate native query positional parameters start at 0
	private void itemsParameters(SQLQuery query){
		int stt=0;
		if(laboratory_id!=null) query.setParameter(stt++, laboratory_id);
		if(category!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?category:category.toLowerCase())+"%");
		if(description!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?description:description.toLowerCase())+"%");
		if(catalog!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?catalog:catalog.toLowerCase())+"%");
		if(vendor!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?vendor:vendor.toLowerCase())+"%");
		if(barcode!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?barcode:barcode.toLowerCase())+"%");
		if(location!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?location:location.toLowerCase())+"%");
		if(ponumber!=null) query.setParameter(stt++,
			"%"+(caseSensitive()?ponumber:ponumber.toLowerCase())+"%");
		if(!startdate.equals("") && !enddate.equals("")){
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		}else if(!startdate.equals(""))
			query.setParameter(stt++, startdate);
		else if(!enddate.equals(""))
			query.setParameter(stt++, enddate);
		if(completedby!=null) query.setParameter(stt++, completedby);
	}

	private void statistics(int s, int e){
		if(startdate.equals("")){
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DATE, -s);
			startdate=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if(enddate.equals("")){
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DATE, e);
			enddate=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
	}

	public String manageInventory(){
		statistics(30, 1);
		return SUCCESS;
	}

	public String statistics(){
		statistics(30, 1);
		return SUCCESS;
	}

	private String inLaboratory(){
		return " in (select lul.laboratory_id from INV_LabUserLevel lul where lul.user_id="+getUser().getUser_id()+
			" and lul.action_off_id is null "+") ";
	}

	private String inUser(){
		return " in (select lul2.user_id from INV_Laboratory l1,INV_LabUserLevel lul1,INV_Laboratory l2,INV_LabUserLevel lul2 where "+
			"l1.division_id="+getResearchId()+" and lul1.laboratory_id=l1.laboratory_id and lul1.user_id="+
			getUser().getUser_id()+" and lul1.action_off_id is null and "+
			"lul2.laboratory_id=lul1.laboratory_id and "+
			"lul2.action_off_id is null and l2.laboratory_id=lul2.laboratory_id and l2.division_id="+
			getResearchId()+") ";
	}

	public String userLaboratories(){
		infoList=new ArrayList<GridInfo>();
		structureService.gridInfo(
			"select l.laboratory_id, l.name from INV_Laboratory l "+
			"where l.division_id="+getResearchId()+" and l.action_off_id is null and l.laboratory_id "+inLaboratory()+
            "order by l.name",infoList);
		return SUCCESS;
	}

    //Lab Work
	public String laboratoryParameters(){
		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();
		structureService.gridInfo(
			"select l.laboratory_id,l.name,l.description,"+
			"(select count(*) from INV_LabUserLevel lul where lul.laboratory_id=l.laboratory_id and lul.action_off_id is null) as accounts "+
			"from INV_Laboratory l where l.division_id="+getResearchId()+
			" and l.laboratory_id "+inLaboratory()+" and l.action_off_id is null "+
			"order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord),infoList);
		long records=structureService.getValue("select count(l.laboratory_id) from INV_Laboratory l "+
			"where l.division_id="+getResearchId()+" and l.laboratory_id "+inLaboratory()+" and l.action_off_id is null ").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(records/rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
        return SUCCESS;
	}

	public String userParameters(){
		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();
		structureService.gridInfo(
			"select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location "+
			"from USE_User us where us.action_off_id is null and us.user_id "+inUser()+"order by "+
			Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord),infoList);
		long records=structureService.getValue("select count(us.user_id) from USE_User us where us.action_off_id is null and "+
			"us.user_id "+inUser()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(records/rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
}

package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Query;
import org.hibernate.ejb.HibernateEntityManager;

public class Inventory extends Base implements Action {

    public int file_header=0;
    public int include_extra=0;
    public int id_columns=0;

    public GridRows gridRows;
    public List<GridInfo> infoList;
    public long rows=1000000;
    public long page=1;
    public String sidx="";
    public String sord="asc";
    public String name;
    public String description;
    public String catalog;
    public String vendor;
    public String barcode;
    public String location;
    public String amount;
    public String threshold;
    public String expiration;
    public String actiondate;

    public List<Search> search;

    public String units;
    public Long open_id;

    public String regulation;
    public String countCategory;
    public String countLocation;
    public String countType="";
    public String countItems;

    public Integer incountCategory=0;
    public Integer incountVendor=0;
    public Integer incountCatalog=0;
    public Integer incountUnits=0;

    public boolean allItems=false;
    private StructureInterface structureService;
    public UploadInfo uploadInfo;

    public String execute() {
        return SUCCESS;
    }

    public String inventory() {
        if(open_id==null)
            open_id=0l;
        return SUCCESS;
    }

    public String extraColumns() {
        infoList=structureService.columns(getLaboratoryColumns());
        return SUCCESS;
    }

    private String load(boolean purchase) {

        gridRows=new GridRows();
        infoList=new ArrayList<GridInfo>();
        // Used only for the purchase list: it keeps items whose amount is below threshold or whose
        // expiration has passed.
        String tmp="and (i.amount<i.threshold or i.expiration<=now())";
        // A date that fails validation becomes null, which drops both the extra USE_Action join
        // and the date condition from both queries.
        actiondate=Util.validateDate(actiondate);

        StringBuilder str=new StringBuilder();
        // Each filter below adds one placeholder, and only when its field was supplied; the
        // binding blocks further down test the same fields so the positions stay aligned.
        if(open_id!=null) {
            str.append(" and i.item_id = ?");
        }
        // When case-insensitive, both the column and the bound value are lowercased, so the
        // comparison ignores case on both sides.
        if(name!=null) {

            str.append(" and "+ (caseSensitive()?"c.name":"lower(c.name)") + " like ?");
        }
        if(description!=null) {

            str.append(" and "+ (caseSensitive()?"i.description":"lower(i.description)") + " like ?");
        }
        if(catalog!=null) {

            str.append(" and "+ (caseSensitive()?"i.catalog":"lower(i.catalog)") + " like ?");
        }
        if(vendor!=null) {

            str.append(" and "+ (caseSensitive()?"v.name":"lower(v.name)") + " like ?");
        }
        if(barcode!=null) {

            str.append(" and "+ (caseSensitive()?"i.barcode":"lower(i.barcode)") + " like ?");
        }
        if(location!=null) {

            str.append(" and "+ (caseSensitive()?"i.location":"lower(i.location)") + " like ?");
        }
        if(units!=null) {

            str.append(" and "+ (caseSensitive()?"i.units":"lower(i.units)") + " like ?");
        }
        // Amount and threshold are validated before their clauses are added; a value that becomes
        // null adds no condition and is not bound.
        amount=validateLong(amount);
        threshold=validateLong(threshold);
        if(amount!=null) {

            str.append(" and i.amount <= ?");
        }
        if(threshold!=null) {

            str.append(" and i.threshold <= ?");
        }
        expiration=Util.validateDate(expiration);
        if(expiration!=null) {

            str.append(" and i.expiration <= to_timestamp(?,'YYYY-MM-DD')");
        }
        // Unlike the other text filters, regulation is never lowercased.
        if(regulation!=null) {
            str.append(" and t.name like ?");
        }

        Map<?,?> parameters=ActionContext.getContext().getParameters();

        List<GridInfo> extraColumns=null;

        // Extra columns are loaded only for the normal inventory list; the purchase list neither
        // selects nor filters on them.
        if(!purchase)
            extraColumns=structureService.columns(getLaboratoryColumns());
        StringBuilder extra=new StringBuilder();
        if(!purchase) {
            for(GridInfo column:extraColumns) {
                // The column style id and laboratory column id are concatenated into the SQL
                // rather than bound, so they add no placeholders.
                String select=
                        "(select cv.value from USE_ColumnValue cv,USE_ColumnStyle cs "+
                                "where cv.structure_id=i.item_id and cv.columnstyle_id="+column.getCell().get(0)+
                                " and cs.columnstyle_id=cv.columnstyle_id and cs.structure_id="+getLaboratoryColumns()+
                                " and cv.action_off_id is null and cs.action_off_id is null)";
                String name="extra_"+column.getCell().get(0);
                // A request parameter named extra_<id> turns on a LIKE filter on that extra
                // column; every value sent under that name is joined into one search string.
                String search[]=(String[])parameters.get(name);
                if(search!=null) {

                    str.append(" and "+select + " like ?");
                }
                extra.append(" ,"+select+" as "+name+" ");
            }
        }
        try{
            // JDBC is used directly so the row query can carry positional placeholders while extra
            // columns are added to the select list dynamically.
            PreparedStatement statement=((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(
                    "select i.item_id as item_id,c.name as name,i.description as description,i.catalog as catalog,v.name as vendor,t.name as regulation,i.barcode as barcode,i.amount as amount,i.units as units,i.threshold as threshold,"+
                            "to_char(i.expiration,'YYYY-MM-DD') as expiration,"+
                            "i.location as location,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate "+extra+
                            "from INV_Category c,INV_Item i "+
                            "left join USE_Action an on i.udate=an.action_id "+
                            "left join USE_ActionLog al52 on al52.parent_id=i.item_id and al52.actiontype_id=52 and al52.action_off_id is null "+
                            "left join USE_Task t on t.task_id=al52.structure_id,"+
                            (actiondate!=null?"USE_Action ac,":"")+
                            "INV_Vendor v "+
                            "where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+
                            (actiondate!=null?" ac.action_id=i.udate and ac.actiondate >= to_timestamp(?,'YYYY-MM-DD') and ":" ")+
                            (purchase?"i.item_id not in (select item_id from INV_Order where action_off_id is null ) and ":" ")+
                            "i.vendor_id=v.vendor_id "+(purchase?tmp:" ")+str+" "+
                            "order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord));

            // Placeholders are numbered in the order they appear in the final SQL, so the action
            // date binds first even though its clause was built after the filters; the filters
            // follow in the same order they were appended to str.
            int stt=1;

            if(actiondate!=null) {
                statement.setString(stt++, actiondate);
            }

            if(open_id!=null) {
                statement.setLong(stt++, open_id);
            }

            if(name!=null) {
                statement.setString(stt++, "%"+ (caseSensitive()?name:name.toLowerCase()) + "%");
            }

            if(description!=null) {
                statement.setString(stt++, "%"+ (caseSensitive()?description:description.toLowerCase()) + "%");
            }

            if(catalog!=null) {
                statement.setString(stt++, "%"+ (caseSensitive()?catalog:catalog.toLowerCase()) + "%");
            }

            if(vendor!=null) {
                statement.setString(stt++, "%"+  (caseSensitive()?vendor:vendor.toLowerCase()) + "%");
            }

            if(barcode!=null) {
                statement.setString(stt++, "%"+  (caseSensitive()?barcode:barcode.toLowerCase()) + "%");
            }

            if(location!=null) {
                statement.setString(stt++, "%"+  (caseSensitive()?location:location.toLowerCase()) + "%");
            }

            if(units!=null) {
                statement.setString(stt++, "%"+  (caseSensitive()?units:units.toLowerCase()) + "%");
            }

            if(amount!=null) {
                statement.setLong(stt++, Long.valueOf(amount));
            }

            if(threshold!=null) {
                statement.setLong(stt++, Long.valueOf(threshold));
            }

            if(expiration!=null) {
                statement.setString(stt++, expiration);
            }

            if(regulation!=null) {
                statement.setString(stt++, "%"+regulation+"%");
            }


            // This walks extraColumns in the same order used to build str, so each extra search
            // binds to its own placeholder.
            if(!purchase) {
                for(GridInfo column:extraColumns) {
                    String name="extra_"+column.getCell().get(0);
                    String search[]=(String[])parameters.get(name);
                    if(search!=null) {

                        StringBuilder save=new StringBuilder();
                        for(String s:search)
                            save.append(s);
                        statement.setString(stt++,"%"+save+"%");

                    }
                }
            }
            structureService.gridInfo(statement,infoList);

        }catch (Exception e) {
            e.printStackTrace();
        }
        // The count query reuses the same filter text and must keep the same placeholder order as
        // the row query; any condition added to one statement has to be added to the other, with
        // its binding in the same position.
        Query query=structureService.getEntityManager().createNativeQuery("select count(i.item_id) from INV_Category c,INV_Item i "+
                "left join USE_ActionLog al52 on al52.parent_id=i.item_id and al52.actiontype_id=52 and al52.action_off_id is null "+
                "left join USE_Task t on t.task_id=al52.structure_id,"+
                (actiondate!=null?"USE_Action an,":"")+"INV_Vendor v "+
                "where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+
                (actiondate!=null?" an.action_id=i.udate and an.actiondate >= to_timestamp(?,'YYYY-MM-DD') and ":" ")+
                (purchase?"i.item_id not in (select item_id from INV_Order where action_off_id is null ) and ":" ")+
                "i.vendor_id=v.vendor_id "+(purchase?tmp:" ")+str);
        // Binding order here mirrors the row statement: action date first, then open_id, the text
        // filters, amount, threshold, expiration, regulation and finally the extra-column
        // searches.
        int stt=1;
        if(actiondate!=null) {
            query.setParameter(stt++,actiondate);
        }

        if(open_id!=null) {
            query.setParameter(stt++,open_id);
        }

        if(name!=null) {
            query.setParameter(stt++,"%"+ (caseSensitive()?name:name.toLowerCase()) + "%");
        }
        if(description!=null) {
            query.setParameter(stt++,"%"+ (caseSensitive()?description:description.toLowerCase()) + "%");
        }
        if(catalog!=null) {
            query.setParameter(stt++,"%"+ (caseSensitive()?catalog:catalog.toLowerCase()) + "%");
        }
        if(vendor!=null) {
            query.setParameter(stt++,"%"+ (caseSensitive()?vendor:vendor.toLowerCase()) + "%");
        }
        if(barcode!=null) {
            query.setParameter(stt++,"%"+ (caseSensitive()?barcode:barcode.toLowerCase()) + "%");
        }
        if(location!=null) {
            query.setParameter(stt++,"%"+ (caseSensitive()?location:location.toLowerCase()) + "%");
        }
        if(units!=null) {
            query.setParameter(stt++,"%"+ (caseSensitive()?units:units.toLowerCase()) + "%");
        }
        if(amount!=null) {
            query.setParameter(stt++,Long.valueOf(amount));
        }
        if(threshold!=null) {
            query.setParameter(stt++,Long.valueOf(threshold));
        }
        if(expiration!=null) {
            query.setParameter(stt++,expiration);
        }
        if(regulation!=null) {
            query.setParameter(stt++,"%"+regulation+"%");
        }


        if(!purchase) {
            // The column list is fetched again here instead of reusing extraColumns; it must come
            // back in the same order as the first fetch, or the extra search values bind to the
            // wrong columns.
            for(GridInfo column:structureService.columns(getLaboratoryColumns())) {
                String name="extra_"+column.getCell().get(0);
                String search[]=(String[])parameters.get(name);
                if(search!=null) {
                    StringBuilder save=new StringBuilder();
                    for(String s:search)
                        save.append(s);
                    query.setParameter(stt++,"%"+save+"%");
                }
            }
        }
        // The native count is cast to BigInteger, so this line depends on the driver returning
        // count results in that type.
        long records=((BigInteger)query.getSingleResult()).longValue();
        gridRows.setPage(page);
        // The page count is always one more than the whole-page quotient; for example 2000 records
        // at 1000 rows gives 3, and 0 records gives 1.
        gridRows.setTotal(records/rows+1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    public String loadInventory() {
        load(false);
        return SUCCESS;
    }

    public String loadPurchase() {
        // When allItems is true this runs as a normal load, including extra columns and without
        // the reorder filter.
        load(!allItems);
        return SUCCESS;
    }
    public String downloadInventory() {


        infoList=new ArrayList<GridInfo>();

        Properties properties=(Properties)getPropertiesSession().get("Locals");
        if(properties==null)
            return SUCCESS;
        List<GridInfo> extraColumns=structureService.columns(getLaboratoryColumns());
        // Header labels must line up with the select list below: the Item_ID label goes with
        // id_columns==1, and the extra column names are appended in the same order as their
        // subselects.
        if(file_header==1) {
            GridInfo gridInfo=new GridInfo();
            if(id_columns==1)
                gridInfo.setCell(Arrays.asList(locals(properties,"Item_ID"),locals(properties,"Category"),locals(properties,"Vendor"),
                        locals(properties,"Description"),locals(properties,"Catalog_Number"),
                        locals(properties,"Barcode"),locals(properties,"Quantity"),locals(properties,"Threshold"),locals(properties,"Expiration"),
                        locals(properties,"Location"),locals(properties,"Units"),
                        locals(properties,"Suggested_Price")));
            else
                gridInfo.setCell(Arrays.asList(locals(properties,"Category"),locals(properties,"Vendor"),
                        locals(properties,"Description"),locals(properties,"Catalog_Number"),
                        locals(properties,"Barcode"),locals(properties,"Quantity"),locals(properties,"Threshold"),locals(properties,"Expiration"),
                        locals(properties,"Location"),locals(properties,"Units"),
                        locals(properties,"Suggested_Price")));
            if(include_extra==1){
                List<String> tmp=new ArrayList<String>();
                for(GridInfo column:extraColumns) {
                    tmp.add((String)column.getCell().get(1));
                }
                // The list from Arrays.asList is fixed-size, so it is copied into an ArrayList
                // before the extra names are added.
                List<String> save= gridInfo.getCell();
                gridInfo.setCell(new ArrayList<String>());
                gridInfo.getCell().addAll(save);
                gridInfo.getCell().addAll(tmp);
            }
            infoList.add(gridInfo);
        }

        StringBuilder extra=new StringBuilder();
        if(include_extra==1) {

            for(GridInfo column:extraColumns) {
                extra.append(" ," +
                        "(select cv.value from USE_ColumnValue cv,USE_ColumnStyle cs " +
                        "where cv.structure_id=i.item_id and cv.columnstyle_id="+(String)column.getCell().get(0)+
                        " and cs.columnstyle_id=cv.columnstyle_id and cs.structure_id="+getLaboratoryColumns()+
                        " and cv.action_off_id is null and cs.action_off_id is null)" +
                        " as extra_"+(String)column.getCell().get(0)+" ");
            }
        }
        structureService.gridInfo("select "+(id_columns==1?"i.item_id as item_id,":"")+
                "c.name as name, v.name as vendor, i.description as description, i.catalog as catalog, i.barcode as barcode, "+
                "i.amount as amount, i.threshold as threshold, "+
                "to_char(i.expiration,'YYYY-MM-DD')"+" as expiration, "+
                "i.location as location, i.units,"+
                "case when al53.structure_id is null then '' else al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') end as suggestedprice "+
                extra+
                "from INV_Category c,INV_Item i "+
                "left join USE_ActionLog al53 on al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null,"+
                "INV_Vendor v "+
                "where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null "+
                "and i.vendor_id=v.vendor_id "+
                "order by c.name,i.description",infoList);
        // The laboratory name is kept in name for the download view; find may return null when no
        // laboratory matches.
        Laboratory laboratory=structureService.getEntityManager().find(Laboratory.class, getUserLaboratory());
        name= laboratory.getName();
        return SUCCESS;
    }

    public String countInventory() {

        infoList=new ArrayList<GridInfo>();

        Properties properties=(Properties)getPropertiesSession().get("Locals");
        if(properties==null)
            return SUCCESS;
        GridInfo gridInfo;

        gridInfo=new GridInfo();
        gridInfo.setCell(Arrays.asList(locals(properties,"Inventory_Count")));
        infoList.add(gridInfo);
        Laboratory laboratory=structureService.getEntityManager().find(Laboratory.class, getUserLaboratory());
        name= laboratory.getName();
        gridInfo=new GridInfo();
        gridInfo.setCell(Arrays.asList(locals(properties,"Laboratory"),name));
        infoList.add(gridInfo);

        gridInfo=new GridInfo();
        gridInfo.setCell(Arrays.asList(locals(properties,"Sheet_No"),"",locals(properties,"Date")));
        infoList.add(gridInfo);
        gridInfo=new GridInfo();
        gridInfo.setCell(Arrays.asList(locals(properties,"Performed_By")));
        infoList.add(gridInfo);

        gridInfo=new GridInfo();
        gridInfo.setCell(Arrays.asList(""));
        infoList.add(gridInfo);

        // The column header row must match the select list built below: optional columns appear in
        // the same positions in both.
        gridInfo=new GridInfo();
        gridInfo.setCell(new ArrayList<String>());
        if(incountCategory==1)
            gridInfo.getCell().add(locals(properties,"Category"));
        if(incountVendor==1)
            gridInfo.getCell().add(locals(properties,"Vendor"));
        gridInfo.getCell().add(locals(properties,"Description"));

        if(incountCatalog==1)
            gridInfo.getCell().add(locals(properties,"Catalog_Number"));
        gridInfo.getCell().add(locals(properties,"Barcode"));
        gridInfo.getCell().add(locals(properties,"Location"));
        gridInfo.getCell().add(locals(properties,"Quantity"));

        if(incountUnits==1)
            gridInfo.getCell().add(locals(properties,"Units"));
        // The header ends with an extra Count label that has no matching select column.
        gridInfo.getCell().add("Count");

        infoList.add(gridInfo);

        StringBuilder query=new StringBuilder();

        query.append("select ");
        if(incountCategory==1)
            query.append("c.name as category,");
        if(incountVendor==1)
            query.append("v.name as vendor,");
        query.append("i.description as description,");
        if(incountCatalog==1)
            query.append("i.catalog as catalog,");
        query.append("i.barcode as barcode,");
        query.append("i.location as location,");
        query.append("i.amount as amount ");
        if(incountUnits==1)
            query.append(",i.units as units ");

        StringBuilder str=new StringBuilder();
        // An empty string is treated like an absent value, so no condition is added and nothing is
        // bound.
        if(countCategory!=null && !countCategory.equals("")) {
            str.append(" and c.name = ? ");
        }
        if(countLocation!=null && !countLocation.equals("")) {
            str.append(" and i.location = ? ");
        }
        query.append("from INV_Category c,INV_Item i ,INV_Vendor v ");
        // Only highestCost and mostUsed add a join table; any other countType value uses the
        // default ordering.
        if(countType.equals("highestCost")){
            query.append(",INV_Order o ");
        } else if(countType.equals("mostUsed")){
            query.append(",INV_HAmount h ");
        }
        query.append("where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null "+
                "and i.category_id=c.category_id and i.action_off_id is null " +
                "and i.vendor_id=v.vendor_id "+str);

        if(countType.equals("random")) {
            query.append("order by random() ");
        } else if(countType.equals("highestCost")){
            query.append(" and o.item_id=i.item_id and o.completed is not null and o.description is null ");
            // Grouping by item_id together with the category and vendor names lets the other item
            // columns be selected next to the aggregate.
            query.append(" group by i.item_id,c.name,v.name ");
            query.append(" order by sum(o.price) desc ");
        } else if(countType.equals("mostUsed")){
            query.append(" and i.item_id=h.item_id ");
            query.append(" group by i.item_id,c.name,v.name ");
            query.append(" order by sum(h.taken) desc ");
        } else
            query.append("order by c.name,i.description ");
        // A negative count is clamped to zero, which returns no rows; when the value does not
        // parse to an integer, no limit is applied.
        Integer n=Util.getIntValue(countItems);
        if(n!=null) {
            if(n<0) n=0;
            query.append("limit "+n);
        }
        try{
            PreparedStatement statement=((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            // Only countCategory and countLocation are bound, in the same order as their clauses
            // were appended.
            int stt=1;

            if(countCategory!=null && !countCategory.equals("")) {
                statement.setString(stt++, countCategory);
            }
            if(countLocation!=null && !countLocation.equals("")) {
                statement.setString(stt++, countLocation);
            }

            structureService.gridInfo(statement,infoList);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return SUCCESS;
    }

    public String loadOrders() {
        gridRows=new GridRows();
        infoList=new ArrayList<GridInfo>();
        structureService.gridInfo("select o.order_id,c.name,i.description,i.catalog,v.name,i.barcode,i.amount,"+
                "i.threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,"+
                "o.amount as ordered,to_char(o.price,'99999.99'),o.ponumber,o.orderdate as orderdate "+
                "from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id,INV_Order o,INV_Vendor v where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+
                "i.item_id=o.item_id and o.action_off_id is null and "+
                "i.vendor_id=v.vendor_id "+
                "order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord),infoList);
        long records=structureService.getValue("select count(o.order_id) from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id,INV_Order o,INV_Vendor v where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+
                "i.item_id=o.item_id and o.action_off_id is null and "+
                "i.vendor_id=v.vendor_id").longValue();
        gridRows.setPage(page);
        // Same page-count rule as the load query: records divided by rows, plus one.
        gridRows.setTotal(records/rows+1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

}

/*
 * Serves the web grids, reports, exports and autocomplete lists of a laboratory inventory: items,
 * orders, vendors, categories, laboratories, custom types, task columns, regulations and usage
 * statistics, plus the add, edit and suppress operations behind them. Request values arrive in
 * public fields, each action method builds SQL from those fields, runs it through structureService
 * or its session connection, and leaves results in shared output fields such as gridRows,
 * infoList, search, uploadInfo or the valuation maps. Filter code appends optional clauses with
 * one placeholder each to a StringBuilder and then binds values in exactly that clause order, so
 * clause builders and binders must be changed together. JDBC statements and JPA native queries
 * count positions from 1, Hibernate SQLQuery from 0. Scope comes from getUserLaboratory(),
 * getResearchId() or inLaboratory(), and write actions pass the current user id to the service and
 * report failures in message or uploadInfo.
 */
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
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.pts.model.User;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.VendorInfo;
import com.talnoro.use.model.Task;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;
import com.talnoro.jqGrid.Graph;
import com.talnoro.jqGrid.Statistics;
import java.math.RoundingMode;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import com.talnoro.use.mapping.Valuation;
import com.talnoro.use.mapping.ValuationSum;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.history.HCategory;
import com.talnoro.inventory.model.history.HItem;
import com.talnoro.inventory.model.history.HLaboratory;
import com.talnoro.inventory.model.history.HVendor;
import com.talnoro.base.Constants;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.history.HCustomType;
import java.sql.Connection;
import com.talnoro.use.mapping.Ids;
import com.talnoro.use.model.ColumnStyle;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.history.HColumnStyle;
import com.talnoro.use.model.history.HTask;
import java.util.HashSet;
import java.util.Set;

/**
 * Grid and lookup actions for orders, laboratories, vendors, categories, items and users,
 * plus the shared query-parameter and date helpers they use.
 */
public class Inventory extends Base implements Action {

    /**
     * Export switches for downloadInventory, each compared with 1: file_header adds a localized
     * header row, include_extra adds the laboratory's extra columns to both the header and the
     * query, and id_columns puts the item id first in header and rows.
     */
    public int file_header=0;
    public int include_extra=0;
    public int id_columns=0;

    /**
     * Paged grid result. Each grid action replaces it and fills page, total pages, record count
     * and rows; some actions also attach Statistics, Graph points, y keys, labels and line colors.
     */
    public GridRows gridRows;
    /**
     * Row list shared by most actions. Every action that fills it assigns a fresh list first, so
     * rows from an earlier call on the same object never carry over. Each GridInfo row holds its
     * cells as strings.
     */
    public List<GridInfo> infoList;
    /**
     * Text filters from the request. load and uploadsStatistics pass them through validateLong or
     * Util.validateDate and add a clause only when the validated value is non-null; editItem and
     * editItems instead compare them with "" and so need them non-null.
     */
    public String threshold;
    public String expiration;
    public String actiondate;

    /**
     * Autocomplete results. Label and value are always the matched text; the id is the same text
     * except in searchvalue, which uses the item id.
     */
    public List<Search> search;

    public String units;
    /**
     * Item to open. inventory() turns null into 0, and load adds an i.item_id clause and binds
     * this value whenever it is non-null.
     */
    public Long open_id;

    /**
     * Regulation value. load matches it as a substring of the linked task name, with no lowering
     * on either side; editItem and editItems treat "0" as no regulation and otherwise parse it as
     * a task id.
     */
    public String regulation;
    /**
     * Settings for countInventory: countCategory and countLocation add exact-match clauses only
     * when non-empty, countType chooses the row order, and countItems becomes a LIMIT when it
     * parses as an integer.
     */
    public String countCategory;
    public String countLocation;
    /**
     * Starts as "" so the equals checks in countInventory fall through to ordering by category and
     * description when no type is sent.
     */
    public String countType="";
    public String countItems;

    /**
     * Column switches for countInventory; a value of 1 adds both the header cell and the matching
     * select column, keeping the two in step.
     */
    public Integer incountCategory=0;
    public Integer incountVendor=0;
    public Integer incountCatalog=0;
    public Integer incountUnits=0;

    /**
     * When true, loadPurchase calls load(false), listing every item with extra columns instead of
     * only reorder candidates.
     */
    public boolean allItems=false;
    /**
     * Data service injected through setStructureService; every query and write in this class goes
     * through it, its entity manager, or that manager's Hibernate session connection.
     */
    private StructureInterface structureService;
    /**
     * Result holder for write actions. Each such action creates a new one and puts the exception
     * message into its code when the service call fails.
     */
    public UploadInfo uploadInfo;

    public String execute() {
        return SUCCESS;
    }

    public String inventory() {
        // Only the missing case is defaulted; any id sent with the request is kept as it is.
        if(open_id==null)
            open_id=0l;
        return SUCCESS;
    }

    public String extraColumns() {
        // Rows for the laboratory's extra columns; in these rows cell 0 is the column style id and
        // cell 1 its display name, the way load and downloadInventory read them.
        infoList=structureService.columns(getLaboratoryColumns());
        return SUCCESS;
    }

    /**
     * Fills gridRows with one inventory page of the user's laboratory. With purchase true it keeps
     * only items below threshold or expired that have no open order and skips extra columns; with
     * false it adds one subselected value per extra column and allows filtering on it. The grid
     * and count queries share the same filter text, so both binding sequences follow the order in
     * which clauses are appended here.
     */
    private String load(boolean purchase) {

        // Fresh output holders, so rows from a previous call on this action object are not mixed
        // in.
        gridRows=new GridRows();
        infoList=new ArrayList<GridInfo>();
        // Reorder condition used only for purchase lists: stock below threshold, or an expiration
        // at or before the current time.
        String purchaseFilter="and (i.amount<i.threshold or i.expiration<=now())";
        // Normalized first because its null test decides whether a USE_Action join and a date
        // placeholder go into both the grid and the count query.
        actiondate=Util.validateDate(actiondate);

        // Collects optional clauses, each with one placeholder; the two binding blocks below walk
        // the same fields in the same order.
        StringBuilder filter=new StringBuilder();
        if(open_id!=null) {
            filter.append(" and i.item_id = ?");
        }
        if(name!=null) {

            // With case-insensitive search the column is lowered here and the bound value is
            // lowered below, so both sides compare in lower case; the value is wrapped in % for a
            // substring match, e.g. "Tris" becomes %tris%.
            filter.append(" and "+ (caseSensitive()?"c.name":"lower(c.name)") + " like ?");
        }
        if(description!=null) {

            filter.append(" and "+ (caseSensitive()?"i.description":"lower(i.description)") + " like ?");
        }
        if(catalog!=null) {

            filter.append(" and "+ (caseSensitive()?"i.catalog":"lower(i.catalog)") + " like ?");
        }
        if(vendor!=null) {

            filter.append(" and "+ (caseSensitive()?"v.name":"lower(v.name)") + " like ?");
        }
        if(barcode!=null) {

            filter.append(" and "+ (caseSensitive()?"i.barcode":"lower(i.barcode)") + " like ?");
        }
        if(location!=null) {

            filter.append(" and "+ (caseSensitive()?"i.location":"lower(i.location)") + " like ?");
        }
        if(units!=null) {

            filter.append(" and "+ (caseSensitive()?"i.units":"lower(i.units)") + " like ?");
        }
        // Amount and threshold are validated before their null checks, so only values that survive
        // validation add an upper-bound clause; they are then bound with Long.valueOf.
        amount=validateLong(amount);
        threshold=validateLong(threshold);
        if(amount!=null) {

            filter.append(" and i.amount <= ?");
        }
        if(threshold!=null) {

            filter.append(" and i.threshold <= ?");
        }
        expiration=Util.validateDate(expiration);
        if(expiration!=null) {

            // The expiration bound is inclusive and is passed as text for to_timestamp to read
            // with the YYYY-MM-DD mask.
            filter.append(" and i.expiration <= to_timestamp(?,'YYYY-MM-DD')");
        }
        // Matches the name of the task linked through the al52 join; neither the column nor the
        // value is lowered here.
        if(regulation!=null) {
            filter.append(" and t.name like ?");
        }

        // Raw request parameters, read to find extra_<id> search values, which have no field of
        // their own.
        Map<?,?> parameters=ActionContext.getContext().getParameters();

        List<GridInfo> extraColumns=null;

        // Extra columns are fetched only for the full inventory; for purchase lists extraColumns
        // stays null, and every later use sits behind !purchase.
        if(!purchase)
            extraColumns=structureService.columns(getLaboratoryColumns());
        StringBuilder extra=new StringBuilder();
        if(!purchase) {
            for(GridInfo column:extraColumns) {
                // Correlated subselect returning the item's live value for one column style of the
                // laboratory's column set; it serves both as a select column and, when searched,
                // as the left side of a LIKE clause.
                String select=
                        "(select cv.value from USE_ColumnValue cv,USE_ColumnStyle cs "+
                                "where cv.structure_id=i.item_id and cv.columnstyle_id="+column.getCell().get(0)+
                                " and cs.columnstyle_id=cv.columnstyle_id and cs.structure_id="+getLaboratoryColumns()+
                                " and cv.action_off_id is null and cs.action_off_id is null)";
                // Column alias and request parameter share this name, e.g. column style 15 gives
                // extra_15.
                String name="extra_"+column.getCell().get(0);
                String search[]=(String[])parameters.get(name);
                // A search parameter that is present adds a clause even when its value is empty;
                // the bound pattern is then %%, which matches any non-null value and excludes
                // items with no value.
                if(search!=null) {

                    filter.append(" and "+select + " like ?");
                }
                extra.append(" ,"+select+" as "+name+" ");
            }
        }
        try{
            // Grid query on the session's JDBC connection. The USE_Action joined as an supplies
            // the last-update time shown as actiondate; when actiondate is filtered, a second
            // alias ac on the same udate link carries the date condition. Laboratory id, sort
            // column and direction are written into the text, all other filter values are bound.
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
                            "i.vendor_id=v.vendor_id "+(purchase?purchaseFilter:" ")+filter+" "+
                            "order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord));

            // Placeholders are numbered in the order they appear in the final SQL, so the action
            // date binds first even though its clause was built after the filters; the filters
            // follow in the same order they were appended to filter.
            int index=1;

            if(actiondate!=null) {
                statement.setString(index++, actiondate);
            }

            if(open_id!=null) {
                statement.setLong(index++, open_id);
            }

            if(name!=null) {
                statement.setString(index++, "%"+ (caseSensitive()?name:name.toLowerCase()) + "%");
            }

            if(description!=null) {
                statement.setString(index++, "%"+ (caseSensitive()?description:description.toLowerCase()) + "%");
            }

            if(catalog!=null) {
                statement.setString(index++, "%"+ (caseSensitive()?catalog:catalog.toLowerCase()) + "%");
            }

            if(vendor!=null) {
                statement.setString(index++, "%"+  (caseSensitive()?vendor:vendor.toLowerCase()) + "%");
            }

            if(barcode!=null) {
                statement.setString(index++, "%"+  (caseSensitive()?barcode:barcode.toLowerCase()) + "%");
            }

            if(location!=null) {
                statement.setString(index++, "%"+  (caseSensitive()?location:location.toLowerCase()) + "%");
            }

            if(units!=null) {
                statement.setString(index++, "%"+  (caseSensitive()?units:units.toLowerCase()) + "%");
            }

            if(amount!=null) {
                statement.setLong(index++, Long.valueOf(amount));
            }

            if(threshold!=null) {
                statement.setLong(index++, Long.valueOf(threshold));
            }

            if(expiration!=null) {
                statement.setString(index++, expiration);
            }

            if(regulation!=null) {
                statement.setString(index++, "%"+regulation+"%");
            }


            // This walks extraColumns in the same order used to build filter, so each extra search
            // binds to its own placeholder.
            if(!purchase) {
                for(GridInfo column:extraColumns) {
                    String name="extra_"+column.getCell().get(0);
                    String search[]=(String[])parameters.get(name);
                    if(search!=null) {

                        // Several values for one parameter are joined without a separator, e.g.
                        // [ab, c] becomes %abc%.
                        StringBuilder searchText=new StringBuilder();
                        for(String s:search)
                            searchText.append(s);
                        statement.setString(index++,"%"+searchText+"%");

                    }
                }
            }
            // Hands the bound statement and infoList to structureService.gridInfo; any failure in
            // this block is only printed, and the count below still runs.
            structureService.gridInfo(statement,infoList);

        }catch (Exception e) {
            e.printStackTrace();
        }
        // Count query with the same filter text as the grid but without the last-update join. It
        // names its date alias an instead of ac; the clause text differs but the placeholder order
        // is identical.
        Query query=structureService.getEntityManager().createNativeQuery("select count(i.item_id) from INV_Category c,INV_Item i "+
                "left join USE_ActionLog al52 on al52.parent_id=i.item_id and al52.actiontype_id=52 and al52.action_off_id is null "+
                "left join USE_Task t on t.task_id=al52.structure_id,"+
                (actiondate!=null?"USE_Action an,":"")+"INV_Vendor v "+
                "where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+
                (actiondate!=null?" an.action_id=i.udate and an.actiondate >= to_timestamp(?,'YYYY-MM-DD') and ":" ")+
                (purchase?"i.item_id not in (select item_id from INV_Order where action_off_id is null ) and ":" ")+
                "i.vendor_id=v.vendor_id "+(purchase?purchaseFilter:" ")+filter);
        // JPA native query positions start at 1, like JDBC, so this sequence is the same as the
        // one above.
        int index=1;
        if(actiondate!=null) {
            query.setParameter(index++,actiondate);
        }

        if(open_id!=null) {
            query.setParameter(index++,open_id);
        }

        if(name!=null) {
            query.setParameter(index++,"%"+ (caseSensitive()?name:name.toLowerCase()) + "%");
        }
        if(description!=null) {
            query.setParameter(index++,"%"+ (caseSensitive()?description:description.toLowerCase()) + "%");
        }
        if(catalog!=null) {
            query.setParameter(index++,"%"+ (caseSensitive()?catalog:catalog.toLowerCase()) + "%");
        }
        if(vendor!=null) {
            query.setParameter(index++,"%"+ (caseSensitive()?vendor:vendor.toLowerCase()) + "%");
        }
        if(barcode!=null) {
            query.setParameter(index++,"%"+ (caseSensitive()?barcode:barcode.toLowerCase()) + "%");
        }
        if(location!=null) {
            query.setParameter(index++,"%"+ (caseSensitive()?location:location.toLowerCase()) + "%");
        }
        if(units!=null) {
            query.setParameter(index++,"%"+ (caseSensitive()?units:units.toLowerCase()) + "%");
        }
        if(amount!=null) {
            query.setParameter(index++,Long.valueOf(amount));
        }
        if(threshold!=null) {
            query.setParameter(index++,Long.valueOf(threshold));
        }
        if(expiration!=null) {
            query.setParameter(index++,expiration);
        }
        if(regulation!=null) {
            query.setParameter(index++,"%"+regulation+"%");
        }


        if(!purchase) {
            // The column list is fetched again instead of reusing extraColumns; each extra search
            // was appended in the order of the first call, so this loop binds correctly as long as
            // columns() returns the same order.
            for(GridInfo column:structureService.columns(getLaboratoryColumns())) {
                String name="extra_"+column.getCell().get(0);
                String search[]=(String[])parameters.get(name);
                if(search!=null) {
                    StringBuilder searchText=new StringBuilder();
                    for(String s:search)
                        searchText.append(s);
                    query.setParameter(index++,"%"+searchText+"%");
                }
            }
        }
        // The native count is read as a BigInteger, which this cast expects.
        long records=((BigInteger)query.getSingleResult()).longValue();
        gridRows.setPage(page);
        // Page count as integer division plus one: 25 records with rows 10 gives 2 + 1 = 3; with
        // the default rows of 1000000 it is 1.
        gridRows.setTotal(records/rows+1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    public String loadInventory() {
        // Full inventory grid with extra columns; the String returned by load is not used.
        load(false);
        return SUCCESS;
    }

    public String loadPurchase() {
        // load(true) by default, giving reorder candidates only, and the full list with extra
        // columns when allItems is set.
        load(!allItems);
        return SUCCESS;
    }
    /**
     * Builds export rows for every live item in the user's laboratory, ordered by category name
     * then description, with an optional localized header. No rows at all are produced when the
     * session holds no Locals properties. Afterwards name holds the laboratory's name.
     */
    public String downloadInventory() {


        infoList=new ArrayList<GridInfo>();

        // Labels come from the session's Locals properties; without them the action returns with
        // an empty infoList.
        Properties properties=getPropertiesSession().get("Locals");
        if(properties==null)
            return SUCCESS;
        List<GridInfo> extraColumns=structureService.columns(getLaboratoryColumns());
        if(file_header==1) {
            GridInfo gridInfo=new GridInfo();
            // The header must list columns in the same order as the select below, with Item_ID
            // first only when id_columns also adds i.item_id to the query.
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
                List<String> extraNames=new ArrayList<String>();
                for(GridInfo column:extraColumns) {
                    extraNames.add(column.getCell().get(1));
                }
                // Arrays.asList returns a fixed-size list, so the cells are copied into a new
                // ArrayList before the extra column names are appended.
                List<String> cells= gridInfo.getCell();
                gridInfo.setCell(new ArrayList<String>());
                gridInfo.getCell().addAll(cells);
                gridInfo.getCell().addAll(extraNames);
            }
            infoList.add(gridInfo);
        }

        StringBuilder extra=new StringBuilder();
        // Each extra column becomes a subselect aliased extra_<id>, in the same order as the names
        // appended to the header, so header and data columns line up.
        if(include_extra==1) {

            for(GridInfo column:extraColumns) {
                extra.append(" ," +
                        "(select cv.value from USE_ColumnValue cv,USE_ColumnStyle cs " +
                        "where cv.structure_id=i.item_id and cv.columnstyle_id="+column.getCell().get(0)+
                        " and cs.columnstyle_id=cv.columnstyle_id and cs.structure_id="+getLaboratoryColumns()+
                        " and cv.action_off_id is null and cs.action_off_id is null)" +
                        " as extra_"+column.getCell().get(0)+" ");
            }
        }
        // The suggested price comes from the live actiontype 53 log row and prints as whole units,
        // a dot and two-digit cents: 1234 becomes 12.34 and 1205 becomes 12.05; items without such
        // a row get an empty string.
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
        Laboratory laboratory=structureService.getEntityManager().find(Laboratory.class, getUserLaboratory());
        // name carries the laboratory's name after the rows are built.
        name= laboratory.getName();
        return SUCCESS;
    }

    /**
     * Builds a printable count sheet: five fixed rows of labels and a spacer, a header row, then
     * one row per item chosen by countCategory, countLocation, countType and countItems. The
     * header and the select list add the same optional columns in the same order, so they must be
     * edited together.
     */
    public String countInventory() {

        infoList=new ArrayList<GridInfo>();

        Properties properties=getPropertiesSession().get("Locals");
        if(properties==null)
            return SUCCESS;
        GridInfo gridInfo;

        gridInfo=new GridInfo();
        // Title row; the rows after it carry the laboratory name, sheet number and date labels,
        // the performer label, and an empty spacer row.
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

        // Header cells: description, barcode, location and quantity are always present; category,
        // vendor, catalog and units only when their flag is 1.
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
        // Count is a literal header with no select column behind it, so each data row has one cell
        // fewer than this header.
        gridInfo.getCell().add("Count");

        infoList.add(gridInfo);

        StringBuilder query=new StringBuilder();

        // The select list repeats the header's order: category, vendor, description, catalog,
        // barcode, location, amount, units.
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

        StringBuilder filter=new StringBuilder();
        // Empty strings count as no selection, so only a non-empty value adds an exact-match
        // clause and a placeholder.
        if(countCategory!=null && !countCategory.equals("")) {
            filter.append(" and c.name = ? ");
        }
        if(countLocation!=null && !countLocation.equals("")) {
            filter.append(" and i.location = ? ");
        }
        query.append("from INV_Category c,INV_Item i ,INV_Vendor v ");
        // The two ranked modes need one more table; its join condition is added after the filter,
        // inside the ordering branch below.
        if(countType.equals("highestCost")){
            query.append(",INV_Order o ");
        } else if(countType.equals("mostUsed")){
            query.append(",INV_HAmount h ");
        }
        query.append("where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null "+
                "and i.category_id=c.category_id and i.action_off_id is null " +
                "and i.vendor_id=v.vendor_id "+filter);

        // Ordering modes: random shuffles; highestCost ranks items by the summed price of their
        // completed orders with a null description; mostUsed ranks by the summed taken of their
        // amount history; anything else sorts by category then description.
        if(countType.equals("random")) {
            query.append("order by random() ");
        } else if(countType.equals("highestCost")){
            query.append(" and o.item_id=i.item_id and o.completed is not null and o.description is null ");
            query.append(" group by i.item_id,c.name,v.name ");
            query.append(" order by sum(o.price) desc ");
        } else if(countType.equals("mostUsed")){
            query.append(" and i.item_id=h.item_id ");
            query.append(" group by i.item_id,c.name,v.name ");
            query.append(" order by sum(h.taken) desc ");
        } else
            query.append("order by c.name,i.description ");
        // countItems becomes the LIMIT: a negative number is raised to 0, so "-5" gives limit 0,
        // and when getIntValue returns null no LIMIT is added.
        Integer limit=Util.getIntValue(countItems);
        if(limit!=null) {
            if(limit<0) limit=0;
            query.append("limit "+limit);
        }
        try{
            PreparedStatement statement=((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            // Only the two exact-match clauses have placeholders; the laboratory id and the limit
            // are already written into the SQL text.
            int index=1;

            if(countCategory!=null && !countCategory.equals("")) {
                statement.setString(index++, countCategory);
            }
            if(countLocation!=null && !countLocation.equals("")) {
                statement.setString(index++, countLocation);
            }

            structureService.gridInfo(statement,infoList);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return SUCCESS;
    }

    /**
     * Grid of open orders, those without action_off_id, for live items in the user's laboratory,
     * with the price formatted by to_char and a separate count for paging.
     */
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
        // Counts with the same FROM and WHERE as the grid, so records equals the number of rows
        // listed.
        long records=structureService.getValue("select count(o.order_id) from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id,INV_Order o,INV_Vendor v where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+
                "i.item_id=o.item_id and o.action_off_id is null and "+
                "i.vendor_id=v.vendor_id").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records/rows+1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

	/**
	 * Paging and sort inputs shared by the grid actions. The default rows of 1000000 puts
	 * everything on one page, so total pages is 1 unless the client sends a smaller rows; sidx and
	 * sord pass through Util.formatOrder and Util.formatOrderDir before they reach ORDER BY.
	 */
	public long			rows = 1000000, page=1;
	public String			sidx="", sord="asc";
	/**
	 * Row id from the request as text; actions parse it with Long.valueOf, which throws
	 * NumberFormatException for a non-numeric value.
	 */
	public String			id;
	/**
	 * laboratory_id is both filter and selection: allOrders maps null to the user's laboratory and
	 * 0 to all laboratories, itemStatistics and uploadsStatistics map both null and 0 to all, and
	 * selectLaboratory stores it in the session.
	 */
	public Long			laboratory_id, vendor_id;
	public List<Vendor>		vendors;
	public List<Task>		tasks;
	public List<Category>		categories;
	public String			term;							//	The term as typed in the box
	/**
	 * Passed unchanged to the service by rejectOrder.
	 */
	public String			rejectiondate;

	/**
	 * Autocomplete for PO numbers: up to 40 distinct numbers matching term anywhere,
	 * case-insensitive, from live orders of live items in any laboratory the user belongs to.
	 */
	public String poNumber() {
		search	=  new ArrayList<Search>();

		//  * LOAD PO NUMBERS MATCHING THE TERM *
		StringBuilder	sb = new StringBuilder();
		sb.append("select o.ponumber as value ");
		sb.append("from INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o ");
		sb.append("where l.laboratory_id ");
		// inLaboratory() returns an " in (subquery)" fragment, so the text before it must be the
		// laboratory id column.
		sb.append(inLaboratory());
		sb.append(" and ");
		sb.append("c.laboratory_id=l.laboratory_id and ");
		sb.append("i.category_id=c.category_id and i.action_off_id is null and ");
		sb.append("o.item_id=i.item_id and ");
		sb.append("lower(o.ponumber) like ? and o.action_off_id is null ");
		// GROUP BY makes each PO number appear once even when several orders share it.
		sb.append("group by o.ponumber order by o.ponumber limit 40");
		// term is lowered and wrapped in %, matching lower(o.ponumber); a null term throws here
		// before any query runs.
		ResultSet	rs = structureService.query(sb.toString(),"%"+term.toLowerCase()+"%");
		// When the service returns null the action returns the empty list.
		if(rs==null) return SUCCESS;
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
		return SUCCESS;
	}

	/*
	 * Purchase Requisition
	 */
	public String purchaseRequisition() {

		// Builds one printable requisition block per vendor from orders with a null description,
		// optionally only those with one PO number, across the user's laboratories. Rows are
		// gathered per vendor first so each vendor's totals are known before its block is written,
		// and parse errors are listed after all blocks.
		infoList	= new ArrayList<GridInfo>();

		Properties			properties  = getPropertiesSession().get("Locals");

		if(properties==null) return SUCCESS;

		// Problems found while reading rows are collected here and printed as single-cell rows
		// after all vendor blocks.
		List<String> errors = new ArrayList<String>();

		//	* FILL REQUISITION *
		StringBuilder	filter = new StringBuilder();
		// The PO number is an exact match, lowered on both sides when search is case-insensitive.
		if(ponumber!=null) {
			filter.append(" and ")
			    .append(caseSensitive()?"o.ponumber":"lower(o.ponumber)")
			   .append(" = ?");
		}

		try {
			// Rows arrive ordered by vendor, laboratory and description, and that order is kept
			// inside each vendor's row list.
			PreparedStatement	statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement("select l.name as laboratory,c.name as category,i.description,i.catalog,i.barcode,v.vendor_id,v.name as vendor,v.phone,v.fax,o.amount as amount,to_char(o.price,'99999.99') as price from INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v where l.laboratory_id " + inLaboratory() + " and c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.action_off_id is null and i.item_id=o.item_id and o.description is null and i.vendor_id=v.vendor_id " + filter.toString() + " order by v.name,l.name,i.description");
			int				index = 1;
			if(ponumber!=null) {	//	Case Sensitive
				statement.setString(index++, caseSensitive() ? ponumber : ponumber.toLowerCase());
			}
			ResultSet			rs  = statement.executeQuery();
			if(rs==null) return SUCCESS;
			// requisition holds each vendor's item rows and vendors its name, phone, fax and
			// running totals; both are keyed by vendor_id and filled in the same pass, so every
			// key in one is in the other.
			Map<Long, List<List<String>>>	requisition = new HashMap<Long, List<List<String>>>();
			Map<Long, VendorInfo>		vendors	    = new HashMap<Long, VendorInfo>();
			while(rs.next()) {
				long	vendor_id = rs.getLong("vendor_id");
				List<List<String>>	form	= requisition.get(vendor_id);
				if(form==null) {
					form	= new ArrayList<List<String>>();
					requisition.put(vendor_id, form);
				}
				// The first row of a vendor creates its VendorInfo; later rows only add to its
				// amount and price total.
				VendorInfo		vendor  = vendors.get(vendor_id);
				if(vendor==null) {
					vendor = new VendorInfo();
					vendor.setName(rs.getString("vendor"));
					vendor.setPhone(rs.getString("phone"));
					vendor.setFax(rs.getString("fax"));
					vendors.put(vendor_id, vendor);
				}
				// Row cells: laboratory, category, description, catalog, barcode, amount, price,
				// the same order as the header written later.
				ArrayList<String>	list = new ArrayList<String>();
				form.add(list);
				list.add(rs.getString("laboratory"));
				list.add(rs.getString("category"));
				list.add(rs.getString("description"));
				list.add(rs.getString("catalog"));
				list.add(rs.getString("barcode"));
				// getLong returns 0 for a SQL null amount, so such a row adds nothing to the
				// vendor's amount while its text cell is null.
				Long	amount = rs.getLong("amount");
				list.add(rs.getString("amount"));
				// to_char with the 99999.99 mask pads the number with spaces, so spaces and commas
				// are stripped before BigDecimal parses it, e.g. "   12.50" becomes 12.50.
				String	price  = rs.getString("price").replaceAll(",", "").replace(" ", "");
				list.add(price);
				try {
					// A failure while adding is recorded as an error line naming the value, and
					// the loop goes on with the next row.
					vendor.setAmount(vendor.getAmount()+amount);
				} catch(Exception ex) {
					errors.add(locals(properties,"Error_In_Line")+" "+amount);
				}
				try {
					vendor.setTotal_price(vendor.getTotal_price().add(new BigDecimal(price)));
				} catch(Exception ex) {
					errors.add(locals(properties,"Error_In_Line")+" "+price);
				}
			}
			statement.close();
			// Vendor blocks come out in HashMap iteration order, while rows inside a block keep
			// the SQL order.
			for(Map.Entry<Long, List<List<String>>> entry : requisition.entrySet()) {
				VendorInfo	vendor	= vendors.get(entry.getKey());
				if(vendor==null) break;

				GridInfo	gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());

				// Block layout: PO number, blank, vendor, phone and fax, order-taker and
				// confirmation labels with empty cells, blank, date labels, today's date twice
				// with the user's screen name, blank, column headers, item rows, totals, blank.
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

				// The user entity is fetched once per vendor block to read the screen name.
				User	user = structureService.getEntityManager().find(User.class, getUser().getUser_id());
				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				// Requisition date and required date are both the server's current date in
				// yyyy-MM-dd form.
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
				// Four empty cells put TOTAL under the barcode column, so the amount and price
				// totals land under their own headers.
				for(int i=0; i<4; i++) gridInfo.getCell().add("");
				gridInfo.getCell().add(locals(properties,"TOTAL"));
				gridInfo.getCell().add(vendor.getAmount().toString());
				// The summed prices follow the currency symbol as text, with the scale the
				// BigDecimal additions produced.
				gridInfo.getCell().add(getCurrencySymbol()+vendor.getTotal_price());

				gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			// An exception here ends all remaining vendor blocks; its message joins the error rows
			// shown below.
			errors.add(locals(properties,"Error_In_Line")+" "+ex.getMessage());
		}

		if(errors.size()>0) {		//	Display Errors
			for(String error : errors) {
				GridInfo	gridInfo	= new GridInfo();
				infoList.add(gridInfo);
				gridInfo.setCell(new ArrayList<String>());
				gridInfo.getCell().add(error);
			}
		}
		// name is a label plus the PO number, or the label and a trailing space when none was
		// given.
		name		= "Purchase_Requisition "+(ponumber==null ? "" : ponumber);

		return SUCCESS;
	}

	/*
	 * Laboratories -------------------------------------------------------------------------
	 */

	public String loadLabs() {

		// Grid of all laboratories in the research division, suppressed ones included, with live
		// counts of user accounts, categories and items, plus creator and suppression details.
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
		// The left joins keep laboratories that were never suppressed; their suppressed time is
		// null and coalesce turns the missing user into an empty string.
		sb.append("from INV_Laboratory l left join USE_Action an2 on l.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, ");
		sb.append("USE_Action an1,USE_User u1 where l.division_id=");
		sb.append(getResearchId());
		sb.append(" and l.action_id=an1.action_id and an1.user_id=u1.user_id ");
		sb.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sb.toString(), infoList);

		// Counts every laboratory of the division, suppressed or not, to match the grid rows.
		long	records	= structureService.getValue("select count(l.laboratory_id) from INV_Laboratory l where l.division_id="+getResearchId()).longValue();

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/*
	 * Vendors -------------------------------------------------------------------------
	 */

	public String loadVendors() {

		// Grid of every vendor in the division, suppressed ones included, with contact fields and
		// creator and suppression details.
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

		// The count has no suppression condition either, so it matches the grid.
		long	records	= structureService.getValue("select count(v.vendor_id) from INV_Vendor v where v.division_id="+getResearchId()).longValue();

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}
	public String vendorsList() {
		// Live vendors of the division as entities, ordered by name, through an HQL query.
		vendors	= structureService.get("from Vendor where division_id="+getResearchId()+" and action_off_id is null order by name");
		return SUCCESS;
	}
	public String vendorValues() {
		// Id and name pairs of live vendors of the division, for selection lists.
		infoList	= new ArrayList<GridInfo>();
		StringBuilder		sb	= new StringBuilder();
		sb.append("select v.vendor_id,v.name ");
		sb.append("from INV_Vendor v ");
		sb.append("where v.division_id=").append(getResearchId());
		sb.append(" and v.action_off_id is null ");
		sb.append("order by v.name");
		structureService.gridInfo(sb.toString(), infoList);
		return SUCCESS;
	}

	/*
	 * Tasks -------------------------------------------------------------------------
	 */

	public String regulationList() {
		// Regulations are tasks whose customtype_id is 0, the same value editRegulation assigns to
		// new ones.
		tasks	= structureService.get("from Task where customtype_id=0 and action_off_id is null order by name");
		return SUCCESS;
	}
	public String regulationValues() {
		// Id and name pairs of live regulations, ordered by name.
		infoList	= new ArrayList<GridInfo>();
		StringBuilder		sb	= new StringBuilder();
		sb.append("select t.task_id,t.name ");
		sb.append("from USE_Task t ");
		sb.append("where t.customtype_id=0 and t.action_off_id is null ");
		sb.append("order by t.name");
		structureService.gridInfo(sb.toString(), infoList);
		return SUCCESS;
	}
	
	/*
	 * Vendor -------------------------------------------------------------------------
	 */

	public String vendorInformation() {

		infoList	= new ArrayList<GridInfo>();

		try {
			// Contact fields of the vendor whose name equals name exactly within the user's
			// division; both values are bound, not concatenated.
			ResultSet	rs = structureService.query("select name,site,address1,address2,address3,zipcode,contact,mail,phone,fax from INV_Vendor where division_id=? and name=?", getResearchId(), name);
			structureService.gridInfo(rs, infoList);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return SUCCESS;
	}

	/*
	 * Categories -------------------------------------------------------------------------
	 */

	public String categories() {

		// Grid of every category in the user's laboratory, suppressed ones included, with its live
		// item count and audit columns.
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

		// The count has no action_off_id condition either, so it matches the grid.
		long	records	= structureService.getValue("select count(c.category_id) from INV_Category c where c.laboratory_id="+getUserLaboratory()).longValue();

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/*
	 * Items -------------------------------------------------------------------------
	 */

	public String items() {

		// Grid of every item in the category given by id, suppressed ones included, with vendor,
		// regulation, billing, suggested price, audit columns and one subselect per extra column.
		gridRows 	= new GridRows();
		infoList	= new ArrayList<GridInfo>();

		List<GridInfo>			extraColumns	= structureService.columns(getLaboratoryColumns());
		StringBuilder			extra	= new StringBuilder();
		// Unlike load, these extra columns are only shown, never filtered on.
		for(GridInfo column : extraColumns) {
			String	select = "(select cv.value from USE_ColumnValue cv,USE_ColumnStyle cs where cv.structure_id=i.item_id and cv.columnstyle_id="+column.getCell().get(0)+" and cs.columnstyle_id=cv.columnstyle_id and cs.structure_id="+getLaboratoryColumns()+" and cv.action_off_id is null and cs.action_off_id is null)";
			String	name	= "extra_"+column.getCell().get(0);
			extra.append(" ,"+select+" as "+name+" ");
		}

		StringBuilder	sb	= new StringBuilder();
		sb.append("select i.item_id as id,i.description as description,i.catalog as catalog,");
		sb.append("v.name as vendor,t.name as regulation,i.barcode as barcode,i.amount as amount,");
		sb.append("i.units as units,i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,");
		// Billing and suggested price come from live actiontype 48 and 53 log rows and print as
		// units and two-digit cents, e.g. 1999 becomes 19.99; items without such a row show an
		// empty string.
		sb.append("case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing,");
		sb.append("case when al53.structure_id is null then '' else al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') end as suggestedprice,");
		sb.append("i.location as location, ");
		sb.append("to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,");
		sb.append("to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,");
		sb.append("coalesce(u2.screenname,'') as suppressedby ").append(extra);
		sb.append("from INV_Item i left join USE_Action an2 on i.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id ");
		sb.append("left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null ");
		sb.append("left join USE_ActionLog al53 on al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null ");
		// The live actiontype 52 row links the item to a task whose name fills the regulation
		// column; without one the column is null.
		sb.append("left join USE_ActionLog al52 on al52.parent_id=i.item_id and al52.actiontype_id=52 and al52.action_off_id is null ");
		sb.append("left join USE_Task t on t.task_id=al52.structure_id,");
		sb.append("USE_Action an1,USE_User u1,INV_Vendor v ");
		sb.append("where i.category_id=");
		// id must parse as a long; a non-numeric id throws NumberFormatException out of this
		// action.
		sb.append(Long.valueOf(id));
		sb.append(" and i.vendor_id=v.vendor_id and i.action_id=an1.action_id and an1.user_id=u1.user_id ");
		sb.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sb.toString(), infoList);

		// The count covers all items of the category, suppressed or not, like the grid.
		long	records	= structureService.getValue("select count(item_id) from INV_Item where category_id="+Long.valueOf(id)).longValue();

		gridRows.setPage(page);
		gridRows.setTotal(records/rows+1);		//	Total Pages
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	public String updateAmount() {
		try {
			// Asks the service to set the amount of item id for the current user and returns its
			// text in name; any failure, including an unparsable id or amount, leaves name empty.
			name	= structureService.updateAmount(Long.valueOf(id),Long.valueOf(amount),getUser().getUser_id());
		} catch(Exception ex) {
			name	= "";
		}
		return SUCCESS;
	}

	public String laboratories() {

		// Laboratories in the division where the user has a live LabUserLevel, ordered by name;
		// the laboratory's own suppression is not checked here.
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

		return SUCCESS;
	}

	public String selectLaboratory() {

		// Switches the user's working laboratory: the service call runs first, and only after it
		// succeeds are the laboratory id, its name and the user's level stored in the session. Any
		// failure puts its message into uploadInfo's code.
		uploadInfo	= new UploadInfo();

		try {
			structureService.selectLaboratory(getResearchId(), getUser().getUser_id(), laboratory_id);

			//	Set Laboratory Session
			getLongSession().put("UserLaboratory", laboratory_id);
			// The name defaults to empty when the laboratory cannot be loaded, and that does not
			// stop the switch.
			String		laboratoryName	= "";
			try {
				Laboratory	laboratory	= structureService.find("from Laboratory where laboratory_id="+laboratory_id);
				laboratoryName	= laboratory.getName();
			} catch(Exception ex) {
			}
			getStringSession().put("LaboratoryName", laboratoryName);
			// This lookup comes after the UserLaboratory put and asks getUserLaboratory() for the
			// laboratory; if it or the level read throws, the id and name are already in the
			// session when the message reaches uploadInfo.
			LabUserLevel	labUserLevel	= structureService.find("from LabUserLevel where laboratory_id="+getUserLaboratory()+" and user_id="+getUser().getUser_id()+" and action_off_id is null");
			getLongSession().put("UserLevel", labUserLevel.getLevel_id());

			return SUCCESS;
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return SUCCESS;
	}

	/**
	 * Collects value_add_* request values into a TreeMap, so outer keys are visited in sorted
	 * order, and passes them with division, laboratory and user to the service; a failure becomes
	 * uploadInfo's code.
	 */
	public String placeOrder() {

		uploadInfo	= new UploadInfo();

		Map<String, Map<String, String>>	values	= new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");

		try {
			structureService.placeOrder(values, getResearchId(), getUserLaboratory(), getUser().getUser_id());
			return SUCCESS;
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return SUCCESS;
	}

	/**
	 * Same collection as placeOrder; only the user id goes with the values to the service.
	 */
	public String completeOrder() {

		uploadInfo	= new UploadInfo();

		Map<String, Map<String, String>>	values	= new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");

		try {
			structureService.completeOrder(values, getUser().getUser_id());
			return SUCCESS;
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return SUCCESS;
	}

	/**
	 * Collects value_add_* values as a flat NameValue list and hands them with rejectiondate to
	 * the service.
	 */
	public String rejectOrder() {

		uploadInfo	= new UploadInfo();

		List<NameValue>		values	= new ArrayList<NameValue>();
		makeValues(values, "value_add_");

		try {
			structureService.rejectOrder(values, rejectiondate, getUser().getUser_id());
			return SUCCESS;
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return SUCCESS;
	}

	/**
	 * Creates items from submitted catalog rows through itemsFromCatalog, with the same parameter
	 * handling and error reporting as placeOrder.
	 */
	public String itemsFromCatolog() {

		uploadInfo	= new UploadInfo();

		Map<String, Map<String, String>>	values	= new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");

		try {
			structureService.itemsFromCatalog(values, getResearchId(), getUserLaboratory(), getUser().getUser_id());
			return SUCCESS;
		} catch(Exception ex) {
			uploadInfo.setCode(ex.getMessage());
		}

		return SUCCESS;
	}
	/**
	 * Start date for the grand totals view; orders() fills it with the first day of the month five
	 * months back when it is empty.
	 */
	public String granddate = "";
	/**
	 * orderCompPrice and orderCompItems choose the operator for orderPrice and orderItems through
	 * comparisonOperator; an empty orderPrice or orderItems adds no clause.
	 */
	public int orderCompPrice;
	public String orderPrice = "";
	public int orderCompItems;
	public String orderItems = "";
	/**
	 * User filter: in the order queries it selects the user of the closing action, in usage
	 * queries the user who recorded the usage.
	 */
	public Long completedby;
	/**
	 * The value "on" switches the order lists to rejected orders, those with a non-null
	 * description; any other value shows only non-rejected ones.
	 */
	public String rejectedOrders = "";
	
	
	public String ordersFromCatolog(){
		// Creates orders from submitted catalog rows; a failure becomes uploadInfo's code.
		uploadInfo = new UploadInfo();
		
		Map<String, Map<String, String>> values = new TreeMap<String, Map<String, String>>();
		makeParameterNameValues(values, "value_add_");
		try {
			structureService.ordersFromCatalog(values, getResearchId(), getUserLaboratory(), getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
			return SUCCESS;
		}
		return SUCCESS;
	}
	
	/**
	 * Builds the grid of amount-history rows for one item plus summary statistics. The date clause
	 * in filter is shared by the grid statement and the statistics query, so the two binding blocks
	 * below must add dates in the same order as filter adds placeholders.
	 */
	public String amountHistory() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		
		StringBuilder filter = new StringBuilder();
		// startdate and enddate must be non-null; empty means no bound. With both set the range
		// runs from midnight of startdate to midnight of enddate, so actions later on enddate fall
		// outside.
		if (!startdate.equals("") && !enddate.equals("")) {
			filter.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		} else if (!startdate.equals("")) {
			filter.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		} else if (!enddate.equals("")) {
			filter.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		}
		
		try {
			// completedby is a Long and is written into the SQL as a number; the date placeholders
			// are the only bound values.
			PreparedStatement statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement("select h.hamount_id,h.taken,h.stock,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,u.screenname as completedby "
					+ "from INV_HAmount h,USE_Action an,USE_User u "
					+ "where h.item_id=" + Long.valueOf(id) + " and h.action_id=an.action_id and an.user_id=u.user_id "
						+ (completedby != null ? " and an.user_id =" + completedby : "") + " "
						+ filter + " "
					+ "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord));
			// JDBC positions start at 1.
			int index = 1;
			if (!startdate.equals("") && !enddate.equals("")) {
				statement.setString(index++, startdate);
				statement.setString(index++, enddate);
			} else if (!startdate.equals("")) {
				statement.setString(index++, startdate);
			} else if (!enddate.equals("")) {
				statement.setString(index++, enddate);
			}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Summary over the same item and filters: count, sum, average, minimum and maximum taken,
		// and the span in days between first and last action, from epoch seconds divided by 86400.
		SQLQuery query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery("select count(h.hamount_id) as hcount,sum(h.taken) as total_items,avg(h.taken) as average_items,min(h.taken) as minimum_items,max(h.taken) as maximum_items,(EXTRACT(EPOCH FROM max(an.actiondate))-EXTRACT(EPOCH FROM min(an.actiondate)))/86400 as days from INV_HAmount h, USE_Action an "
				+ "where h.item_id=" + Long.valueOf(id) + " and h.action_id=an.action_id "
					+ (completedby != null ? " and an.user_id =" + completedby : "") + " " + filter);
		// Hibernate SQLQuery positional parameters start at 0, unlike the JDBC statement above.
		int index = 0;
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(index++, startdate);
			query.setParameter(index++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(index++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(index++, enddate);
		}
		// Each result row becomes a map keyed by the column aliases read below.
		query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
    	
    	long records = 0L;
    	Statistics statistics = new Statistics();
    	gridRows.setStatistics(statistics);
    	
    	@SuppressWarnings("unchecked")
		List<Object> values = query.list();
    	
    	for (Object value : values) {
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) value;
        	// A zero count means the aggregates are null, so the statistics setters are skipped
        	// and keep their defaults.
        	records =  ((BigInteger) row.get("hcount")).longValue();
        	if (records == 0) {
        		continue;
        	}
    		// The casts expect sum and avg as BigDecimal and min and max as BigInteger.
    		statistics.setTotal_amount(((BigDecimal) row.get("total_items")).longValue());
    		statistics.setAverage_items(((BigDecimal) row.get("average_items")).setScale(0, RoundingMode.HALF_UP));
        	statistics.setMinimum_items(((BigInteger) row.get("minimum_items")).longValue());
        	statistics.setMaximum_items(((BigInteger) row.get("maximum_items")).longValue());
        	// Days round up and items per day round half up: a span of 2.3 days gives 3, and a
        	// total of 40 gives 40 / 3 = 13.33, so 13; an average of 4.5 becomes 5.
        	statistics.setDays(new BigDecimal(((Number) row.get("days")).doubleValue()).setScale(0, RoundingMode.UP));
        	BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount().longValue());
        	statistics.setItems_day(total_amount.divide(statistics.getDays(), 0, RoundingMode.HALF_UP));
    	}
    	
    	gridRows.setPage(page);
    	// records is the count of history rows, so paging uses the same one-plus-integer-division
    	// rule as the other grids.
    	gridRows.setTotal(1 + records / rows);
    	gridRows.setRows(infoList);
    	gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String searchCategory() {
		// Up to 40 live category names of the user's laboratory containing term, case-insensitive,
		// ordered by name.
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
	
	public String searchVendor() {
		// Up to 40 live vendor names of the division containing term, case-insensitive, ordered by
		// name.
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
		// Up to 40 distinct locations of live items in live categories of the user's laboratory;
		// GROUP BY removes duplicates.
		search = new ArrayList<Search>();
		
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
    	// Prepares the date range for the view: 30 days back through tomorrow, for whichever date
    	// the request left empty.
    	defaultDates(30, 1);
    	return SUCCESS;
    }

    public String orders() {
    	// granddate defaults to day 1 of the month five months back, e.g. any day in month 7 gives
    	// day 1 of month 2; the list range defaults to 3 days back through tomorrow.
    	if (granddate.equals("")) {
    		Calendar cal = Calendar.getInstance();
    		cal.add(Calendar.MONTH, -5);
    		cal.set(Calendar.DATE, 1);
    		granddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    	}
    	defaultDates(3, 1);
    	return SUCCESS;
    }
    
    /**
     * Maps a comparison mode to SQL: 1 gives >, 2 gives <, and any other value, including 0, gives
     * =. Only these three fixed strings reach the SQL text.
     */
    public String comparisonOperator(int value) {
    	if (value == 1) {
    		return ">";
    	} else if (value == 2) {
    		return "<";
    	} else {
    		return "=";
    	}
    }
    
    /**
     * Binds allOrders' filter values to a Hibernate SQLQuery from position 0, in the same order
     * and under the same conditions that allOrders(StringBuilder) appended its clauses. Run it
     * only after that method, which may have changed laboratory_id.
     */
    private void ordersParameters(SQLQuery query) {
    	int index = 0;
    	if (laboratory_id != null) {
    		query.setParameter(index++, laboratory_id);
    	}
    	if (category != null) {
    		query.setParameter(index++, "%" + (caseSensitive() ? category : category.toLowerCase()) + "%");
    	}
    	if (description != null) {
    		query.setParameter(index++, "%" + (caseSensitive() ? description : description.toLowerCase()) + "%");
    	}
    	if (catalog != null) {
    		query.setParameter(index++, "%" + (caseSensitive() ? catalog : catalog.toLowerCase()) + "%");
    	}
		// vendor and ponumber also skip empty strings here, matching the clause builder; the other
		// text fields skip only null.
		if (vendor != null && !vendor.equals("")) {
			query.setParameter(index++, "%" + (caseSensitive() ? vendor : vendor.toLowerCase()) + "%");
		}
		if (barcode != null) {
			query.setParameter(index++, "%" + (caseSensitive() ? barcode : barcode.toLowerCase()) + "%");
		}
		if (location != null) {
			query.setParameter(index++, "%" + (caseSensitive() ? location : location.toLowerCase()) + "%");
		}
		if (ponumber != null && !ponumber.equals("")) {
			query.setParameter(index++, "%" + (caseSensitive() ? ponumber : ponumber.toLowerCase()) + "%");
		}
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(index++, startdate);
			query.setParameter(index++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(index++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(index++, enddate);
		}
		if (! orderPrice.equals("")) {
			// orderPrice and orderItems must parse as longs; Long.valueOf throws for text such as
			// 12.50.
			query.setParameter(index++, Long.valueOf(orderPrice));
		}
		if (! orderItems.equals("")) {
			query.setParameter(index++, Long.valueOf(orderItems));
		}
		if (completedby != null) {
			query.setParameter(index++, completedby);
		}
    }
    
    /**
     * Appends its filter clauses to filter and fills infoList with one page of completed orders. It
     * must run before the count and graph queries: it resolves laboratory_id and builds the clause
     * those queries reuse.
     */
    private void allOrders(StringBuilder filter) {
    	// Offset of this page, e.g. page 3 with rows 50 skips 100 rows.
    	long from = (page - 1) * rows;
    	
    	// null selects the user's laboratory, 0 selects all laboratories
    	if (laboratory_id == null) {
    		laboratory_id = getUserLaboratory();
    	} else if (laboratory_id.equals(0L)) {
    		laboratory_id = null;
    	}
    	// A chosen laboratory is written into the SQL text and also bound through this
    	// placeholder, so every binder must count it.
    	if (laboratory_id != null) {
	    	filter.append(" and c.laboratory_id = ?");
    	}
    	if (category != null) {
	    	filter.append(" and ");
	    	filter.append(caseSensitive() ? "c.name" : "lower(c.name)");
	    	filter.append(" like ?");
    	}
    	if (description != null) {
	    	filter.append(" and ");
	    	filter.append(caseSensitive() ? "i.description" : "lower(i.description)");
	    	filter.append(" like ?");
    	}
    	if (catalog != null) {
	    	filter.append(" and ");
	    	filter.append(caseSensitive() ? "i.catalog" : "lower(i.catalog)");
	    	filter.append(" like ?");
    	}
		if (vendor != null && !vendor.equals("")) {
	    	filter.append(" and ");
	    	filter.append(caseSensitive() ? "v.name" : "lower(v.name)");
			filter.append(" like ?");
		}
		if (barcode != null) {
	    	filter.append(" and ");
	    	filter.append(caseSensitive() ? "i.barcode" : "lower(i.barcode)");
	    	filter.append(" like ?");
		}
		if (location != null) {
	    	filter.append(" and ");
	    	filter.append(caseSensitive() ? "i.location" : "lower(i.location)");
	    	filter.append(" like ?");
		}
		if (ponumber != null && !ponumber.equals("")) {
	    	filter.append(" and ");
	    	filter.append(caseSensitive() ? "o.ponumber" : "lower(o.ponumber)");
			filter.append(" like ?");
		}
		// Completion bounds are bound as text and compared with o.completed directly, with no
		// to_timestamp, unlike the action-date filters.
		if (!startdate.equals("") && !enddate.equals("")) {
			filter.append(" and o.completed between ? and ?");
		} else if (!startdate.equals("")) {
			filter.append(" and o.completed >= ?");
		} else if (!enddate.equals("")) {
			filter.append(" and o.completed <= ?");
		}
		if (!orderPrice.equals("")) {
			filter.append(" and o.price ");
			filter.append(comparisonOperator(orderCompPrice));
			filter.append(" ?");
		}
		if (!orderItems.equals("")) {
			filter.append(" and o.amount ");
			filter.append(comparisonOperator(orderCompItems));
			filter.append(" ?");
		}
		// u2 is the user of the order's closing action, the one named by action_off_id, so this
		// selects orders closed by that user.
		if (completedby != null) {
			filter.append(" and u2.user_id = ?");
		}
    	try {
    		// Lists completed orders only, rejected or not according to rejectedOrders; the inner
    		// joins to an2 and u2 also require a closing action. The page is cut with LIMIT rows
    		// OFFSET from.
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
   		 				   + "i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " + filter + " "
   		 				   + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord) + " limit " + rows + " offset " + from);
   		 	// The bindings below repeat the clause order of filter starting at index 1, since this is
   		 	// a JDBC statement and ordersParameters targets the 0-based Hibernate query.
   		 	int index = 1;
   		 	if (laboratory_id != null) {
   		 		statement.setLong(index++, laboratory_id);
   		 	}
   		 	if (category != null) {
   		 		statement.setString(index++, "%" + (caseSensitive() ? category : category.toLowerCase()) + "%");
   		 	}
   		 	if (description != null) {
	   			statement.setString(index++, "%" + (caseSensitive() ? description : description.toLowerCase()) + "%");
   		 	}
   		 	if (catalog != null) {
	   			statement.setString(index++, "%" + (caseSensitive() ? catalog : catalog.toLowerCase()) + "%");
   		 	}
   		 	if (vendor != null && !vendor.equals("")) {
   		 		statement.setString(index++, "%" + (caseSensitive() ? vendor : vendor.toLowerCase()) + "%");
   		 	}
    		if (barcode != null) {
	   			statement.setString(index++, "%" + (caseSensitive() ? barcode : barcode.toLowerCase()) + "%");
    		}
    		if (location != null) {
	   			statement.setString(index++, "%" + (caseSensitive() ? location : location.toLowerCase()) + "%");
    		}
    		if (ponumber != null && !ponumber.equals("")) {
    			statement.setString(index++, "%" + (caseSensitive() ? ponumber : ponumber.toLowerCase()) + "%");
    		}
    		if (!startdate.equals("") && !enddate.equals("")) {
    			statement.setString(index++, startdate);
    			statement.setString(index++, enddate);
    		} else if (!startdate.equals("")) {
    			statement.setString(index++, startdate);
    		} else if (!enddate.equals("")) {
    			statement.setString(index++, enddate);
    		}
    		if (! orderPrice.equals("")) {
    			statement.setLong(index++, Long.valueOf(orderPrice));
    		}
    		if (! orderItems.equals("")) {
    			statement.setLong(index++, Long.valueOf(orderItems));
    		}
    		if (completedby != null) {
    			statement.setLong(index++, completedby);
    		}
    		// A failure is printed and leaves infoList empty; the count and graph queries in
    		// allOrders() still run.
    		structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public String allOrders() {
    	// Completed-orders report: one page of rows, totals over all matching orders, and a series
    	// of average unit price per completion value. name is set to "Orders" at the end.
    	gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
    	
    	StringBuilder filter = new StringBuilder();
    	// Must run first: it fills filter and may change laboratory_id, and both are read by the two
    	// queries below.
    	allOrders(filter);
    	
    	// Totals over all matching orders, not just this page: count, price sum and amount sum.
    	// The FROM list has no INV_Laboratory, so the scope clauses use c.laboratory_id instead.
    	SQLQuery query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery("select count(o.order_id) as id,sum(o.price) as price,sum(o.amount) as amount "
   		 					+ "from INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 "
   		 					+ "where c.laboratory_id " + inLaboratory() + " and " + (laboratory_id == null ? "" : "c.laboratory_id=" + laboratory_id + " and ") + "i.category_id=c.category_id and "
   		 				   + "o.item_id=i.item_id and "
   		 				   + "o.completed is not null and "
   		 				   + "o.description is " + (rejectedOrders.equals("on") ? "not" : "") + " null and "
   		 				   + "i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " + filter);
   		 	ordersParameters(query);
    	query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
    	
    	long records = 0L;
    	Statistics statistics = new Statistics();
    	gridRows.setStatistics(statistics);
    	
    	@SuppressWarnings("unchecked")
		List<Object> values = query.list();
    	
    	for (Object value : values) {
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) value;
        	// With no matching orders the sums are null, so the totals keep Statistics' defaults.
        	records =  ((BigInteger) row.get("id")).longValue();
        	if (records == 0) {
        		continue;
        	}
    		statistics.setTotal_price((BigDecimal) row.get("price"));
    		statistics.setTotal_amount(((BigDecimal) row.get("amount")).longValue());
    		statistics.setAverage_price();
    	}
    	
    	gridRows.setPage(page);
    	gridRows.setTotal(1 + records / rows);
    	gridRows.setRows(infoList);
    	gridRows.setRecords(records);
    	
    	// Graph series: one point per distinct completed value, carrying the price sum and amount
    	// sum for that value.
    	query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery("select sum(o.price) as price,sum(o.amount) as amount,o.completed as completed "
   		 					+ "from INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 "
   		 					+ "where c.laboratory_id " + inLaboratory() + " and " + (laboratory_id == null ? "" : "c.laboratory_id=" + laboratory_id + " and ") + "i.category_id=c.category_id and "
   		 				   + "o.item_id=i.item_id and "
   		 				   + "o.completed is not null and "
   		 				   + "o.description is " + (rejectedOrders.equals("on") ? "not" : "") + " null and "
   		 				   + "i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " + filter + " group by o.completed order by o.completed");
   		 	ordersParameters(query);
    	query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
	
	List<Graph> graphs = new ArrayList<Graph>();
    	gridRows.setGraph(graphs);
    	
    	@SuppressWarnings("unchecked")
		List<Object> points = query.list();
    	for (Object value:points) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) value;
    		Graph graph = new Graph();
    		BigDecimal total_price = (BigDecimal) row.get("price");
    		BigDecimal total_amount = (BigDecimal) row.get("amount");
    		// Average unit price to two places, rounding half up: 125.00 over 4 gives 31.25, and
    		// 10 over 3 gives 3.33.
    		graph.setV1(total_price.divide(total_amount, 2, RoundingMode.HALF_UP).toString());
    		// completed is read as a String, so the x axis shows the stored completion text.
    		graph.setX((String) row.get("completed"));
    		graphs.add(graph);
    	}
    	
    	name = "Orders";
		return SUCCESS;
    }

    /**
     * Text filters and item fields bound from the request. The filter methods add a clause for a
     * field only when it is non-null, and the order and valuation queries also skip empty vendor
     * and ponumber; editItem parses vendor as a vendor id, and both item edit actions parse amount
     * and threshold when non-empty.
     */
    public String name, category, description, catalog, vendor, barcode, location, amount, ponumber, price;

    /**
     * Empty means no bound. They are compared with equals, so they must not be null; defaultDates
     * and manageUploads fill empty ones.
     */
    public String startdate = "", enddate = "";

    /**
     * Valuation output: laboratoryNames and categoryNames map ids to a name plus summed amount and
     * price, and valuation nests laboratory id, then category id, then that category's item lines.
     */
    public Map<Long, ValuationSum> laboratoryNames;
    
    public Map<Long, ValuationSum> categoryNames;

    public Map<Long, Map<Long, List<Valuation>>> valuation;
    
    /**
     * Month key to column index for the monthly totals; indexes follow first appearance in the
     * query results, while the TreeMap iterates keys in sorted order.
     */
    public Map<String, Long> grandDates;

    /**
     * Laboratory id, then category id, then month index, to summed price text.
     */
    public Map<Long, Map<Long, Map<Long, String>>> grandTotals;

    /**
     * Laboratory id to month index to summed price text; only months already in grandDates are
     * stored.
     */
    public Map<Long, Map<Long, String>> grandInventory;

    /**
     * Per-item prices filled by inventoryOnHand: the live suggested price and the unit price of
     * the latest closed order.
     */
    public Map<Long, BigDecimal> suggestedPrice, lastOrderPrice;

    // Closes a statement and its result set, if there is one.
    private void closeStatement(PreparedStatement ps) {
        // Close errors are printed and swallowed, so the finally blocks that call this never throw
        // from here.
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Binds the filter values in the same order as inventoryValuation appends their placeholders.
    private void inventoryValuationParameters(PreparedStatement ps) throws Exception {

        // JDBC positions start at 1. This must mirror inventoryValuation's clause order exactly,
        // because all five statements there reuse the same filter text.
        int count = 1;

        if (laboratory_id != null) {
            ps.setLong(count++, laboratory_id);
        }
        if (category != null) {
            ps.setString(count++, "%" + (caseSensitive() ? category : category.toLowerCase()) + "%");
        }
        if (description != null) {
            ps.setString(count++, "%" + (caseSensitive() ? description : description.toLowerCase()) + "%");
        }
        if (catalog != null) {
            ps.setString(count++, "%" + (caseSensitive() ? catalog : catalog.toLowerCase()) + "%");
        }
        if (vendor != null && !vendor.equals("")) {
            ps.setString(count++, "%" + (caseSensitive() ? vendor : vendor.toLowerCase()) + "%");
        }
        if (barcode != null) {
            ps.setString(count++, "%" + (caseSensitive() ? barcode : barcode.toLowerCase()) + "%");
        }
        if (location != null) {
            ps.setString(count++, "%" + (caseSensitive() ? location : location.toLowerCase()) + "%");
        }
        if (ponumber != null && !ponumber.equals("")) {
            ps.setString(count++, "%" + (caseSensitive() ? ponumber : ponumber.toLowerCase()) + "%");
        }
        if (!startdate.equals("") && !enddate.equals("")) {
            ps.setString(count++, startdate);
            ps.setString(count++, enddate);
        } else if (!startdate.equals("")) {
            ps.setString(count++, startdate);
        } else if (!enddate.equals("")) {
            ps.setString(count++, enddate);
        }
        if (!orderPrice.equals("")) {
            ps.setLong(count++, Long.valueOf(orderPrice));
        }
        if (!orderItems.equals("")) {
            ps.setLong(count++, Long.valueOf(orderItems));
        }
        if (completedby != null) {
            ps.setLong(count++, completedby);
        }

    }

    /**
     * On-hand report: fills suggestedPrice and lastOrderPrice per item, then lists live items of
     * live categories in live laboratories the user belongs to, grouped by laboratory and
     * category. One PreparedStatement variable is reused, each statement is closed before the next
     * is prepared, and the finally block closes the last.
     */
    public String inventoryOnHand() {

        ResultSet rs = null;
        PreparedStatement ps = null;

        // The filter stays empty in this method, so the statements have no placeholders and
        // nothing is bound.
        StringBuilder filter = new StringBuilder();

        try {

            StringBuilder query = new StringBuilder();
            query.append("select i.item_id as item_id").append(",");
            // Suggested price text from the log value, e.g. 250 becomes 2.50, later parsed into a
            // BigDecimal; the inner join drops items without a live actiontype 53 row.
            query.append("al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') as suggestedprice").append(" ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,USE_ActionLog al53 ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and ");
            query.append("al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null ");
            query.append(filter);

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;
            }
            suggestedPrice = new HashMap<Long, BigDecimal>();
            while (rs.next()) {

                long item_id = rs.getLong("item_id");

                BigDecimal price = suggestedPrice.get(item_id);

                // Only the first row per item is kept if several log rows exist.
                if (price == null) {
                    suggestedPrice.put(item_id, new BigDecimal(rs.getString("suggestedprice")));
                }

            }

            query = new StringBuilder();
            // Unit price of each item's latest closed order, the highest order_id among orders
            // with an action_off_id; if that latest order has a non-null description, the item
            // gets no last price.
            query.append("select i.item_id, o.price/o.amount as price,o.completed ").append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and ");
            query.append("o.item_id=i.item_id and ");
            query.append("o.description is null and ");
            query.append("o.action_off_id is not null and ");
            query.append("o.order_id in ");
            query.append("( ");
            query.append("select max(o1.order_id) from INV_Order o1 ");
            query.append("where o1.item_id=i.item_id and o1.action_off_id is not null ");
            query.append(") ");
            query.append(filter);

            // Closing the previous statement also closes its result set before rs is reassigned.
            ps.close();
            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;
            }
            lastOrderPrice = new HashMap<Long, BigDecimal>();
            while (rs.next()) {

                long item_id = rs.getLong("item_id");

                BigDecimal price = lastOrderPrice.get(item_id);

                if (price == null) {
                    lastOrderPrice.put(item_id, new BigDecimal(rs.getString("price")));
                }

            }

            query = new StringBuilder();
            // Item lines ordered by laboratory, category and description, so the LinkedHashMap and
            // LinkedList below keep that order within each laboratory.
            query.append("select l.laboratory_id,l.name as laboratory,c.category_id,c.name as category, ").append("i.item_id as item_id,i.description,i.units,i.catalog,i.barcode,v.name as vendor, i.amount ").append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("l.action_off_id is null and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("c.action_off_id is null and ");
            query.append("i.category_id=c.category_id and ");
            query.append("i.action_off_id is null and ");
            query.append("v.vendor_id=i.vendor_id ").append(filter).append(" ");
            query.append("order by ").append("l.name,c.name,i.description");

            ps.close();
            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;
            }

            laboratoryNames = new HashMap<Long, ValuationSum>();
            categoryNames = new HashMap<Long, ValuationSum>();

            valuation = new HashMap<Long, Map<Long, List<Valuation>>>();

            while (rs.next()) {

                // This local laboratory_id shadows the field of the same name inside the loop.
                long laboratory_id = rs.getLong("laboratory_id");
                long category_id = rs.getLong("category_id");

                // A new laboratory gets its ValuationSum name entry and an ordered category map; a
                // new category likewise gets a name entry and an item list.
                Map<Long, List<Valuation>> laboratoryValuation = valuation.get(laboratory_id);
                if (laboratoryValuation == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("laboratory"));
                    laboratoryNames.put(laboratory_id, valuationSum);
                    valuation.put(laboratory_id, laboratoryValuation = new LinkedHashMap<Long, List<Valuation>>());
                }

                List<Valuation> categoryValuation = laboratoryValuation.get(category_id);
                if (categoryValuation == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("category"));
                    categoryNames.put(category_id, valuationSum);
                    laboratoryValuation.put(category_id, categoryValuation = new LinkedList<Valuation>());
                }

                Valuation itemValuation = new Valuation();
                itemValuation.setItem_id(rs.getLong("item_id"));
                itemValuation.setName(rs.getString("description"));
                itemValuation.setUnits(rs.getString("units"));
                itemValuation.setCatalog(rs.getString("catalog"));
                itemValuation.setVendor(rs.getString("vendor"));
                itemValuation.setBarcode(rs.getString("barcode"));
                // amount is read as text and left unset when the column is null.
                String s = rs.getString("amount");
                if (s != null) {
                    itemValuation.setAmount(s);
                }
                categoryValuation.add(itemValuation);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStatement(ps);
        }

        // name tells the caller which report was built.
        name = "inventoryOnHand";

        return SUCCESS;

    }

    /**
     * Valuation report for the user's laboratories: one line per item grouping with summed amount
     * and price of closed, non-rejected orders, then laboratory totals, category totals, monthly
     * totals per category and monthly totals per laboratory. All five statements share filter and
     * are bound by inventoryValuationParameters, so a new clause needs a matching binder line
     * there.
     */
    public String inventoryValuation() {

        ResultSet rs = null;
        PreparedStatement ps = null;

        StringBuilder filter = new StringBuilder();

        try {

            // laboratory_id is used as given here: null keeps every laboratory the user belongs
            // to.
            if (laboratory_id != null) {
                filter.append(" and c.laboratory_id = ?");
            }
            if (category != null) {
                filter.append(" and ").append(caseSensitive() ? "c.name" : "lower(c.name)").append(" like ?");
            }
            if (description != null) {
                filter.append(" and ").append(caseSensitive() ? "i.description" : "lower(i.description)").append(" like ?");
            }
            if (catalog != null) {
                filter.append(" and ").append(caseSensitive() ? "i.catalog" : "lower(i.catalog)").append(" like ?");
            }
            if (vendor != null && !vendor.equals("")) {
                filter.append(" and ").append(caseSensitive() ? "v.name" : "lower(v.name)").append(" like ?");
            }
            if (barcode != null) {
                filter.append(" and ").append(caseSensitive() ? "i.barcode" : "lower(i.barcode)").append(" like ?");
            }
            if (location != null) {
                filter.append(" and ").append(caseSensitive() ? "i.location" : "lower(i.location)").append(" like ?");
            }
            if (ponumber != null && !ponumber.equals("")) {
                filter.append(" and ").append(caseSensitive() ? "o.ponumber" : "lower(o.ponumber)").append(" like ?");
            }
            // Completion bounds are compared directly with the bound text, inclusive on both ends
            // for between.
            if (!startdate.equals("") && !enddate.equals("")) {
                filter.append(" and o.completed between ? and ?");
            } else if (!startdate.equals("")) {
                filter.append(" and o.completed >= ?");
            } else if (!enddate.equals("")) {
                filter.append(" and o.completed <= ?");
            }

            if (!orderPrice.equals("")) {
                // The comparison operator comes from comparisonOperator for the chosen mode. The
                // value placed after it must parse as a long.
                filter.append(" and o.price ").append(comparisonOperator(orderCompPrice)).append(" ?");
            }
            if (!orderItems.equals("")) {
                filter.append(" and o.amount ").append(comparisonOperator(orderCompItems)).append(" ?");
            }

            if (completedby != null) {
                // The order's closing action was taken by that user.
                filter.append(" and o.action_off_id in (select an2.action_id from USE_Action an2 where an2.user_id = ?)");
            }

            StringBuilder query = new StringBuilder();
            // Items are grouped by laboratory, category and their descriptive columns rather than
            // by id, so items with the same description, units, catalog, vendor and barcode in one
            // category merge into one line.
            query.append("select l.laboratory_id,l.name as laboratory,c.category_id,c.name as category,").append("i.description,i.units,i.catalog,v.name as vendor,i.barcode,").append(" sum(o.amount) as amount,sum(o.price) as price ");
            query.append("from ");
            // Items with no closed order still appear through the left join, with null sums. That
            // is why amount and price are null-checked below. The filter is in WHERE, so only
            // matching items are listed.
            query.append("INV_Laboratory l,INV_Category c,INV_Item i left join INV_Order o ").append("on o.item_id=i.item_id and o.description is null and o.action_off_id is not null ");
            query.append(",");
            query.append("INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id ").append(filter).append(" ");
            query.append("group by l.laboratory_id,c.category_id,i.description,i.units,i.catalog,v.name,i.barcode ");
            query.append("order by l.name,c.name,i.description ");

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;

            }

            laboratoryNames = new HashMap<Long, ValuationSum>();
            categoryNames = new HashMap<Long, ValuationSum>();

            valuation = new HashMap<Long, Map<Long, List<Valuation>>>();

            while (rs.next()) {

                // Local shadow of the field, as in inventoryOnHand.
                long laboratory_id = rs.getLong("laboratory_id");
                long category_id = rs.getLong("category_id");

                Map<Long, List<Valuation>> laboratoryValuation = valuation.get(laboratory_id);
                if (laboratoryValuation == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("laboratory"));
                    laboratoryNames.put(laboratory_id, valuationSum);
                    valuation.put(laboratory_id, laboratoryValuation = new LinkedHashMap<Long, List<Valuation>>());
                }

                List<Valuation> categoryValuation = laboratoryValuation.get(category_id);
                if (categoryValuation == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("category"));
                    categoryNames.put(category_id, valuationSum);
                    laboratoryValuation.put(category_id, categoryValuation = new LinkedList<Valuation>());
                }

                Valuation itemValuation = new Valuation();
                itemValuation.setName(rs.getString("description"));
                itemValuation.setUnits(rs.getString("units"));
                itemValuation.setCatalog(rs.getString("catalog"));
                itemValuation.setVendor(rs.getString("vendor"));
                itemValuation.setBarcode(rs.getString("barcode"));
                String s = rs.getString("amount");
                if (s != null) {
                    itemValuation.setAmount(s);
                }
                s = rs.getString("price");
                if (s != null) {
                    itemValuation.setPrice(s);
                }
                categoryValuation.add(itemValuation);

            }

            query = new StringBuilder();
            // Laboratory totals use an inner join with INV_Order, so only laboratories with
            // matching closed orders receive an amount; the price sum is formatted to two decimals
            // by to_char.
            query.append("select l.laboratory_id,sum(o.amount) as amount,to_char(sum(o.price),'999999999.99') as price ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by l.laboratory_id");

            ps.close();
            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;

            }

            while (rs.next()) {
                long laboratory_id = rs.getLong("laboratory_id");
                ValuationSum laboratorySum = laboratoryNames.get(laboratory_id);
                // Totals are attached only to laboratories already listed by the item query.
                if (laboratorySum != null) {
                    laboratorySum.setAmount(rs.getString("amount"));
                    laboratorySum.setPrice(rs.getString("price"));
                }
            }

            query = new StringBuilder();
            // Category totals, attached the same way to entries already in categoryNames.
            query.append("select c.category_id,sum(o.amount) as amount,to_char(sum(o.price),'999999999.99') as price ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by c.category_id");

            ps.close();
            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;

            }

            while (rs.next()) {
                long category_id = rs.getLong("category_id");
                ValuationSum categorySum = categoryNames.get(category_id);
                if (categorySum != null) {
                    categorySum.setAmount(rs.getString("amount"));
                    categorySum.setPrice(rs.getString("price"));
                }
            }

            query = new StringBuilder();
            // Monthly sums per laboratory and category, keyed by the first seven characters of
            // completed.
            query.append("select l.laboratory_id,c.category_id,sum(o.price) as price,substring(o.completed from 1 for 7) as completed ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by l.laboratory_id,c.category_id,substring(o.completed from 1 for 7) ");
            query.append("order by l.name,c.name");

            ps.close();
            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();

            if (rs == null) {
                return SUCCESS;
            }

            grandDates = new TreeMap<String, Long>();

            grandTotals = new HashMap<Long, Map<Long, Map<Long, String>>>();

            // Each distinct month gets a running index in grandDates.
            Long nextMonth = 0L;

            while (rs.next()) {

                long laboratory_id = rs.getLong("laboratory_id");
                long category_id = rs.getLong("category_id");

                Map<Long, Map<Long, String>> laboratoryTotals = grandTotals.get(laboratory_id);
                if (laboratoryTotals == null) {
                    grandTotals.put(laboratory_id, laboratoryTotals = new LinkedHashMap<Long, Map<Long, String>>());
                }

                Map<Long, String> categoryTotals = laboratoryTotals.get(category_id);
                if (categoryTotals == null) {
                    laboratoryTotals.put(category_id, categoryTotals = new LinkedHashMap<Long, String>());
                }

                String key = rs.getString("completed");
                String value = rs.getString("price");

                Long month = grandDates.get(key);
                if (month == null) {
                    // A new key takes the next index: if rows bring keys K2, K1, K2, then K2 is 0
                    // and K1 is 1, even though grandDates lists K1 first.
                    grandDates.put(key, month = nextMonth++);
                }
                // The GROUP BY yields one row per laboratory, category and month, so each slot is
                // written once.
                categoryTotals.put(month, value);

            }

            query = new StringBuilder();
            // Monthly sums per laboratory over all its categories, with the same filter as the
            // category sums.
            query.append("select l.laboratory_id,sum(o.price) as price,substring(o.completed from 1 for 7) as completed ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by l.laboratory_id,substring(o.completed from 1 for 7) ");
            query.append("order by l.name");

            ps.close();
            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();

            if (rs == null) {
                return SUCCESS;
            }

            grandInventory = new HashMap<Long, Map<Long, String>>();

            while (rs.next()) {

                long laboratory_id = rs.getLong("laboratory_id");
                Map<Long, String> laboratoryTotals = grandInventory.get(laboratory_id);

                if (laboratoryTotals == null) {
                    grandInventory.put(laboratory_id, laboratoryTotals = new HashMap<Long, String>());
                }

                String key = rs.getString("completed");
                String value = rs.getString("price");

                Long month = grandDates.get(key);
                // Both monthly queries read the same rows, so each month found here already has an
                // index.
                if (month != null) {
                    laboratoryTotals.put(month, value);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStatement(ps);
        }

        // name tells the caller which report was built.
        name = "inventoryValuation";

        return SUCCESS;

    }

	/**
	 * Id of the row an edit action added or changed, returned to the grid; 0 until an action sets
	 * it.
	 */
	public Long row_id=0L;
	/**
	 * Grid edit operation: add, edit or del. Any other value does nothing, and a null value throws
	 * inside the try and ends up in message.
	 */
	public String oper;
    /**
     * Target category for item edits and changeCategory, and the category listed by linkItem.
     */
    public Long category_id;
    /**
     * Filter on the name of the laboratory linked to an item or history row in uploadsStatistics.
     */
    public String hlaboratory;
	/**
	 * Vendor fields bound from the request for editVendor: add saves this object, edit copies it
	 * onto the stored vendor with populate.
	 */
	public Vendor v=new Vendor();

    /**
     * Comma-separated id lists choosing the grouping for itemStatistics; only the first non-null,
     * in the order laboratory, user, vendor, category, takes effect.
     */
    public String laboratoryParameters;
    public String userParameters;
    
    /**
     * Prices as whole numbers from the request; item edits parse them as longs and ignore 0.
     */
    public String billing;
    public String suggestedprice;


    /**
     * All orders of item id, open or closed, with an optional range on the order's creation
     * action, plus count and sums over that range.
     */
    public String orderHistory(){
		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();
		StringBuilder filter=new StringBuilder();
		if(!startdate.equals("") && !enddate.equals(""))
			filter.append(" and an1.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else if(!startdate.equals(""))
			filter.append(" and an1.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else if(!enddate.equals(""))
			filter.append(" and an1.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		try {
			// Left joins keep open orders, whose closing columns stay null and whose completedby
			// is empty.
			PreparedStatement statement=((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(
					"select o.order_id,o.ponumber,to_char(o.price,'99999.99'),o.amount,o.orderdate,o.completed, "+
					"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as ordered,u1.screenname as orderedby,"+
					"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as completed,coalesce(u2.screenname,'') as completedby "+
					"from INV_Order o left join USE_Action an2 on o.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
					"USE_Action an1,USE_User u1 where o.item_id="+Long.valueOf(id)+" and o.action_id=an1.action_id and an1.user_id=u1.user_id "+filter+" "+
					"order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord));
			// JDBC positions start at 1.
			int index=1;
			if(!startdate.equals("") && !enddate.equals("")){
				statement.setString(index++, startdate);
				statement.setString(index++, enddate);
			}else if(!startdate.equals(""))
				statement.setString(index++, startdate);
			else if(!enddate.equals(""))
				statement.setString(index++, enddate);
			structureService.gridInfo(statement,infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Totals use the same item and date filter, bound from 0 as a Hibernate SQLQuery.
		SQLQuery query=((HibernateEntityManager)structureService.getEntityManager()).getSession().createSQLQuery(
               "select count(o.order_id) as id,sum(o.price) as price,sum(o.amount) as amount "+
               "from INV_Order o,USE_Action an1 where o.item_id="+Long.valueOf(id)+" and o.action_id=an1.action_id "+filter);
		int index=0;
		if(!startdate.equals("") && !enddate.equals("")){
			query.setParameter(index++, startdate);
			query.setParameter(index++, enddate);
		}else if(!startdate.equals(""))
			query.setParameter(index++, startdate);
		else if(!enddate.equals(""))
			query.setParameter(index++, enddate);
		query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);

		long records=0;
		Statistics statistics=new Statistics();
		gridRows.setStatistics(statistics);
		List values=query.list();
		for(Object obj:values){
			HashMap row=(HashMap)obj;
			records=((BigInteger)row.get("id")).longValue();
			// Sums are read only when at least one order matched; otherwise they would be null.
			if(records!=0){
				statistics.setTotal_price((BigDecimal)row.get("price"));
				statistics.setTotal_amount(((BigDecimal)row.get("amount")).longValue());
				statistics.setAverage_price();
			}
		}

		gridRows.setPage(page);
		// Same paging rule as the other grids: records / rows + 1.
		gridRows.setTotal(records/rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
    }

    public String currentLaboratory(){
        try{
            // Name of the current laboratory, or an empty string when it cannot be loaded.
            Laboratory laboratory=structureService.find("from Laboratory where laboratory_id="+getUserLaboratory());
            name=laboratory.getName();
        }catch(Exception e){
            name="";
        }
        return SUCCESS;
    }

    /**
     * Grid editing for laboratories of the division. Add creates one and returns its id; edit
     * snapshots the current row as HLaboratory before changing name and description; del
     * suppresses it unless already suppressed. Errors go to message.
     */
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
                // The history copy is made before the setters run, so it holds the values from
                // before the edit.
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
                // A laboratory that already has action_off_id is left as it is; row_id is set
                // either way.
                if(laboratory.getAction_off_id()==null) structureService.suppressLaboratory(laboratory,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
        }catch(Exception e){
            message=e.getMessage();
        }
        return SUCCESS;
    }

    /**
     * Same add, edit and del pattern for vendors of the division, with field values taken from v.
     */
    public String editVendor(){
        try{
            if(oper.equals("add")){
			    v.setDivision_id(getResearchId());
                row_id=structureService.addVendor(v,getUser().getUser_id());
            }else if(oper.equals("edit")){
                Vendor vendor=structureService.getEntityManager().find(Vendor.class,Long.valueOf(id));
                // Snapshot before populate changes the stored vendor.
                HVendor hvendor=new HVendor(vendor);
				vendor.populate(v);
                structureService.editVendor(vendor,hvendor,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }else if(oper.equals("del")){
                Vendor vendor=structureService.getEntityManager().find(Vendor.class,Long.valueOf(id));
                if(vendor.getAction_off_id()==null) structureService.suppressVendor(vendor, getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
        }catch(Exception e){
            message=e.getMessage();
        }
        return SUCCESS;
    }

    /**
     * Same pattern for categories; new ones go into the user's current laboratory.
     */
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
                // Snapshot before the name and description change.
                HCategory hcategory=new HCategory(category);
                category.setName(name);
                category.setDescription(description);
                structureService.editCategory(category, hcategory, getUser().getUser_id());
                row_id=Long.valueOf(id);
            }else if(oper.equals("del")){
                Category category=structureService.getEntityManager().find(Category.class, Long.valueOf(id));
                if(category.getAction_off_id()==null) structureService.suppressCategory(category,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
		}catch(Exception e){
			message=e.getMessage();
		}
		return SUCCESS;
    }

    /**
     * Add and edit set item fields from the request. amount, threshold and expiration must be
     * non-null: an empty one leaves the field unset, with expiration falling back to
     * setExpiration(), and text is parsed as a long. A billing or suggested price of 0 and a
     * regulation of "0" are not applied. Extra column values come from value_add_* parameters.
     */
    public String editItem(){
        try{
            if(oper.equals("add")){
                Item item=new Item();
                item.setCategory_id(category_id);
                item.setDescription(description);
                item.setCatalog(catalog);
                // vendor carries the vendor id as text here, not a name.
                item.setVendor_id(Long.valueOf(vendor));
                item.setBarcode(barcode);
                // Location is cut to BASIC_VARCHAR_LENGTH before it is stored.
                if(location!=null) location=Util.setStringLength(location,Constants.BASIC_VARCHAR_LENGTH);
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
                	item.setRegulation(Long.valueOf(regulation));
                }
                List<NameValue> values=new ArrayList<NameValue>();
                makeValuesMap(values,"value_add_");
                row_id=structureService.addItem(item, getLaboratoryColumns(), values, getUser().getUser_id());
            }else if(oper.equals("edit")){
                Item item=structureService.getEntityManager().find(Item.class,Long.valueOf(id));
                // Snapshot before any setter, so the history keeps the old values.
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
                	item.setRegulation(Long.valueOf(regulation));
                }
                
                List<NameValue> values=new ArrayList<NameValue>();
                makeValuesMap(values,"value_add_");
                // On edit the location goes to the service as its own argument instead of being
                // set on the item here.
                structureService.editItem(item,hitem,getLaboratoryColumns(),values,location,getUser().getUser_id());
                row_id=Long.valueOf(id);
            }else if(oper.equals("del")){
                Item item=structureService.getEntityManager().find(Item.class,Long.valueOf(id));
                // Already suppressed items are left as they are.
                if(item.getAction_off_id()==null) structureService.suppressItem(item, getUser().getUser_id());
                row_id=Long.valueOf(id);
            }
        }catch(Exception e){
			message=e.getMessage();
        }
		return SUCCESS;
    }

    public String searchvalue(){
        // Barcode autocomplete for the user's laboratory, suppressed items included; id is the
        // item id, label and value the barcode.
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
        // One item of the user's laboratory with billing and suggested price in units.cents form;
        // an item from another laboratory yields no row.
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
		// Binds, when present, laboratory, category, description, catalog, vendor, barcode,
		// location, PO number, dates, completedby, units, amount, threshold, expiration and
		// laboratory name, in that order; it serves the uploadsStatistics count and the
		// itemStatistics graph query.
		int index=1;
		if(laboratory_id!=null) query.setParameter(index++, laboratory_id);
		if(category!=null) query.setParameter(index++,
			"%"+(caseSensitive()?category:category.toLowerCase())+"%");
		if(description!=null) query.setParameter(index++,
			"%"+(caseSensitive()?description:description.toLowerCase())+"%");
		if(catalog!=null) query.setParameter(index++,
			"%"+(caseSensitive()?catalog:catalog.toLowerCase())+"%");
		if(vendor!=null) query.setParameter(index++,
			"%"+(caseSensitive()?vendor:vendor.toLowerCase())+"%");
		if(barcode!=null) query.setParameter(index++,
			"%"+(caseSensitive()?barcode:barcode.toLowerCase())+"%");
		if(location!=null) query.setParameter(index++,
			"%"+(caseSensitive()?location:location.toLowerCase())+"%");
		if(ponumber!=null) query.setParameter(index++,
			"%"+(caseSensitive()?ponumber:ponumber.toLowerCase())+"%");
		if(!startdate.equals("") && !enddate.equals("")){
			query.setParameter(index++, startdate);
			query.setParameter(index++, enddate);
		}else if(!startdate.equals(""))
			query.setParameter(index++, startdate);
		else if(!enddate.equals(""))
			query.setParameter(index++, enddate);
		if(completedby!=null) query.setParameter(index++, completedby);
		if(units!=null) query.setParameter(index++,
				"%"+(caseSensitive()?units:units.toLowerCase())+"%");
		if(amount!=null) query.setParameter(index++, Long.valueOf(amount));
                if(threshold!=null) query.setParameter(index++, Long.valueOf(threshold));
		if(expiration!=null) query.setParameter(index++, expiration);
		if(hlaboratory!=null) query.setParameter(index++,
			"%"+(caseSensitive()?hlaboratory:hlaboratory.toLowerCase())+"%");
	}

	// Hibernate native query positional parameters start at 0
	private void itemsParameters(SQLQuery query){
		// Stops after completedby, matching the clause order itemStatistics builds for its summary
		// query.
		int index=0;
		if(laboratory_id!=null) query.setParameter(index++, laboratory_id);
		if(category!=null) query.setParameter(index++,
			"%"+(caseSensitive()?category:category.toLowerCase())+"%");
		if(description!=null) query.setParameter(index++,
			"%"+(caseSensitive()?description:description.toLowerCase())+"%");
		if(catalog!=null) query.setParameter(index++,
			"%"+(caseSensitive()?catalog:catalog.toLowerCase())+"%");
		if(vendor!=null) query.setParameter(index++,
			"%"+(caseSensitive()?vendor:vendor.toLowerCase())+"%");
		if(barcode!=null) query.setParameter(index++,
			"%"+(caseSensitive()?barcode:barcode.toLowerCase())+"%");
		if(location!=null) query.setParameter(index++,
			"%"+(caseSensitive()?location:location.toLowerCase())+"%");
		if(ponumber!=null) query.setParameter(index++,
			"%"+(caseSensitive()?ponumber:ponumber.toLowerCase())+"%");
		if(!startdate.equals("") && !enddate.equals("")){
			query.setParameter(index++, startdate);
			query.setParameter(index++, enddate);
		}else if(!startdate.equals(""))
			query.setParameter(index++, startdate);
		else if(!enddate.equals(""))
			query.setParameter(index++, enddate);
		if(completedby!=null) query.setParameter(index++, completedby);
	}

	/**
	 * Fills only empty dates: startdate becomes today minus daysBefore and enddate today plus
	 * daysAfter, both yyyy-MM-dd. With (30, 1) the range runs from 30 days ago to tomorrow.
	 */
	private void defaultDates(int daysBefore, int daysAfter){
		if(startdate.equals("")){
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DATE, -daysBefore);
			startdate=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if(enddate.equals("")){
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DATE, daysAfter);
			enddate=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
	}

	public String manageInventory(){
		// Default range of 30 days back through tomorrow.
		defaultDates(30, 1);
		return SUCCESS;
	}

	public String statistics(){
		// Default range of 30 days back through tomorrow.
		defaultDates(30, 1);
		return SUCCESS;
	}

	/**
	 * Returns an " in (...)" fragment listing laboratories where the current user has a live
	 * LabUserLevel; callers put a laboratory id column before it, as in "l.laboratory_id" +
	 * inLaboratory().
	 */
	private String inLaboratory(){
		return " in (select lul.laboratory_id from INV_LabUserLevel lul where lul.user_id="+getUser().getUser_id()+
			" and lul.action_off_id is null "+") ";
	}

	/**
	 * Returns an " in (...)" fragment of users who share at least one live laboratory membership
	 * with the current user, both laboratories being in the user's division.
	 */
	private String inUser(){
		return " in (select lul2.user_id from INV_Laboratory l1,INV_LabUserLevel lul1,INV_Laboratory l2,INV_LabUserLevel lul2 where "+
			"l1.division_id="+getResearchId()+" and lul1.laboratory_id=l1.laboratory_id and lul1.user_id="+
			getUser().getUser_id()+" and lul1.action_off_id is null and "+
			"lul2.laboratory_id=lul1.laboratory_id and "+
			"lul2.action_off_id is null and l2.laboratory_id=lul2.laboratory_id and l2.division_id="+
			getResearchId()+") ";
	}

	public String userLaboratories(){
		// Live laboratories of the division that the user belongs to, ordered by name.
		infoList=new ArrayList<GridInfo>();
		structureService.gridInfo(
			"select l.laboratory_id, l.name from INV_Laboratory l "+
			"where l.division_id="+getResearchId()+" and l.action_off_id is null and l.laboratory_id "+inLaboratory()+
            "order by l.name",infoList);
		return SUCCESS;
	}

	public String laboratoryParameters(){
		// Grid of the user's live laboratories in the division with their live account counts.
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
		// Grid of live users who share a laboratory with the current user.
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
    /**
     * Comma-separated vendor or category ids for the itemStatistics grouping; see
     * laboratoryParameters for which list wins.
     */
    public String vendorParameters;
    public String categoryParameters;

    /**
     * Custom type kind: loadCustomTypes filters by it, and new or copied custom types take it.
     */
    public Long type_id;

    public String vendorParameters() {

        // Grid of live vendors of the division with contact fields.
        gridRows = new GridRows();
        infoList = new ArrayList();

        structureService.gridInfo("select v.vendor_id as id,v.name,v.site,v.address1,v.address2,v.address3,v.zipcode,v.contact,v.mail,v.phone,v.fax from INV_Vendor v "
                                + "where v.division_id="+getResearchId()+" and v.action_off_id is null "
                                + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord),infoList);

        long records = structureService.getValue("select count(v.vendor_id) from INV_Vendor v where v.division_id="+getResearchId()+" and v.action_off_id is null").longValue();

        gridRows.setPage(page);
        gridRows.setTotal((records / rows) + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);

        return SUCCESS;
    }

    /*
     * Categories
     */
     public String categoryParameters(){

        // Grid of live categories of the user's laboratory with their live item counts.
        gridRows = new GridRows();
        infoList = new ArrayList();

        structureService.gridInfo("select c.category_id as id,c.name,c.description, "
                                    + "(select count(*) from INV_Item i where i.category_id=c.category_id and i.action_off_id is null) "
                                    + "as items from INV_Category c "
                                     + "where c.laboratory_id=" + getUserLaboratory() + " and c.action_off_id is null "
                                     + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord),infoList);

        long records = structureService.getValue("select count(c.category_id) from INV_Category c "
                                    + "where c.laboratory_id=" + getUserLaboratory() + " and c.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal((records / rows) + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);

        return SUCCESS;
    }

    /*
     * statistics
     */
     
    private boolean hasStatisticParameters(){
        // True when any grouping list is set, which switches itemStatistics to one graph series
        // per group.
        if(this.laboratoryParameters != null){
            return true;
        }
        if(this.userParameters != null){
            return true;
        }
        if(this.vendorParameters != null){
            return true;
        }
        if(categoryParameters != null){
            return true;
        }
        return false;
    }

    private String selectStatisticNames(){

        // Adds the display name of the grouping as a third select column; the first non-null list
        // in the order laboratory, user, vendor, category wins, as in the two methods below.
        StringBuilder filter = new StringBuilder();
        if(this.laboratoryParameters != null){
            filter.append(",l.name");
        }
        else if(this.userParameters != null){
           filter.append(",u.screenname");
        }
        else if(this.vendorParameters != null){
           filter.append(",v.name");
        }
        else if(this.categoryParameters != null){
           filter.append(",c.name");
        }
        return filter.toString();
    }

    private String selectStatisticParameters(){

        // Adds the grouping id to GROUP BY, so each group keeps its own daily sum.
        StringBuilder filter = new StringBuilder();
        if(this.laboratoryParameters != null){
            filter.append(",l.laboratory_id");
        }
        else if(this.userParameters != null){
           filter.append(",u.user_id");
        }
        else if(this.vendorParameters != null){
           filter.append(",v.vendor_id");
        }
        else if(this.categoryParameters != null){
           filter.append(",c.category_id");
        }

        return filter.toString();
    }

    private String statisticParameters(){

        // id lists are reduced to digits and commas before being put into the SQL
        StringBuilder filter = new StringBuilder();
        if(this.laboratoryParameters != null){
            // For example "3, 7;x" becomes "3,7"; an input with no digits leaves an empty list.
            filter.append(" and c.laboratory_id in ("+this.laboratoryParameters.replaceAll("[^0-9,]", "")+") ");
        }
        else if(this.userParameters != null){
           filter.append(" and u.user_id in ("+this.userParameters.replaceAll("[^0-9,]", "")+") ");
        }
        else if(this.vendorParameters != null){
           filter.append(" and v.vendor_id in ("+this.vendorParameters.replaceAll("[^0-9,]", "")+") ");
        }
        else if(this.categoryParameters != null){
           filter.append(" and c.category_id in ("+this.categoryParameters.replaceAll("[^0-9,]", "")+") ");
        }

        return filter.toString();
    }

    /**
     * Copies one group's value into the graph slot of that group's position: position 0 goes to
     * v0, 1 to v1, up to 7 to v7. A position of 8 or more sets nothing, so only the first eight
     * groups appear.
     */
    private void statisticMapping(Graph graph,Map<String,Integer> mapping,Map.Entry<String,String> entry){
        int position = mapping.get(entry.getKey());
        if(position == 0){
            graph.setV0(entry.getValue());
        }
        else if(position == 1){
            graph.setV1(entry.getValue());
        }
        else if(position == 2){
            graph.setV2(entry.getValue());
        }
        else if(position == 3){
            graph.setV3(entry.getValue());
        }
        else if(position == 4){
            graph.setV4(entry.getValue());
        }
        else if(position == 5){
            graph.setV5(entry.getValue());
        }
        else if(position == 6){
            graph.setV6(entry.getValue());
        }
        else if(position == 7){
            graph.setV7(entry.getValue());
        }
    }

    /**
     * Usage report from amount history across the user's laboratories: one page of usage rows,
     * statistics over all matching rows, and a daily graph of summed taken, split into one series
     * per group when a grouping list is set. Here both null and 0 for laboratory_id mean all of
     * the user's laboratories.
     */
    public String itemStatistics(){

        gridRows = new GridRows();
        infoList = new ArrayList();

        // Offset of this page; page 1 starts at row 0.
        long from = (page-1) * rows;

        StringBuilder filter = new StringBuilder();
        if(laboratory_id == null || laboratory_id.equals(0L)) laboratory_id = null;
        if(laboratory_id != null) filter.append(" and c.laboratory_id = ?");
        if(category != null) filter.append(" and "+(caseSensitive() ? "c.name" : "lower(c.name)")+" like ?");
        if(description != null) filter.append(" and "+(caseSensitive() ? "i.description" : "lower(i.description)")+" like ?");
        if(catalog != null) filter.append(" and "+(caseSensitive() ? "i.catalog" : "lower(i.catalog)")+" like ?");
        if(vendor != null) filter.append(" and "+(caseSensitive() ? "v.name" : "lower(v.name)")+" like ?");
        if(barcode != null) filter.append(" and "+(caseSensitive() ? "i.barcode" : "lower(i.barcode)")+" like ?");
        if(location != null) filter.append(" and "+(caseSensitive() ? "i.location" : "lower(i.location)")+" like ?");
        if(ponumber != null) filter.append(" and "+(caseSensitive() ? "o.ponumber" : "lower(o.ponumber)")+" like ?");
        if(!startdate.equals("") && !enddate.equals("")) filter.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
        else if(!startdate.equals("")) filter.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
        else if(!enddate.equals("")) filter.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
        // completedby selects usage recorded by that user.
        if(completedby != null) filter.append(" and u.user_id = ?");

        try{

            Connection connection = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection();
            // The grid statement binds from 1 by hand, while the summary below binds from 0
            // through itemsParameters(SQLQuery); both follow the clause order of filter.
            // statisticParameters adds no placeholders.
            PreparedStatement statement = connection.prepareStatement("select h.hamount_id as hamount_id,"
                                                                        + "l.name as laboratory_id,"
                                                                        + "c.name as category,i.description as description,i.catalog as catalog,"
                                                                        + "v.name as vendor,i.barcode as barcode,i.location as location, "
                                                                        + "h.taken as taken,i.units as units,"
                                                                        + "to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,"
                                                                        + "u.screenname as completedby "
                                                                        + "from INV_Laboratory l,INV_Category c, INV_Item i, INV_Vendor v, INV_HAmount h, USE_Action an,USE_User u "
                                                                        + "where l.laboratory_id " + inLaboratory() + " and "
                                                                        + ((laboratory_id==null) ? "" : "l.laboratory_id="+laboratory_id+" and ")
                                                                        + "c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.vendor_id=v.vendor_id and i.item_id=h.item_id and h.action_id=an.action_id and an.user_id=u.user_id "
                                                                        + filter + " "
                                                                        + statisticParameters()
                                                                        + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord) + " "
                                                                        + "limit "+rows+" offset "+from
                    );


            // set parameters
            int index = 1;
            if(laboratory_id != null) statement.setLong(index++, laboratory_id);
            if(category != null)  statement.setString(index++, "%" + (caseSensitive() ? category : category.toLowerCase()) + "%");
            if(description != null)  statement.setString(index++, "%" + (caseSensitive() ? description : description.toLowerCase()) + "%");
            if(catalog != null)  statement.setString(index++, "%" + (caseSensitive() ? catalog : catalog.toLowerCase()) + "%");
            if(vendor != null) statement.setString(index++,"%" + (caseSensitive() ? vendor : vendor.toLowerCase()) + "%");
            if(barcode != null) statement.setString(index++,"%" + (caseSensitive() ? barcode : barcode.toLowerCase()) + "%");
            if(location != null) statement.setString(index++,"%" + (caseSensitive() ? location : location.toLowerCase()) + "%");
            if(ponumber != null) statement.setString(index++,"%" + (caseSensitive() ? ponumber : ponumber.toLowerCase()) + "%");
            if(!startdate.equals("") && !enddate.equals("")){ statement.setString(index++, startdate); statement.setString(index++, enddate); }
            else if(!startdate.equals("")) statement.setString(index++, startdate);
            else if(!enddate.equals("")) statement.setString(index++, enddate);
            if(completedby != null) statement.setLong(index++, completedby);

            structureService.gridInfo(statement,infoList);

        }
        catch(Exception e){
            e.printStackTrace();
        }

        // statistics
        SQLQuery query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(
                                                                        "select count(h.hamount_id) as hcount,"
                                                                        + "sum(h.taken) as total_items,"
                                                                        + "avg(h.taken) as average_items,"
                                                                        + "min(h.taken) as minimum_items,"
                                                                        + "max(h.taken) as maximum_items,"
                                                                        + "(EXTRACT(EPOCH FROM max(an.actiondate))-EXTRACT(EPOCH FROM min(an.actiondate)))/86400 as days "
                                                                        + "from INV_Category c, INV_Item i, INV_Vendor v, INV_HAmount h, USE_Action an,USE_User u "
                                                                        + "where c.laboratory_id " + inLaboratory() + " and "
                                                                        + ((laboratory_id==null) ? "" : "c.laboratory_id="+laboratory_id+" and ")
                                                                        + "i.category_id=c.category_id and i.vendor_id=v.vendor_id and i.item_id=h.item_id and h.action_id=an.action_id and an.user_id=u.user_id "
                                                                        + filter + " "
                                                                        + statisticParameters()
        );

        // Binds from position 0 in the same order as filter.
        itemsParameters(query);
        query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);

        long records = 0;
        Statistics statistics = new Statistics();
        gridRows.setStatistics(statistics);

        List results = query.list();
        for (Object value : results) {
            HashMap tuple = (HashMap) value;
            records = ((BigInteger)tuple.get("hcount")).longValue();
            if(records != 0){
                statistics.setTotal_amount(((BigDecimal)tuple.get("total_items")).longValue());
                statistics.setAverage_items(((BigDecimal)tuple.get("average_items")).setScale(0,RoundingMode.HALF_UP));
                statistics.setMinimum_items(((BigInteger)tuple.get("minimum_items")).longValue());
                statistics.setMaximum_items(((BigInteger)tuple.get("maximum_items")).longValue());
                statistics.setDays(new BigDecimal(((Number)tuple.get("days")).doubleValue()).setScale(0,RoundingMode.UP));
                // Same rounding as amountHistory: days round up, items per day round half up.
                BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount());
                statistics.setItems_day(total_amount.divide(statistics.getDays(),0,RoundingMode.HALF_UP));
            }
        }

        gridRows.setPage(page);
        gridRows.setTotal((records / rows) + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);

        // graphs
        String graphSql = "select sum(h.taken),to_char(an.actiondate,'YYYY-MM-DD') as actiondate " + selectStatisticNames() + " "
                                                                        + "from INV_Laboratory l,INV_Category c, INV_Item i, INV_Vendor v, INV_HAmount h, USE_Action an,USE_User u "
                                                                        + "where "
                                                                        + "l.laboratory_id " + inLaboratory() + " and "
                                                                        + ((laboratory_id==null) ? "" : "l.laboratory_id="+laboratory_id+" and ")
                                                                        + "c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.vendor_id=v.vendor_id and i.item_id=h.item_id and h.action_id=an.action_id and an.user_id=u.user_id "
                                                                        + filter + " "
                                                                        + statisticParameters()
                                                                        + "group by " + "to_char(an.actiondate,'YYYY-MM-DD')" + " "
                                                                        + selectStatisticParameters() + " "
                                                                        + "order by actiondate";

        // The graph query runs as a JPA native query, so it binds from position 1 through
        // itemsParameters(Query).
        Query graphQuery = structureService.getEntityManager().createNativeQuery(graphSql);
        itemsParameters(graphQuery);

        List<Graph> graphs = new ArrayList();
        gridRows.setGraph(graphs);
        List<String> ykeys = new ArrayList();
        gridRows.setYkeys(ykeys);
        List<String> labels = new ArrayList();
        gridRows.setLabels(labels);
        List<String> lineColors = new ArrayList();
        gridRows.setLineColors(lineColors);

        // Grouped mode: each row is sum, date and group name, ordered by date.
        if(hasStatisticParameters()){
            Map<String,Map<String,String>> map = new LinkedHashMap();
            Map<String,Integer> mapping = new LinkedHashMap();
            int position = 0;
            List resultRows = graphQuery.getResultList();
            for (Object value : resultRows){
                Object[] tuple = (Object[]) value;
                String count = ((BigDecimal)tuple[0]).toString();
                String date = ((String)tuple[1]);
                // The third column is the group name from selectStatisticNames, used as the series
                // key.
                String id = ((String)tuple[2]);

                // Series positions follow first appearance: rows (5, d1, A), (3, d1, B), (2, d2,
                // A) give A position 0 and B position 1, then graphs {x d1, v0 5, v1 3} and {x d2,
                // v0 2}.
                if(mapping.get(id) == null) mapping.put(id, position++);

                // The outer LinkedHashMap keeps date order; each date's TreeMap orders groups by
                // name, which does not change their slots.
                Map<String,String> y = map.get(date);
                if(y==null){
                    y = new TreeMap();
                    map.put(date, y);
                }
                y.put(id, count);
            }

            for(Map.Entry<String,Map<String,String>> top : map.entrySet()){
                Graph graph = new Graph();
                graph.setX(top.getKey());
                Map<String,String> y = top.getValue();
                for(Map.Entry<String,String> entry : y.entrySet()){
                    statisticMapping(graph, mapping, entry);
                }
                graphs.add(graph);
            }
            for(Map.Entry<String,Integer> entry : mapping.entrySet()) {
                labels.add(entry.getKey());
                ykeys.add("v"+entry.getValue());
                // Each series gets its label, the ykey v<position> and the color at that index of
                // Constants.GraphsColors.
                lineColors.add(Constants.GraphsColors[entry.getValue()]);
            }
        }
        else{
            // Without grouping one series is drawn: the daily total goes to v1, labeled Used
            // Items.
            List resultRows = graphQuery.getResultList();
            for (Object value : resultRows){
                Object[] tuple = (Object[]) value;
                Graph graph = new Graph();
                graph.setX((String)tuple[1]);
                graph.setV1(((BigDecimal)tuple[0]).toString());
                graphs.add(graph);
            }

            ykeys.add("v1");
            labels.add("Used Items");
            lineColors.add("#1870AD");
        }

        name = "Statistics";

        return SUCCESS;
    }

    public String itemOrderStatistics(){

        // Usage statistics for one item (id) over the optional date range, with no grid rows; the
        // rounding follows amountHistory.
        gridRows = new GridRows();

        Statistics statistics = new Statistics();
        gridRows.setStatistics(statistics);

        StringBuilder filter = new StringBuilder();
        if(!startdate.equals("") && !enddate.equals("")) filter.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
        else if(!startdate.equals("")) filter.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
        else if(!enddate.equals("")) filter.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");

        SQLQuery query = ((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(
                "select count(h.hamount_id) as hcount,sum(h.taken) as total_items,"
                                                                    + "avg(h.taken) as average_items,min(h.taken) as minimum_items,"
                                                                    + "max(h.taken) as maximum_items,"
                                                                    + "(EXTRACT(EPOCH FROM max(an.actiondate))-EXTRACT(EPOCH FROM min(an.actiondate)))/86400 as days "
                                                                    + "from INV_HAmount h, USE_Action an where h.item_id="+Long.valueOf(id)+" and h.action_id=an.action_id "
                                                                    + filter
         );

        // Hibernate SQLQuery positions start at 0.
        int index = 0;
        if(!startdate.equals("") && !enddate.equals("")){ query.setParameter(index++, startdate); query.setParameter(index++, enddate); }
        else if(!startdate.equals("")) query.setParameter(index++, startdate);
        else if(!enddate.equals("")) query.setParameter(index++, enddate);
        query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);

        List results = query.list();
        for (Object value : results) {
            HashMap tuple = (HashMap) value;
            Long records = ((BigInteger)tuple.get("hcount")).longValue();
            if(records != 0){
                statistics.setTotal_amount(((BigDecimal)tuple.get("total_items")).longValue());
                statistics.setAverage_items(((BigDecimal)tuple.get("average_items")).setScale(0,RoundingMode.HALF_UP));
                statistics.setMinimum_items(((BigInteger)tuple.get("minimum_items")).longValue());
                statistics.setMaximum_items(((BigInteger)tuple.get("maximum_items")).longValue());
                statistics.setDays(new BigDecimal(((Number)tuple.get("days")).doubleValue()).setScale(0,RoundingMode.UP));
                BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount());
                statistics.setItems_day(total_amount.divide(statistics.getDays(),0,RoundingMode.HALF_UP));
            }
        }

        return SUCCESS;
    }

    /*
     * Custom Types
     */

    public String loadCustomTypes() {

        // Grid of all custom types of the user's laboratory with the given type_id, suppressed
        // included, with live task counts.
        gridRows = new GridRows();
        infoList = new ArrayList<>();

        structureService.gridInfo("select ct.customtype_id,ct.name,ct.description,"
                + "(select count(t.task_id) from USE_Task t where t.customtype_id=ct.customtype_id and t.action_off_id is null) as tasks,"
                + "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,"
                + "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,coalesce(u2.screenname,'') as suppressedby "
                + "from USE_CustomType ct left join USE_Action an2 "
                + "on ct.action_off_id=an2.action_id "
                + "left join USE_User u2 "
                + "on an2.user_id=u2.user_id, "
                + "USE_Action an1,USE_User u1 "
                + "where ct.laboratory_id=" + getUserLaboratory() + " and ct.type_id=" + type_id + " and ct.action_id=an1.action_id and an1.user_id=u1.user_id "
                + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord), infoList);

        long records = structureService.getValue("select count(ct.customtype_id) from USE_CustomType ct "
                + "where ct.laboratory_id=" + getUserLaboratory() + " and ct.type_id=" + type_id).longValue();

        gridRows.setPage(page);
        gridRows.setTotal((records / rows) + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);

        return SUCCESS;
    }

    /**
     * Grid editing for custom types, with the same add, edit and del pattern as the other
     * entities.
     */
    public String editCustomType() {

        try {

            if (oper.equals("add")) {

                CustomType customType = new CustomType();

                customType.setName(name);
                customType.setDescription(description);
                customType.setType_id(type_id);
                customType.setLaboratory_id(getUserLaboratory());

                // New rows go after the highest pos_x of the same type_id; if the query fails or
                // returns null, the exception is swallowed and pos stays 1.
                int pos = 1;
                try{
                    pos = (int)structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_CustomType where type_id="+type_id).getSingleResult();
                    pos++;
                }catch(Exception e){}
                customType.setPos_x(pos);

                row_id = structureService.addCustomType(customType, getUser().getUser_id());
            } else if (oper.equals("edit")) {

                CustomType customType = structureService.getEntityManager().find(CustomType.class, Long.valueOf(id));
                // Snapshot before the name and description change.
                HCustomType hcustomType = new HCustomType(customType);

                customType.setName(name);
                customType.setDescription(description);
                structureService.editCustomType(customType, hcustomType, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } //delete
            else if (oper.equals("del")) {
                CustomType customType = structureService.getEntityManager().find(CustomType.class, Long.valueOf(id));
                if (customType.getAction_off_id() == null) {
                    structureService.suppressCustomType(customType, getUser().getUser_id());
                }
                row_id = Long.valueOf(id);
            }

        } catch (Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }
    /**
     * Custom type shown by loadTasks and copied by copyCustomType.
     */
    public Long customtype_id;
    /**
     * Structure whose columns, values or annotations are read; its meaning depends on the action.
     */
    public Long structure_id;
    public List<ColumnStyleDefaults> columnStyleDefaults;
    /**
     * Ordered ids for sortTasks and sortColumns.
     */
    public List<Long> sort;
    public Long columnstyle_id;
    /**
     * Column type and view ids; editColumn passes them through allowedColumnview.
     */
    public Long columntype;
    public Long columnview;
    public String script;
    /**
     * Only the exact text "Yes" makes a column required; editColumn needs it non-null.
     */
    public String required;
    public Long task_id;
    /**
     * Custom type and task ids found by customTypeTask.
     */
    public Ids ids;

    public String loadTasks() {
//----------------------------------------------------------------------- USE_Task
        gridRows = new GridRows();
        // Tasks of one custom type, suppressed included, in pos_x order, with live column counts.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select t.task_id,t.name,t.description, (select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=t.task_id and c.action_off_id is null) as columns, to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,coalesce(u2.screenname,'') as suppressedby from "
                + "USE_Task t left join USE_Action an2 on t.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, USE_Action an1,USE_User u1 where "
                + "t.customtype_id=" + customtype_id + " and t.action_id=an1.action_id and an1.user_id=u1.user_id "
                + "order by t.pos_x"
                , infoList);
        long records = structureService.getValue("select count(t.task_id) from USE_Task t where t.customtype_id=" + customtype_id).longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    public String editTask() {
        try {
            if (oper.equals("add")) {
                Task task = new Task();
                task.setName(name);
                task.setDescription(description);
                task.setCustomtype_id(customtype_id);
                int pos = 1;
                try {// max+1
                    // Same max plus one placement as custom types, within the same customtype_id;
                    // failure or null keeps 1.
                    pos = ((Integer) structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_Task where customtype_id=" + customtype_id).getSingleResult()).intValue() + 1;
                } catch (Exception e) {
                }
                task.setPos_x(pos);
                row_id = structureService.addTask(task, getUser().getUser_id());
            } else if (oper.equals("edit")) {
                Task task = structureService.getEntityManager().find(Task.class, Long.valueOf(id));
                // Snapshot before the name and description change.
                HTask htask = new HTask(task);
                task.setName(name);
                task.setDescription(description);
                structureService.editTask(task, htask, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                Task task = structureService.getEntityManager().find(Task.class, Long.valueOf(id));
                if (task.getAction_off_id() == null) {
                    structureService.suppressTask(task, getUser().getUser_id());
                }
                row_id = Long.valueOf(id);
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }

    public String sortTasks() {
        // Passes the submitted order to the service unchanged.
        structureService.sortTasks(sort);
        return SUCCESS;
    }
//----------------------------------------------------------------------- USE_ColumnStyle

    public String loadColumns() {
        // Column styles of structure_id, suppressed included, in pos_x order, with type and view
        // names and required shown as Yes or No.
        gridRows = new GridRows();
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select c.columnstyle_id,c.name,c.description,ct.columntype_id,ct.name as columntype,cv.name as columnview,c.script,case when c.required=false then 'No' else 'Yes' end as required,c.units,to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,coalesce(u2.screenname,'') as suppressedby from "
                + "USE_ColumnStyle c left join USE_Action an2 on c.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id,"
                + "USE_ColumnType ct,USE_ColumnView cv,USE_Action an1,USE_User u1 where "
                + "c.structure_id=" + structure_id + " and "
                + "ct.columntype_id=c.columntype_id and cv.columnview_id=c.columnview_id and "
                + "c.action_id=an1.action_id and an1.user_id=u1.user_id "
                + "order by c.pos_x"
                , infoList);
        long records = structureService.getValue("select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=" + structure_id).longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    public String allColumns() {
        // Live column styles of structure_id with raw ids and flags, in pos_x order.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select c.columnstyle_id,c.name,c.description,c.columntype_id,c.columnview_id,c.script,c.required,c.units from "
                + "USE_ColumnStyle c where "
                + "c.structure_id=" + structure_id + " and c.action_off_id is null "
                + "order by pos_x"
                , infoList);
        return SUCCESS;
    }

    /**
     * Loads the live default values of one column style, ordered by value, into the
     * columnStyleDefaults field.
     */
    private void columnStyleDefaults(Long id) {
        columnStyleDefaults = structureService.get(
                "from ColumnStyleDefaults where columnstyle_id=" + id + " and action_off_id is null order by value");
    }

    public String columnStyleDefaults() {
        columnStyleDefaults(columnstyle_id);
        return SUCCESS;
    }

    // list column types only allow views 1, 2 and 5; anything else falls back to 1
    private long allowedColumnview(long columntype, long columnview) {
        // Type 8 with view 3 becomes view 1; type 8 with view 5 and type 4 with view 3 are kept.
        if (((columntype == 7) || (columntype == 8) || (columntype == 9) || (columntype == 10))
                && (!((columnview == 1) || (columnview == 2) || (columnview == 5)))) {
            columnview = 1;
        }
        return columnview;
    }

    /**
     * Grid editing for column styles. value_add_* carries new default values and, on edit,
     * value_edt_* changed ones. The edit loads the current defaults into columnStyleDefaults
     * before the service call, which receives them with both lists.
     */
    public String editColumn() {
        try {
            if (oper.equals("add")) {
                List<NameValue> valuesAdd = new ArrayList<>();
                makeValues(valuesAdd, "value_add_");
                ColumnStyle column = new ColumnStyle();
                column.setName(name);
                column.setDescription(description);
                column.setColumntype_id(columntype);
                column.setColumnview_id(allowedColumnview(columntype, columnview));
                column.setScript(script);
                column.setUnits(units);
                // required must be non-null; only "Yes" makes the column required.
                column.setRequired(required.equals("Yes"));
                column.setStructure_id(structure_id);
                int pos = 1;
                try {// max+1
                    // Placed after the highest pos_x of the same structure; failure or null keeps
                    // 1.
                    pos = ((Integer) structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_ColumnStyle where structure_id=" + structure_id).getSingleResult()).intValue() + 1;
                } catch (Exception e) {
                }
                column.setPos_x(pos);
                row_id = structureService.addColumn(column, valuesAdd, getUser().getUser_id());
            } else if (oper.equals("edit")) {
                List<NameValue> valuesAdd = new ArrayList<>();
                makeValues(valuesAdd, "value_add_");
                List<NameValue> valuesEdit = new ArrayList<>();
                makeValues(valuesEdit, "value_edt_");
                ColumnStyle column = structureService.getEntityManager().find(ColumnStyle.class, Long.valueOf(id));
                HColumnStyle hcolumn = new HColumnStyle(column);
                column.setName(name);
                column.setDescription(description);
                column.setColumntype_id(columntype);
                column.setColumnview_id(allowedColumnview(columntype, columnview));
                column.setScript(script);
                column.setUnits(units);
                column.setRequired(required.equals("Yes"));
                // Must run before editColumn below, which reads the field this call fills.
                columnStyleDefaults(Long.valueOf(id));
                structureService.editColumn(column, hcolumn, columnStyleDefaults, valuesAdd, valuesEdit, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                ColumnStyle column = structureService.getEntityManager().find(ColumnStyle.class, Long.valueOf(id));
                if (column.getAction_off_id() == null) {
                    structureService.suppressColumn(column, getUser().getUser_id());
                }
                row_id = Long.valueOf(id);
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }

    public String sortColumns() {
        structureService.sortColumns(sort);
        return SUCCESS;
    }
//----------------------------------------------------------------------- USE_CustomType

    public String allCustomTypes() {
        // Live custom types of every live laboratory, by laboratory and name; the list is not
        // limited to the user's laboratories.
        gridRows = new GridRows();
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select ct.customtype_id,l.name,ct.name,ct.description from "
                + "USE_CustomType ct,INV_Laboratory l where ct.action_off_id is null and ct.laboratory_id=l.laboratory_id and l.action_off_id is null "
                + "order by l.name,ct.name"
                , infoList);
        long records = structureService.getValue("select count(ct.customtype_id) from USE_CustomType ct,INV_Laboratory l where ct.action_off_id is null and ct.laboratory_id=l.laboratory_id and l.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    public String customType() {
        // Selection list for the user's laboratory: a first row with id 0 and the localized
        // Select_Group label, then its live custom types.
        infoList = new ArrayList<>();
        Properties properties = getPropertiesSession().get("Locals");
        if (properties == null) {
            return SUCCESS;
        }
        GridInfo gridInfo = new GridInfo();
        gridInfo.setCell(new ArrayList<String>());
        gridInfo.getCell().add("0");
        gridInfo.getCell().add(locals(properties, "Select_Group"));
        infoList.add(gridInfo);
        structureService.gridInfo(
                "select customtype_id,name from USE_CustomType where action_off_id is null and laboratory_id=" + getUserLaboratory()
                , infoList);
        return SUCCESS;
    }

    public String copyCustomType() {
        // Copies custom type customtype_id into a new one with the given name, description and
        // type_id in the user's laboratory; the copying is done by the service.
        uploadInfo = new UploadInfo();
        try {
            CustomType customType = structureService.getEntityManager().find(CustomType.class, customtype_id);
            CustomType copy = new CustomType();
            copy.setName(name);
            copy.setDescription(description);
            copy.setType_id(type_id);
            copy.setLaboratory_id(getUserLaboratory());
            structureService.copyCustomType(customType, copy, getUser().getUser_id());
        } catch (Exception e) {
            uploadInfo.setCode(e.getMessage());
        }
        return SUCCESS;
    }
//----------------------------------------------------------------------- request

    public String requestTask() {
        // Live tasks of one custom type as id and name pairs.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select task_id,name from USE_Task where action_off_id is null and customtype_id=" + customtype_id
                , infoList);
        return SUCCESS;
    }
//----------------------------------------------------------------------- annotation{CustomItem} request

    public String itemAnnotation() {
        // Saves extra values for structure_id under task_id; on failure the message is stored only
        // when the code is still empty.
        uploadInfo = new UploadInfo();
        try {
            List<NameValue> values = new ArrayList<>();
            makeValuesMap(values, "value_add_");
            structureService.itemAnnotation(structure_id, task_id, values, getUser().getUser_id());
        } catch (Exception e) {
            if (uploadInfo.getCode().equals("")) {
                uploadInfo.setCode(e.getMessage());
            }
        }
        return SUCCESS;
    }

    public String columnValues() {
        // Live values of structure_id for the live columns of task_id.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select cv.columnstyle_id,cv.name,cv.value,cv.units from USE_ColumnValue cv,USE_ColumnStyle cs where cv.structure_id=" + structure_id + " and cv.columnstyle_id=cs.columnstyle_id and cs.structure_id=" + task_id + " and cv.action_off_id is null and cs.action_off_id is null"
                , infoList);
        return SUCCESS;
    }

    public String customTypeTask() {
        infoList = new ArrayList<>();
        // Finds the task linked to structure_id by a live actiontype 40 log row and its custom
        // type; if several rows come back, the last one is left in ids.
        ids = new Ids();
        structureService.gridInfo(
                "select ts.customtype_id,ts.task_id from USE_ActionLog al,USE_Task ts "
                + "where al.structure_id=" + structure_id + " and actiontype_id=40 and al.action_off_id is null and al.parent_id=ts.task_id"
                , infoList);
        for (GridInfo gridInfo : infoList) { // single
            List<String> cell = gridInfo.getCell();
            ids.setId1(Long.valueOf(cell.get(0)));
            ids.setId2(Long.valueOf(cell.get(1)));
        }
        return SUCCESS;
    }

    public String annotation() {
        // Values of structure_id for the columns of the task it is linked to through its live
        // actiontype 40 row.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select cv.columnstyle_id,cv.name,cv.value,cv.units from USE_ActionLog al,USE_ColumnValue cv,USE_ColumnStyle cs "
                + "where al.structure_id=" + structure_id + " and al.actiontype_id=40 and al.action_off_id is null and "
                + "cv.structure_id=" + structure_id + " and cv.action_off_id is null and cv.columnstyle_id=cs.columnstyle_id and "
                + "cs.structure_id=al.parent_id and cs.action_off_id is null"
                , infoList);
        return SUCCESS;
    }
//-----------------------------------------------------------------------

    public String locationsHistory() {
        // The 40 most recent location records of item id, newest first by history id, with user
        // and time.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select h.location,us.screenname,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') from "
                + "INV_HLocation h,USE_Action an,USE_User us where h.item_id=" + Long.valueOf(id) + " and h.action_id=an.action_id and an.user_id=us.user_id "
                + "order by h.hlocation_id desc limit 40"
                , infoList);
        return SUCCESS;
    }

    public String updateLocation() {
        // A null or empty location returns before the service is called.
        uploadInfo = new UploadInfo();
        if (location == null || location.equals("")) {
            return SUCCESS;
        }
        try {
            Item item = structureService.getEntityManager().find(Item.class, Long.valueOf(id));
            structureService.updateLocation(item, location, getUser());
        } catch (Exception e) {
            uploadInfo.setCode(e.getMessage());
        }
        return SUCCESS;
    }
//----------------------------------------------------------------------- Category

    public String category() {
        // All categories of the user's laboratory, suppressed included, as entities ordered by
        // name; the HQL names the class with its full package.
        categories = structureService.get(
                "from com.talnoro.inventory.model.Category where laboratory_id=" + getUserLaboratory() + " order by name");
        return SUCCESS;
    }

    public String categoryList() {
        // Live categories of the laboratory in laboratory_id, taken from the request rather than
        // the session.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select c.category_id,c.name from INV_Category c where c.laboratory_id=" + laboratory_id + " and c.action_off_id is null "
                + "order by c.name"
                , infoList);
        return SUCCESS;
    }

    public String linkCategory() {
        // Live categories of the user's laboratory with live item counts.
        gridRows = new GridRows();
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select c.category_id,c.name,(select count(*) from INV_Item i where i.category_id=c.category_id and i.action_off_id is null) as items from INV_Category c where c.laboratory_id=" + getUserLaboratory() + " and c.action_off_id is null "
                + "order by c.name"
                , infoList);
        long records = structureService.getValue("select count(c.category_id) from INV_Category c where c.laboratory_id=" + getUserLaboratory() + " and c.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }
//-----------------------------------------------------------------------
    // Item CustomItem
//-----------------------------------------------------------------------

    public String linkItem() {
        // Live items of category_id with vendor name, ordered by description.
        gridRows = new GridRows();
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select i.item_id,i.description,i.catalog,v.name as vendor,i.barcode,i.amount,i.units,i.location from INV_Item i,INV_Vendor v where i.category_id=" + category_id + " and i.action_off_id is null and i.vendor_id=v.vendor_id "
                + "order by i.description"
                , infoList);
        long records = structureService.getValue("select count(i.item_id) from INV_Item i where i.category_id=" + category_id + " and i.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }
//----------------------------------------------------------------------- regulation

    public String loadRegulations() {
        // All regulation tasks (customtype_id 0), suppressed included, with note and document
        // columns supplied by structureService.noteDocuments.
        gridRows = new GridRows();
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select t.task_id,t.name,t.description,"
                //notes + documents
                + structureService.noteDocuments("t.task_id", 12, "t.task_id", 12)
                + "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
                + " as created,u1.screenname as createdby,"
                + "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
                + " as suppressed,"
                + "coalesce"
                + "(u2.screenname,'') as suppressedby "
                + "from USE_Task t left join USE_Action an2 on t.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id,"
                + "USE_Action an1,USE_User u1 "
                + "where t.customtype_id=0 and t.action_id=an1.action_id and an1.user_id=u1.user_id "
                , infoList);
        // records is the number of rows just loaded; there is no separate count query.
        long records = infoList.size();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    /**
     * Same as editTask, but always with customtype_id 0, which is what marks a task as a
     * regulation in this class.
     */
    public String editRegulation() {
        try {
            if (oper.equals("add")) {
                Task task = new Task();
                task.setName(name);
                task.setDescription(description);
                task.setCustomtype_id(0L);
                int pos = 1;
                try {// max+1
                    pos = ((Integer) structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_Task where customtype_id=0").getSingleResult()).intValue() + 1;
                } catch (Exception e) {
                }
                task.setPos_x(pos);
                row_id = structureService.addTask(task, getUser().getUser_id());
            } else if (oper.equals("edit")) {
                Task task = structureService.getEntityManager().find(Task.class, Long.valueOf(id));
                HTask htask = new HTask(task);
                task.setName(name);
                task.setDescription(description);
                structureService.editTask(task, htask, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                Task task = structureService.getEntityManager().find(Task.class, Long.valueOf(id));
                if (task.getAction_off_id() == null) {
                    structureService.suppressTask(task, getUser().getUser_id());
                }
                row_id = Long.valueOf(id);
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }

    public String showRegulation() {
        // The regulation linked to item id through a live actiontype 52 row, if any.
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select t.task_id,t.name,t.description from USE_ActionLog al52,USE_Task t where al52.parent_id=" + Long.valueOf(id) + " and al52.actiontype_id=52 and al52.action_off_id is null and "
                + "t.task_id=al52.structure_id and t.customtype_id=0"
                , infoList);
        return SUCCESS;
    }
//----------------------------------------------------------------------- uploads

    public String manageUploads() {
        // Default range of 14 days back through tomorrow, applied only to empty dates.
        if (startdate.equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -14);
            startdate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        }
        if (enddate.equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            enddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        }
        return SUCCESS;
    }
	/**
	 * 0 lists current items in uploadsStatistics; any other value lists their location history
	 * rows.
	 */
	public int display_uploads_history=0;		
	
	public Integer countPDF=0;
	
	
	public StructureInterface getStructureService() {
		return structureService;
	}

	/**
	 * Every action needs this service set before it runs.
	 */
	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}	
	

	
	
		
	
	
	/**
	 * Paged list of items, or of their location history rows, in the user's laboratories, filtered
	 * by each request field that is set. tables holds FROM and WHERE with the filter, so the grid
	 * and count queries see the same rows; the grid binds from 1 by hand and the count through
	 * itemsParameters(Query).
	 */
	public String uploadsStatistics() {		

		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();		
		
		long from=(this.page-1)*this.rows;
		
		StringBuilder filter=new StringBuilder();
        
        // Both null and 0 mean all laboratories the user belongs to.
        if (this.laboratory_id==null||this.laboratory_id.equals(0L)){
        	this.laboratory_id=null;
        }
		
        
		if (this.laboratory_id!=null) 
			filter.append(" and l.laboratory_id = ?");                
        
        
		if (this.category!=null) 
			filter.append(" and "+(this.caseSensitive()?"c.name":"lower(c.name)")+" like ?");        
        
		if (this.description!=null) 
			filter.append(" and "+(this.caseSensitive()?"i.description":"lower(i.description)")+" like ?");        
        
		if (this.catalog!=null) 
			filter.append(" and "+(this.caseSensitive()?"i.catalog":"lower(i.catalog)")+" like ?");        
		
		if (this.vendor!=null) 
			filter.append(" and "+(this.caseSensitive()?"v.name":"lower(v.name)")+" like ?");        
		
        
        if (this.barcode!=null) 
        	filter.append(" and "+(this.caseSensitive()?"i.barcode":"lower(i.barcode)")+" like ?");        
        
        
        // The location clause targets the history row in history mode and the item otherwise.
        if (this.location!=null)
        	filter.append(" and "+(this.caseSensitive()?(this.display_uploads_history==0?"i.location":"h.location"):(this.display_uploads_history==0?"lower(i.location)":"lower(h.location)"))+" like ?");        
        
        
        // The PO number matches items that have any order with that number, through a subquery, so
        // an item appears once however many orders match.
        if (this.ponumber!=null) 
        	filter.append(" and i.item_id in (select o.item_id from INV_Order o where "+(this.caseSensitive()?"o.ponumber":"lower(o.ponumber)")+" like ?)");        
        
        if (!startdate.equals("") && !enddate.equals("")) {
			filter.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		} else if (!startdate.equals("")) {
			filter.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		} else if (!enddate.equals("")) {
			filter.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		}	
        
		if (this.units!=null) 
			filter.append(" and "+(this.caseSensitive()?"i.units":"lower(i.units)")+" like ?");        
        
		// Validated before the null checks, as in load.
		this.amount=this.validateLong(this.amount);
        this.threshold=this.validateLong(this.threshold);
        
        if (this.amount!=null)
        	filter.append(" and i.amount <= ?");
        if (this.threshold!=null)
        	filter.append(" and i.threshold <= ?");
                
        this.expiration=Util.validateDate(this.expiration);
        
        if (this.expiration!=null) 
			filter.append(" and i.expiration <= to_timestamp(?,'YYYY-MM-DD')");
        
        // hl is the laboratory linked through the actiontype 55 log row in item mode and through
        // each history record's actiontype 54 row in history mode.
        if (this.hlaboratory!=null)
        	filter.append(" and "+(this.caseSensitive()?"hl.name":"lower(hl.name)")+" like ?");        

        
        // display_uploads_history==0 lists current items, otherwise their location history
        String tables=(this.display_uploads_history==0?	"from INV_Laboratory l,INV_Category c, INV_Item i left join USE_ActionLog al55 on i.item_id=al55.structure_id and al55.actiontype_id=55 left join INV_Laboratory hl on al55.parent_id=hl.laboratory_id,"+
        												"INV_Vendor v, USE_Action an where l.laboratory_id "+inLaboratory()+" and "+(this.laboratory_id==null?"":("l.laboratory_id="+laboratory_id+" and "))+
        												"c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.vendor_id=v.vendor_id and "+
        												"i.action_id=an.action_id ":
        												"from INV_Laboratory l,INV_Category c, INV_Item i, INV_Vendor v, INV_HLocation h, USE_Action an, USE_ActionLog al54, INV_Laboratory hl where l.laboratory_id "+inLaboratory()+" and "+(this.laboratory_id==null?"":("l.laboratory_id="+laboratory_id+" and "))+
        												"c.laboratory_id=l.laboratory_id and i.category_id=c.category_id and i.vendor_id=v.vendor_id and "+
        												"h.hlocation_id=al54.structure_id and al54.actiontype_id=54 and al54.parent_id=hl.laboratory_id and "+
        												"i.item_id=h.item_id and h.action_id=an.action_id ")+filter.toString();
        
        // In history mode the row id is the history id and location comes from the history row;
        // the item id is a separate column in both modes.
        String select=(this.display_uploads_history==0?	"select i.item_id as id,i.item_id as item_id,l.laboratory_id as laboratory,l.name as laboratory_id,c.name as category,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode,i.amount as amount,i.units as units,i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,i.location as location,hl.name as hlaboratory,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate ":
        										"select h.hlocation_id as id,i.item_id as item_id,l.laboratory_id as laboratory,l.name as laboratory_id,c.name as category,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode,i.amount as amount,i.units as units,i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,h.location as location,hl.name as hlaboratory,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate ")+tables+
        										" order by "+Util.formatOrder(this.sidx)+" "+Util.formatOrderDir(this.sord)+" limit "+this.rows+" offset "+from;
        
        
        try{
               	
                Connection connection = ((HibernateEntityManager) this.getStructureService().getEntityManager()).getSession().connection();
                PreparedStatement ps = connection.prepareStatement(select);
                
                // Binding order must match the filter: laboratory, category, description, catalog,
                // vendor, barcode, location, PO number, dates, units, amount, threshold,
                // expiration, laboratory name.
                int index=1;
                if (this.laboratory_id!=null)                  	 
                		 ps.setLong(index++, laboratory_id);

            		
                        
        		
        		
        		if (this.category!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.category:this.category.toLowerCase())+"%");

        		
        		
        		if (this.description!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.description:this.description.toLowerCase())+"%");

        		
        		
        		if (this.catalog!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.catalog:this.catalog.toLowerCase())+"%");
           		
        		
        		if (this.vendor!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.vendor:this.vendor.toLowerCase())+"%");

        
        		
        		if (this.barcode!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.barcode:this.barcode.toLowerCase())+"%");
        		
        		        
        		
        		if (this.location!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.location:this.location.toLowerCase())+"%");

        
        		
        		if (this.ponumber!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.ponumber:this.ponumber.toLowerCase())+"%");

        
        		
        		if (!startdate.equals("") && !enddate.equals("")) {
        			ps.setString(index++, startdate);
        			ps.setString(index++, enddate);                
        		} else if (!startdate.equals("")) {
        			ps.setString(index++, startdate);                
        		} else if (!enddate.equals("")) {
        			ps.setString(index++, enddate);                  
        		}
        		
        		
        		if (this.units!=null) 
                    ps.setString(index++, "%"+(this.caseSensitive()?this.units:this.units.toLowerCase())+"%");        		
        		
        		
        		
        		if (this.amount!=null)
                    ps.setLong(index++, Long.valueOf(this.amount));
        		
                if (this.threshold!=null)
                    ps.setLong(index++, Long.valueOf(this.threshold));

                if (this.expiration!=null)
                    ps.setString(index++, expiration);

                if (this.hlaboratory!=null)
                    ps.setString(index++, "%"+(this.caseSensitive()?this.hlaboratory:this.hlaboratory.toLowerCase())+"%");
        		
        		
                
                
                this.structureService.gridInfo(ps, infoList);
                
        }catch(Exception e){
                e.printStackTrace();
        }
		
		
		
        // The count reuses tables, so it counts items or history rows under the same filter.
        Query query = this.getStructureService().getEntityManager().createNativeQuery("select count("+(this.display_uploads_history==0?"i.item_id":"h.hlocation_id")+") "+tables);        
        
		this.itemsParameters(query);
        
		// The native count is read as a BigInteger.
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(this.page);		
		gridRows.setTotal((records/this.rows)+1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
	
	
	
	
	
	/**
	 * Moves the items named by id_add_* parameters to vendor vendor_id through the service; a
	 * failure becomes uploadInfo's code.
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
			
		
		return SUCCESS;
	}
	
	
	
	/**
	 * Moves the items named by id_add_* parameters to category category_id; a failure becomes
	 * uploadInfo's code.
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
			
		
		return SUCCESS;
	}
	

	
	/**
	 * Bulk edit: id_add_* names the items, checbox_add_* and checbox_ext_* the chosen standard and
	 * extra fields, value_add_* the extra values; the Item built here carries the new field values
	 * passed with them to editItems.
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
			// Unlike editItem, the vendor comes from vendor_id rather than the vendor text field.
			item.setVendor_id(vendor_id);
			// amount, threshold and expiration must be non-null; empty ones stay unset, with
			// expiration set through setExpiration().
			if (!amount.equals(""))
				item.setAmount(Long.valueOf(amount));			
			item.setUnits(units);
			if (!threshold.equals(""))
				item.setThreshold(Long.valueOf(threshold));
			if (!expiration.equals(""))
				item.setExpiration(expiration);
			else
				item.setExpiration();
			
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
			if (regulation!=null && !regulation.equals("0")) {
				item.setRegulation(Long.valueOf(regulation));
			}	
			
			this.structureService.editItems(task_id,ids,selected,extra,values,item, this.getUser().getUser_id());
			
			
		}catch(Exception e){
			this.uploadInfo.setCode(e.getMessage());
		}
		
		
		return SUCCESS;
	}	
	

}

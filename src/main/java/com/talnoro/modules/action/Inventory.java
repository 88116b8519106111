/*
 * Serves three grid listings of inventory data for the user named in login: the laboratories that
 * user is linked to, the categories in those laboratories, and the items of one category. Each
 * list method builds native SQL with optional filters, binds parameters in the same order the
 * placeholders were appended, and passes the statement with a fresh infoList to
 * structureService.gridInfo. The two paged lists then run a count query over the same tables and
 * filters to fill gridRows. Request inputs and results travel through the public fields, and
 * structureService must be set before any list method runs.
 */
package com.talnoro.modules.action;

import com.talnoro.base.Util;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.opensymphony.xwork2.Action;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

public class Inventory implements Action {

    public String execute() {
        return Action.SUCCESS;
    }

    // list the available laboratories
    public String listLaboratories() {
        infoList = new ArrayList<GridInfo>();
        // Any exception while querying is printed and swallowed, so the method still returns
        // SUCCESS with whatever infoList holds, possibly nothing.
        try {
            Connection connection = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection();
            // Only laboratories and user links whose action_off_id is null qualify, matched by
            // user name, so an unknown login yields an empty list.
            String select = "select l.laboratory_id, l.name from INV_Laboratory l where " +
                    "l.action_off_id is null and " +
                    "l.laboratory_id in (select lul.laboratory_id from INV_LabUserLevel lul, USE_User u where u.name=? and lul.user_id=u.user_id and lul.action_off_id is null ) " +
                    "order by l.name";
            PreparedStatement statement = connection.prepareStatement(select);
            int index = 1;
            statement.setString(index++,login);
            structureService.gridInfo(statement,infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Action.SUCCESS;
    }

    // list the categories belonging to a laboratory
    public String listCatalog() {
        // Shared by the page query and the count query so both apply the same laboratory access
        // rule; its one placeholder, the login, is always bound first.
        String tables = "from INV_Laboratory l,INV_Category c where " +
                "l.action_off_id is null and " +
                "l.laboratory_id in (select lul.laboratory_id from INV_LabUserLevel lul, USE_User u where u.name=? and lul.user_id=u.user_id and lul.action_off_id is null ) and " +
                "c.laboratory_id=l.laboratory_id and "+
                "c.action_off_id is null ";
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        // Zero-based row offset: page 3 with rows 20 skips 40 rows. With the defaults, page 1
        // returns up to 100000000 rows.
        long from = (page-1)*rows;
        StringBuilder filter = new StringBuilder();
        // Filters are appended in a fixed order and must be bound in that same order below;
        // category matches as a substring through the surrounding % wildcards.
        if (laboratory_id!=null) filter.append(" and l.laboratory_id = ?");
        if (category!=null) filter.append(" and c.name like ?");
        try {
            Connection connection = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection();
            // The laboratory name is returned under the column label laboratory_id.
            String select = "select c.category_id,l.name as laboratory_id,c.name as category "+
                    tables + filter + " " +
                    "order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord)+
                    " limit "+rows+" offset "+from;
            PreparedStatement statement = connection.prepareStatement(select);
            int index = 1;
            statement.setString(index++,login);
            if (laboratory_id!=null) statement.setLong(index++,laboratory_id);
            if (category!=null) statement.setString(index++,"%"+category+"%");
            structureService.gridInfo(statement,infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try block, so a failure here propagates to the caller instead of being
        // printed.
        Query countQuery = structureService.getEntityManager().createNativeQuery("select count(c.category_id) " + tables + filter.toString());
        int index=1;
        countQuery.setParameter(index++,login);
        if (laboratory_id!=null) countQuery.setParameter(index++,laboratory_id);
        if (category!=null) countQuery.setParameter(index++,"%"+category+"%");
        long records = ((BigInteger)countQuery.getSingleResult()).longValue();

        gridRows.setPage(page);
        // Page count is records/rows plus one in integer arithmetic: 250 records at 100 rows gives
        // 3.
        gridRows.setTotal(((records)/rows)+1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return Action.SUCCESS;
    }

    // show the items belonging to a category
    public String listItems() {
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        long from = (page-1)*rows;
        StringBuilder filter = new StringBuilder();
        if (description!=null) filter.append(" and i.description like ?");
        if (catalog!=null) filter.append(" and i.catalog like ?");
        if (vendor!=null) filter.append(" and v.name like ?");
        if (barcode!=null) filter.append(" and i.barcode like ?");
        if (location!=null) filter.append(" and i.location like ?");
        try {
            Connection connection = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection();
            // category_id is concatenated as a number rather than bound, so the placeholders begin
            // with the text filters; to_char turns expiration into YYYY-MM-DD text.
            String select = "select i.item_id as item_id,i.description as description,i.catalog as catalog," +
                    "v.name as vendor,i.barcode as barcode,i.amount as amount," +
                    "i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,i.location as location " +
                    "from INV_Item i,INV_Vendor v where i.category_id="+category_id+" and i.action_off_id is null and v.vendor_id=i.vendor_id " +
                    filter + " " +
                    "order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord)+
                    " limit "+rows+" offset "+from;
            PreparedStatement statement = connection.prepareStatement(select);
            int index =1;
            if (description!=null) statement.setString(index++, "%" + description + "%");
            if (catalog!=null) statement.setString(index++, "%" + catalog + "%");
            if (vendor!=null) statement.setString(index++, "%" + vendor + "%");
            if (barcode!=null) statement.setString(index++, "%" + barcode + "%");
            if (location!=null) statement.setString(index++, "%" + location + "%");
            structureService.gridInfo(statement,infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Repeats the item query's FROM and WHERE with the same filter string so the record count
        // covers all filtered rows, not just the current page.
        Query countQuery = structureService.getEntityManager().createNativeQuery("select count(i.item_id) " +
                "from INV_Item i,INV_Vendor v where i.category_id="+category_id+" and i.action_off_id is null and v.vendor_id=i.vendor_id " +
                filter.toString());
        int index=1;
        if (description!=null) countQuery.setParameter(index++, "%" + description + "%");
        if (catalog!=null) countQuery.setParameter(index++, "%" + catalog + "%");
        if (vendor!=null) countQuery.setParameter(index++, "%" + vendor + "%");
        if (barcode!=null) countQuery.setParameter(index++, "%" + barcode + "%");
        if (location!=null) countQuery.setParameter(index++, "%" + location + "%");

        long records = ((BigInteger)countQuery.getSingleResult()).longValue();
        gridRows.setPage(page);
        gridRows.setTotal(((records)/rows)+1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return Action.SUCCESS;
    }

    /**
     * rows and page default to one very large page; sidx and sord go through Util.formatOrder and
     * Util.formatOrderDir before entering ORDER BY.
     */
    public long rows=100000000,page=1;
    public String sidx = "",sord = "asc";
    public Long laboratory_id;
    public long category_id=0;
    public String category, description, catalog, vendor, barcode, location, login, callback="";
    public GridRows gridRows;
    public List<GridInfo> infoList;
    private StructureInterface structureService;
    public StructureInterface getStructureService() {return structureService;}
    public void setStructureService(StructureInterface structureService) {this.structureService = structureService;}
}

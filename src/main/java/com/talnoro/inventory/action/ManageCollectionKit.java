/*
 * Struts action for collection kits, where each kit groups inventory items through INV_Collection
 * rows that hold the amount the kit takes. Grid methods run a native listing query through
 * structureService.gridInfo into infoList and a count query, then pack both into gridRows. Edit
 * methods dispatch on oper and report failures through message, while copy, link and take report
 * through uploadInfo's code. A row with a null action_off_id is active; a set one marks it
 * suppressed, and some listings join it to the suppressing action and user. Each grid listing and
 * its count is limited to the user's laboratory, and no action method returns anything but
 * SUCCESS.
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Collection;
import com.talnoro.inventory.model.CollectionKit;
import com.talnoro.inventory.model.history.HCollection;
import com.talnoro.inventory.model.history.HCollectionKit;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ManageCollectionKit extends Base implements Action {

    /**
     * Results read after an action method runs; the methods that fill them create them anew on
     * each call.
     */
    public UploadInfo uploadInfo;
    public GridRows gridRows;
    public List<GridInfo> infoList;

     public String execute() {
        // Loads nothing; data comes only from the other action methods.
        return SUCCESS;
    }

    /**
     * Lists every kit of the user's laboratory, suppressed ones included. available is the
     * smallest ratio, over the kit's active collections, of item stock to the amount the kit
     * takes, and a non-positive amount counts as 1: stock 10 needing 2 and stock 9 needing 3 give
     * min(5, 3) = 3. cost sums amount times the structure_id of each item's active type-53 log row
     * and divides by 100, so an item without such a row adds nothing.
     */
    public String loadCollectionKits() {
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo(
                "select ck.collectionkit_id,ck.name,ck.description, " +
                "(select min(i.amount/(case when c.amount>0 then c.amount else 1 end)) from INV_Collection c,INV_Item i where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null and c.item_id=i.item_id) as available, " +
                "(select count(c.collection_id) from INV_Collection c where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null) as items," +
                "(select to_char(sum(c.amount*al53.structure_id)/100,'FM9999999.00') from INV_Collection c,INV_Item i,USE_ActionLog al53 where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null and c.item_id=i.item_id and al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null) as cost, " +
                "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby," +
                "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,coalesce(u2.screenname,'') as suppressedby " +
                "from INV_CollectionKit ck " +
                "left join USE_Action an2 on ck.action_off_id=an2.action_id " +
                "left join USE_User u2 on an2.user_id=u2.user_id, " +
                "USE_Action an1,USE_User u1 " +
                "where ck.laboratory_id=" + getUserLaboratory() + " " +
                "and ck.action_id=an1.action_id " +
                "and an1.user_id=u1.user_id " +
                "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord),
                infoList);
        // The count applies only the laboratory filter, so suppressed kits are counted, as they
        // are listed.
        long records = structureService.getValue("select count(ck.collectionkit_id) from INV_CollectionKit ck where ck.laboratory_id=" + getUserLaboratory()).longValue();
        // The SQL has no limit or offset, so infoList carries every matching row and page is only
        // echoed back.
        gridRows.setPage(page);
        // Integer division: 25 records at 10 rows give 25 / 10 + 1 = 3, and with the default rows
        // of 1000000 any count below that gives 1. A rows value of 0 throws ArithmeticException.
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    /**
     * Handles add, edit and del on one kit, and any other oper changes nothing. Every exception,
     * including one from a non-numeric id, is caught and its message is put in message, so the
     * result is SUCCESS even on failure.
     */
    public String editCollectionKit() {
        try {
            if (oper.equals("add")) {
                CollectionKit collectionKit = new CollectionKit();
                collectionKit.setName(name);
                collectionKit.setDescription(description);
                collectionKit.setLaboratory_id(getUserLaboratory());
                // row_id takes the id that the service returns for the new kit.
                row_id = structureService.addCollectionKit(collectionKit, getUser().getUser_id());
            } else if (oper.equals("edit")) {
                CollectionKit collectionKit = structureService.getEntityManager().find(CollectionKit.class, Long.valueOf(id));
                // The history object is built before the setters run, while the entity still holds
                // the stored name and description; the service receives both.
                HCollectionKit hcollectionKit = new HCollectionKit(collectionKit);
                collectionKit.setName(name);
                collectionKit.setDescription(description);
                structureService.editCollectionKit(collectionKit, hcollectionKit, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                CollectionKit collectionKit = structureService.getEntityManager().find(CollectionKit.class, Long.valueOf(id));
                // An unknown id makes find return null, so this call throws into message. A kit
                // that is already suppressed is left alone, yet its id is still reported.
                if (collectionKit.getAction_off_id() == null) {
                    structureService.suppressCollectionKit(collectionKit, getUser().getUser_id());
                }
                row_id = Long.valueOf(id);
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }

    /**
     * Builds a new kit in the user's laboratory from the request's name and description and has
     * the service copy the kit with id collectionkit_id into it. Any failure message becomes
     * uploadInfo's code.
     */
    public String copyCollectionKit() {
        uploadInfo = new UploadInfo();
        try {
            CollectionKit collectionKit = structureService.getEntityManager().find(CollectionKit.class, collectionkit_id);
            CollectionKit copy = new CollectionKit();
            copy.setName(name);
            copy.setDescription(description);
            copy.setLaboratory_id(getUserLaboratory());
            structureService.copyCollectionKit(collectionKit, copy, getUser().getUser_id());
        } catch(Exception e) {
            uploadInfo.setCode(e.getMessage());
        }
        return SUCCESS;
    }
    
    /**
     * Lists active kits only, ordered by name whatever sidx and sord say. The count uses the same
     * filters, so records equals the number of listed kits.
     */
    public String allCollectionKits() {
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo(
                "select ck.collectionkit_id,ck.name,ck.description," +
                "(select count(c.collection_id) from INV_Collection c where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null) as items " +
                "from INV_CollectionKit ck " +
                "where ck.laboratory_id=" + getUserLaboratory() + " " +
                "and ck.action_off_id is null " +
                "order by ck.name",
                infoList);
        long records = structureService.getValue("select count(ck.collectionkit_id) from INV_CollectionKit ck " +
                "where ck.laboratory_id=" + getUserLaboratory() + " " +
                "and ck.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    /**
     * Lists the active collections of kit collectionkit_id with item, category, vendor, price and
     * audit details.
     */
    public String loadCollections() {
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        // Inner joins drop a collection whose item, category, vendor or creating action is
        // missing. An item without an active type-53 log row still appears, with an empty
        // suggestedprice. Otherwise suggestedprice is structure_id divided by 100, a dot, and the
        // remainder padded to two digits, so a remainder of 5 prints as 05.
        structureService.gridInfo(
                "select k.collection_id as collection_id, k.description as description, k.amount as take," +
                "i.units as units, c.name as category," +
                "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode, i.amount as amount, i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration, " +
                " i.location as location, case when al53.structure_id is null then '' else al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') end as suggestedprice, " +
                "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby," +
                "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,coalesce(u2.screenname,'') as suppressedby " +
                "from INV_Collection k " +
                "left join USE_Action an2 on k.action_off_id=an2.action_id " +
                "left join USE_User u2 on an2.user_id=u2.user_id, " +
                "INV_Item i " +
                "left join USE_ActionLog al53 on al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null, " +
                "INV_Category c, " +
                "INV_Vendor v, " +
                "USE_Action an1, USE_User u1 " +
                "where k.collectionkit_id=" + collectionkit_id + inUserLaboratory() +
                "and k.action_off_id is null " +
                "and k.item_id=i.item_id and " +
                "i.category_id=c.category_id and i.vendor_id=v.vendor_id " +
                "and k.action_id=an1.action_id and an1.user_id=u1.user_id " +
                "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord),
                infoList);
        long records = structureService.getValue("select count(k.collection_id) from INV_Collection k " +
                "where k.collectionkit_id=" + collectionkit_id + inUserLaboratory() + " and k.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    /**
     * Applies edit and del to one collection row, and failures such as a non-numeric id go into
     * message as in editCollectionKit.
     */
    public String editCollection() {
        try {
            if (oper.equals("add")) {
            } else if (oper.equals("edit")) {
                Collection collection = structureService.getEntityManager().find(Collection.class, Long.valueOf(id));
                HCollection hcollection = new HCollection(collection);
                // The history object is built before this setter, while the row still holds the
                // old amount; take is the new per-kit amount.
                collection.setAmount(take);
                structureService.editCollection(collection, hcollection, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                Collection collection = structureService.getEntityManager().find(Collection.class, Long.valueOf(id));
                // Same rule as for kits: only an active row is suppressed, and the id is reported
                // either way.
                if (collection.getAction_off_id() == null) {
                    structureService.suppressCollection(collection, getUser().getUser_id());
                }
                row_id = Long.valueOf(id);
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }

    /**
     * Adds item item_id to kit collectionkit_id with the given amount. Without Locals properties
     * in the session it returns at once with nothing set on uploadInfo. An item already active in
     * the kit is not added again, and the localized Added_Collection_Item text becomes the code.
     */
    public String linkCollectonItem() {
        uploadInfo = new UploadInfo();
        Properties properties = getPropertiesSession().get("Locals");
        if (properties == null) {
            return SUCCESS;
        }
        // Only active rows count as duplicates, so an item whose earlier link was suppressed can
        // be linked again.
        long records = structureService.getValue("select count(k.item_id) from INV_Collection k where k.collectionkit_id=" + collectionkit_id +
                " and item_id=" + item_id + " and k.action_off_id is null").longValue();
        if (records > 0) {
            uploadInfo.setCode(locals(properties, "Added_Collection_Item"));
            return SUCCESS;
        }
        Collection collection = new Collection();
        collection.setCollectionkit_id(collectionkit_id);
        collection.setItem_id(item_id);
        collection.setAmount(amount);
        try {
            structureService.linkCollectionItem(collection, getUser().getUser_id());
       } catch (Exception e) {
            e.printStackTrace();
            uploadInfo.setCode(e.getMessage());
       }
        return SUCCESS;
    }
    
    /**
     * Lists active kits with the same available, items and cost figures as loadCollectionKits,
     * without suppression columns. The count applies the same active filter.
     */
    public String activeCollectionKits() {
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo(
                "select ck.collectionkit_id,ck.name,ck.description," +
                "(select min(i.amount/(case when c.amount>0 then c.amount else 1 end)) from INV_Collection c,INV_Item i where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null and c.item_id=i.item_id) as available, " +
                "(select count(c.collection_id) from INV_Collection c where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null) as items, " +
                "(select to_char(sum(c.amount*al53.structure_id)/100,'FM9999999.00') from INV_Collection c,INV_Item i,USE_ActionLog al53 where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null and c.item_id=i.item_id and al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null) as cost, " +
                "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby " +
                "from INV_CollectionKit ck, " +
                "USE_Action an1,USE_User u1 " +
                "where ck.laboratory_id=" + getUserLaboratory() + " " +
                "and ck.action_off_id is null " +
                "and ck.action_id=an1.action_id " +
                "and an1.user_id=u1.user_id " +
                "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord),
                infoList);
        long records = structureService.getValue("select count(ck.collectionkit_id) from INV_CollectionKit ck where ck.laboratory_id=" + getUserLaboratory() +
                " and ck.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }
    
    /**
     * Runs the same listing and count as loadCollections.
     */
    public String activeCollections() {
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo(
                "select k.collection_id as collection_id, k.description as description, k.amount as take," +
                "i.units as units, c.name as category," +
                "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode, i.amount as amount, i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration, " +
                "i.location as location, case when al53.structure_id is null then '' else al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') end as suggestedprice, " +
                "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby," +
                "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,coalesce(u2.screenname,'') as suppressedby " +
                "from INV_Collection k " +
                "left join USE_Action an2 on k.action_off_id=an2.action_id " +
                "left join USE_User u2 on an2.user_id=u2.user_id, " +
                "INV_Item i " +
                "left join USE_ActionLog al53 on al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null, " +
                "INV_Category c, " +
                "INV_Vendor v, " +
                "USE_Action an1, USE_User u1 " +
                "where k.collectionkit_id=" + collectionkit_id + inUserLaboratory() +
                "and k.action_off_id is null " +
                "and k.item_id=i.item_id and " +
                "i.category_id=c.category_id and i.vendor_id=v.vendor_id " +
                "and k.action_id=an1.action_id and an1.user_id=u1.user_id " +
                "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord),
                infoList);
         long records = structureService.getValue("select count(k.collection_id) from INV_Collection k " +
                " where k.collectionkit_id=" + collectionkit_id + inUserLaboratory() +
                " and k.action_off_id is null").longValue();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    /**
     * Fills infoList with all active collections of the kit, ordered by category and then item,
     * with no price, audit columns, paging or count; gridRows is not set.
     */
    public String collectionKit() {
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo(
                "select k.collection_id as collection_id, k.description as description, k.amount as take," +
                "i.units as units, c.name as category," +
                "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode, i.amount as amount, i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration, " +
                "i.location as location " +
                "from INV_Collection k, " +
                "INV_Item i, " +
                "INV_Category c, " +
                "INV_Vendor v " +
                "where k.collectionkit_id=" + collectionkit_id + inUserLaboratory() +
                "and k.action_off_id is null " +
                "and k.item_id=i.item_id and " +
                "i.category_id=c.category_id and i.vendor_id=v.vendor_id " +
                "order by c.name,i.description",
                infoList);
        // Replaces any name from the request with the fixed text Collection.
        name="Collection";
        return SUCCESS;
    }
    
    /**
     * Returns the same rows as collectionKit with fewer columns, and sets name to the kit's own
     * name.
     */
    public String exportCollectionKit() {
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo(
                "select k.amount as take," +
                "i.units as units, c.name as category," +
                "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode " +
                "from INV_Collection k, " +
                "INV_Item i, " +
                "INV_Category c, " +
                "INV_Vendor v " +
                "where k.collectionkit_id=" + collectionkit_id + inUserLaboratory() +
                "and k.action_off_id is null " +
                "and k.item_id=i.item_id and " +
                "i.category_id=c.category_id and i.vendor_id=v.vendor_id " +
                "order by c.name,i.description",
                infoList);
        // There is no try block, so an unknown collectionkit_id makes find return null and getName
        // throws out of the action.
        CollectionKit collectionKit = structureService.getEntityManager().find(CollectionKit.class, collectionkit_id);
        name = collectionKit.getName();
        return SUCCESS;
    }

    /**
     * Hands taking the kit to the service together with the localized properties and uploadInfo,
     * and returns at once when there are no properties. On an exception, a code the service has
     * already set is kept; only an empty code is replaced by the exception message.
     */
    public String takeCollectionKit() {
        uploadInfo = new UploadInfo();
        Properties properties = getPropertiesSession().get("Locals");
        if (properties == null) {
            return SUCCESS;
        }
        try {
            CollectionKit collectionKit = structureService.getEntityManager().find(CollectionKit.class, collectionkit_id);
            structureService.takeCollectionKit(properties, collectionKit, getUser().getUser_id(), uploadInfo);
       } catch (Exception e) {
            if (uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
       }
        return SUCCESS;
    }

    // Keeps the collections of kits of the user's laboratory.
    private String inUserLaboratory() {
        // Starts and ends with a space because callers splice it straight between collectionkit_id
        // and the next and clause.
        return " and k.collectionkit_id in (select ck.collectionkit_id from INV_CollectionKit ck where ck.laboratory_id=" + getUserLaboratory() + ") ";
    }

    /**
     * Request parameters and results that Struts binds to these public fields; row_id reports the
     * id of the kit or collection that an edit touched.
     */
    public Long row_id = 0L;
    public String oper;
    public String id;
    /**
     * The page size is large enough that one page holds any list below a million rows. An empty
     * sidx sorts by the first column through Util.formatOrder.
     */
    public long rows = 1000000;
    public long page = 1;
    public String sidx = "";
    public String sord = "asc";
    public String name;
    public String description;
    public Long collectionkit_id;
    public Long item_id;
    public Long amount;
    public Long take;

    /**
     * Every action method except execute calls this service, so it must be set before they run.
     */
    private StructureInterface structureService;

    public StructureInterface getStructureService() {
        return structureService;
    }

    public void setStructureService(StructureInterface structureService) {
        this.structureService = structureService;
    }
}

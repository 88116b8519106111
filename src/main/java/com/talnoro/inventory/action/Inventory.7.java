package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Item;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Ids;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.ColumnStyle;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.Task;
import com.talnoro.use.model.history.HColumnStyle;
import com.talnoro.use.model.history.HTask;
import com.opensymphony.xwork2.Action;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

public class Inventory extends Base implements Action {

    public UploadInfo uploadInfo;
    public GridRows gridRows;
    public List<GridInfo> infoList;
    public long rows = 1000000;
    public long page = 1;
    public Long row_id = 0L;
    public String oper;
    public String id;
    public Long laboratory_id;
    public Long category_id;
    public String name;
    public String category;
    public String description;
    public String location;
    public List<Category> categories;
    public String startdate = "";
    public String enddate = "";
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
    private StructureInterface structureService;

    public String loadTasks() {
//----------------------------------------------------------------------- USE_Task
        gridRows = new GridRows();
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
        // id, oper, 
        // name, description
        // customtype_id (row_id etc.)
        try {
            if (oper.equals("add")) {
                Task task = new Task();
                task.setName(name);
                task.setDescription(description);
                task.setCustomtype_id(customtype_id);
                int pos = 1;
                try {// max+1
                    pos = ((Integer) structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_Task where customtype_id=" + customtype_id).getSingleResult()).intValue() + 1;
                } catch (Exception e) {
                }
                task.setPos_x(pos);
                row_id = structureService.addTask(task, getUser().getUser_id());
            } else if (oper.equals("edit")) {
                Task task = (Task) structureService.getEntityManager().find(Task.class, Long.valueOf(id));
                HTask htask = new HTask(task);
                task.setName(name);
                task.setDescription(description);
                structureService.editTask(task, htask, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                Task task = (Task) structureService.getEntityManager().find(Task.class, Long.valueOf(id));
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
        structureService.sortTasks(sort);
        return SUCCESS;
    }
//----------------------------------------------------------------------- USE_ColumnStyle

    public String loadColumns() {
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
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select c.columnstyle_id,c.name,c.description,c.columntype_id,c.columnview_id,c.script,c.required,c.units from "
                + "USE_ColumnStyle c where "
                + "c.structure_id=" + structure_id + " and c.action_off_id is null "
                + "order by pos_x"
                , infoList);
        return SUCCESS;
    }

    private void columnStyleDefaults(Long id) {
        columnStyleDefaults = structureService.get(
                "from ColumnStyleDefaults where columnstyle_id=" + id + " and action_off_id is null order by value");
    }

    public String columnStyleDefaults() {
        columnStyleDefaults(columnstyle_id);
        return SUCCESS;
    }

    // list column types only allow views 1, 2 and 5; anything else falls back to 1
    private long setColumnview(long columntype, long columnview) {
        if (((columntype == 7) || (columntype == 8) || (columntype == 9) || (columntype == 10))
                && (!((columnview == 1) || (columnview == 2) || (columnview == 5)))) {
            columnview = 1;
        }
        return columnview;
    }

    public String editColumn() {
        try {
            if (oper.equals("add")) {
                List<NameValue> valuesAdd = new ArrayList<>();
                makeValues(valuesAdd, "value_add_");
                ColumnStyle column = new ColumnStyle();
                column.setName(name);
                column.setDescription(description);
                column.setColumntype_id(columntype);
                column.setColumnview_id(setColumnview(columntype, columnview));
                column.setScript(script);
                column.setUnits(units);
                column.setRequired(required.equals("Yes"));
                column.setStructure_id(structure_id);
                int pos = 1;
                try {// max+1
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
                ColumnStyle column = (ColumnStyle) structureService.getEntityManager().find(ColumnStyle.class, Long.valueOf(id));
                HColumnStyle hcolumn = new HColumnStyle(column);
                column.setName(name);
                column.setDescription(description);
                column.setColumntype_id(columntype);
                column.setColumnview_id(setColumnview(columntype, columnview));
                column.setScript(script);
                column.setUnits(units);
                column.setRequired(required.equals("Yes"));
                columnStyleDefaults(Long.valueOf(id));
                structureService.editColumn(column, hcolumn, columnStyleDefaults, valuesAdd, valuesEdit, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                ColumnStyle column = (ColumnStyle) structureService.getEntityManager().find(ColumnStyle.class, Long.valueOf(id));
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
        infoList = new ArrayList<>();
        Properties properties = (Properties) getPropertiesSession().get("Locals");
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
        uploadInfo = new UploadInfo();
        try {
            CustomType customType = (CustomType) structureService.getEntityManager().find(CustomType.class, customtype_id);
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
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select task_id,name from USE_Task where action_off_id is null and customtype_id=" + customtype_id
                , infoList);
        return SUCCESS;
    }
//----------------------------------------------------------------------- annotation{CustomItem} request

    public String itemAnnotation() {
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
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select cv.columnstyle_id,cv.name,cv.value,cv.units from USE_ColumnValue cv,USE_ColumnStyle cs where cv.structure_id=" + structure_id + " and cv.columnstyle_id=cs.columnstyle_id and cs.structure_id=" + task_id + " and cv.action_off_id is null and cs.action_off_id is null"
                , infoList);
        return SUCCESS;
    }

    public String customTypeTask() {
        infoList = new ArrayList<>();
        ids = new Ids();
        structureService.gridInfo(
                "select ts.customtype_id,ts.task_id from USE_ActionLog al,USE_Task ts "
                + "where al.structure_id=" + structure_id + " and actiontype_id=40 and al.action_off_id is null and al.parent_id=ts.task_id"
                , infoList);
        for (GridInfo gridInfo : infoList) { // single
            List<String> str = gridInfo.getCell();
            ids.setId1(Long.valueOf(str.get(0)));
            ids.setId2(Long.valueOf(str.get(1)));
        }
        return SUCCESS;
    }

    public String annotation() {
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
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select h.location,us.screenname,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') from "
                + "INV_HLocation h,USE_Action an,USE_User us where h.item_id=" + Long.valueOf(id) + " and h.action_id=an.action_id and an.user_id=us.user_id "
                + "order by h.hlocation_id desc limit 40"
                , infoList);
        return SUCCESS;
    }

    public String updateLocation() {
        uploadInfo = new UploadInfo();
        if (location == null || location.equals("")) {
            return SUCCESS;
        }
        try {
            Item item = (Item) structureService.getEntityManager().find(Item.class, Long.valueOf(id));
            structureService.updateLocation(item, location, getUser());
        } catch (Exception e) {
            uploadInfo.setCode(e.getMessage());
        }
        return SUCCESS;
    }
//----------------------------------------------------------------------- Category

    public String category() {
        categories = structureService.get(
                "from com.talnoro.inventory.model.Category where laboratory_id=" + getUserLaboratory() + " order by name");
        return SUCCESS;
    }

    public String categoryList() {
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select c.category_id,c.name from INV_Category c where c.laboratory_id=" + laboratory_id + " and c.action_off_id is null "
                + "order by c.name"
                , infoList);
        return SUCCESS;
    }

    public String linkCategory() {
        gridRows = new GridRows();
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select c.category_id,c.name,(select count(*) from INV_Item i where i.category_id=c.category_id and i.action_off_id is null) as items from INV_Category c where c.laboratory_id=" + getUserLaboratory() + " and c.action_off_id is null "
                + "order by c.name"
                , infoList);
        long records = structureService.getValue("select count(c.category_id) from INV_Category c where c.laboratory_id=" + laboratory_id + " and c.action_off_id is null").longValue();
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
                + "where t.customtype_id=" + 0 + " and t.action_id=an1.action_id and an1.user_id=u1.user_id "
                , infoList);
        long records = infoList.size();
        gridRows.setPage(page);
        gridRows.setTotal(records / rows + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return SUCCESS;
    }

    public String editRegulation() {
        try {
            if (oper.equals("add")) {
                Task task = new Task();
                task.setName(name);
                task.setDescription(description);
                task.setCustomtype_id(0L);
                int pos = 1;
                try {// max
                    pos = ((Integer) structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_CustomType where customtype_id=" + 0).getSingleResult()).intValue() + 1;
                } catch (Exception e) {
                }
                task.setPos_x(pos);
                row_id = structureService.addTask(task, getUser().getUser_id());
            } else if (oper.equals("edit")) {
                Task task = (Task) structureService.getEntityManager().find(Task.class, Long.valueOf(id));
                HTask htask = new HTask(task);
                task.setName(name);
                task.setDescription(description);
                structureService.editTask(task, htask, getUser().getUser_id());
                row_id = Long.valueOf(id);
            } else if (oper.equals("del")) {
                Task task = (Task) structureService.getEntityManager().find(Task.class, Long.valueOf(id));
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
        // id
        infoList = new ArrayList<>();
        structureService.gridInfo(
                "select t.task_id,t.name,t.description from USE_ActionLog al52,USE_Task t where al52.parent_id=" + Long.valueOf(id) + " and al52.actiontype_id=52 and al52.action_off_id is null and "
                + "t.task_id=al52.structure_id and t.customtype_id=0"
                , infoList);
        return SUCCESS;
    }
//----------------------------------------------------------------------- uploads

    public String manageUploads() {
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
}

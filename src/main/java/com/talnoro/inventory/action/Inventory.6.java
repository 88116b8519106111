package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.jqGrid.Graph;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.Statistics;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.history.HCustomType;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Query;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.ejb.HibernateEntityManager;

public class Inventory extends Base implements Action{

    private StructureInterface structureService;

    public GridRows gridRows;
    public List<GridInfo> infoList;
    public long rows = 1000000;
    public long page = 1;

    public String sidx = "";
    public String sord = "asc";

    public Long row_id = 0L;
    public String oper;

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
    public String startdate = "";
    public String enddate = "";
    public Long completedby;

    public String laboratoryParameters;
    public String userParameters;
    public String vendorParameters;
    public String categoryParameters;

    public Long type_id;

    public String vendorParameters() {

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

        StringBuilder filter = new StringBuilder("");
        if(this.laboratoryParameters != null){
            filter.append(",l.name");
        }
        else if(this.userParameters != null){
           filter.append(",u.screenname");
        }
        else if(this.vendorParameters != null){
           filter.append(",v.name");
        }
        return filter.toString();
    }

    private String selectStatisticParameters(){

        StringBuilder filter = new StringBuilder("");
        if(this.laboratoryParameters != null){
            filter.append(",l.laboratory_id");
        }
        else if(this.userParameters != null){
           filter.append(",u.user_id");
        }
        else if(this.vendorParameters != null){
           filter.append(",v.vendor_id");
        }

        return filter.toString();
    }

    private String statisticParameters(){

        // id lists are reduced to digits and commas before being put into the SQL
        StringBuilder filter = new StringBuilder("");
        if(this.laboratoryParameters != null){
            filter.append(" and c.laboratory_id in ("+this.laboratoryParameters.replaceAll("[^0-9,]", "")+") ");
        }
        else if(this.userParameters != null){
           filter.append(" and u.user_id in ("+this.userParameters.replaceAll("[^0-9,]", "")+") ");
        }
        else if(this.vendorParameters != null){
           filter.append(" and v.vendor_id in ("+this.vendorParameters.replaceAll("[^0-9,]", "")+") ");
        }

        return filter.toString();
    }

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

    public String itemStatistics(){

        gridRows = new GridRows();
        infoList = new ArrayList();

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
        if(completedby != null) filter.append(" and u.user_id = ?");

        try{

            Connection connection = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection();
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
                statistics.setDays(new BigDecimal((double)tuple.get("days")).setScale(0,RoundingMode.UP));
                BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount());
                statistics.setItems_day(total_amount.divide(statistics.getDays(),0,RoundingMode.HALF_UP));
            }
        }

        gridRows.setPage(page);
        gridRows.setTotal((records / rows) + 1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);

        // graphs
        String save = "select sum(h.taken),to_char(an.actiondate,'YYYY-MM-DD') as actiondate " + selectStatisticNames() + " "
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

        Query query2 = structureService.getEntityManager().createNativeQuery(save);
        itemsParameters(query2);

        List<Graph> graphs = new ArrayList();
        gridRows.setGraph(graphs);
        List<String> ykeys = new ArrayList();
        gridRows.setYkeys(ykeys);
        List<String> labels = new ArrayList();
        gridRows.setLabels(labels);
        List<String> lineColors = new ArrayList();
        gridRows.setLineColors(lineColors);

        if(hasStatisticParameters()){
            Map<String,Map<String,String>> map = new LinkedHashMap();
            Map<String,Integer> mapping = new LinkedHashMap();
            int position = 0;
            List resultRows = query2.getResultList();
            for (Object value : resultRows){
                Object[] tuple = (Object[]) value;
                String count = ((BigDecimal)tuple[0]).toString();
                String date = ((String)tuple[1]);
                String id = ((String)tuple[2]);

                if(mapping.get(id) == null) mapping.put(id, position++);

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
                lineColors.add(Constants.GraphsColors[entry.getValue()]);
            }
        }
        else{
            List resultRows = query2.getResultList();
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
                statistics.setDays(new BigDecimal((double)tuple.get("days")).setScale(0,RoundingMode.UP));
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

    public String editCustomType() {

        try {

            if (oper.equals("add")) {

                CustomType customType = new CustomType();

                customType.setName(name);
                customType.setDescription(description);
                customType.setType_id(type_id);
                customType.setLaboratory_id(getUserLaboratory());

                int pos = 1;
                try{
                    pos = (int)structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_CustomType where type_id="+type_id).getSingleResult();
                    pos++;
                }catch(Exception e){}
                customType.setPos_x(pos);

                row_id = structureService.addCustomType(customType, getUser().getUser_id());
            } else if (oper.equals("edit")) {

                CustomType customType = structureService.getEntityManager().find(CustomType.class, Long.valueOf(id));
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
}

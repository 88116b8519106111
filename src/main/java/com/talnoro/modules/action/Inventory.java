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

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

public class Inventory implements Action {

    public String execute() {
        return Action.SUCCESS;
    }

    // list the available laboratories
    public String listLaboratories() {
        infoList = new ArrayList<GridInfo>();
        try {
            EntityManager em1 = structureService.getEntityManager();
            Connection con = ((HibernateEntityManager)em1).getSession().connection();
            String query11 = "select l.laboratory_id, l.name from INV_Laboratory l where " +
                    "l.action_off_id is null and " +
                    "l.laboratory_id in (select lul.laboratory_id from INV_LabUserLevel lul, USE_User u where u.name=? and lul.user_id=u.user_id and lul.action_off_id is null ) " +
                    "order by l.name";
            PreparedStatement pst11 = con.prepareStatement(query11);
            int stt = 1;
            pst11.setString(stt++,login);
            structureService.gridInfo(pst11,infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Action.SUCCESS;
    }

    // list the categories belonging to a laboratory
    public String listCatalog() {
        String save = "from INV_Laboratory l,INV_Category c where " +
                "l.action_off_id is null and " +
                "l.laboratory_id in (select lul.laboratory_id from INV_LabUserLevel lul, USE_User u where u.name=? and lul.user_id=u.user_id and lul.action_off_id is null ) and " +
                "c.laboratory_id=l.laboratory_id and "+
                "c.action_off_id is null ";
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();
        long from = (page-1)*rows;
        StringBuilder str = new StringBuilder();
        if (laboratory_id!=null) str.append(" and l.laboratory_id = ?");
        if (category!=null) str.append(" and c.name like ?");
        try {
            EntityManager em1 = structureService.getEntityManager();
            Connection con = ((HibernateEntityManager)em1).getSession().connection();
            String query11 = "select c.category_id,l.name as laboratory_id,c.name as category "+
                    save + str + " " +
                    "order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord)+
                    " limit "+rows+" offset "+from;
            PreparedStatement pst11 = con.prepareStatement(query11);
            int stt = 1;
            pst11.setString(stt++,login);
            if (laboratory_id!=null) pst11.setLong(stt++,laboratory_id);
            if (category!=null) pst11.setString(stt++,"%"+category+"%");
            structureService.gridInfo(pst11,infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Query query2 = structureService.getEntityManager().createNativeQuery("select count(c.category_id) " + save + str.toString());
        int stt=1;
        query2.setParameter(stt++,login);
        if (laboratory_id!=null) query2.setParameter(stt++,laboratory_id);
        if (category!=null) query2.setParameter(stt++,"%"+category+"%");
        long records = ((BigInteger)query2.getSingleResult()).longValue();

        gridRows.setPage(page);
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
        StringBuilder str = new StringBuilder();
        if (description!=null) str.append(" and i.description like ?");
        if (catalog!=null) str.append(" and i.catalog like ?");
        if (vendor!=null) str.append(" and v.name like ?");
        if (barcode!=null) str.append(" and i.barcode like ?");
        if (location!=null) str.append(" and i.location like ?");
        try {
            EntityManager em1 = structureService.getEntityManager();
            Connection con = ((HibernateEntityManager)em1).getSession().connection();
            String query11 = "select i.item_id as item_id,i.description as description,i.catalog as catalog," +
                    "v.name as vendor,i.barcode as barcode,i.amount as amount," +
                    "i.threshold as threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration,i.location as location " +
                    "from INV_Item i,INV_Vendor v where i.category_id="+category_id+" and i.action_off_id is null and v.vendor_id=i.vendor_id " +
                    str + " " +
                    "order by "+Util.formatOrder(sidx)+" "+Util.formatOrderDir(sord)+
                    " limit "+rows+" offset "+from;
            PreparedStatement pst11 = con.prepareStatement(query11);
            int stt =1;
            if (description!=null) pst11.setString(stt++, "%" + description + "%");
            if (catalog!=null) pst11.setString(stt++, "%" + catalog + "%");
            if (vendor!=null) pst11.setString(stt++, "%" + vendor + "%");
            if (barcode!=null) pst11.setString(stt++, "%" + barcode + "%");
            if (location!=null) pst11.setString(stt++, "%" + location + "%");
            structureService.gridInfo(pst11,infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Query query2 = structureService.getEntityManager().createNativeQuery("select count(i.item_id) " +
                "from INV_Item i,INV_Vendor v where i.category_id="+category_id+" and i.action_off_id is null and v.vendor_id=i.vendor_id " +
                str.toString());
        int stt=1;
        if (description!=null) query2.setParameter(stt++, "%" + description + "%");
        if (catalog!=null) query2.setParameter(stt++, "%" + catalog + "%");
        if (vendor!=null) query2.setParameter(stt++, "%" + vendor + "%");
        if (barcode!=null) query2.setParameter(stt++, "%" + barcode + "%");
        if (location!=null) query2.setParameter(stt++, "%" + location + "%");

        long records = ((BigInteger)query2.getSingleResult()).longValue();
        gridRows.setPage(page);
        gridRows.setTotal(((records)/rows)+1);
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        return Action.SUCCESS;
    }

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

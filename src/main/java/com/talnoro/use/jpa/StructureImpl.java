/*
 * Implements the application's persistence layer over one JPA EntityManager, using JPQL, native
 * SQL updates and raw JDBC statements taken from the Hibernate session. Most writing methods first
 * persist a new Action row for the acting user. They then stamp its generated id on the rows they
 * create as action_id, or on the rows they retire as action_off_id. The shown methods retire rows
 * this way instead of deleting them, and edits usually persist a history entity before merging the
 * changed one. ActionLog rows record typed links between a structure id and a parent id, such as
 * item billing, suggested price, regulation, location moves, task annotation and notifications.
 * Read helpers turn JDBC result sets into GridInfo rows of strings.
 */
package com.talnoro.use.jpa;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Collection;
import com.talnoro.inventory.model.CollectionKit;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.inventory.model.Order;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.inventory.model.history.HAmount;
import com.talnoro.inventory.model.history.HCategory;
import com.talnoro.inventory.model.history.HCollection;
import com.talnoro.inventory.model.history.HCollectionKit;
import com.talnoro.inventory.model.history.HItem;
import com.talnoro.inventory.model.history.HLaboratory;
import com.talnoro.inventory.model.history.HLocation;
import com.talnoro.inventory.model.history.HVendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.lims.model.RfidLocation;
import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.pts.model.UserCategoryDivision;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Action;
import com.talnoro.use.model.ActionLog;
import com.talnoro.use.model.ColumnStyle;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.ColumnValue;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.Document;
import com.talnoro.use.model.DocumentFolder;
import com.talnoro.use.model.Note;
import com.talnoro.use.model.NoteType;
import com.talnoro.use.model.Notification;
import com.talnoro.use.model.Task;
import com.talnoro.use.model.history.HColumnStyle;
import com.talnoro.use.model.history.HCustomType;
import com.talnoro.use.model.history.HNoteType;
import com.talnoro.use.model.history.HTask;

import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;
import org.springframework.transaction.annotation.Transactional;

public class StructureImpl implements StructureInterface {
	/**
	 * Set once by setEntityManager. The JDBC helpers cast it to HibernateEntityManager to reach
	 * the session's connection, so they share the same connection and transaction as the JPA
	 * calls.
	 */
	private EntityManager entityManager;

	@Override
	@Transactional
	public <T> void persist(T object) {
		// Goes through getEntityManager(), which returns this same field, so persisting here and
		// through entityManager directly is equivalent.
		getEntityManager().persist(object);
	}
	@Override
	public <T> T find(String sql) {
		Query query = entityManager.createQuery(sql);
		return (T) query.getSingleResult();
	}
	@Override
	public <T> List<T> get(String sql) {
		Query query = entityManager.createQuery(sql);
		return query.getResultList();
	}
	@Override
	public ResultSet query(String sql) {
        try {
        	PreparedStatement statement = ((HibernateEntityManager)entityManager).getSession().connection().prepareStatement(sql);
        	return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	@Override
	public ResultSet query(String sql,Long id) {
        try {
        	PreparedStatement statement = ((HibernateEntityManager)entityManager).getSession().connection().prepareStatement(sql);
        	statement.setLong(1,id);
        	return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	@Override
	public ResultSet query(String sql,String name) {
        try {
        	PreparedStatement statement = ((HibernateEntityManager)entityManager).getSession().connection().prepareStatement(sql);
        	statement.setString(1,name);
        	return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	@Override
	public ResultSet query(String sql,Long id,String name) {
        try {
        	PreparedStatement statement = ((HibernateEntityManager)entityManager).getSession().connection().prepareStatement(sql);
        	statement.setLong(1,id);
        	statement.setString(2,name);
        	return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	@Override
	public String value(ResultSet rs,String name) throws Exception {
		String value = rs.getString(name);
		if((value == null) || value.equalsIgnoreCase("NULL"))value = "";
		return value;
	}
	@Override
	public ResultSet procedure(String name,Long id) {
		try{
            CallableStatement callableStatement = ((HibernateEntityManager)entityManager).getSession().connection().prepareCall("{call "+name+"(?)}");
            callableStatement.setLong(1,id.longValue());
            callableStatement.execute();
            return callableStatement.getResultSet();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void gridInfo(ResultSet rs,List<GridInfo> list)throws Exception  {
		if (rs != null) {
			ResultSetMetaData rsMetaData = rs.getMetaData();
			int columns = rsMetaData.getColumnCount();
			while (rs.next()) {
				GridInfo gridInfo = new GridInfo();
				gridInfo.setCell(new ArrayList<String>());
				for(int i = 1; i <= columns; i++){
					String value = rs.getString(i);
					if((value == null) || value.equalsIgnoreCase("NULL"))value = "";
					gridInfo.getCell().add(value);
				}
				list.add(gridInfo);
			}
		}		
	}
	@Override
	public void gridInfo(PreparedStatement statement,List<GridInfo> list)throws Exception  {
		ResultSet rs = statement.executeQuery();
		gridInfo(rs,list);
	}
	@Override
	public void gridInfo(String sql,List<GridInfo> list) {
		try {
			PreparedStatement statement = ((HibernateEntityManager)entityManager).getSession().connection().prepareStatement(sql);
			gridInfo(statement,list);
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public List<GridInfo> columns(long task_id) {
		List<GridInfo> list = new ArrayList<GridInfo>();
		gridInfo("select c.columnstyle_id,c.name,c.columntype_id,c.columnview_id,c.units from USE_ColumnStyle c where c.structure_id="+task_id+" and c.action_off_id is null "+
						"order by pos_x",list);
		return list;
	}
	@Override
	public Integer getCountI(String sql) {
		try {
			return (Integer)entityManager.createNativeQuery(sql).getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public Double getDoubleValue(String sql) {
		try {
			Number value = (Number)entityManager.createNativeQuery(sql).getSingleResult();
			return (value == null) ? null : value.doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public BigInteger getValue(String sql) {
		try {
			return (BigInteger)entityManager.createNativeQuery(sql).getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	@Transactional
	public void update(String name,String column1,String value,String column2,Long id) {
		// The table and both column names are spliced into the text, while only the new value and
		// the id are bound. For example, update("INV_Item","units","ml","item_id",5L) runs "update
		// INV_Item set units=:value where item_id=:id".
		Query query = entityManager.createNativeQuery("update "+name+" set "+column1+"=:value where "+column2+"=:id");
		query.setParameter("value", value);
		query.setParameter("id", id);
    	query.executeUpdate();	
	}
	private void actionLog(Long structure_id,Long parent_id,Long actiontype_id,Long action_id) {
		// Inserts one link row that stays active until one of the inactivate helpers sets its
		// action_off_id. Callers choose what the structure and parent ids hold for each type. For
		// example, type 53 stores the suggested price value as structure_id and the item as
		// parent_id.
		ActionLog actionLog = new ActionLog();
		actionLog.setStructure_id(structure_id);
		actionLog.setParent_id(parent_id);
		actionLog.setActiontype_id(actiontype_id);
		actionLog.setAction_id(action_id);
		getEntityManager().persist(actionLog);
	}
	private void inactivate(Long structure_id,Long parent_id,Long actiontype_id,Long action_id) {
		// Stamps action_id as action_off_id on every log row matching the structure, parent and
		// type together.
		Query query = entityManager.createNativeQuery("update USE_ActionLog set action_off_id=:action_id where structure_id=:structure_id and parent_id=:parent_id and actiontype_id=:actiontype_id");
		query.setParameter("structure_id", structure_id);
		query.setParameter("parent_id", parent_id);
		query.setParameter("actiontype_id", actiontype_id);
		query.setParameter("action_id", action_id);
		query.executeUpdate();
	}
	private void inactivateStructure(Long structure_id,Long actiontype_id,Long action_id) {
		// Closes the log rows of one structure and type, whatever their parent.
		Query query = entityManager.createNativeQuery("update USE_ActionLog set action_off_id=:action_id where structure_id=:structure_id and actiontype_id=:actiontype_id");
		query.setParameter("structure_id", structure_id);
		query.setParameter("actiontype_id", actiontype_id);
		query.setParameter("action_id", action_id);
		query.executeUpdate();
	}
	private void inactivateParent(Long parent_id,Long actiontype_id,Long action_id) {
		// Closes all links of one type hanging under a parent. The item-edit methods call it
		// before writing a new billing (48), suggested price (53) or regulation (52) link, so only
		// the newest link stays active.
		Query query = entityManager.createNativeQuery("update USE_ActionLog set action_off_id=:action_id where parent_id=:parent_id and actiontype_id=:actiontype_id");
		query.setParameter("parent_id", parent_id);
		query.setParameter("actiontype_id", actiontype_id);
		query.setParameter("action_id", action_id);
		query.executeUpdate();
	}
	private void parseAnnotation(Long task_id,Item item,Long action_id) {
		// Stores imported column values for an item; an item whose column list is null is skipped
		// entirely. An active type-40 link with a negative parent sets parent_edit. A new type-40
		// link to task_id is written only when task_id is negative and no such link exists, so a
		// non-negative task_id adds no link here.
		if(item.getColumns() == null)return;
		List<ActionLog> logs = get("from ActionLog where structure_id="+item.getItem_id()+" and actiontype_id=40 and action_off_id is null");
		boolean parent_edit = false;
		for (ActionLog log:logs) {
			if(log.getParent_id() < 0)parent_edit = true;
		}
		if(task_id < 0 && !parent_edit)
			actionLog(item.getItem_id(),task_id,40L,action_id);
		for (ColumnValue columnValue:item.getColumns()) {
			try{
				// When no active value exists for this column, find throws and the empty catch
				// skips straight to inserting. A null current value also throws at the comparison
				// below and ends up inserted the same way.
				ColumnValue current = find("from ColumnValue where columnstyle_id="+columnValue.getColumnstyle_id()+" and structure_id="+item.getItem_id()+" and action_off_id is null");
				// An unchanged value skips the insert below, so re-importing the same data adds no
				// new ColumnValue rows.
				if(current.getValue().equals(columnValue.getValue()))continue;
				Query query = entityManager.createNativeQuery("update USE_ColumnValue set action_off_id=:action_id where columnstyle_id=:columnstyle_id and structure_id=:structure_id and action_off_id is null");
				query.setParameter("action_id", action_id);
				query.setParameter("columnstyle_id", columnValue.getColumnstyle_id());
				query.setParameter("structure_id", item.getItem_id());
		    	query.executeUpdate();
			}
			catch(Exception e) {}
			// Reached when the old value was closed just above, or when the lookup threw. Either
			// way, the incoming object is persisted as the new active value under this action.
			columnValue.setStructure_id(item.getItem_id());
			columnValue.setAction_id(action_id);
			getEntityManager().persist(columnValue);
		}
	}
	@Override
	@Transactional
	public void parseInventory(Long task_id,List<Item> items,Long user_id) {
		// One Action covers the whole batch, so every item update, price link and column value in
		// this call shares its id.
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(2L);
		getEntityManager().persist(action);
		for(Item item:items) {
			// Only non-null fields enter the SET list, while units is always written. For example,
			// amount 5 with null threshold and null expiration gives "update INV_Item set
			// amount=:amount,units=:units where item_id=:item_id".
			Query query = entityManager.createNativeQuery(
				"update INV_Item set "+
				(item.getAmount() != null?"amount=:amount,":"")+
				(item.getThreshold() != null?"threshold=:threshold,":"")+
				(item.expiration() != null?"expiration=:expiration,":"")+
				"units=:units "+
				"where item_id=:item_id");
			// These guards repeat the conditions used to build the SQL. Binding a parameter that
			// is not in the text, or leaving one unbound, makes the query fail.
			if(item.getAmount() != null)
				query.setParameter("amount",item.getAmount());
			if(item.getThreshold() != null)
				query.setParameter("threshold",item.getThreshold());
			if(item.expiration() != null)
				query.setParameter("expiration",item.expiration());
			// A null units value is written as "", so the column is overwritten with an empty
			// string instead of keeping its old value.
			query.setParameter("units",item.getUnits() != null?item.getUnits():"");
			query.setParameter("item_id",item.getItem_id());
			query.executeUpdate();	
			// A null or zero suggested price leaves the item's existing price link as it is. Any
			// other value closes the old type-53 links and writes a new one carrying the price as
			// its structure id.
			if(item.getSuggestedprice() != null && !item.getSuggestedprice().equals(0L)) {
				inactivateParent(item.getItem_id(),53L,action.getAction_id());
				actionLog(item.getSuggestedprice(),item.getItem_id(),53L,action.getAction_id());
			}
			parseAnnotation(task_id,item,action.getAction_id());
		}
	}
	@Override
	@Transactional
	public void parseInventory(Long task_id,Map<String,Vendor> vendors,Map<Category,List<Item>> categories,Long user_id) {
		// All vendors, categories, items and links created by this import share one Action.
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(2L);
		getEntityManager().persist(action);
		// Vendors are persisted before any item is read, so the generated vendor ids exist when
		// items copy them below. Only entries flagged isPersist are inserted; the others are taken
		// to already hold their ids.
		Iterator<?> iter = vendors.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,Vendor> entry = (Map.Entry)iter.next();
			Vendor vendor = entry.getValue();
			if(vendor.isPersist()) {
				vendor.setAction_id(action.getAction_id());
				getEntityManager().persist(vendor);
			}
		}
		Iterator<?> categoryIter = categories.entrySet().iterator();
		while (categoryIter.hasNext()) {
			Map.Entry<Category,List<Item>> entry = (Map.Entry)categoryIter.next();
			Category category = entry.getKey();
			// A category flagged isPersist gets its id on persist here, before its items copy
			// category_id.
			if(category.isPersist()) {
				category.setAction_id(action.getAction_id());
				getEntityManager().persist(category);
			}
			List<Item> parts = entry.getValue();
			for (Item part:parts) {
				part.setAction_id(action.getAction_id());
				part.setCategory_id(category.getCategory_id());
				// Looks the vendor up by the item's vendor key in the same map. A key with no
				// entry makes getVendor_id throw, which rolls back the whole import.
				Vendor vendor = vendors.get(part.getVendor());
				part.setVendor_id(vendor.getVendor_id());
				getEntityManager().persist(part);
				// Unlike the list overload, no earlier price link is closed here. The link is
				// added only for non-null, non-zero prices.
				if(part.getSuggestedprice() != null && !part.getSuggestedprice().equals(0L))
					actionLog(part.getSuggestedprice(),part.getItem_id(),53L,action.getAction_id());
				parseAnnotation(task_id,part,action.getAction_id());
			}
		}
	}
	private Category rfidCategory(Long laboratory_id,String name,Long action_id) {
		// Finds an active category by name within the laboratory, or creates one under the given
		// action. When several match, the first in the result list is used. The query runs a
		// second time to fetch that row.
		Category category = null;
		Query query = getEntityManager().createQuery("from Category where name=:name and laboratory_id=:laboratory_id and action_off_id is null");
		query.setParameter("name",name);
		query.setParameter("laboratory_id",laboratory_id);
		if(query.getResultList().isEmpty()) {
			category = new Category();
			category.setName(name);
			category.setLaboratory_id(laboratory_id);
			category.setAction_id(action_id);
			getEntityManager().persist(category);
		}
		else
			category = (Category)query.getResultList().get(0);
		return category;
	}
	private Vendor rfidVendor(Long division_id,String name,Long action_id) {
		// The same find-or-create as rfidCategory, but for vendors keyed by division instead of
		// laboratory.
		Vendor vendor = null;
		Query query = getEntityManager().createQuery("from Vendor where name=:name and division_id=:division_id and action_off_id is null");
		query.setParameter("name",name);
		query.setParameter("division_id",division_id);
		if(query.getResultList().isEmpty()) {
			vendor = new Vendor();
			vendor.setName(name);
			vendor.setDivision_id(division_id);
			vendor.setAction_id(action_id);
			getEntityManager().persist(vendor);
		}
		else
			vendor = (Vendor)query.getResultList().get(0);
		return vendor;
	}
	private Long rfidItem(Long laboratory_id,Long category_id,Long vendor_id,String barcode,String location,Action action) {
		// Creates a placeholder item whose description and barcode are both the scanned barcode,
		// with amount 0. It then records the location history and two links under the laboratory:
		// the history id as type 54 and the item id as type 55. The generated item id is returned.
		Item item = new Item();
		item.setDescription(barcode);
		item.setAmount(0L);
		item.setBarcode(barcode);
		item.setLocation(location);
		item.setAction_id(action.getAction_id());
		item.setCategory_id(category_id);
		item.setVendor_id(vendor_id);
		getEntityManager().persist(item);
		actionLog(updateLocation(item,action),laboratory_id,54L,action.getAction_id());
		actionLog(item.getItem_id(),laboratory_id,55L,action.getAction_id());
		return item.getItem_id();
	}
	private Long rfidItem(Long laboratory_id,Item item,String location,Action action) {
		// Moves a known item only when the location text differs, then records a type-54 link to
		// the new history row. It returns null when the location is unchanged, so callers report
		// only real moves. A null location throws at the equals call.
		if(!location.equals(item.getLocation())) {
			item.setLocation(location);
			getEntityManager().merge(item);
			actionLog(updateLocation(item,action),laboratory_id,54L,action.getAction_id());
			return item.getItem_id();
		}
		return null;
	}
	@Override
	@Transactional
	public void processInformation(Long laboratory_id,List<List<String>> body,Object fileName,Long user_id,UploadInfo uploadInfo) {
		// Column indexes of an upload row; columns past LOCATION are ignored.
		int BARCODE = 0,CATEGORY = 1,VENDOR = 2,NAME = 3,CATALOG = 4,AMOUNT = 5,UNITS = 6,LOCATION = 7,NUMBER_OF_FIELDS = 8;
		Laboratory laboratory = getEntityManager().find(Laboratory.class,laboratory_id);
		int line = 1;
		// the whole upload is skipped if any line is short or has a non-numeric amount
		for (List<String> nextLine:body) {
			// A row with fewer than eight columns stops the method before the Action is created,
			// so nothing is written.
			if(nextLine.size() < NUMBER_OF_FIELDS)return;
			try{
				// Long.valueOf rejects values such as "", "1.5" or "10 ml". Any such row makes the
				// whole upload return unwritten, as the check runs on every row before the write
				// loop starts.
				Long.valueOf(nextLine.get(AMOUNT));
			}
			catch(Exception e) {
				return;
			}
		}
		// Only after every row has passed the checks is the Action persisted and the write loop
		// started.
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(35L);
		getEntityManager().persist(action);
		line = 1;
		for (List<String> nextLine:body) {
			// The barcode is matched against all items, not only this laboratory's. When a match
			// exists, the query runs again to fetch the row.
			Query query = getEntityManager().createQuery("from Item where barcode=:barcode");
			query.setParameter("barcode",nextLine.get(BARCODE));
			if(query.getResultList().isEmpty()) {
				// A new barcode gets its category found or created in this laboratory and its
				// vendor in the laboratory's division. For example, the row
				// ["B1","Reagents","V1","Buffer","C-9","10","ml","Shelf 2"] yields an item with
				// amount 10, units ml at Shelf 2.
				Category category = rfidCategory(laboratory_id,nextLine.get(CATEGORY),action.getAction_id());
				Vendor vendor = rfidVendor(laboratory.getDivision_id(),nextLine.get(VENDOR),action.getAction_id());
				Item item = new Item();
				item.setDescription(nextLine.get(NAME));
				item.setCatalog(nextLine.get(CATALOG));
				item.setBarcode(nextLine.get(BARCODE));
				item.setAmount(Long.valueOf(nextLine.get(AMOUNT)));
				item.setUnits(nextLine.get(UNITS));
				item.setLocation(nextLine.get(LOCATION));
				item.setAction_id(action.getAction_id());
				item.setCategory_id(category.getCategory_id());
				item.setVendor_id(vendor.getVendor_id());
				getEntityManager().persist(item);
				// New items get a location history row but no type-54 or type-55 links, unlike the
				// placeholder items created by rfidItem.
				updateLocation(item,action);
			}
			else
				rfidItem(laboratory_id,(Item)query.getResultList().get(0),nextLine.get(LOCATION),action);
			line++;
		}
	}
	@Override
	@Transactional
	public void processLocation(Long laboratory_id,List<List<String>> body,Object fileName,Long user_id,UploadInfo uploadInfo) {
		// Rows hold only a barcode and a location. Unknown barcodes are filed under a category
		// literally named "Category" and a vendor named "Vendor", which rfidCategory and
		// rfidVendor create on first use.
		int BARCODE = 0,LOCATION = 1;
		String CATEGORY = "Category",VENDOR = "Vendor";
		int NUMBER_OF_FIELDS = 2;
		Laboratory laboratory = getEntityManager().find(Laboratory.class,laboratory_id);
		int line = 1;
		for (List<String> nextLine:body) {
			// Only rows shorter than two columns reject the whole upload; there is no numeric
			// column to check here.
			if(nextLine.size() < NUMBER_OF_FIELDS)return;
		}
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(35L);
		getEntityManager().persist(action);
		line = 1;
		for (List<String> nextLine:body) {
			Query query = getEntityManager().createQuery("from Item where barcode=:barcode");
			query.setParameter("barcode",nextLine.get(BARCODE));
			if(query.getResultList().isEmpty()) {
				Category category = rfidCategory(laboratory_id,CATEGORY,action.getAction_id());
				Vendor vendor = rfidVendor(laboratory.getDivision_id(),VENDOR,action.getAction_id());
				Long item_id = rfidItem(laboratory_id,category.getCategory_id(),vendor.getVendor_id(),nextLine.get(BARCODE),nextLine.get(LOCATION),action);
				// The new-item overload returns the generated id, so every unknown barcode is
				// reported in the new-items list.
				if(item_id != null)uploadInfo.getNewItems().add(item_id);
			}
			else {
				Long item_id = rfidItem(laboratory_id,(Item)query.getResultList().get(0),nextLine.get(LOCATION),action);
				// A null here means the location was unchanged, so only items that actually moved
				// appear in the updated list.
				if(item_id != null)uploadInfo.getUpdatedItems().add(item_id);
			}
			line++;
		}
	}
	@Override
	@Transactional
	public void suppress(RfidLocation location) {
		// Marks the RFID location as processed with the value 1 and merges the caller's object.
		location.setProcessed(1L);
		getEntityManager().merge(location);
	}	
	private void updateAmount(Item item,Long stock,Long amount,Action action) {
		// Records the amount taken and the resulting stock as an HAmount row, then writes the
		// reduced amount with a native update. That update bypasses the managed Item, so its
		// in-memory amount keeps the old value. takeCollectionKit refreshes before each read for
		// this reason.
		HAmount hamount = new HAmount();
		hamount.setTaken(amount);
		hamount.setStock(stock);
		hamount.setItem_id(item.getItem_id());
		hamount.setAction_id(action.getAction_id());
		getEntityManager().persist(hamount);
		Query query = entityManager.createNativeQuery("update INV_Item set amount=:amount,udate=:udate where item_id=:item_id");
		// The new amount is computed from the Item object passed in, not from the stock argument.
		// The udate column receives the action id.
		query.setParameter("amount", item.getAmount() - amount);
		query.setParameter("item_id", item.getItem_id());
		query.setParameter("udate", action.getAction_id());
    	query.executeUpdate();
	}
	@Override
	@Transactional
	public String updateAmount(Long id,Long amount,Long user_id) {
		Item item = getEntityManager().find(Item.class, id);
		// The resulting stock is what would remain after taking amount. For example, 10 on hand
		// and 4 taken gives 6.
		Long stock = item.getAmount() - amount;
		// A shortfall writes nothing and reports the negative stock with the current amount. For
		// example, 3 on hand and 5 requested returns "-2_3".
		if(stock < 0)return stock+"_"+item.getAmount();
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(3L);
		getEntityManager().persist(action);
		updateAmount(item,stock,amount,action);
		// Returns stock and the amount before the take, joined by "_". For example, 10 on hand and
		// 4 taken returns "6_10", because the native update leaves the loaded Item unchanged.
		return stock+"_"+item.getAmount();
	}
	private void placeOrder(Map<String,String> fields,long item_id,long action_id) {
		// The fields map must contain the keys order, price, ponumber and orderdate, since a
		// missing key throws on equals. An empty string leaves amount, price or orderdate unset. A
		// non-numeric amount or price throws NumberFormatException.
		Order order = new Order();
		order.setItem_id(item_id);
		if(!fields.get("order").equals(""))
			order.setAmount(Long.valueOf(fields.get("order")));
		if(!fields.get("price").equals(""))
			order.setPrice(Float.valueOf(fields.get("price")));
		order.setPonumber(fields.get("ponumber"));
		if(!fields.get("orderdate").equals(""))
			order.setOrderdate(fields.get("orderdate"));
		order.setAction_id(action_id);
		getEntityManager().persist(order);
	}
	@Override
	@Transactional
	public void placeOrder(Map<String,Map<String,String>> values,long division_id,long laboratory_id,Long user_id) throws Exception {
		// All orders and any catalog items created by this call share one Action.
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(4L);
		getEntityManager().persist(action);
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,Map<String,String>> entry = (Map.Entry)iter.next();
			Map<String,String> fields = entry.getValue();
			// An entry with a "category" field describes a new catalog item, which is created
			// first and then ordered. Any other entry's key is taken as an existing item id. For
			// example, key "17" orders item 17.
			if(fields.get("category") != null) {
				Long item_id = catalogItem(fields,division_id,laboratory_id,action.getAction_id());
				placeOrder(fields,item_id,action.getAction_id());
			}
			else
				placeOrder(fields,Long.valueOf(entry.getKey()),action.getAction_id());
		}
	}
	@Override
	@Transactional
	public void completeOrder(Map<String,Map<String,String>> values,Long user_id) {
		// Map keys are order ids, and each order is closed under this action after its stock has
		// been added.
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(5L);
		getEntityManager().persist(action);
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,Map<String,String>> entry = (Map.Entry)iter.next();
			Map<String,String> fields = entry.getValue();
			Order order = getEntityManager().find(Order.class,Long.valueOf(entry.getKey()));
			Item item = getEntityManager().find(Item.class,order.getItem_id());
			// Receiving adds the ordered amount to the stock, so 6 on hand plus an order of 4
			// gives 10. Both amounts are unboxed, so a null on either side throws and rolls back
			// every order in the call.
			item.setAmount(item.getAmount() + order.getAmount());
			item.setUdate(action.getAction_id());
			getEntityManager().merge(item);
			order.setPonumber(fields.get("ponumber"));
			order.setCompleted(fields.get("completed"));
			// Setting action_off_id retires the order, so only open orders keep a null there.
			order.setAction_off_id(action.getAction_id());
			getEntityManager().merge(order);
		}
	}
	@Override
	@Transactional
	public void rejectOrder(List<NameValue> values,String rejectiondate,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(44L);
		getEntityManager().persist(action);
		for(NameValue nv:values) {
			// Each NameValue carries an order id and the rejection reason, which is stored as the
			// order's description. The rejection date goes into the completed field, and the order
			// is closed.
			Order order = getEntityManager().find(Order.class,nv.getName_id());
			order.setDescription(nv.getValue());	
			order.setCompleted(rejectiondate);
			order.setAction_off_id(action.getAction_id());
			getEntityManager().merge(order);
		}
	}
	private Long catalogItem(Map<String,String> fields,long division_id,long laboratory_id,long action_id) throws Exception {
		Category category = null;
		try{
			// getSingleResult throws on no match and also on several matches. In both cases the
			// catch creates a new category with this name in the laboratory.
			Query query = entityManager.createQuery("from Category where laboratory_id=:laboratory_id and name=:name");
			query.setParameter("laboratory_id",laboratory_id);
			query.setParameter("name",fields.get("category"));
			category = (Category)query.getSingleResult();
		}
		catch(Exception e){
			category = new Category();
			category.setName(fields.get("category"));
			category.setLaboratory_id(laboratory_id);
			category.setAction_id(action_id);
			entityManager.persist(category);
		}
		Vendor vendor = null;
		try{
			// The vendor is resolved in the same way, looked up by name within the division and
			// created when the lookup throws.
			Query query = entityManager.createQuery("from Vendor where division_id=:division_id and name=:name");
			query.setParameter("division_id",division_id);
			query.setParameter("name",fields.get("vendor"));
			vendor = (Vendor)query.getSingleResult();
		}
		catch(Exception e){
			vendor = new Vendor();
			vendor.setName(fields.get("vendor"));
			vendor.setDivision_id(division_id);
			vendor.setAction_id(action_id);
			entityManager.persist(vendor);
		}
		Item item = new Item();
		item.setCategory_id(category.getCategory_id());
		item.setDescription(fields.get("description"));
		item.setCatalog(fields.get("catalog"));
		item.setVendor_id(vendor.getVendor_id());
		item.setBarcode(fields.get("barcode"));
		// Location is optional: a missing key or an empty value leaves it unset. The amount,
		// threshold and expiration keys must be present, with "" meaning unset.
		if(fields.get("location") != null && !fields.get("location").equals(""))
			item.setLocation(fields.get("location"));
		if(!fields.get("amount").equals(""))
			item.setAmount(Long.valueOf(fields.get("amount")));
		if(!fields.get("threshold").equals(""))
			item.setThreshold(Long.valueOf(fields.get("threshold")));
		if(!fields.get("expiration").equals(""))
			item.setExpiration(fields.get("expiration"));
		item.setAction_id(action_id);
		entityManager.persist(item);
		// Returns the generated id so placeOrder and ordersFromCatalog can attach an order to the
		// new item.
		return item.getItem_id();
	}
	@Override
	@Transactional
	public void itemsFromCatalog(Map<String,Map<String,String>> values,long division_id,long laboratory_id,long user_id) throws Exception {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(4L);
		getEntityManager().persist(action);
		// The map keys are not used here; each entry's fields alone create one catalog item.
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,Map<String,String>> entry = (Map.Entry)iter.next();
			Map<String,String> fields = entry.getValue();
			catalogItem(fields,division_id,laboratory_id,action.getAction_id());
		}
	}
	@Override
	@Transactional
	public void ordersFromCatalog(Map<String,Map<String,String>> values,long division_id,long laboratory_id,long user_id) throws Exception {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(4L);
		getEntityManager().persist(action);
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,Map<String,String>> entry = (Map.Entry)iter.next();
			Map<String,String> fields = entry.getValue();
			// Creates the catalog item and an order for it in one step, reading the order fields
			// with the same rules as the private placeOrder.
			Long item_id = catalogItem(fields,division_id,laboratory_id,action.getAction_id());
			Order order = new Order();
			order.setItem_id(item_id);
			if(!fields.get("order").equals(""))
				order.setAmount(Long.valueOf(fields.get("order")));
			if(!fields.get("price").equals(""))
				order.setPrice(Float.valueOf(fields.get("price")));
			order.setPonumber(fields.get("ponumber"));
			if(!fields.get("orderdate").equals(""))
				order.setOrderdate(fields.get("orderdate"));
			order.setAction_id(action.getAction_id());
			getEntityManager().persist(order);
		}
	}
	@Override
	@Transactional
	public Long addLaboratory(Laboratory laboratory,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(6L);
		// The new laboratory and the creator's access row share this Action.
		getEntityManager().persist(action);
		laboratory.setAction_id(action.getAction_id());
		entityManager.persist(laboratory);
		// The creating user is granted level 1 in the new laboratory, while addUser grants level
		// 2.
		labUserLevel(user_id,laboratory.getLaboratory_id(),1L,action.getAction_id());
		return laboratory.getLaboratory_id();
	}
	@Override
	@Transactional
	public void editLaboratory(Laboratory laboratory,HLaboratory hlaboratory,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(7L);
		getEntityManager().persist(action);
		// The history row is stamped with the new action and persisted before the caller's
		// laboratory is merged. Each edit pattern below follows this same order.
		hlaboratory.setAction_id(action.getAction_id());
		entityManager.persist(hlaboratory);		
		entityManager.merge(laboratory);
	}
	@Override
	@Transactional
	public void suppressLaboratory(Laboratory laboratory,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(8L);
		getEntityManager().persist(action);
		// Suppressing only sets action_off_id and merges; the row stays in the table. The other
		// suppress methods work the same way.
		laboratory.setAction_off_id(action.getAction_id());
		entityManager.merge(laboratory);
	}
	@Override
	@Transactional
	public void selectLaboratory(long division_id,long user_id,long laboratory_id) {
		// Switches the current laboratory on the user's active membership rows in the division. No
		// Action row is written for this.
		Query query = entityManager.createNativeQuery("update USE_UserCategoryDivision set laboratory_id=:laboratory_id where division_id=:division_id and user_id=:user_id and action_off_id is null");
		query.setParameter("division_id",division_id);
		query.setParameter("user_id",user_id);
		query.setParameter("laboratory_id",laboratory_id);
		query.executeUpdate();
	}
	@Override
	@Transactional
	public Long addVendor(Vendor vendor,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		// The vendor is stamped with the new action before persisting, and its generated id is
		// returned.
		action.setActionname_id(9L);
		getEntityManager().persist(action);
		vendor.setAction_id(action.getAction_id());
		entityManager.persist(vendor);
		return vendor.getVendor_id();
	}
	@Override
	@Transactional
	public void editVendor(Vendor vendor,HVendor hvendor,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(10L);
		getEntityManager().persist(action);
		// The vendor history row gets this action's id, linking it to the edit that replaced it.
		hvendor.setAction_id(action.getAction_id());
		entityManager.persist(hvendor);
		entityManager.merge(vendor);
	}
	@Override
	@Transactional
	public void suppressVendor(Vendor vendor,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(11L);
		getEntityManager().persist(action);
		vendor.setAction_off_id(action.getAction_id());
		entityManager.merge(vendor);
	}
	@Override
	@Transactional
	public Long addCategory(Category category,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		// Category creation follows the same stamp-then-persist order as addVendor.
		action.setActionname_id(12L);
		getEntityManager().persist(action);
		category.setAction_id(action.getAction_id());
		entityManager.persist(category);
		return category.getCategory_id();
	}
	@Override
	@Transactional
	public void editCategory(Category category,HCategory hcategory,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(13L);
		getEntityManager().persist(action);
		// The category history is persisted under this edit's action before the merge.
		hcategory.setAction_id(action.getAction_id());
		entityManager.persist(hcategory);
		entityManager.merge(category);
	}
	@Override
	@Transactional
	public void suppressCategory(Category category,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(14L);
		getEntityManager().persist(action);
		category.setAction_off_id(action.getAction_id());
		entityManager.merge(category);
	}
	@Override
	@Transactional
	public void changeVendor(Long vendor_id,List<NameValue> values,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(46L);
		getEntityManager().persist(action);
		for(NameValue nv:values) {
			Item item = getEntityManager().find(Item.class, nv.getName_id());
			// Before each item's vendor is overwritten, the old vendor id is logged as type 57
			// under the item, so earlier values stay recorded.
			actionLog(item.getVendor_id(),item.getItem_id(),57L,action.getAction_id());
			item.setVendor_id(vendor_id);
			entityManager.merge(item);
		}
	}
	@Override
	@Transactional
	public void changeCategory(Long category_id,List<NameValue> values,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(45L);
		getEntityManager().persist(action);
		for(NameValue nv:values) {
			Item item = getEntityManager().find(Item.class, nv.getName_id());
			// The same as changeVendor, but the previous category id is logged as type 56 before
			// the new one is set.
			actionLog(item.getCategory_id(),item.getItem_id(),56L,action.getAction_id());
			item.setCategory_id(category_id);
			entityManager.merge(item);
		}
	}
	@Override
	@Transactional
	public void editItems(Long task_id,List<NameValue> ids,Set<String> selected,Set<String> extra,List<NameValue> values,Item template,Long user_id) throws Exception {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(16L);
		getEntityManager().persist(action);
		for(NameValue id:ids) {
			Item item = getEntityManager().find(Item.class,id.getName_id());
			// Each NameValue in ids names an item. The selected set lists the field names to copy
			// from the template; when it is empty, no HItem snapshot is taken and no fields
			// change.
			if(selected.size() > 0) {
				// The snapshot is built from the item before any field is overwritten, so the
				// history row holds the values from before the edit.
				HItem hitem = new HItem(item);
				hitem.setAction_id(action.getAction_id());
				entityManager.persist(hitem);
				if(selected.contains("category_id"))
        			item.setCategory_id(template.getCategory_id());
        		if(selected.contains("description"))
        			item.setDescription(template.getDescription());
				if(selected.contains("catalog"))
        			item.setCatalog(template.getCatalog());
        		if(selected.contains("vendor_id"))
		        	item.setVendor_id(template.getVendor_id());
        		if(selected.contains("amount"))
		        	item.setAmount(template.getAmount());
				if(selected.contains("units"))
		        	item.setUnits(template.getUnits());
				if(selected.contains("threshold"))
        			item.setThreshold(template.getThreshold());
				if(selected.contains("expiration"))
		        	item.setExpiration(template.getExpiration());
				entityManager.merge(item);
				// Both branches close the item's existing type-48 links. A non-null template value
				// then writes a new link, so a null template value clears billing. Suggested price
				// (53) and regulation (52) below follow the same rule.
				if(selected.contains("billing")) {
					if(template.getBilling() == null)
						inactivateParent(item.getItem_id(),48L,action.getAction_id());
					else {
						inactivateParent(item.getItem_id(),48L,action.getAction_id());
						actionLog(template.getBilling(),item.getItem_id(),48L,action.getAction_id());
					}
				}
				if(selected.contains("suggestedprice")) {
					if(template.getSuggestedprice() == null)
						inactivateParent(item.getItem_id(),53L,action.getAction_id());
					else {
						inactivateParent(item.getItem_id(),53L,action.getAction_id());
						actionLog(template.getSuggestedprice(),item.getItem_id(),53L,action.getAction_id());
					}
				}
				if(selected.contains("regulation")) {
					if(template.getRegulation() == null)
						inactivateParent(item.getItem_id(),52L,action.getAction_id());
					else {
						inactivateParent(item.getItem_id(),52L,action.getAction_id());
						actionLog(template.getRegulation(),item.getItem_id(),52L,action.getAction_id());
					}
				}
			}
			// The extra set holds column style ids as strings. Only values whose id is in it are
			// written. For example, extra {"12"} with values for ids 12 and 7 writes only column
			// 12, trimmed.
			if(extra.size() > 0) {
				annotationLog(item.getItem_id(),task_id,action.getAction_id());
				for(NameValue nv:values) {
					if(extra.contains(String.valueOf(nv.getName_id())))
						annotationValues(item.getItem_id(),nv.getName_id(),nv.getValue().trim(),action.getAction_id());
				}
			}
		}
	}
	@Override
	@Transactional
	public Long addItem(Item item,Long task_id,List<NameValue> values,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(15L);
		getEntityManager().persist(action);
		// The item is persisted first so its generated id exists for the links and annotations
		// below.
		item.setAction_id(action.getAction_id());
		entityManager.persist(item);
		// Billing, suggested price and regulation links are written only for non-null values,
		// because a new item has none to close.
		if(item.getBilling() != null)
			actionLog(item.getBilling(),item.getItem_id(),48L,action.getAction_id());
		if(item.getSuggestedprice() != null)
			actionLog(item.getSuggestedprice(),item.getItem_id(),53L,action.getAction_id());
		if(item.getRegulation() != null)
			actionLog(item.getRegulation(),item.getItem_id(),52L,action.getAction_id());
		// An empty or null location adds no location history.
		if(item.getLocation() != null && !item.getLocation().equals(""))
			updateLocation(item,action);			
		// Links the item to the task with a type-40 row and stores each trimmed column value.
		annotation(item.getItem_id(),task_id,values,action.getAction_id());
		return item.getItem_id();
	}
	@Override
	@Transactional
	public void editItem(Item item,HItem hitem,Long task_id,List<NameValue> values,String location,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(16L);
		getEntityManager().persist(action);
		// The history row passed in is persisted under this edit before any change to the item.
		hitem.setAction_id(action.getAction_id());
		entityManager.persist(hitem);		
		// A null current location counts as "". For example, a current null and a new "Shelf 3"
		// updates the location, while a new "" leaves it as it is. A null location argument skips
		// the update.
		if(location != null && !location.equals(item.getLocation() != null ? item.getLocation() : "")) {
			// The new text goes through Util.setStringLength with Constants.BASIC_VARCHAR_LENGTH
			// before it is stored.
			location = Util.setStringLength(location, Constants.BASIC_VARCHAR_LENGTH);
			item.setLocation(location);
			updateLocation(item,action);
		}
		entityManager.merge(item);
		// Each edit closes the existing billing links and, when billing is non-null, writes a
		// fresh one. This happens even when the value did not change, and the same holds for price
		// and regulation.
		if(item.getBilling() == null)
			inactivateParent(item.getItem_id(),48L,action.getAction_id());
		else {
			inactivateParent(item.getItem_id(),48L,action.getAction_id());
			actionLog(item.getBilling(),item.getItem_id(),48L,action.getAction_id());
		}
		if(item.getSuggestedprice() == null)
			inactivateParent(item.getItem_id(),53L,action.getAction_id());
		else {
			inactivateParent(item.getItem_id(),53L,action.getAction_id());
			actionLog(item.getSuggestedprice(),item.getItem_id(),53L,action.getAction_id());
		}
		if(item.getRegulation() == null)
			inactivateParent(item.getItem_id(),52L,action.getAction_id());
		else {
			inactivateParent(item.getItem_id(),52L,action.getAction_id());
			actionLog(item.getRegulation(),item.getItem_id(),52L,action.getAction_id());
		}	
		annotation(item.getItem_id(),task_id,values,action.getAction_id());
	}
	@Override
	@Transactional
	public void suppressItem(Item item,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(17L);
		getEntityManager().persist(action);
		// Closes the item under this action; its stock, links and annotations are left as they
		// are.
		item.setAction_off_id(action.getAction_id());
		entityManager.merge(item);
	}
	@Override
	@Transactional
	public Long addNoteType(NoteType noteType,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(18L);
		getEntityManager().persist(action);
		// The note type is stamped and persisted, and its generated id is returned.
		noteType.setAction_id(action.getAction_id());
		entityManager.persist(noteType);
		return noteType.getNotetype_id();
	}
	@Override
	@Transactional
	public void editNoteType(NoteType noteType,HNoteType hnoteType,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(19L);
		getEntityManager().persist(action);
		// The note type history is persisted before the merge, as in the other edit methods.
		hnoteType.setAction_id(action.getAction_id());
		entityManager.persist(hnoteType);
		entityManager.merge(noteType);
	}
	@Override
	@Transactional
	public void suppressNoteType(NoteType noteType,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(20L);
		getEntityManager().persist(action);
		// Retires the note type without touching anything that references it.
		noteType.setAction_off_id(action.getAction_id());
		entityManager.merge(noteType);
	}
	@Override
	@Transactional
	public void noteAdd(Note note,long credentials,long user_id) throws Exception{
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(21L);
		getEntityManager().persist(action);
		// The note is stamped with the new action and persisted; the credentials argument plays no
		// part here.
		note.setAction_id(action.getAction_id());
		entityManager.persist(note);
	}
	@Override
	@Transactional
	public void uploadDocument(Document document,long laboratory_id,User user) throws Exception {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(22L);
		getEntityManager().persist(action);
		// Each uploaded document gets its own new folder in the laboratory and starts at version
		// 1. Later versions go through updateDocument with that folder id.
		DocumentFolder documentFolder = new DocumentFolder();
		documentFolder.setLaboratory_id(laboratory_id);
		getEntityManager().persist(documentFolder);
		document.setAction_id(action.getAction_id());
		document.setDocumentFolder_id(documentFolder.getDocumentFolder_id());
		document.setVersion(1L);
		getEntityManager().persist(document);
	}
	@Override
	@Transactional
	public void updateDocument(Document document,Long folder_id,User user) throws Exception {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(22L);
		getEntityManager().persist(action);
		// Closes every active document in the folder before the new version is added, so only the
		// newest stays active.
		Query query = entityManager.createNativeQuery("update USE_Document set action_off_id=:action_off_id where documentFolder_id=:folder_id and action_off_id is null");
		query.setParameter("action_off_id",action.getAction_id());
		query.setParameter("folder_id",folder_id);
		query.executeUpdate();
		// Counts every document in the folder, closed ones included, before the new one is
		// persisted. For example, versions 1 and 2 give a count of 2, so the new document becomes
		// version 3.
		long version = getValue("select count(document_id) from USE_Document where documentFolder_id="+folder_id).longValue();
		version++;
		document.setAction_id(action.getAction_id());
		document.setDocumentFolder_id(folder_id);
		document.setVersion(version);
		getEntityManager().persist(document);
	}
	@Override
	@Transactional
	public Long addUser(Long division_id,User user,Long category,Long laboratory,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(23L);
		getEntityManager().persist(action);
		user.setAction_id(action.getAction_id());
		entityManager.persist(user);
		// A new user gets one membership row in the division, with the given category and
		// laboratory, and level 2 in that laboratory.
		userCategoryDivision(division_id,user.getUser_id(),category,laboratory,action.getAction_id());
		labUserLevel(user.getUser_id(),laboratory,2L,action.getAction_id());
		return user.getUser_id();
	}
	private void userCategoryDivision(Long division_id,Long user_id,Long category_id,Long laboratory_id,Long action_id) {
		// Creates a membership row tying the user to a division, category and laboratory under the
		// given action.
		UserCategoryDivision userCategoryDivision = new UserCategoryDivision();
		userCategoryDivision.setAction_id(action_id);
		userCategoryDivision.setUser_id(user_id);
		userCategoryDivision.setDivision_id(division_id);
		userCategoryDivision.setCategory_id(category_id);
		userCategoryDivision.setLaboratory_id(laboratory_id);
		getEntityManager().persist(userCategoryDivision);
	}
	private void updateCategory(Long division_id,Long user_id,Long category_id,Long laboratory_id,Long action_id) {
		// Closes all the user's active memberships in the division and then inserts the new one.
		// The row from this call is then the only active membership for that user and division.
		Query query = entityManager.createNativeQuery("update USE_UserCategoryDivision set action_off_id=:action_off_id where user_id=:user_id and division_id=:division_id and action_off_id is null");
		query.setParameter("user_id",user_id);
		query.setParameter("division_id",division_id);
		query.setParameter("action_off_id",action_id);
	   	query.executeUpdate();
		userCategoryDivision(division_id,user_id,category_id,laboratory_id,action_id);
	}
	@Override
	@Transactional
	public void editUser(Long division_id,User user,Long category,Long laboratory,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(24L);
		getEntityManager().persist(action);		
		entityManager.merge(user);
		updateCategory(division_id,user.getUser_id(),category,laboratory,action.getAction_id());
		// Replaces the laboratory level row under the same action, keeping the user's existing
		// level there.
		updateUserLevel(user.getUser_id(),laboratory,action.getAction_id());
	}
	@Override
	@Transactional
	public void editUser(User user) {		
		// Merges the user with no Action, history row or membership change.
		entityManager.merge(user);
	}
	@Override
	@Transactional
	public void suppressUser(User user,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(25L);
		getEntityManager().persist(action);
		// Retires the user; membership and level rows stay active.
		user.setAction_off_id(action.getAction_id());
		entityManager.merge(user);
	}
	@Override
	@Transactional
	public void labUserLevel(long laboratory_id,long level_id,List<NameValue> values,User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(26L);
		getEntityManager().persist(action);
    	// Each NameValue's name_id is a user id. Existing levels are not closed first, unlike in
    	// changeAccessLevel.
    	for(NameValue nv:values) {
    		labUserLevel(nv.getName_id(),laboratory_id,level_id,action.getAction_id());
    	}
	}
	private void labUserLevel(long user_id,long laboratory_id,long level_id,long action_id) {
		// Inserts one level row for a user in a laboratory under the given action.
		LabUserLevel labUserLevel = new LabUserLevel();
		labUserLevel.setLaboratory_id(laboratory_id);
    	labUserLevel.setUser_id(user_id);
    	labUserLevel.setLevel_id(level_id);
    	labUserLevel.setAction_id(action_id);
    	getEntityManager().persist(labUserLevel);
	}
	private void updateUserLevel(long user_id,long laboratory_id,long action_id) {
		// the user keeps the level they have in the laboratory, or gets level 2
		Query query = entityManager.createQuery("select level_id from LabUserLevel where user_id=:user_id and laboratory_id=:laboratory_id and action_off_id is null");
		query.setParameter("user_id",Long.valueOf(user_id));
		query.setParameter("laboratory_id",Long.valueOf(laboratory_id));
		// The level is read before the disconnect below, since afterwards no active row remains.
		// For example, a user at level 1 keeps 1, while one with no row gets 2.
		List<?> levels = query.getResultList();
		disconnectUserLevel(user_id,laboratory_id,action_id);
		labUserLevel(user_id,laboratory_id,levels.isEmpty()?2L:(Long)levels.get(0),action_id);
	}
	private void disconnectUserLevel(long user_id,long laboratory_id,long action_id) {
		// Closes every active level row of the user in the laboratory.
		Query query = entityManager.createNativeQuery("update INV_LabUserLevel set action_off_id=:action_off_id where user_id=:user_id and laboratory_id=:laboratory_id and action_off_id is null");
		query.setParameter("action_off_id",Long.valueOf(action_id));
		query.setParameter("user_id",Long.valueOf(user_id));
		query.setParameter("laboratory_id",Long.valueOf(laboratory_id));
	   	query.executeUpdate();
	}
	@Override
	@Transactional
	public void disconnectUserLevel(long laboratory_id,List<NameValue> values,User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(27L);
		getEntityManager().persist(action);
		// Removes each listed user's access to the laboratory by closing their active level rows.
		for(NameValue nv:values)
			disconnectUserLevel(nv.getName_id(),laboratory_id,action.getAction_id());
	}
	@Override
	@Transactional
	public void changeAccessLevel(long user_id,long laboratory_id,long level_id,User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(26L);
		getEntityManager().persist(action);
		// Closes the old level before inserting the new one, so the user ends with one active
		// level in the laboratory from this call.
		disconnectUserLevel(user_id,laboratory_id,action.getAction_id());
		labUserLevel(user_id,laboratory_id,level_id,action.getAction_id());
	}
	@Override
	public Division getDivision(Long user_id) {
		// Rows are sorted with preset memberships first. The loop keeps overwriting division and
		// stops at the first preset row. Without any preset, the last row read is returned. No
		// rows or a failed query give null. A read error is ignored and returns what was built so
		// far.
		ResultSet rs = query("select di.division_id,di.name,di.description,ucd.preset from USE_UserCategoryDivision ucd, USE_Division di where ucd.user_id="+user_id+" and ucd.action_off_id is null and ucd.division_id=di.division_id "+
							 "order by ucd.preset desc");
		Division division = null;
		if(rs != null) {
			try{
				while(rs.next()) {
					division = new Division();
					division.setDivision_id(rs.getLong("division_id"));
					division.setName(rs.getString("name"));
					division.setDescription(rs.getString("description"));
					if(rs.getBoolean("preset"))
						break;
				}
			}
			catch(Exception e) {}
		}
		return division;
	}
	@Override
	@Transactional
	public Long addCustomType(CustomType customType,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28L);
		getEntityManager().persist(action);
		// The custom type is stamped and persisted, and its generated id is returned.
		customType.setAction_id(action.getAction_id());
		entityManager.persist(customType);
		return customType.getCustomtype_id();
	}
	@Override
	@Transactional
	public void editCustomType(CustomType customType,HCustomType hcustomType,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(29L);
		getEntityManager().persist(action);
		// The custom type history is persisted before the merge.
		hcustomType.setAction_id(action.getAction_id());
		entityManager.persist(hcustomType);
		entityManager.merge(customType);
	}
	@Override
	@Transactional
	public void suppressCustomType(CustomType customType,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(30L);
		getEntityManager().persist(action);
		// Retires only the custom type row; its tasks are not closed.
		customType.setAction_off_id(action.getAction_id());
		entityManager.merge(customType);
	}
	@Override
	@Transactional
	public Long addTask(Task task,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28L);
		getEntityManager().persist(action);
		// Tasks are stamped and persisted like custom types, under their own new Action.
		task.setAction_id(action.getAction_id());
		entityManager.persist(task);
		return task.getTask_id();
	}
	@Override
	@Transactional
	public void editTask(Task task,HTask htask,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(29L);
		getEntityManager().persist(action);
		// The task history is persisted before the merge, as with the other edits.
		htask.setAction_id(action.getAction_id());
		entityManager.persist(htask);
		entityManager.merge(task);
	}
	@Override
	@Transactional
	public void sortTasks(List<Long> sort) {
		// Positions are 1-based list order. For example, [9,4,7] sets task 9 to pos_x 1, task 4 to
		// 2 and task 7 to 3. No Action row is written.
		int position = 1;
		for (Long id:sort) {
			Query query = entityManager.createNativeQuery("update USE_Task set pos_x=:pos_x where task_id=:task_id");
			query.setParameter("pos_x",Integer.valueOf(position));
			query.setParameter("task_id",id);
	    	query.executeUpdate();
	    	position++;
		}
	}
	@Override
	@Transactional
	public void suppressTask(Task task,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(30L);
		getEntityManager().persist(action);
		// Retires only the task row; its column styles are not closed.
		task.setAction_off_id(action.getAction_id());
		entityManager.merge(task);
	}
	private Long addColumnStyleDefaults(Long columnstyle_id,String value,int position,Long action_id) {
		// Inserts one default value for a column style and returns its generated id, which
		// editColumn keeps in its list of ids to spare.
		ColumnStyleDefaults columnStyleDefaults = new ColumnStyleDefaults();
		columnStyleDefaults.setAction_id(action_id);
		columnStyleDefaults.setValue(value);
		columnStyleDefaults.setColumnstyle_id(columnstyle_id);
		columnStyleDefaults.setPosition(position);
		getEntityManager().persist(columnStyleDefaults);
		return columnStyleDefaults.getColumnstyledefaults_id();
	}
	@Override
	@Transactional
	public Long addColumn(ColumnStyle column,List<NameValue> values,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28L);
		getEntityManager().persist(action);
		column.setAction_id(action.getAction_id());
		entityManager.persist(column);
		for (NameValue nv:values) {
			// One default row is added per non-empty value, each at position 1.
			if(!nv.getValue().equals(""))
				addColumnStyleDefaults(column.getColumnstyle_id(),nv.getValue(),1,action.getAction_id());
		}
		return column.getColumnstyle_id();
	}
	@Override
	@Transactional
	public void editColumn(ColumnStyle column,HColumnStyle hcolumn,List<ColumnStyleDefaults> columnStyleDefaults,List<NameValue> valuesAdd,List<NameValue> valuesEdit,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(29L);
		getEntityManager().persist(action);
		hcolumn.setAction_id(action.getAction_id());
		entityManager.persist(hcolumn);
		List<Long> keptIds = new ArrayList<>();
		// For each edited default that matches a current one: an unchanged non-empty value is
		// kept, a changed one is closed and re-added with the new text, and a value changed to ""
		// is only closed. Ids that match no current default are skipped.
		for(NameValue nv:valuesEdit) {
			Long columnstyledefaults_id = nv.getName_id();
			for(ColumnStyleDefaults columnStyleDefault:columnStyleDefaults) {
				if(columnstyledefaults_id.equals(columnStyleDefault.getColumnstyledefaults_id())) {
					// An unchanged value of "" is not kept, so the sweep below closes it.
					if(nv.getValue().equals(columnStyleDefault.getValue())) {
						if(!nv.getValue().equals(""))
							keptIds.add(columnstyledefaults_id);
					}
					else { 
						Query query = entityManager.createNativeQuery("update USE_ColumnStyleDefaults set action_off_id=:action_off_id where columnstyledefaults_id=:columnstyledefaults_id");
						query.setParameter("columnstyledefaults_id",columnstyledefaults_id);
						query.setParameter("action_off_id",action.getAction_id());
						query.executeUpdate();
						if(!nv.getValue().equals("")) {
							Long defaultsId = addColumnStyleDefaults(column.getColumnstyle_id(),nv.getValue(),1,action.getAction_id());
							keptIds.add(defaultsId);
						}
					}
				}
			}
		}
		// Joins the kept ids with commas, for example "1,4", to splice into a NOT IN list.
		StringBuffer savedIds = new StringBuffer();
		int i = 0;
		for(Long id:keptIds) {
			if(i > 0)savedIds.append(",");
			savedIds.append(id);
			i++;
		}
		// An empty list would produce "not in ()", which SQL does not accept, so that case closes
		// every active default instead. The sweep also removes defaults left out of valuesEdit.
		// For example, defaults 1:a, 2:b and 3:c with edits 1:a and 2:x leave a and x active and
		// close b and c.
		if(savedIds.length() > 0) {
			Query query = entityManager.createNativeQuery("update USE_ColumnStyleDefaults set action_off_id=:action_off_id where columnstyle_id=:columnstyle_id and action_off_id is null and columnstyledefaults_id not in ("+savedIds+")");
			query.setParameter("columnstyle_id",column.getColumnstyle_id());
			query.setParameter("action_off_id",action.getAction_id());
			query.executeUpdate();
		}
		else {
			Query query = entityManager.createNativeQuery("update USE_ColumnStyleDefaults set action_off_id=:action_off_id where columnstyle_id=:columnstyle_id and action_off_id is null");
			query.setParameter("columnstyle_id",column.getColumnstyle_id());
			query.setParameter("action_off_id",action.getAction_id());
			query.executeUpdate();
		}
		// New defaults are inserted after the sweep so it cannot close them.
		for (NameValue nv:valuesAdd) {
			if(!nv.getValue().equals(""))
				addColumnStyleDefaults(column.getColumnstyle_id(),nv.getValue(),1,action.getAction_id());
		}
		entityManager.merge(column);
	}
	@Override
	@Transactional
	public void sortColumns(List<Long> sort) {
		// Sets column order the same way sortTasks sets task order, with 1-based positions taken
		// from the list and no Action row.
		int position = 1;
		for (Long id:sort) {
			Query query = entityManager.createNativeQuery("update USE_ColumnStyle set pos_x=:pos_x where columnstyle_id=:columnstyle_id");
			query.setParameter("pos_x",Integer.valueOf(position));
			query.setParameter("columnstyle_id",id);
	    	query.executeUpdate();
	    	position++;
		}
	}
	@Override
	@Transactional
	public void suppressColumn(ColumnStyle column,Long user_id) {		
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(30L);
		getEntityManager().persist(action);
		// Retires the column style; its defaults and stored values are left active.
		column.setAction_off_id(action.getAction_id());
		entityManager.merge(column);
	}
	private void copyColumnStyles(Long old_task_id,Long new_task_id,Long action_id) {
		// Copies each active column style of the old structure to the new one, keeping its layout.
		// The new column is persisted first so that its generated id can link the copied defaults.
		List<ColumnStyle> columnStyles = get("from ColumnStyle where structure_id="+old_task_id+" and action_off_id is null");
		for(ColumnStyle columnStyle:columnStyles) {
			ColumnStyle column = new ColumnStyle();
			column.setName(columnStyle.getName());
			column.setDescription(columnStyle.getDescription());
			column.setColumntype_id(columnStyle.getColumntype_id());
			column.setColumnview_id(columnStyle.getColumnview_id());
			column.setScript(columnStyle.getScript());
			column.setUnits(columnStyle.getUnits());
			column.setRequired(columnStyle.isRequired());
			column.setPos_x(columnStyle.getPos_x());
			column.setPos_y(columnStyle.getPos_y());
			column.setAction_id(action_id);
			column.setStructure_id(new_task_id);
			getEntityManager().persist(column);
			List<ColumnStyleDefaults> columnStyleDefaults = get("from ColumnStyleDefaults where columnstyle_id="+columnStyle.getColumnstyle_id()+" and action_off_id is null");
			for (ColumnStyleDefaults styleDefault:columnStyleDefaults) {
				ColumnStyleDefaults defaults = new ColumnStyleDefaults();
				defaults.setValue(styleDefault.getValue());
				defaults.setColumnstyle_id(column.getColumnstyle_id());
				defaults.setAction_id(action_id);
				defaults.setPosition(styleDefault.getPosition());
				getEntityManager().persist(defaults);
			}
		}
	}
	@Override
	@Transactional
	public void copyCustomType(CustomType customType,CustomType copy,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(31L);
		getEntityManager().persist(action);
		copy.setAction_id(action.getAction_id());
		// The copy is persisted first so its generated id can be set on the copied tasks.
		getEntityManager().persist(copy);
		// Only active tasks are copied, each keeping its name, description and position, and then
		// its active column styles with their defaults.
		List<Task> tasks = get("from Task where customtype_id="+customType.getCustomtype_id()+" and action_off_id is null");
		for (Task task:tasks) {
			Task taskCopy = new Task();
			taskCopy.setName(task.getName());
			taskCopy.setDescription(task.getDescription());
			taskCopy.setAction_id(action.getAction_id());
			taskCopy.setPos_x(task.getPos_x());
			taskCopy.setCustomtype_id(copy.getCustomtype_id());
			getEntityManager().persist(taskCopy);
			copyColumnStyles(task.getTask_id(),taskCopy.getTask_id(),action.getAction_id());
		}
	}
	private void annotation(Long structure_id,Long task_id,List<NameValue> values,Long action_id) {
		// Updates the item's task link first, then stores each trimmed value against its column
		// style.
		annotationLog(structure_id,task_id,action_id);
		for (NameValue nv:values) {
			annotationValues(structure_id,nv.getName_id(),nv.getValue().trim(),action_id);
		}
	}
	private void annotationLog(Long structure_id,Long task_id,Long action_id) {
		// Scans the active type-40 links. A negative parent sets parent_edit, while a non-negative
		// one becomes parent_annotation; with several, the last one read wins.
		List<ActionLog> logs = get("from ActionLog where structure_id="+structure_id+" and actiontype_id=40 and action_off_id is null");
		Long parent_annotation = null;
		boolean parent_edit = false;
		for (ActionLog log:logs) {
			if(log.getParent_id() < 0)parent_edit = true;
			else parent_annotation = log.getParent_id();
		}
		// A negative task_id adds a link only when no negative-parent link is active. A
		// non-negative one moves the link, so an item linked to task 5 and called with 8 has its
		// link to 5 closed and a link to 8 added. Calling with the same task does nothing.
		if(task_id < 0) {
			if(!parent_edit)
				actionLog(structure_id,task_id,40L,action_id);
		}
		else {
			if(parent_annotation != null) {
				if(!parent_annotation.equals(task_id)) {
					inactivate(structure_id,parent_annotation,40L,action_id);
					actionLog(structure_id,task_id,40L,action_id);
				}
			}
			else
				actionLog(structure_id,task_id,40L,action_id);
		}
	}
	private void annotationValues(Long structure_id,Long columnstyle_id,String value,Long action_id) {
		// The style lookup is outside the try, so an unknown style id throws and rolls back the
		// call.
		ColumnStyle columnStyle = getEntityManager().find(ColumnStyle.class,columnstyle_id);
		try{
			// A missing active value makes find throw, which the empty catch ignores, so the new
			// value is inserted. An equal value returns early and writes nothing.
			ColumnValue current = find("from ColumnValue where columnstyle_id="+columnStyle.getColumnstyle_id()+" and structure_id="+structure_id+" and action_off_id is null");
			if(current.getValue().equals(value))return;
			Query query = entityManager.createNativeQuery("update USE_ColumnValue set action_off_id=:action_id where columnstyle_id=:columnstyle_id and structure_id=:structure_id and action_off_id is null");
			query.setParameter("action_id", action_id);
			query.setParameter("columnstyle_id", columnStyle.getColumnstyle_id());
			query.setParameter("structure_id", structure_id);
	    	query.executeUpdate();
		}
		catch(Exception e) {}
		ColumnValue columnValue = new ColumnValue();
		columnValue.setName(columnStyle.getName());
		columnValue.setStructure_id(structure_id);
		columnValue.setColumnstyle_id(columnStyle.getColumnstyle_id());
		// setByFormat receives the column's type id along with the raw text. Name and units are
		// copied from the style, so the value row keeps them even if the style changes later.
		columnValue.setByFormat(columnStyle.getColumntype_id(),value);
		columnValue.setUnits(columnStyle.getUnits());
		columnValue.setAction_id(action_id);
		getEntityManager().persist(columnValue);		
	}
	@Override
	@Transactional
	public void itemAnnotation(Long structure_id,Long task_id,List<NameValue> values,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(32L);
		getEntityManager().persist(action);
		// Wraps annotation in its own Action so one item's task link and values can be saved
		// alone.
		annotation(structure_id,task_id,values,action.getAction_id());
	}
	private Long setNotification(Long id,Notification notification,Long type_id,Long action_id) {
		// Persists the notification, then links its id as structure to the target id as parent
		// under the given type.
		notification.setAction_id(action_id);
		getEntityManager().persist(notification);
		actionLog(notification.getNotification_id(),id,type_id,action_id);
		return notification.getNotification_id();
	}
	@Override
	@Transactional
	public Long setNotification(Long id,Notification notification,Long type_id,User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(33L);
		getEntityManager().persist(action);
		// Closes this user's active notifications of the same type on the same target, found
		// through the log rows joined to their actions. Repeated calls by one user therefore
		// replace rather than add.
		Query query = entityManager.createNativeQuery("update USE_Notification set action_off_id=:action_id where notification_id in (select structure_id from USE_ActionLog al, USE_Action an where al.parent_id=:parent_id and al.actiontype_id=:actiontype_id and al.action_off_id is null and al.action_id=an.action_id and an.user_id=:user_id)");
		query.setParameter("action_id",action.getAction_id());
		query.setParameter("parent_id",id);
		query.setParameter("actiontype_id",type_id);
		query.setParameter("user_id",user.getUser_id());
    	query.executeUpdate();
		return setNotification(id,notification,type_id,action.getAction_id());
	}
	@Override
	@Transactional
	public void setItemSignup(Long id,int days,Notification notification,Long type_id,User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(43L);
		getEntityManager().persist(action);
		// Creates days copies, each dated day D plus i, where D is the template's actiondate. For
		// example, days 3 gives D, D+1 and D+2. Zero or negative days persist only the Action. The
		// template itself is not stored, and earlier notifications stay active.
		for (int i = 0;i < days;i++) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(notification.getActiondate());
			cal.add(Calendar.DATE,i);
			Notification signup = new Notification();
			signup.setName(notification.getName());
			signup.setNotification(notification.getNotification());
			signup.setActiondate(cal.getTime());
			signup.setCount(notification.getCount());
			signup.setDivision_id(notification.getDivision_id());
			signup.setType_id(notification.getType_id());
			setNotification(id,signup,type_id,action.getAction_id());
		}
	}
	@Override
	@Transactional
	public void stopNotification(Notification notification,User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(34L);
		getEntityManager().persist(action);
		// Retires the notification under this action; its log link stays active.
		notification.setAction_off_id(action.getAction_id());
		getEntityManager().merge(notification);
	}
	private Long updateLocation(Item item,Action action) {
		// Records the item's current location, so callers must set the new location before
		// calling. The returned history id becomes the structure id of type-54 links.
		HLocation hlocation = new HLocation();
		hlocation.setItem_id(item.getItem_id());
		hlocation.setAction_id(action.getAction_id());
		hlocation.setLocation(item.getLocation());
		getEntityManager().persist(hlocation);
		return hlocation.getHlocation_id();
	}
	@Override
	@Transactional
	public void updateLocation(Item item,String location,User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(35L);
		getEntityManager().persist(action);
		// Sets and merges the new location before the history call, which reads it from the item.
		item.setLocation(location);
		getEntityManager().merge(item);
		updateLocation(item,action);
	}
	@Override
	@Transactional
	public Long addCollectionKit(CollectionKit collectionKit,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(36L);
		getEntityManager().persist(action);
		// The collection kit is stamped and persisted, and its generated id is returned.
		collectionKit.setAction_id(action.getAction_id());
		entityManager.persist(collectionKit);
		return collectionKit.getCollectionkit_id();
	}
	@Override
	@Transactional
	public void editCollectionKit(CollectionKit collectionKit,HCollectionKit hcollectionKit,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(37L);
		getEntityManager().persist(action);
		// The kit history is persisted before the merge.
		hcollectionKit.setAction_id(action.getAction_id());
		entityManager.persist(hcollectionKit);
		entityManager.merge(collectionKit);
	}
	@Override
	@Transactional
	public void suppressCollectionKit(CollectionKit collectionKit,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(38L);
		getEntityManager().persist(action);
		// Retires the kit only; its collection entries stay active.
		collectionKit.setAction_off_id(action.getAction_id());
		entityManager.merge(collectionKit);
	}
	@Override
	@Transactional
	public void copyCollectionKit(CollectionKit collectionKit,CollectionKit copy,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(31L);
		getEntityManager().persist(action);
		copy.setAction_id(action.getAction_id());
		// The copy is persisted first for its id. Each active entry is then duplicated with the
		// same item and amount.
		getEntityManager().persist(copy);
		List<Collection> collections = get("from Collection where collectionkit_id="+collectionKit.getCollectionkit_id()+
			" and action_off_id is null");
		for (Collection collection:collections) {
			Collection collectionCopy = new Collection();
			collectionCopy.setDescription(collection.getDescription());
			collectionCopy.setItem_id(collection.getItem_id());
			collectionCopy.setAmount(collection.getAmount());
			collectionCopy.setAction_id(action.getAction_id());
			collectionCopy.setCollectionkit_id(copy.getCollectionkit_id());
			getEntityManager().persist(collectionCopy);
		}
	}
	@Override
	@Transactional
	public void linkCollectionItem(Collection collection,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(39L);
		getEntityManager().persist(action);
		// Adds one item-and-amount entry to a kit under a new action.
		collection.setAction_id(action.getAction_id());
		entityManager.persist(collection);
	}
	@Override
	@Transactional
	public void editCollection(Collection collection,HCollection hcollection,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(40L);
		getEntityManager().persist(action);
		hcollection.setAction_id(action.getAction_id());
		// The collection history is persisted before the merge.
		entityManager.persist(hcollection);
		entityManager.merge(collection);
	}
	@Override
	@Transactional
	public void suppressCollection(Collection collection,Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(41L);
		getEntityManager().persist(action);
		// Retires the single kit entry.
		collection.setAction_off_id(action.getAction_id());
		entityManager.merge(collection);
	}
	@Override
	@Transactional
	public void takeCollectionKit(Properties properties,CollectionKit collectionKit,Long user_id,UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(42L);
		getEntityManager().persist(action);
		List<Collection> collections = get("from Collection where collectionkit_id="+collectionKit.getCollectionkit_id()+
				" and action_off_id is null");
		for (Collection collection:collections) {
			Item item = getEntityManager().find(Item.class, collection.getItem_id());
			getEntityManager().refresh(item);	// an earlier entry of this kit may have taken from it
			// The stock is computed from the refreshed amount. For example, an entry taking 5 from
			// an item holding 3 gives -2 and stops the take.
			Long stock = item.getAmount() - collection.getAmount();
			if(stock < 0L) {
				// The message is stored on uploadInfo before throwing, so a caller that catches
				// the exception can show it. For example, taking 5 with 3 on hand gives the
				// localized text followed by " (5>3). " and the item description.
				uploadInfo.setCode(Base.locals(properties,"Not_Available")+" ("+collection.getAmount()+">"+item.getAmount()+"). "+item.getDescription());
				// The RuntimeException rolls back the whole call, including deductions already
				// made for earlier entries and the Action row.
				throw new RuntimeException();
			}
			// An item whose expiration is before the current time stops the take, in the same way
			// as a shortfall.
			if(item.expiration() != null && item.expiration().before(new Date())) {
				uploadInfo.setCode(Base.locals(properties,"Item_Expired")+" "+item.getDescription());
				throw new RuntimeException();
			}
			updateAmount(item,stock,collection.getAmount(),action);
		}
	}
	@Override
	@Transactional
	public void setLanguage(long division_id,long user_id,long language_id) {
		// Stores the language id in the project_id column of the user's active memberships in the
		// division.
		Query query = entityManager.createNativeQuery("update USE_UserCategoryDivision set project_id=:project_id where division_id=:division_id and user_id=:user_id and action_off_id is null");
		query.setParameter("division_id",division_id);
		query.setParameter("user_id",user_id);
		query.setParameter("project_id",language_id);
	   	query.executeUpdate();
	}
	@Override
	public String noteDocuments(String note,int note_type,String document,int document_type) {
		// Returns a select-list fragment with two count subqueries, aliased notes and documents,
		// ending in a comma. The caller must follow it with another column. For example, arguments
		// "i.item_id",1,"i.item_id",2 count notes with parent_type 1 and documents with type 2 for
		// each row.
		return "(select count(note_id) from USE_Note where parent_id="+note+" and parent_type="+note_type+" and action_off_id is null) as notes,"+
			"(select count(document_id) from USE_Document where parent_id="+document+" and type="+document_type+" and action_off_id is null) as documents,";
	}
	@Override
	public User authenticate(String name,byte[] password) {
		User user = null;
		// Matches the name and the exact password bytes among active users and returns the first
		// match, or null when there is none.
		Query query = getEntityManager().createQuery("from User where name=:name and password=:password and action_off_id is null");
		query.setParameter("name",name);
		query.setParameter("password",password);
		if(!query.getResultList().isEmpty()) {
			User found = (User)query.getResultList().get(0);
			if(found != null)user = found;
		}
		return user;
	}

	@PersistenceContext
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}
	@Override
	public EntityManager getEntityManager() {
		return entityManager;
	}

}

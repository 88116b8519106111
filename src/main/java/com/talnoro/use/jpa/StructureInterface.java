/*
 * Declares the persistence contract used by the application: generic persist, find and list calls,
 * raw queries and a procedure call that return JDBC ResultSets, conversion of results into
 * GridInfo rows, and typed operations on inventory, order, note, document, user, task, column,
 * notification and collection data. Many write operations take a user id or a User. Edit
 * operations for entity types that have a history counterpart take both the entity and its history
 * object. getEntityManager exposes a JPA EntityManager.
 */
package com.talnoro.use.jpa;

import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Collection;
import com.talnoro.inventory.model.CollectionKit;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.inventory.model.history.HCategory;
import com.talnoro.inventory.model.history.HCollection;
import com.talnoro.inventory.model.history.HCollectionKit;
import com.talnoro.inventory.model.history.HItem;
import com.talnoro.inventory.model.history.HLaboratory;
import com.talnoro.inventory.model.history.HVendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.lims.model.RfidLocation;
import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.ColumnStyle;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.Document;
import com.talnoro.use.model.Note;
import com.talnoro.use.model.NoteType;
import com.talnoro.use.model.Notification;
import com.talnoro.use.model.Task;
import com.talnoro.use.model.history.HColumnStyle;
import com.talnoro.use.model.history.HCustomType;
import com.talnoro.use.model.history.HNoteType;
import com.talnoro.use.model.history.HTask;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.EntityManager;

public interface StructureInterface
{
    /**
     * The type parameter has no bound, so the compiler accepts an object of any type here.
     */
    public <T> void persist(T object);
    
    /**
     * T is inferred at the call site; under erasure the result is checked against T only where the
     * caller assigns it, so a mismatched query result fails there with ClassCastException.
     */
    public <T> T find(String query);
    
    /**
     * Elements of the returned list are likewise checked against T only when the caller reads
     * them, so a wrong element type surfaces at first use rather than at this call.
     */
    public <T> List<T> get(String query);

    /**
     * The four query overloads differ only in what is passed with the query text: nothing, a Long
     * id, a String param, or both, in that order.
     */
    public ResultSet query(String query);

    public ResultSet query(String query, Long id);

    public ResultSet query(String query, String param);
    
    public ResultSet query(String query, Long id, String param);

    /**
     * Declares the checked Exception, so every caller must catch or rethrow it.
     */
    public String value(ResultSet rs, String param) throws Exception;
    
    /**
     * Takes the same query-plus-id pair as query(String, Long).
     */
    public ResultSet procedure(String query, Long id);
    
    /**
     * Adds to rows one row per row of the result set, its cells the values as text.
     */
    public void gridInfo(ResultSet rs, List<GridInfo> rows) throws Exception;
    
    /**
     * Starts from a PreparedStatement instead of a ResultSet and, like that overload, declares
     * Exception.
     */
    public void gridInfo(PreparedStatement ps, List<GridInfo> rows) throws Exception;

    /**
     * The only gridInfo overload that takes plain query text and declares no checked exception.
     */
    public void gridInfo(String query, List<GridInfo> rows);

    public List<GridInfo> columns(long structure_id);

    /**
     * The three scalar helpers return boxed types, which can hold null, so unboxing the result
     * without a check risks NullPointerException.
     */
    public Integer getCountI(String query);

    public Double getDoubleValue(String query);

    public BigInteger getValue(String query);

    public void update(String table, String column, String value, String filter, Long id);

    // inventory
    public void parseInventory(Long task_id, List<Item> items, Long user_id);
    /**
     * Variant of parseInventory that receives items grouped by category, with vendors supplied
     * separately in a String-keyed map.
     */
    public void parseInventory(Long task_id, Map<String, Vendor> vendors, Map<Category, List<Item>> categories, Long user_id);
    /**
     * processInformation and processLocation share one parameter list; body is a list of string
     * lists and fileName is typed only as Object.
     */
    public void processInformation(Long laboratory_id, List<List<String>> body, Object fileName, Long user_id, UploadInfo uploadInfo);
    public void processLocation(Long laboratory_id, List<List<String>> body, Object fileName, Long user_id, UploadInfo uploadInfo);
    public void suppress(RfidLocation location);
    public String updateAmount(Long item_id, Long amount, Long user_id);
    /**
     * The outer order map is keyed per order and each inner map holds field name to value; the
     * division and laboratory ids are primitive, so they cannot be null.
     */
    public void placeOrder(Map<String, Map<String, String>> values, long division_id, long laboratory_id, Long user_id) throws Exception;
    /**
     * Takes the same nested map shape as placeOrder but declares no checked exception.
     */
    public void completeOrder(Map<String, Map<String, String>> values, Long user_id);
    public void rejectOrder(List<NameValue> values, String rejectiondate, Long user_id);
    /**
     * All four ids here are primitive long, user_id included, so passing a null Long throws
     * NullPointerException during unboxing before the method runs.
     */
    public void itemsFromCatalog(Map<String, Map<String, String>> values, long division_id, long laboratory_id, long user_id) throws Exception;
    public void ordersFromCatalog(Map<String, Map<String, String>> values, long division_id, long laboratory_id, long user_id) throws Exception;

    /**
     * Laboratories, vendors and categories follow one pattern: add returns a Long, edit takes the
     * entity with its history object, and suppress takes the entity.
     */
    public Long addLaboratory(Laboratory laboratory, Long user_id);
    public void editLaboratory(Laboratory laboratory, HLaboratory history, Long user_id);
    public void suppressLaboratory(Laboratory laboratory, Long user_id);
    public void selectLaboratory(long division_id, long user_id, long laboratory_id);
    public Long addVendor(Vendor vendor, Long user_id);
    public void editVendor(Vendor vendor, HVendor history, Long user_id);
    public void suppressVendor(Vendor vendor, Long user_id);
    public Long addCategory(Category category, Long user_id);
    public void editCategory(Category category, HCategory history, Long user_id);
    public void suppressCategory(Category category, Long user_id);
    public void changeVendor(Long vendor_id, List<NameValue> values, Long user_id);
    public void changeCategory(Long category_id, List<NameValue> values, Long user_id);
    /**
     * Besides the id list and values, it takes two sets of strings and a template Item, and
     * declares Exception.
     */
    public void editItems(Long task_id, List<NameValue> ids, Set<String> selected, Set<String> extra, List<NameValue> values, Item template, Long user_id) throws Exception;
    public Long addItem(Item item, Long task_id, List<NameValue> values, Long user_id);
    public void editItem(Item item, HItem hitem, Long task_id, List<NameValue> values, String location, Long user_id);
    public void suppressItem(Item item, Long user_id);

    public Long addNoteType(NoteType notetype, Long user_id);
    public void editNoteType(NoteType notetype, HNoteType history, Long user_id);
    public void suppressNoteType(NoteType notetype, Long user_id);
    public void noteAdd(Note note, long credentials, long user_id) throws Exception;
    public void uploadDocument(Document document, long laboratory_id, User user) throws Exception;
    public void updateDocument(Document document, Long folder_id, User user) throws Exception;

    public Long addUser(Long division_id, User user, Long category, Long laboratory, Long user_id);
    /**
     * Two editUser overloads exist: this one with division, category, laboratory and user ids, and
     * editUser(User) with the user alone.
     */
    public void editUser(Long division_id, User user, Long category, Long laboratory, Long user_id);
    public void editUser(User user);
    public void suppressUser(User user, Long user_id);
    public void labUserLevel(long laboratory_id, long level_id, List<NameValue> values, User user);
    public void disconnectUserLevel(long laboratory_id, List<NameValue> items, User user);
    public void changeAccessLevel(long user_id, long laboratory_id, long level_id, User user);

    public Division getDivision(Long user_id);
    
    public Long addCustomType(CustomType customtype, Long user_id);
    public void editCustomType(CustomType customtype, HCustomType history, Long user_id);
    public void suppressCustomType(CustomType customtype, Long user_id);
    public Long addTask(Task task, Long user_id);
    public void editTask(Task task, HTask history, Long user_id);
    /**
     * Takes only the list of ids, without a user id, as does sortColumns.
     */
    public void sortTasks(List<Long> ids);
    public void suppressTask(Task task, Long user_id);
    public Long addColumn(ColumnStyle columnstyle, List<NameValue> values, Long user_id);
    public void editColumn(ColumnStyle column, HColumnStyle hcolumn, List<ColumnStyleDefaults> columnStyleDefaults, List<NameValue> valuesAdd, List<NameValue> valuesEdit, Long user_id);
    public void sortColumns(List<Long> ids);
    public void suppressColumn(ColumnStyle columnstyle, Long user_id);
    public void copyCustomType(CustomType sourceCustomType, CustomType targetCustomType, Long user_id);
    public void itemAnnotation(Long structure_id, Long task_id, List<NameValue> values, Long user_id);
    public Long setNotification(Long id, Notification notification, Long type_id, User user);
    public void setItemSignup(Long id, int days, Notification notification, Long type_id, User user);
    public void stopNotification(Notification notification, User user);
    public void updateLocation(Item item, String location, User user);
    public Long addCollectionKit(CollectionKit collection, Long user_id);
    public void editCollectionKit(CollectionKit collection, HCollectionKit history, Long user_id);
    public void suppressCollectionKit(CollectionKit collection, Long user_id);
    public void copyCollectionKit(CollectionKit collectionKit, CollectionKit targetcollectionkit, Long user_id);
    public void linkCollectionItem(Collection collection, Long user_id);
    public void editCollection(Collection collection, HCollection history, Long user_id);
    public void suppressCollection(Collection collection, Long user_id);
    public void takeCollectionKit(Properties properties, CollectionKit collectionKit, Long user_id, UploadInfo uploadInfo);

    public void setLanguage(long division_id, long user_id, long language_id);
    public String noteDocuments(String note, int note_type, String document, int document_type);

    /**
     * The password arrives as a byte array rather than a String.
     */
    public User authenticate(String login, byte[] password);

    public EntityManager getEntityManager();
}

/*
 * Struts action behind the user, laboratory and language administration screens and the activity
 * and login reports. Request parameters arrive in the public fields, and each public method fills
 * output fields such as infoList, gridRows, the entity lists, uploadInfo, account_id or row_id,
 * then returns SUCCESS. All data access goes through structureService, which must be injected
 * through its setter before any method runs. Grid methods share one paging pattern: rows and page
 * come in, and GridRows goes out with page, total and records. The session holds the user's
 * language code and the matching Locals properties, which setLanguage replaces together.
 */
package com.talnoro.use.action;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.base.Locals;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.Select;
import com.talnoro.jqGrid.TableRow;
import com.talnoro.pts.model.Category;
import com.talnoro.pts.model.Level;
import com.talnoro.pts.model.User;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.ColumnType;
import com.talnoro.use.model.ColumnView;
import com.opensymphony.xwork2.Action;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

/**
 * Every action method returns SUCCESS, even when something fails; failures are reported through
 * message, uploadInfo's code, or an account_id of -1.
 */
public class Administration extends Base implements Action {

    /**
     * Created fresh by setLanguage, labUserLevel and disconnectUserLevel; its code is set only
     * when the service call throws, and then holds the exception message.
     */
    public UploadInfo uploadInfo;
    /**
     * Paging envelope for grid responses, rebuilt by each grid method.
     */
    public GridRows gridRows;
    public List<GridInfo> infoList;

    @Override
    public String execute() {
        return SUCCESS;
    }

    /**
     * Lists logins, newest first. A given user_id goes through Long.valueOf before it is placed in
     * the SQL, so a non-numeric value throws instead of querying. With user_id "7" the where
     * clause reads "ul.user_id=7 and ul.user_id=us.user_id"; with null it reads only the join.
     */
    public String logged() {
        infoList = new ArrayList<>();
        structureService.gridInfo(
            "select us.screenname,ul.host,to_char(ul.cdate,'YYYY-MM-DD HH24:MI') as cdate"
            + " from USE_UserLogged ul,USE_User us where "
            + ( user_id == null ? "" : "ul.user_id=" + Long.valueOf( user_id ) + " and" )
            + " ul.user_id=us.user_id order by userlogged_id desc"
            , infoList
        );        
        return SUCCESS;
    }

    /**
     * Copies each entry of the session's Locals properties into one Select row of key and text, in
     * the Properties iteration order, which is not sorted. Without Locals in the session,
     * properties still ends up with an empty row.
     */
    @SuppressWarnings("unchecked")
    public String locals() {
        properties = new TableRow();
        properties.setRow( new ArrayList<Select>() );
        Properties locals = getPropertiesSession().get( "Locals" );
        if ( locals != null ) {
            Iterator<Map.Entry<Object, Object>> it = locals.entrySet().iterator();
            while ( it.hasNext() ) {
                Map.Entry<Object, Object> entry = it.next();
                properties.getRow().add( new Select( (String) entry.getKey(), (String) entry.getValue() ) );
            }
            return SUCCESS;
        }
        return SUCCESS;
    }

    /**
     * Builds one grid row for each supported language, in the fixed order English, Russian,
     * Spanish. Each id is the language's numeric code as text, and each label is looked up from
     * the session properties. When the session has no Locals, the list stays empty.
     */
    @SuppressWarnings("unchecked")
    public String allLocals() {
        infoList = new ArrayList<>();
        Properties properties = getPropertiesSession().get( "Locals" );
        if ( properties == null )
            return SUCCESS;
        gridInfo( infoList
                , Integer.toString( Constants.English_Code )
                , locals( properties, "English" )
        );
        gridInfo( infoList
                , Integer.toString( Constants.Russian_Code )
                , locals( properties, "Russian" )
        );
        gridInfo( infoList
                , Integer.toString( Constants.Spanish_Code )
                , locals( properties, "Spanish" )
        );
        return SUCCESS;
    }

    /**
     * Stores the choice through the service first and only then updates the session. If the store
     * throws, the session keeps the old language, and uploadInfo carries the message. Reloading
     * Locals for the new code lets later locals and currentLanguage calls show the new texts.
     */
    public String setLanguage() {
        uploadInfo = new UploadInfo();
        try {
            structureService.setLanguage( getResearchId(), getUser().getUser_id(), language_id );
            getLongSession().put( "UserLanguage", language_id );
            getPropertiesSession().put( "Locals", Locals.properties( language_id ) );
            return SUCCESS;
        } catch(Exception e) {
            uploadInfo.setCode( e.getMessage() );
            return SUCCESS;
        }
    }

    /**
     * Leaves name as "" when the session has no Locals or the stored code matches none of the
     * three languages. It expects UserLanguage to be set whenever Locals is present.
     */
    @SuppressWarnings("unchecked")
    public String currentLanguage() {
        name = "";
        Long language =  getLongSession().get( "UserLanguage" );
        Properties properties = getPropertiesSession().get( "Locals" );
        if ( properties == null )
            return SUCCESS;
        if ( language.longValue() == Constants.English_Code ) {
            name = locals( properties, "English" );
        } else if ( language.longValue() == Constants.Russian_Code ) {
            name = locals( properties, "Russian" );
        } else if ( language.longValue() == Constants.Spanish_Code ) {
            name = locals( properties, "Spanish" );
        }
        return SUCCESS;
    }

    public String columnTypes() {
        columnTypes = structureService.get( "from ColumnType where active=true" );
        return SUCCESS;
    }

    public String columnViews() {
        columnViews = structureService.get( "from ColumnView where active=true" );
        return SUCCESS;
    }

    public String categories() {
        // The fully qualified entity name selects the pts model Category, which is the class
        // imported here.
        categories = structureService.get( "from com.talnoro.pts.model.Category" );
        return SUCCESS;
    }

    @SuppressWarnings({ "unchecked" })
    public String laboratories() {
        // Lists only the current division's laboratories that have not been switched off
        // (action_off_id is null), sorted by name. laboratoriesAll drops the switched-off filter.
        laboratories = structureService.get( "from Laboratory l where l.division_id=" + getResearchId() + " and l.action_off_id is null order by l.name" );
        return SUCCESS;
    }

    @SuppressWarnings({ "unchecked" })
    public String laboratoriesAll() {
        laboratories = structureService.get( "from Laboratory l where l.division_id=" + getResearchId() + " order by l.name" );
        return SUCCESS;
    }

    @SuppressWarnings({ "unchecked" })
    public String levels() {
        levels = structureService.get( "from Level" );
        return SUCCESS;
    }

    /**
     * Checks a laboratory name for uniqueness and puts the result in account_id. It is 0 when the
     * name is free or belongs to the record being edited (structure_id), the holder's id when
     * another laboratory has the name, and -1 on any other failure. For example, editing lab 5 and
     * typing lab 5's own name gives 0, while a name held by lab 9 gives 9. Doubling each quote
     * keeps a name like O'Neil inside the HQL string literal.
     */
    public String findSite() {
        try {
            Laboratory laboratory = structureService.find( "from Laboratory where name='" + name.trim().replace( "'", "''" ) + "'" );
            if ( structure_id != 0 && structure_id.equals( laboratory.getLaboratory_id() ) )
                account_id = 0l;
            else
                account_id = laboratory.getLaboratory_id();
        } catch(NoResultException e) {
            account_id = 0l;
        } catch(Exception e) {
            account_id = -1l;
        }
        return SUCCESS;
    }

    /**
     * Same result codes as findSite, applied to user names: 0 for free or the user being edited,
     * otherwise the holder's user_id, and -1 on other errors.
     */
    public String findUser() {
        try {
            User user = structureService.find( "from User where name='" + name.trim().replace( "'", "''" ) + "'" );
            if ( structure_id != 0 && structure_id.equals( user.getUser_id() ) )
                account_id = 0l;
            else
                account_id = user.getUser_id();
        } catch(NoResultException e) {
            account_id = 0l;
        } catch(Exception e) {
            account_id = -1l;
        }
        return SUCCESS;
    }

    /**
     * account_id 1 means another user may be added, and 0 means three or more active users already
     * exist. This is the same limit editUser enforces on add.
     */
    public String allowedUsers() {
        account_id = 1l;
        long records = structureService.getValue( "select count(*) from USE_User us where us.action_off_id is null" ).longValue();
        if ( records >= 3 )
            account_id = 0l;
        return SUCCESS;
    }

    @SuppressWarnings({ "unchecked" })
    public String users() {
        users = structureService.get( "from User" );
        return SUCCESS;
    }

    /**
     * Returns extra clauses that each begin with " and ", so they can follow a fixed where clause
     * directly. active "1" keeps active users, "0" keeps switched-off users, and any other value
     * adds no filter. category and laboratory are Longs, so only numbers reach the SQL.
     */
    private String selectedUsers() {
        StringBuilder filter = new StringBuilder();
        if ( active != null ) {
            if ( active.equals( "1" ) )
                filter.append( " and us.action_off_id is null " );
            else if ( active.equals( "0" ) )
                filter.append( " and us.action_off_id is not null " );
        }
        if ( category != null )
            filter.append( " and ca.category_id=" + category + " " );
        if ( laboratory != null )
            filter.append( " and l.laboratory_id=" + laboratory + " " );
        return filter.toString();
    }

    /**
     * Gives one row for each user whose category link in the current division is still active,
     * with the creator (us1) and creation time taken from the user's action. All matching rows are
     * fetched at once. total is records/rows+1 in integer division, so 25 records with rows 10
     * gives 3, and with the default rows of one million it gives 1.
     */
    public String manageUsers() {
        gridRows = new GridRows();
        infoList = new ArrayList<>();
        structureService.gridInfo(
            "select us.user_id as user_id,us.name as name,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,ca.name as category,l.name as laboratory,us1.screenname as added,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,"
            + " case when us.action_off_id is null then 'Yes' else 'No' end as active"
            + " from USE_User us, USE_UserCategoryDivision ucd, USE_Category ca, INV_Laboratory l, USE_Action an, USE_User us1"
            + " where us.action_id=an.action_id and us.user_id=ucd.user_id and ucd.action_off_id is null and ucd.division_id=" + getResearchId()
            + " and ucd.category_id=ca.category_id and ucd.laboratory_id=l.laboratory_id and an.user_id=us1.user_id "
            + selectedUsers()
            + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord)
            , infoList
        );

        long records = infoList.size();
        gridRows.setPage( page );
        gridRows.setTotal( (records / rows ) + 1 );
        gridRows.setRows( infoList );
        gridRows.setRecords( records );               
        return SUCCESS;
    }

    /**
     * Dispatches on the jqGrid operation in oper. row_id is the id of the affected row and stays 0
     * when nothing was done. Any exception is caught, and its text goes to message.
     */
    public String editUser() {
        try {
            if ( oper.equals( "add" ) ) {
                // Refuses to add once three active users exist. It returns row_id 0 and sets no
                // message.
                long records = structureService.getValue( "select count(*) from USE_User us where us.action_off_id is null" ).longValue();
                if ( records >= 3 ) {
                    row_id = 0l;
                    return SUCCESS;
                }

                User user = new User();
                user.setName( name );
                user.setScreenname( screenname );
                user.setEmail( email );
                user.setPhone( phone );
                user.setLocation( location );
                // Stores only the encoded form of password1.
                user.setPassword( Util.incode( password1 ) );
                // addUser returns the new user's id, which the grid uses as the row id.
                row_id = structureService.addUser( getResearchId(), user, category, laboratory, getUser().getUser_id() );
            } else {
                if ( oper.equals( "edit" ) ) {
                    // On edit, the password is left unchanged; it is set only by editPassword and
                    // changePassword.
                    User user = structureService.getEntityManager().find( User.class, Long.valueOf(id) );
                    user.setName( name );
                    user.setScreenname( screenname );
                    user.setEmail( email );
                    user.setPhone( phone );
                    user.setLocation( location );
                    structureService.editUser( getResearchId(), user, category, laboratory, getUser().getUser_id() );
                    row_id = Long.valueOf( id );
                } else {
                    if ( oper.equals( "del" ) ) {
                        User user = structureService.getEntityManager().find( User.class, Long.valueOf(id) );
                        // Only an active user is suppressed, so deleting an already switched-off
                        // user changes nothing, but row_id is still reported.
                        if ( user.getAction_off_id() == null )
                            structureService.suppressUser( user, getUser().getUser_id() );
                        row_id = Long.valueOf( id );
                    }
                }
            }
        } catch(Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }

    /**
     * Sets the password of the user chosen by id, encoded the same way as on add.
     */
    public String editPassword() {
        User user = structureService.getEntityManager().find( User.class, Long.valueOf(id) );
        user.setPassword( Util.incode( password1 ) );
        structureService.editUser( user );
        return SUCCESS;
    }

    /**
     * Sets the logged-in user's own password, never another user's.
     */
    public String changePassword() {
        User user = structureService.getEntityManager().find( User.class, getUser().getUser_id() );
        user.setPassword( Util.incode( password1 ) );
        structureService.editUser( user );
        return SUCCESS;
    }

    /**
     * Turns the given SQL's rows into grid rows, each with the user_id as row id and six cells in
     * the fixed order user_id, screenname, email, phone, location, name. Every SQL passed in must
     * therefore alias those six columns. A null result set gives an empty grid. On an error the
     * stack trace is printed, message is set, and the rows read so far are still returned.
     */
    private void manageLabUser( String sql ) {
        gridRows = new GridRows();
        List<GridInfo> users = new ArrayList<>();
        ResultSet rs = structureService.query( sql );
        try {
            if ( rs != null ) {
                while( rs.next() ) {
                    GridInfo gridInfo = new GridInfo();
                    gridInfo.setId( rs.getLong( "user_id" ) );
                    gridInfo.setCell( new ArrayList<>() );
                    gridInfo.getCell().add( rs.getString( "user_id" ) ); 
                    gridInfo.getCell().add( rs.getString( "screenname" ) );
                    gridInfo.getCell().add( rs.getString( "email" ) ); 
                    gridInfo.getCell().add( rs.getString( "phone" ) );
                    gridInfo.getCell().add( rs.getString( "location" ) ); 
                    gridInfo.getCell().add( rs.getString( "name" ) );
                    users.add( gridInfo );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }

        long records = users.size();

        gridRows.setPage( page );
        gridRows.setTotal( (records / rows ) + 1 );
        gridRows.setRows( users );
        gridRows.setRecords( records );             
    }

    /**
     * Lists active users not yet assigned to the laboratory. The last column is the user's active
     * category in this division, or '' when there is none. The scalar subquery must yield at most
     * one row per user, and the order has no direction part.
     */
    public String manageLabUser() {
        manageLabUser(
            "select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,"
            + "coalesce((select ca.name from USE_UserCategoryDivision ucd,USE_Category ca where us.user_id=ucd.user_id and ucd.action_off_id is null and ucd.division_id=" + getResearchId() + " and ucd.category_id=ca.category_id),'') as name "
            + "from USE_User us "
            + "where us.action_off_id is null and "
            + "us.user_id not in ( select lul.user_id from INV_LabUserLevel lul where lul.laboratory_id=" + laboratory_id + " and lul.action_off_id is null) "
            + "order by " + Util.formatOrder(sidx)
        );
        return SUCCESS;
    }

    /**
     * Collects the selected users by jqGrid's row checkbox prefix for the manageUsers grid. With
     * nothing selected, it returns without calling the service. Otherwise it assigns them to the
     * laboratory at level_id, and any error goes to uploadInfo.
     */
    public String labUserLevel() {
        uploadInfo = new UploadInfo();
        List<NameValue> users = new ArrayList<>();
        makeLocations( users, "jqg_manageUsers_" );
        if ( users.size() == 0 )
            return SUCCESS;
        try {
            structureService.labUserLevel( laboratory_id, level_id, users, getUser() );
        } catch(Exception e) {
            uploadInfo.setCode( e.getMessage() );
        }
        return SUCCESS;
    }

    /**
     * Lists the active users currently assigned to the laboratory, with the name of their level in
     * the last column.
     */
    public String listLabUser() {
        manageLabUser(
            "select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,ll.name as name "
            + "from USE_User us,INV_LabUserLevel lul,USE_Level ll "
            + "where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id=" + laboratory_id + " and lul.action_off_id is null and lul.level_id=ll.level_id "
            + "order by " + Util.formatOrder( sidx )
        );
        return SUCCESS;
    }

    /**
     * Uses the same selection handling as labUserLevel, but removes the selected users from the
     * laboratory.
     */
    public String disconnectUserLevel() {
        uploadInfo = new UploadInfo();
        List<NameValue> users = new ArrayList<>();
        makeLocations( users, "jqg_manageUsers_" );
        if ( users.size() == 0 )
            return SUCCESS;
        try {
            structureService.disconnectUserLevel( laboratory_id, users, getUser() );
        } catch(Exception e) {
            uploadInfo.setCode( e.getMessage() );
        }
        return SUCCESS;
    }

    /**
     * Lists the laboratories where the user given by id has an active level, with who set it and
     * when, optionally limited to one level. A local list shadows the infoList field, so the field
     * is not touched here.
     */
    public String loadLaboratories() {
        gridRows = new GridRows();
        List<GridInfo> infoList = new ArrayList<>();
        structureService.gridInfo(
            "select l.laboratory_id as id, l.name as name,ll.name as level,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,u.screenname screenname"
            + " from INV_LabUserLevel lul,INV_Laboratory l,USE_Level ll,USE_Action an,USE_User u"
            // only a plain number may reach the SQL text
            + " where lul.user_id=" + ( id != null && id.matches( "-?\\d+" ) ? id : "null" ) + " and lul.action_off_id is null and "
            + "lul.laboratory_id=l.laboratory_id and lul.level_id=ll.level_id and "
            + "lul.action_id=an.action_id and an.user_id=u.user_id "
            + (level == null ? "" : "and ll.level_id=" + level ) + " "
            + "order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord)
            , infoList
        );

        long records = infoList.size();
        gridRows.setPage( page );
        gridRows.setTotal( (records / rows ) + 1 );
        gridRows.setRows( infoList );
        gridRows.setRecords( records );               
        return SUCCESS;
    }

    /**
     * Acts only on oper "edit". After the change, it re-reads the logged-in user's level in their
     * own laboratory and stores it in the session, so a change to one's own level takes effect at
     * once. If no active row exists for that user, find's exception lands in message after the
     * change has already been made.
     */
    public String changeAccessLevel() {
        try {
            if ( oper.equals( "edit" ) ) {
                structureService.changeAccessLevel( Long.valueOf(user_id), Long.valueOf(id), level, getUser() );
                LabUserLevel labUserLevel = structureService.find( "from LabUserLevel where laboratory_id=" + getUserLaboratory() + " and user_id=" + getUser().getUser_id() + " and action_off_id is null" );
                getLongSession().put( "UserLevel", labUserLevel.getLevel_id() );
                row_id = Long.valueOf( id );
            }
        } catch(Exception e) {
            message = e.getMessage();
        }
        return SUCCESS;
    }

    /**
     * Returns every document status ordered by its id, with no paging.
     */
    public String documentStatus() {
        infoList = new ArrayList<>();
        structureService.gridInfo(
            "select documentStatus_id,name from USE_DocumentStatus order by documentStatus_id"
            , infoList
        );        
        return SUCCESS;
    }

    /**
     * Prepares the report form. By default the range runs from 14 days ago to tomorrow, so if
     * today is day N the range is N-14 to N+1. Ending tomorrow keeps today's actions inside a
     * midnight-bounded range. The user list covers every user, and the selected user defaults to
     * the one logged in.
     */
    public String activity() {

        if ( startdate.equals( "" ) ) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -14 );
            startdate = new SimpleDateFormat("yyyy-MM-dd").format( cal.getTime() );
        }
        if ( enddate.equals( "" ) ) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1 );
            enddate = new SimpleDateFormat("yyyy-MM-dd").format( cal.getTime() );
        }
        reportusers = new ArrayList<>();
        List<User> users = structureService.get( "from User order by screenname" );
        for( User user : users ) {
            Search search = new Search();
            search.setId( user.getUser_id().toString() );
            search.setValue( user.getScreenname() );
            reportusers.add( search );
        }
        if ( reportuser == null )
            reportuser = getUser().getUser_id();
        return SUCCESS;
    }

    /**
     * Paged report of actions that touched inventory items. The offset is (page-1)*rows, so page 3
     * with rows 50 skips 100 rows.
     */
    public String activities() {

        gridRows = new GridRows();
        infoList = new ArrayList<>();

        long from = ((page - 1) * rows);

        // Each present text filter adds one placeholder. caseSensitive() decides whether both
        // column and value are lowercased, and the value is wrapped in % for substring matching.
        // The placeholder order built here must match both binding sequences below, so a new
        // filter has to go into all three places at the same position.
        StringBuilder filter = new StringBuilder();
        if ( laboratory != null )
            filter.append( " and l.laboratory_id=" + laboratory + " " );
        if ( action != null )
            filter.append( " and " + (caseSensitive() ? "ae.name" : "lower(ae.name)") + " like ?" );
        if ( categoryname != null )
            filter.append( " and " + (caseSensitive() ? "ca.name" : "lower(ca.name)") + " like ?" );
        if ( description != null )
            filter.append( " and " + (caseSensitive() ? "i.description" : "lower(i.description)") + " like ?" );
        if ( catalog != null )
            filter.append( " and " + (caseSensitive() ? "i.catalog" : "lower(i.catalog)") + " like ?" );
        if ( vendor != null )
            filter.append( " and " + (caseSensitive() ? "v.name" : "lower(v.name)") + " like ?" );
        if ( barcode != null )
            filter.append( " and " + (caseSensitive() ? "i.barcode" : "lower(i.barcode)") + " like ?" );
        if ( location != null )
            filter.append( " and " + (caseSensitive() ? "i.location" : "lower(i.location)") + " like ?" );
        // Dates are compared as midnight timestamps. An empty startdate or enddate drops that
        // bound, and reportuser null or 0 means all users.
        if ( !startdate.equals( "" ) && !enddate.equals( "" ) )
            filter.append( " and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')" );
        else if ( !startdate.equals( "" ) )
            filter.append( " and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')" );
        else if ( !enddate.equals( "" ) )
            filter.append( " and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')" );
        if ( reportuser != null && reportuser != 0 )
            filter.append( " and us.user_id = ?" );

        String select = "select i.item_id as item_id,"
                + "an.action_id as action_id,"
                + "l.name as laboratory,"
                + "ae.name as action,"
                + "h.taken as taken,"
                + "us.screenname as technician,"
                + "to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,"
                + "ca.name as categoryname,"
                + "v.name as vendor,"
                + "i.description as description,"
                + "i.catalog as catalog,"
                + "i.barcode as barcode,"
                + "i.location as location "
        ;
        String count = "select count(an.action_id) ";

        // The left joins tie an action to an item through amount history, orders it created or
        // closed, item history, location history, or the item's own creation or switch-off.
        // "i.item_id is not null" keeps only actions that reached an item.
        String tables = "from USE_Action an "
                + "left join INV_HAmount h on h.action_id=an.action_id "
                + "left join INV_Order o on (o.action_id=an.action_id or o.action_off_id=an.action_id) "
                + "left join INV_HItem hi on hi.action_id=an.action_id "
                + "left join INV_HLocation hp on hp.action_id=an.action_id "
                + "left join INV_Item i on ( i.item_id=h.item_id or i.item_id=o.item_id or i.item_id=hi.item_id or i.item_id=hp.item_id or i.action_id=an.action_id or i.action_off_id=an.action_id) "
                + "left join INV_Category ca on i.category_id=ca.category_id "
                + "left join INV_Vendor v on i.vendor_id=v.vendor_id "
                + "left join INV_Laboratory l on l.laboratory_id=ca.laboratory_id, "
                + "USE_ActionName ae,"
                + "USE_User us "
                + "where an.actionname_id=ae.actionname_id and an.user_id=us.user_id"
                + " and i.item_id is not null " + filter.toString()
        ;

        try {
            // Unwraps the Hibernate session to get its JDBC connection. Limit and offset come from
            // the long fields, so only numbers are concatenated. If this part throws, the trace is
            // printed and the grid rows stay empty, while the count below still runs.
            PreparedStatement statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
                select + tables + " order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord) + " limit " + rows + " offset " + from
            );

            int index = 1;
            if ( action != null )
                statement.setString( index++, "%" + ( caseSensitive() ? action : action.toLowerCase() ) + "%" );
            if ( categoryname != null )
                statement.setString( index++, "%" + ( caseSensitive()  ? categoryname : categoryname.toLowerCase() ) + "%" );
            if ( description != null )
                statement.setString( index++, "%" + ( caseSensitive() ? description : description.toLowerCase() ) + "%" );
            if ( catalog != null )
                statement.setString( index++, "%" + ( caseSensitive() ? catalog : catalog.toLowerCase() ) + "%" );
            if ( vendor != null )
                statement.setString( index++, "%" + ( caseSensitive() ? vendor : vendor.toLowerCase() ) + "%" );
            if ( barcode != null )
                statement.setString( index++, "%" + ( caseSensitive() ? barcode : barcode.toLowerCase() ) + "%" );
            if ( location != null )
                statement.setString( index++, "%" + ( caseSensitive() ? location : location.toLowerCase() ) + "%" );
            if ( !startdate.equals( "" ) && !enddate.equals( "" ) ) {
                statement.setString( index++, startdate );
                statement.setString( index++, enddate );
            } else if ( !startdate.equals( "" ) )
                statement.setString( index++, startdate );
            else if ( !enddate.equals( "" ) )
                statement.setString( index++, enddate );
            if ( reportuser != null && reportuser != 0 )
                statement.setLong( index++, reportuser );

            structureService.gridInfo( statement, infoList );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts over the same tables and filters, without order or limit, so records is the full
        // match count used for total. The cast expects the native count to come back as a
        // BigInteger.
        Query query = structureService.getEntityManager().createNativeQuery( count + tables );
        int index = 1;
        if ( action != null )
            query.setParameter( index++, "%" + ( caseSensitive() ? action : action.toLowerCase() ) + "%" );
        if ( categoryname != null )
            query.setParameter( index++, "%" + ( caseSensitive()  ? categoryname : categoryname.toLowerCase() ) + "%" );
        if ( description != null )
            query.setParameter( index++, "%" + ( caseSensitive() ? description : description.toLowerCase() ) + "%" );
        if ( catalog != null )
            query.setParameter( index++, "%" + ( caseSensitive() ? catalog : catalog.toLowerCase() ) + "%" );
        if ( vendor != null )
            query.setParameter( index++, "%" + ( caseSensitive() ? vendor : vendor.toLowerCase() ) + "%" );
        if ( barcode != null )
            query.setParameter( index++, "%" + ( caseSensitive() ? barcode : barcode.toLowerCase() ) + "%" );
        if ( location != null )
            query.setParameter( index++, "%" + ( caseSensitive() ? location : location.toLowerCase() ) + "%" );
        if ( !startdate.equals( "" ) && !enddate.equals( "" ) ) {
            query.setParameter( index++, startdate );
            query.setParameter( index++, enddate );
        } else if ( !startdate.equals( "" ) )
            query.setParameter( index++, startdate );
        else if ( !enddate.equals( "" ) )
            query.setParameter( index++, enddate );
        if ( reportuser != null && reportuser != 0 )
            query.setParameter( index++, reportuser );
        long records = ((BigInteger) query.getSingleResult()).longValue();

        gridRows.setPage( page );
        gridRows.setTotal( (records / rows ) + 1 );
        gridRows.setRows( infoList );
        gridRows.setRecords( records );               
                              
        return SUCCESS;
    }

    /**
     * Placeholder order here is the user first, then the dates, the reverse of activities.
     * recentlyLogged binds in the same order twice.
     */
    private String loggedFrom() {
        StringBuilder filter = new StringBuilder();

        if ( reportuser != null && !reportuser.equals(0L) )
            filter.append( " and ul.user_id = ?" );
        if ( !startdate.equals( "" ) && !enddate.equals( "" ) )
            filter.append( " and ul.cdate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')" );
        else if ( !startdate.equals( "" ) )
            filter.append( " and ul.cdate >= to_timestamp(?,'YYYY-MM-DD')" );
        else if ( !enddate.equals( "" ) )
            filter.append( " and ul.cdate <= to_timestamp(?,'YYYY-MM-DD')" );

        return filter.toString();
    }

    /**
     * Paged list of logins using the same pattern as activities: a page of rows through a JDBC
     * statement and a separate native count over the same from and where part.
     */
    public String recentlyLogged() {

        gridRows = new GridRows();
        infoList = new ArrayList<>();

        // page 2 with rows 20 gives offset 20.
        long from = ((page - 1) * rows);

        String select = "select ul.userlogged_id as id,us.screenname as technician,us.email,us.phone,us.location,to_char(ul.cdate,'YYYY-MM-DD HH24:MI') as actiondate ";
        String count = "select count(ul.userlogged_id) ";
        String tables = "from USE_UserLogged ul,USE_User us where ul.user_id=us.user_id " + loggedFrom();

        try {
            PreparedStatement statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
                select + tables + " order by " + Util.formatOrder(sidx) + " " + Util.formatOrderDir(sord) + " limit " + rows + " offset " + from
            );

            int index = 1;
            if ( reportuser != null && !reportuser.equals(0L) )
                statement.setLong( index++, reportuser );
            if ( !startdate.equals( "" ) && !enddate.equals( "" ) ) {
                statement.setString( index++, startdate );
                statement.setString( index++, enddate );
            } else if ( !startdate.equals( "" ) )
                statement.setString( index++, startdate );
            else if ( !enddate.equals( "" ) )
                statement.setString( index++, enddate );

            structureService.gridInfo( statement, infoList );
        } catch (Exception e) {
            e.printStackTrace();
        }

        Query countQuery = structureService.getEntityManager().createNativeQuery( count + tables );
        int index = 1;
        if ( reportuser != null && !reportuser.equals(0L) )
            countQuery.setParameter( index++, reportuser );
        if ( !startdate.equals( "" ) && !enddate.equals( "" ) ) {
            countQuery.setParameter( index++, startdate );
            countQuery.setParameter( index++, enddate );
        } else if ( !startdate.equals( "" ) )
            countQuery.setParameter( index++, startdate );
        else if ( !enddate.equals( "" ) )
            countQuery.setParameter( index++, enddate );
        long records = ((BigInteger) countQuery.getSingleResult()).longValue();

        gridRows.setPage( page );
        gridRows.setTotal( (records / rows ) + 1 );
        gridRows.setRows( infoList );
        gridRows.setRecords( records );               
                              
        return SUCCESS;
    }

    /**
     * Copies the session language code into language_id.
     */
    public String help() {
        language_id = getLongSession().get( "UserLanguage" );
        return SUCCESS;
    }

    /**
     * Page size; the default of one million effectively returns everything on one page. It is also
     * the divisor in total, so it must not be zero.
     */
    public long rows = 1000000l;
 
    /**
     * One-based page number used for the offset and echoed back in GridRows.
     */
    public long page = 1l;

    /**
     * Sort column from the grid, passed through Util.formatOrder before it reaches SQL.
     */
    public String sidx = "";

    /**
     * Sort direction, passed through Util.formatOrderDir.
     */
    public String sord = "asc";

    /**
     * Id of the row that editUser or changeAccessLevel acted on; it stays 0 when nothing was done.
     */
    public Long row_id = 0l;

    /**
     * jqGrid operation name, compared with "add", "edit" and "del".
     */
    public String oper;

    /**
     * Row id as text, parsed with Long.valueOf wherever it is used as a key.
     */
    public String id;

    public String name;

    public String screenname;

    public Long category;

    public Long laboratory;

    public String email;

    public String phone;

    public String location;

    public String password1;

    public String password2;

    public String action;

    public String categoryname;

    public String vendor;

    public String description;

    public String catalog;

    public String barcode;

    public Long laboratory_id;

    public Long level_id;

    public Long language_id;

    /**
     * Kept as text and parsed with Long.valueOf before use in logged and changeAccessLevel.
     */
    public String user_id;

    public Long level;

    public List<ColumnType> columnTypes;

    public List<ColumnView> columnViews;

    public List<Laboratory> laboratories;

    public List<Category> categories;

    public List<Level> levels;

    public List<User> users;

    /**
     * "1" or "0" filters on active state in manageUsers; anything else leaves all users in.
     */
    public String active;

    public List<Search> reportusers;

    /**
     * Null or 0 means no user filter in the reports.
     */
    public Long reportuser;

    /**
     * An empty string means no lower bound. activity fills in a default, and activities and
     * recentlyLogged call equals on it, so it must not be null.
     */
    public String startdate = "";

    public String enddate = "";

    /**
     * Id of the record being edited, so findSite and findUser do not flag its own name.
     */
    public Long structure_id;

    /**
     * Result code of findSite, findUser and allowedUsers, as described at those methods.
     */
    public Long account_id;

    public TableRow properties;

    /**
     * Injected through the setter below; every action method depends on it.
     */
    private StructureInterface structureService;

    public StructureInterface getStructureService() {
        return structureService;
    }

    public void setStructureService(StructureInterface structureService) {
        this.structureService = structureService;
    }
}

/*
 * Serves web actions for item reminders and reservations: each action method reads fields filled
 * from the request, puts its results into fields such as infoList, gridRows, calendar or
 * uploadInfo, and returns SUCCESS. Listing methods build native SQL that links notifications to
 * items through action-log rows, and most scope them to the user's division, laboratory and own or
 * private entries, then pass the text to structureService to produce grid rows. Writes go through
 * structureService.setNotification, setItemSignup and stopNotification, and their errors are
 * reported in uploadInfo's code. Reservations (type 4) are checked for overlapping time slots
 * before saving, and the usage report adds paging, optional filters and billing totals.
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.Statistics;
import com.talnoro.pts.model.User;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Calendar;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Notification;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.ejb.HibernateEntityManager;

public class ManageNotifications extends Base implements Action{

	/**
	 * uploadInfo is recreated by each write action, and its code holds the validation or exception
	 * message when one occurs.
	 */
	public UploadInfo uploadInfo;
	public List<GridInfo> infoList;
	public GridRows gridRows;

	/**
	 * No work is done here; the result relies only on the action's default state.
	 */
	public String execute()
	{
		return SUCCESS;
	}
	
	/**
	 * Prepares the report page: fills empty date bounds with defaults, lists all users ordered by
	 * screen name for a selector, and preselects the current user; with empty fields startdate
	 * becomes today minus 90 days and enddate tomorrow, so today lies inside the range.
	 */
	public String calendar()
	{
		// startdate must be non-null; only the empty string triggers the default.
		if(startdate.equals(""))
		{
			java.util.Calendar cal=java.util.Calendar.getInstance();
			cal.add(java.util.Calendar.DATE, - 90);
			startdate=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		if(enddate.equals(""))
		{
			java.util.Calendar cal=java.util.Calendar.getInstance();
			cal.add(java.util.Calendar.DATE, 1);
			enddate=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		reportusers=new ArrayList<NameValue>();
		List<User> users=structureService.get("from User order by screenname");
		for(User user : users)
		{
			NameValue nv=new NameValue();
			nv.setId(user.getUser_id());
			nv.setValue(user.getScreenname());
			reportusers.add(nv);
		}

		// An explicit reportuser is kept, including 0, which instrumentUsage treats as all users.
		if(reportuser==null)
			reportuser=getUser().getUser_id();
		
		return SUCCESS;
	}
	
	/**
	 * Builds the WHERE clause shared by checkItemNotifications and notifyItems: type 3
	 * notifications not switched off, whose action date is already before now(), whose action
	 * belongs to the current user or that are marked private, and that are linked by an action-log
	 * row of type 42 to an item in the user's laboratory and division. The caller's FROM list must
	 * declare the aliases nt, an, al42, i and c, and further conditions must start with " and ".
	 */
	private String checkNotifications()
	{
		StringBuilder sql=new StringBuilder();
		sql.append("where nt.division_id=").append(getResearchId())
		.append(" and nt.type_id=3")
		.append(" and nt.action_off_id is null and ")
		.append("nt.actiondate<").append("now()")
		.append(" and nt.action_id=an.action_id and ")
		.append("(an.user_id=").append(getUser().getUser_id()).append(" or nt.isprivate=true) and ")
		.append("nt.notification_id=al42.structure_id and al42.actiontype_id=42 and ")
		.append("al42.parent_id=i.item_id and ")
		.append("i.category_id=c.category_id and c.laboratory_id=").append(getUserLaboratory());

		return sql.toString();
	}

	/**
	 * Collects the due reminders as raw nt columns into infoList; an empty list means none are
	 * due.
	 */
	public String checkItemNotifications()
	{
		infoList=new ArrayList<GridInfo>();

		StringBuilder sql=new StringBuilder();
		sql.append("select nt.* from USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Item i,INV_Category c ");
		sql.append(checkNotifications());

		structureService.gridInfo(sql.toString(),infoList);

		return SUCCESS;
	}
	
	public String notifications()
	{
		// This function is used for grid notifications.
		
		gridRows=new GridRows();
		// Unlike notifyItems, no due-date condition is applied, so both future and past active
		// reminders are listed, sorted by sidx and sord through Util.formatOrder and
		// Util.formatOrderDir.
		infoList=new ArrayList<GridInfo>();

		StringBuilder sql=new StringBuilder();
		sql.append("select i.item_id as item_id, nt.notification_id as notification_id, l.laboratory_id as laboratory_id, l.name as laboratory_name,c.name as name, i.description as description, i.catalog as catalog, v.name as vendor, i.barcode as barcode,")
		.append("i.amount as amount, i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location,nt.name as notification_name,nt.notification as notification,")
		.append("to_char(nt.actiondate,'YYYY-MM-DD HH24:MI') as duedate,")
		.append("case when nt.count is null then '' else to_char(nt.count,'999') end as repeat,")
		.append("case when nt.isprivate=true then 'Yes' else 'No' end as isprivate,")
		.append("us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate from ")
		.append("USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Laboratory l,INV_Category c,INV_Item i,INV_Vendor v,USE_User us ")
		.append("where nt.division_id=").append(getResearchId())
		.append(" and nt.type_id=3")
		.append(" and nt.action_off_id is null and ")
		.append("nt.action_id=an.action_id and (an.user_id=").append(getUser().getUser_id()).append(" or nt.isprivate=true) and ")
		.append("nt.notification_id=al42.structure_id and al42.actiontype_id=42 and ")
		.append("al42.parent_id=i.item_id and ")
		.append("i.category_id=c.category_id and c.laboratory_id=").append(getUserLaboratory())
		.append(" and c.laboratory_id=l.laboratory_id and i.vendor_id=v.vendor_id and ")
		.append("an.user_id=us.user_id ")
		.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sql.toString(),infoList);

		gridRows.setRows(infoList);
		return SUCCESS;
	}
	
	/**
	 * Same columns and joins as notifications, but with the WHERE clause from checkNotifications,
	 * so only reminders already due are returned; the extra join conditions follow because that
	 * clause ends without a trailing and.
	 */
	public String notifyItems()
	{
		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();

		StringBuilder sql=new StringBuilder();
		sql.append("select i.item_id as item_id, nt.notification_id as notification_id, l.laboratory_id as laboratory_id, l.name as laboratory_name,c.name as name, i.description as description, i.catalog as catalog, v.name as vendor, i.barcode as barcode,")
		.append("i.amount as amount, i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location,nt.name as notification_name,nt.notification as notification,")
		.append("to_char(nt.actiondate,'YYYY-MM-DD HH24:MI') as duedate,")
		.append("case when nt.count is null then '' else to_char(nt.count,'999') end as repeat,")
		.append("case when nt.isprivate=true then 'Yes' else 'No' end as isprivate,")
		.append("us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate from ")
		.append("USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Laboratory l,INV_Category c,INV_Item i,INV_Vendor v,USE_User us ")
		.append(checkNotifications())
		.append(" and c.laboratory_id=l.laboratory_id and i.vendor_id=v.vendor_id and ")
		.append("an.user_id=us.user_id ")
		.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord));

		structureService.gridInfo(sql.toString(),infoList);
		
		gridRows.setRows(infoList);
		return SUCCESS;
	}

	/**
	 * Creates a type 3 reminder attached to item_id: name and note are cut to the column limits,
	 * the due time is the date and time fields joined by a space, and an empty alert_count leaves
	 * count unset. A non-numeric count such as "2x" stops before saving and puts the parse message
	 * into uploadInfo.
	 */
	public String setItemNotification()
	{
		uploadInfo=new UploadInfo();

		Notification notification=new Notification();
		alert_name=Util.setStringLength(alert_name,Constants.BASIC_VARCHAR_LENGTH);
		notification.setName(alert_name);
		alert_note=Util.setStringLength(alert_note,Constants.BASIC_VARCHAR_LONG_LENGTH);
		notification.setNotification(alert_note);
		notification.setActiondate(alert_date+" "+alert_time);
		try
		{
			if(!alert_count.equals(""))
				notification.setCount(Long.valueOf(alert_count));
		}
		catch (NumberFormatException e) {
			uploadInfo.setCode(e.getMessage());
			return SUCCESS;
		}
		// Only the value 1 marks the entry private; the listing queries show private entries to
		// every user and the others only to the user who owns the action.
		notification.setIsprivate(alert_private == 1);
		notification.setDivision_id(getResearchId());
		notification.setType_id(3L);

		try
		{
			// The item id, the new notification, action-log type 42 (the link the reminder queries
			// join on) and the current user are passed on; any exception's message becomes the
			// upload code.
			structureService.setNotification(item_id,notification,42L,getUser());
		}
		catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}

		return SUCCESS;
	}
	
	/**
	 * Looks up notification_id and asks the service to stop it for the current user; an unknown id
	 * does nothing and returns SUCCESS with an empty uploadInfo. The queries in this class only
	 * show rows whose action_off_id is null.
	 */
	public String stopNotification()
	{
		uploadInfo=new UploadInfo();

		Notification notification=structureService.getEntityManager().find(Notification.class,notification_id);
		if(notification!=null)
		{
			try
			{
				structureService.stopNotification(notification,getUser());
			}
			catch (Exception e) {
				uploadInfo.setCode(e.getMessage());
			}
		}

		return SUCCESS;
	}

	/**
	 * Counts active type 4 reservations (action-log type 47) that overlap the slot from from_date
	 * to to_date and belong to the same item or to the current user, in any division or
	 * laboratory. Ranges overlap when the existing end (actiondate plus count minutes) is after
	 * from_date and the existing start is before to_date, so 10:00-11:00 clashes with 10:30-11:30
	 * but not with 11:00-12:00.
	 */
	private long validateItemSignup(Long item_id,String from_date,String to_date)
	{
		StringBuilder sql=new StringBuilder();
		sql.append("select count(nt.notification_id) from USE_Notification nt,USE_ActionLog al42,USE_Action an where ")
		.append("nt.type_id=4 and nt.action_off_id is null and ")
		.append("nt.notification_id=al42.structure_id and al42.actiontype_id=47 and ")
		.append("nt.action_id=an.action_id and ")
		.append("(al42.parent_id=").append(item_id).append(" or an.user_id=").append(getUser().getUser_id()).append(") and ")
		.append("(")
		.append("nt.actiondate + (INTERVAL '1 min' * nt.count) > '").append(from_date).append("' ").append("and ")
		.append("nt.actiondate < '").append(to_date).append("'")
		.append(")");

		// A count of 0 means the slot is free.
		return structureService.getValue(sql.toString()).longValue();
	}

	/**
	 * Books item_id for a time slot repeated on consecutive days: duration_time gives the length,
	 * and alert_count gives the number of days starting at alert_date and alert_time, with empty
	 * meaning one day. Every day's slot is checked before anything is saved, so a single clash
	 * rejects the whole series.
	 */
	public String setItemSignup()
	{
		uploadInfo=new UploadInfo();

		if(duration_time.equals(""))
		{
			uploadInfo.setCode("Please set Time duration");
			return SUCCESS;
		}

		if(alert_count.equals(""))
			alert_count="1";

		try
		{
			// The parsed value is discarded; this step only rejects a non-numeric repeat value
			// before any other work.
			Integer.valueOf(alert_count);
		}
		catch(Exception e)
		{
			uploadInfo.setCode("Please type repeat value");
			return SUCCESS;
		}

		Notification notification=new Notification();
		alert_name=Util.setStringLength(alert_name,Constants.BASIC_VARCHAR_LENGTH);
		notification.setName(alert_name);
		alert_note=Util.setStringLength(alert_note,Constants.BASIC_VARCHAR_LONG_LENGTH);
		notification.setNotification(alert_note);
		notification.setActiondate(alert_date+" "+alert_time);
		// duration_time is read as hours:minutes, e.g. "1:30" gives 1*60+30 = 90 minutes, stored
		// in count; a zero duration is rejected like an empty one.
		String[] hoursMinutes=duration_time.split(":");
		Long minutes=Long.valueOf(hoursMinutes[0]) * 60 + Long.valueOf(hoursMinutes[1]);
		if(minutes.equals(0L))
		{
			uploadInfo.setCode("Please set Time duration");
			return SUCCESS;
		}
		notification.setCount(minutes);
		notification.setDivision_id(getResearchId());
		notification.setType_id(4L);

		int days=Integer.valueOf(alert_count);
		// For day i the slot starts i days after the first action date and ends count minutes
		// later; e.g. 3 days from 09:00 with 90 minutes checks 09:00-10:30 on each of the three
		// days. A value of 0 or less runs no check.
		for(int i=0;i < days;i++)
		{
			java.util.Calendar slotStart=java.util.Calendar.getInstance();
			slotStart.setTime(notification.getActiondate());
			slotStart.add(java.util.Calendar.DATE,i);

			java.util.Calendar slotEnd=java.util.Calendar.getInstance();
			slotEnd.setTime(notification.getActiondate());
			slotEnd.add(java.util.Calendar.DATE,i);
			slotEnd.add(java.util.Calendar.MINUTE,notification.getCount().intValue());

			String from_date=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(slotStart.getTime());
			String to_date=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(slotEnd.getTime());
			if(validateItemSignup(item_id,from_date,to_date)>0)
			{
				uploadInfo.setCode("Please select an empty time slot. Check other Labs too.");
				return SUCCESS;
			}
		}

		try
		{
			// days and action-log type 47 are passed on; type 47 is the link that
			// validateItemSignup and the reservation queries join on.
			structureService.setItemSignup(item_id,days,notification,47L,getUser());
		}
		catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}

		return SUCCESS;
	}
	
	/**
	 * Adds reminder events for the notification type and action-log type id to calendar. Each
	 * notification yields its first occurrence regardless of the from/to window, because the query
	 * has no date filter. When continue_every is non-zero, later occurrences come from
	 * Util.incrementDate until one passes to; only those on or after from and after now are added.
	 */
	private void fullCalendar(Date now,Date from,Date to)
	{
		StringBuilder sql=new StringBuilder();
		sql.append("select i.item_id as id, nt.name as title,to_char(nt.actiondate,'YYYY-MM-DD HH24:MI') as start,")
		.append("nt.actiondate as start_date,nt.count as continue_every")
		.append(" from USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Item i,INV_Category c")
		.append(" where nt.division_id=").append(getResearchId())
		.append(" and nt.type_id=").append(type)
		.append(" and nt.action_off_id is null and ")
		.append("nt.action_id=an.action_id and (an.user_id=").append(getUser().getUser_id()).append(" or nt.isprivate=true) and ")
		.append("nt.notification_id=al42.structure_id and al42.actiontype_id=").append(id).append(" and ")
		.append("al42.parent_id=i.item_id and ")
		.append("i.category_id=c.category_id and c.laboratory_id=").append(getUserLaboratory());
		
		// A null result set leaves calendar unchanged.
		ResultSet rs=structureService.query(sql.toString());
		if (rs!=null)
		{
			try 
			{
				while (rs.next())
				{
					String id=rs.getString("id");
					String title=rs.getString("title");
					String start=rs.getString("start");
					Date start_date=rs.getDate("start_date");
					
					Calendar event=new Calendar();
					event.setId(id);
					event.setTitle(title);
					event.setStart(start);
					calendar.add(event);
					
					// getInt returns 0 for SQL NULL, so a notification without a count produces no
					// repeats.
					Integer continue_every=rs.getInt("continue_every");
					if(continue_every != 0)
					{
						Date next=start_date;
						do{
							next=Util.incrementDate(next,continue_every);
							
							// This is the loop's only exit: it ends at the first occurrence after
							// to.
							if(next.compareTo(to)>0)
								break;
							
							if(next.compareTo(from)>=0 && next.compareTo(now)>0)
							{
								event=new Calendar();
								event.setId(id);
								event.setTitle(title);
								// The date comes from next and the HH:MI part from the first
								// occurrence's start string, so a start at 09:15 keeps 09:15 on
								// every repeat.
								event.setStart(Util.setSimpleDateFormat(next)+" "+start.split(" ")[1]);
								calendar.add(event);
							}							
						}while (true);
					}
				}
			}
			catch (Exception ex) {
				// An error while reading rows ends the loop; events added so far stay, and the
				// message is copied into message.
				ex.printStackTrace();
				message=ex.getMessage();
			}
		}		
	}
	
	/**
	 * Adds reservation events whose time range overlaps from..to, given as epoch seconds and
	 * compared with EXTRACT(EPOCH) of start and end. Rows belong to item_id or to the current user
	 * within the user's laboratory; billing is the item's active type 48 structure_id shown in
	 * hundredths, e.g. 1250 becomes "12.50", or empty when there is none.
	 */
	private void signupCalendar(Long from,Long to)
	{
		StringBuilder sql=new StringBuilder();
		sql.append("select nt.notification_id as id, nt.name as title,")
		.append("to_char(nt.actiondate,'YYYY-MM-DD HH24:MI') as start,")
		.append("to_char(nt.actiondate + (INTERVAL '1 min' * nt.count),'YYYY-MM-DD HH24:MI') as end,")
		.append("an.user_id as user_id,")
		.append("al42.parent_id as item_id,")
		.append("case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing")
		.append(" from USE_Notification nt,USE_ActionLog al42,USE_Action an,")
		.append("INV_Item i left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null,INV_Category c")
		.append(" where nt.type_id=").append(type)
		.append(" and nt.action_off_id is null and ")
		.append("nt.notification_id=al42.structure_id and al42.actiontype_id=").append(id).append(" and ")
		.append("nt.action_id=an.action_id and ")
		.append("(al42.parent_id=").append(item_id).append(" or an.user_id=").append(getUser().getUser_id()).append(") and ")
		.append("(")
		.append("EXTRACT(EPOCH from nt.actiondate) < ").append(to).append(" and ")
		.append("EXTRACT(EPOCH from nt.actiondate + (INTERVAL '1 min' * nt.count)) > ").append(from)
		.append(") and")
		.append(" al42.parent_id=i.item_id and ")
		.append("i.category_id=c.category_id and c.laboratory_id=").append(getUserLaboratory());

		ResultSet rs=structureService.query(sql.toString());
		if (rs!=null)
		{
			try 
			{
				while (rs.next())
				{
					Calendar event=new Calendar();
					event.setId(rs.getString("id"));
					event.setTitle(rs.getString("title"));
					event.setStart(rs.getString("start"));
					event.setEnd(rs.getString("end"));
					
					// start is parsed back to a Date to compare with the current time; the pattern
					// matches the to_char format 'YYYY-MM-DD HH24:MI'.
					Date actiondate=new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(rs.getString("start"));
					
					Long user_id=rs.getLong("user_id");
					// This local holds the row's item id and hides the id field for the rest of
					// the loop; the field was already used while building the query.
					Long id=rs.getLong("item_id");
					event.setBilling(rs.getString("billing"));
					// Past reservations are marked pastReservations and read-only; a future one on
					// an item other than a non-zero item_id is marked otherReservations; in both
					// future cases only the owner gets access "Y".
					if(actiondate.compareTo(new Date())<0)
					{
						event.setClassName("pastReservations");
						event.setAccess("N");
					}
					else{
						if(!item_id.equals(0L) && !id.equals(item_id))
						{
							event.setClassName("otherReservations");
							event.setAccess((user_id.equals(getUser().getUser_id()))?"Y":"N");
						}
						else
							event.setAccess((user_id.equals(getUser().getUser_id()))?"Y":"N");
					}
					calendar.add(event);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				message=ex.getMessage();
			}
		}		
	}

	/**
	 * start and end arrive as epoch seconds; they are multiplied by 1000 to make Dates for
	 * reminders and passed unchanged for reservations. type 3 selects reminders, type 4
	 * reservations, and any other value returns an empty list; type must be set because the
	 * comparisons unbox it.
	 */
	public String fullCalendar()
	{
		calendar=new ArrayList<Calendar>(); 
		Date now=new Date();
		Date from=new Date(start*1000);
		Date to=new Date(end*1000);
		
		if(type==3)
			fullCalendar(now,from,to);
		else if(type==4)
			signupCalendar(start,end);
			
		return SUCCESS;
	}
	
	/**
	 * Loads one reservation chosen by notification_id, with its item, vendor, owner, duration in
	 * minutes and billing; no laboratory or user filter applies, and a stopped or non-type-4
	 * notification gives an empty infoList.
	 */
	public String itemSignupShow()
	{
		infoList=new ArrayList<GridInfo>();
		StringBuilder sql=new StringBuilder();
		sql.append("select i.item_id as item_id, nt.notification_id as notification_id, c.name as name, i.description as description, i.catalog as catalog, v.name as vendor, i.barcode as barcode,")
		.append("i.amount as amount, i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location,nt.name as notification_name,nt.notification as notification,")
		.append("to_char(nt.actiondate,'YYYY-MM-DD HH24:MI') as duedate,")
		.append("nt.count as minutes,")
		.append("us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,")
		.append("case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing")
		.append(" from USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Category c,")
		.append("INV_Item i left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null,")
		.append("INV_Vendor v,USE_User us")
		.append(" where nt.notification_id=").append(notification_id)
		.append(" and nt.type_id=4")
		.append(" and nt.action_off_id is null and ")
		.append("al42.structure_id=nt.notification_id and al42.actiontype_id=47 and ")
		.append("i.item_id=al42.parent_id and i.category_id=c.category_id and i.vendor_id=v.vendor_id and ")
		.append("nt.action_id=an.action_id and an.user_id=us.user_id")
		;
		
		structureService.gridInfo(sql.toString(),infoList);

		return SUCCESS;
	}
	
	/**
	 * Builds a paged reservation report for the user's division and laboratory: the same filter
	 * text is appended to three queries (rows, count and sums), and its placeholders are bound in
	 * the same order each time. Rows skip (page-1)*rows records, e.g. page 3 with 50 rows starts
	 * at offset 100; the default of 1000000 rows puts everything on one page.
	 */
	public String instrumentUsage()
	{
		gridRows=new GridRows();
		infoList=new ArrayList<GridInfo>();
		
		long from = (page-1) * rows;
		
		StringBuilder filter=new StringBuilder();
		if(category != null)
			filter.append(" and c.category_id = ?");
		if(description != null)
			filter.append(" and i.description like ?");
		if(notification != null)
			filter.append(" and nt.name like ?");
		// One or two date placeholders are added; the binding below sets startdate and then
		// enddate only when each is non-empty, which matches each of these three branches.
		if(!startdate.equals("") && !enddate.equals(""))
			filter.append(" and nt.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else if(!startdate.equals(""))
			filter.append(" and nt.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else if(!enddate.equals(""))
			filter.append(" and nt.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		
		// reportuser is numeric and inlined rather than bound, so it adds no placeholder; null or
		// 0 means all users.
		if(reportuser != null && reportuser != 0)
			filter.append("and an.user_id=").append(reportuser).append(" ");
		
		try
		{
			StringBuilder sql=new StringBuilder();
			sql.append("select nt.notification_id as notification_id,i.item_id as item_id,c.name as category, i.description as description, nt.name as notification,")
			.append("to_char(nt.actiondate,'YYYY-MM-DD HH24:MI') as reservationDate,")
			.append("case when nt.count is null then '' else nt.count/60 || ':' || to_char(nt.count%60,'FM00') end as timeDuration,")
			.append("case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing,")
			.append("to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,us.screenname as technician")
			.append(" from USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Category c,")
			.append("INV_Item i left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null,")
			.append("USE_User us")
			.append(" where nt.division_id=").append(getResearchId())
			.append(" and nt.type_id=4")
			.append(" and nt.action_off_id is null and ")
			.append("nt.notification_id=al42.structure_id and al42.actiontype_id=47 and ")
			.append("al42.parent_id=i.item_id and ")
			.append("i.category_id=c.category_id and c.laboratory_id=").append(getUserLaboratory()).append(" and ")
			.append("nt.action_id=an.action_id and an.user_id=us.user_id ")
			.append(filter.toString()).append(" ")
			.append("order by ").append(Util.formatOrder(sidx)).append(" ").append(Util.formatOrderDir(sord))
			.append(" limit ").append(rows).append(" offset ").append(from);
			// Rows are read through a JDBC PreparedStatement on the Hibernate session's
			// connection, whose parameter indexes start at 1.
			PreparedStatement pstmt=((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(sql.toString());
			int index=1;
			if(category != null)
				pstmt.setLong(index++,category);
			if(description != null)
				pstmt.setString(index++,"%" + description + "%");
			if(notification != null)
				pstmt.setString(index++,"%" + notification + "%");
			if(!startdate.equals(""))
				pstmt.setString(index++,startdate);
			if(!enddate.equals(""))
				pstmt.setString(index++,enddate);
			structureService.gridInfo(pstmt,infoList);

			StringBuilder countSql=new StringBuilder();
			// The count query leaves out the billing join because it only needs the number of
			// matching reservations.
			countSql.append("select count(nt.notification_id) from USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Category c,INV_Item i,USE_User us")
			.append(" where nt.division_id=").append(getResearchId())
			.append(" and nt.type_id=4")
			.append(" and nt.action_off_id is null and ")
			.append("nt.notification_id=al42.structure_id and al42.actiontype_id=47 and ")
			.append("al42.parent_id=i.item_id and ")
			.append("i.category_id=c.category_id and c.laboratory_id=").append(getUserLaboratory()).append(" and ")
			.append("nt.action_id=an.action_id and an.user_id=us.user_id ")
			.append(filter.toString());
			// Positional parameters of a JPA native query also start at 1.
			Query query=structureService.getEntityManager().createNativeQuery(countSql.toString());
			index=1;
			if(category != null)
				query.setParameter(index++,category);
			if(description != null)
				query.setParameter(index++,"%" + description + "%");
			if(notification != null)
				query.setParameter(index++,"%" + notification + "%");
			if(!startdate.equals(""))
				query.setParameter(index++,startdate);
			if(!enddate.equals(""))
				query.setParameter(index++,enddate);

			long records = ((BigInteger) query.getSingleResult()).longValue();

			gridRows.setPage(page);
			// The page count is records/rows+1, e.g. 120 records at 50 rows give 3.
			gridRows.setTotal((records/rows) + 1);
			gridRows.setRows(infoList);
			gridRows.setRecords(records);
			
			StringBuilder totalsSql=new StringBuilder();
			// Sums the total minutes and splits billing into whole hours times structure_id plus
			// leftover minutes times structure_id/60; for 90 minutes at 1250 that is 1*1250 +
			// 30*(1250/60) = 1250 + 625 = 1875.
			totalsSql.append("select sum(nt.count) as minutes,sum((nt.count/60) * al48.structure_id) as billing1,sum((nt.count%60) * (cast(al48.structure_id as decimal)/60)) as billing2")
			.append(" from USE_Notification nt,USE_Action an,USE_ActionLog al42,INV_Category c,")
			.append("INV_Item i left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null,")
			.append("USE_User us")
			.append(" where nt.division_id=").append(getResearchId())
			.append(" and nt.type_id=4")
			.append(" and nt.action_off_id is null and ")
			.append("nt.notification_id=al42.structure_id and al42.actiontype_id=47 and ")
			.append("al42.parent_id=i.item_id and ")
			.append("i.category_id=c.category_id and c.laboratory_id=").append(getUserLaboratory()).append(" and ")
			.append("nt.action_id=an.action_id and an.user_id=us.user_id ")
			.append(filter.toString());
			SQLQuery totalsQuery=((HibernateEntityManager)structureService.getEntityManager()).getSession().createSQLQuery(totalsSql.toString());
			// Positional parameters of Hibernate's SQLQuery start at 0, unlike those of the two
			// queries above.
			index=0;
			if(category != null)
				totalsQuery.setParameter(index++,category);
			if(description != null)
				totalsQuery.setParameter(index++,"%" + description + "%");
			if(notification != null)
				totalsQuery.setParameter(index++,"%" + notification + "%");
			if(!startdate.equals(""))
				totalsQuery.setParameter(index++,startdate);
			if(!enddate.equals(""))
				totalsQuery.setParameter(index++,enddate);
			
			Long minutes=0L;
			Long billing1=0L;
			Long billing2=0L;
			List<Object> values=totalsQuery.list();
			Object[] row;
			// The aggregate yields one row; a null sum, such as one with no matching rows, keeps
			// its zero default.
			for(Object value : values)
			{
				row=(Object[])value;
				if(row[0] != null)
					minutes=((BigDecimal)row[0]).longValue();
				if(row[1] != null)
					billing1=((BigDecimal)row[1]).longValue();
				if(row[2] != null)
					billing2=((BigDecimal)row[2]).longValue();
			}
			
			Statistics statistics=new Statistics();
			gridRows.setStatistics(statistics);
			
			// The minute total is shown as hours:minutes with two-digit minutes, e.g. 125 gives
			// "2:05".
			Long m = minutes % 60;
			statistics.setValue(minutes/60+":"+((m < 10)?"0"+m:m));
			
			// longValue drops billing2's fraction before the addition; the sum is shown in
			// hundredths, so 1875 gives "18.75" and 1805 gives "18.05".
			Long billing=billing1 + billing2;
			Long cents=billing % 100;
			statistics.setBilling(billing/100+"."+((cents < 10)?"0"+cents:cents));
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// name is set whether or not the queries succeeded.
		name="Reservations";
		return SUCCESS;
	}

	public String name="";
	/**
	 * 0 means no item is selected; signupCalendar then never marks events as otherReservations.
	 */
	public Long item_id = 0L;
	public Long notification_id;
	public Long alert_id = 0L;
	public String alert_name="";
	public String alert_note="";
	public String alert_date="";
	public String alert_time="";
	/**
	 * Repeat count for reminders and number of days for reservations; empty means no repeat or one
	 * day.
	 */
	public String alert_count="";
	public Long alert_private = 0L;
	public Long alert_type = 0L;
	/**
	 * Expected as hours:minutes.
	 */
	public String duration_time="";

	public List<Calendar> calendar;
	/**
	 * start and end are the epoch seconds of the requested calendar range.
	 */
	public Long start;
	public Long end;
	/**
	 * Notification type used by fullCalendar, 3 or 4.
	 */
	public Long type;
	/**
	 * Action-log type id that the calendar queries match al42 on.
	 */
	public Long id;

	public String startdate="";
	public String enddate="";
	public List<NameValue> reportusers;
	public Long reportuser;

	/**
	 * Paging for instrumentUsage; page counts from 1.
	 */
	public long rows=1000000;
	public long page=1;
	public String sidx="";
	public String sord="asc";
	/**
	 * Null means the filter is not applied; description and notification are matched as substrings
	 * with like.
	 */
	public Long category;
	public String description;
	public String notification;

	/**
	 * All database access goes through this service, so it must be set before any action runs.
	 */
	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}

}

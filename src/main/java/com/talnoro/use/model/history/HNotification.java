package com.talnoro.use.model.history;

import com.talnoro.use.model.Notification;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row for a Notification in table USE_HNotification, made from a source Notification.
 */
@Entity
@Table(name = "USE_HNotification")
public class HNotification {
	
	@Column(name="name", nullable=true)
	@Index(name="IDX_HNotification_name")
	private String name;
	
	/**
	 * Shares the index name IDX_HNotification_notification with notification_id.
	 */
	@Column(name="notification", columnDefinition = "varchar(4096)", nullable = true)
	@Index(name="IDX_HNotification_notification")
	private String notification;
	
	/**
	 * The database defaults the column to now() only when the insert leaves it out; the copy
	 * constructor always sets the field from the source.
	 */
	@Column(name="actiondate", columnDefinition = "TIMESTAMP default now()", nullable = true)
	@Index(name="IDX_HNotification_actiondate")
	private Date actiondate;
	
        @Column(name="count", nullable=true)
	@Index(name="IDX_HNotification_count")
	private Long count;
        
	@Index(name="IDX_HNotification_isprivate")
	private boolean isprivate = true;
	
	@Column(name="type_id", nullable=true)
	@Index(name="IDX_HNotification_type")
	private Long type_id;
	
	/**
	 * NOT NULL and not set by the constructor; callers must call setAction_id before persisting.
	 */
	@Column(name="action_id", nullable=false)
	@Index(name="IDX_HNotification_action")
	private Long action_id;

	@Column(name="notification_id", nullable=false)
	@Index(name="IDX_HNotification_notification")
	private Long notification_id;

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hnotification_id;

        public HNotification() {
        }

        /**
         * Copies every field except action_id and hnotification_id; the date is copied as the same
         * Date reference.
         */
        public HNotification(Notification notification) {
		this.name = notification.getName();
		this.notification = notification.getNotification();
		this.actiondate = notification.getActiondate();
		this.count = notification.getCount();
		this.isprivate = notification.isIsprivate();
		this.type_id = notification.getType_id();
		this.notification_id = notification.getNotification_id();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the actiondate
	 */
	public Date getActiondate() {
		return actiondate;
	}

	/**
	 * @param actiondate the actiondate to set
	 */
	public void setActiondate(String actiondate) {
		try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    this.actiondate = (java.util.Date) formatter.parse(actiondate);
                } catch (Exception e)  {
                    System.out.println(e.getMessage());
                }
	}

	/**
	 * @return the notification
	 */
	public String getNotification() {
		return notification;
	}

	/**
	 * @param notification the notification to set
	 */
	public void setNotification(String notification) {
		this.notification = notification;
	}

	/**
	 * @return the type_id
	 */
	public Long getType_id() {
		return type_id;
	}

	/**
	 * @param type_id the type_id to set
	 */
	public void setType_id(Long type_id) {
		this.type_id = type_id;
	}

	/**
	 * @return the action_id
	 */
	public Long getAction_id() {
		return action_id;
	}

	/**
	 * @param actionId the action_id to set
	 */
	public void setAction_id(Long actionId) {
		this.action_id = actionId;
	}


	/**
	 * @return the count
	 */
	public Long getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(Long count) {
		this.count = count;
	}

	/**
	 * @return the isprivate
	 */
	public boolean isIsprivate() {
		return isprivate;
	}

	/**
	 * @param isprivate the isprivate to set
	 */
	public void setIsprivate(boolean isprivate) {
		this.isprivate = isprivate;
	}


	/**
	 * @return the notification_id
	 */
	public Long getNotification_id() {
		return notification_id;
	}

	/**
	 * @param notificationId the notification_id to set
	 */
	public void setNotification_id(Long notificationId) {
		this.notification_id = notificationId;
	}

	/**
	 * @return the hnotification_id
	 */
	public Long getHnotification_id() {
		return hnotification_id;
	}

	/**
	 * @param hnotificationId the hnotification_id to set
	 */
	public void setHnotification_id(Long hnotificationId) {
		this.hnotification_id = hnotificationId;
	}
}

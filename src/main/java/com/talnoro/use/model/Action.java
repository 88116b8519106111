/*
 * JPA entity for the USE_Action table: each row holds a user id, an action name id and a
 * database-stamped date, under an identity-generated key.
 */
package com.talnoro.use.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_Action")
public class Action
{
    /**
     * Marked not insertable and not updatable, so JPA leaves this column out of its INSERT and
     * UPDATE statements; the database default now() fills it, and setActiondate never changes the
     * stored value.
     */
    @Column(name = "actiondate", insertable = false, updatable = false, columnDefinition = "TIMESTAMP default now()", nullable = false)
    @Index(name = "IDX_Action_actiondate")
    private Date actiondate;
    
    @Column(name = "user_id", nullable = false)
    @Index(name = "IDX_Action_user")
    private Long user_id;
    
    @Index(name = "IDX_Action_actionname")
    private Long actionname_id = 1L;
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long action_id;

	public Date getActiondate() 
	{
		return actiondate;
	}

	public void setActiondate(Date actiondate) 
	{
		this.actiondate = actiondate;
	}

	public Long getUser_id() 
	{
		return user_id;
	}

	public void setUser_id(Long user_id) 
	{
		this.user_id = user_id;
	}

	public Long getActionname_id() 
	{
		return actionname_id;
	}

	public void setActionname_id(Long actionname_id) 
	{
		this.actionname_id = actionname_id;
	}

	public Long getAction_id() 
	{
		return action_id;
	}

	public void setAction_id(Long action_id) 
	{
		this.action_id = action_id;
	}
}

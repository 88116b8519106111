/*
 * Maps a USE_UserLogged row recording a user id and host string, with the creation time cdate
 * filled in by the database.
 */
package com.talnoro.pts.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="USE_UserLogged")
public class UserLogged {

    private Long user_id;

    private String host;

    /**
     * Hibernate neither inserts nor updates it; the database default now() sets it, so the field
     * is populated only after the row is read back.
     */
    @Column(name="cdate",insertable=false,updatable=false,columnDefinition="TIMESTAMP default now()",nullable=false)
    private Date cdate;

    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long userlogged_id;

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Date getCdate() {
        return cdate;
    }

    public void setCdate(Date cdate) {
        this.cdate = cdate;
    }

    public Long getUserlogged_id() {
        return userlogged_id;
    }

    public void setUserlogged_id(Long userlogged_id) {
        this.userlogged_id = userlogged_id;
    }

}

/*
 * JPA entity for a program user in the USE_User table, keyed by a generated id, with a name index,
 * contact fields, a password held as raw bytes and the action ids that record its creation and
 * retirement. It implements Serializable, so instances can be written out whole, password bytes
 * included.
 */
package com.talnoro.pts.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * User of the program; the password is the MD5 of the one typed (Util.incode).
 */
@Entity
@Table(name="USE_User")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @Index(name="IDX_User_name")
    private String name;

    private String screenname;

    private String email;

    private String phone;

    private String location;

    /**
     * Has a setter but no getter here; the bytes are kept as given.
     */
    private byte[] password;

    /**
     * Non-null: set through setAction_id before the first save.
     */
    @Column(name="action_id",nullable=false)
    @Index(name="IDX_User_action")
    private Long action_id;

    /**
     * Nullable, unlike action_id, so a user can be saved with it unset.
     */
    @Column(name="action_off_id",nullable=true)
    @Index(name="IDX_User_action_off")
    private Long action_off_id;

    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long user_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScreenname() {
        return screenname;
    }

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public Long getAction_off_id() {
        return action_off_id;
    }

    public void setAction_off_id(Long action_off_id) {
        this.action_off_id = action_off_id;
    }

    public Long getUser_id() {
        return user_id;
    }

}

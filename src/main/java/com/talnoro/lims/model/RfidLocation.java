/*
 * Maps one row of LIMS_RfidLocation, pairing an RFID tag string with a location, laboratory,
 * reading timestamp and a processed counter, each indexed when Hibernate builds the schema. The
 * database sets the row id and actiondate, so a new instance has neither until it is saved and
 * read back.
 */
package com.talnoro.lims.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="LIMS_RfidLocation")
public class RfidLocation {

    /**
     * Non-null column; the empty-string default lets an entity be saved before setTag is called.
     */
    @Column(name="tag",nullable=false)
    @Index(name="IDX_RfidLocation_tag")
    private String tag = "";

    @Index(name="IDX_RfidLocation_location")
    private String location;

    @Index(name="IDX_RfidLocation_timestamp")
    private Date timestamp;

    /**
     * Left out of inserts and updates, so the database default now() supplies it and setActiondate
     * changes are never written; the field holds a value only after the row is read back.
     */
    @Column(name="actiondate",insertable=false,updatable=false,columnDefinition="TIMESTAMP default now()",nullable=false)
    @Index(name="IDX_RfidLocation_actiondate")
    private Date actiondate;

    @Index(name="IDX_RfidLocation_laboratory")
    private String laboratory;

    /**
     * Starts at 0 both in Java and as the column default, so rows where it is never set read as 0
     * rather than null.
     */
    @Column(name="processed",columnDefinition="bigint default 0",nullable=false)
    @Index(name="IDX_RfidLocation_processed")
    private Long processed = 0L;

    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long rfidlocation_id;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag=tag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location=location;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp=timestamp;
    }

    public Date getActiondate() {
        return actiondate;
    }

    public void setActiondate(Date actiondate) {
        this.actiondate=actiondate;
    }

    public String getLaboratory() {
        return laboratory;
    }

    public void setLaboratory(String laboratory) {
        this.laboratory=laboratory;
    }

    public Long getProcessed() {
        return processed;
    }

    public void setProcessed(Long processed) {
        this.processed=processed;
    }

    public Long getRfidlocation_id() {
        return rfidlocation_id;
    }

    public void setRfidlocation_id(Long rfidlocation_id) {
        this.rfidlocation_id=rfidlocation_id;
    }

}

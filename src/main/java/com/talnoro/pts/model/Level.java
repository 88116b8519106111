package com.talnoro.pts.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Access level of a user in a laboratory; a lower id has more rights.
 */
@Entity
@Table(name="USE_Level")
public class Level {

    @Column(name="name",nullable=false)
    private String name;

    /**
     * Rank is taken from the generated id, so inserting, deleting or reordering rows changes what
     * each level may do.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long level_id;

    public String getName() {
        return name;
    }

    public Long getLevel_id() {
        return level_id;
    }
}

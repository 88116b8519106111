package com.talnoro.pts.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Category (role) of a user; a lower id has more rights. Its entity name differs from the
 * inventory's Category.
 */
@Entity(name="UserCategory")
@Table(name="USE_Category")
public class Category {

    /**
     * Without setters these rows are only read here. Queries must use the entity name
     * UserCategory, because the simple name is the same as the inventory Category.
     */
    @Column(name="name",nullable=false)
    private String name;

    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long category_id;

    public String getName() {
        return name;
    }

    public Long getCategory_id() {
        return category_id;
    }
}

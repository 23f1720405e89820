package com.jalnovia.dacp.jdbc.persistence;

/**
 * Base of the objects mapped to tables through @Table and @Column.
 */
public abstract class Persistence {
}

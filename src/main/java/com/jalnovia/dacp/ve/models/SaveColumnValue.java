package com.jalnovia.dacp.ve.models;

/**
 * The columns a user keeps for a grid: the key (id), the columns (value) and for how many days
 * they are kept (day).
 */
public class SaveColumnValue {

	private String id;

	private String value;

	/**
	 * Boxed, so it may be null when no day count is given; unboxing a null day throws.
	 */
	private Integer day;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}
}

/*
 * Persists an exchange user in the table dacp_dataex_user through property access, so every getter
 * carries its column mapping. The id and name live in the User superclass, so their getters and
 * setters are overridden here only so that the mappings have a place on this class. Getters
 * without @Column map to columns named after the property by JPA's default. The set of app keys is
 * transient and never stored.
 */
package com.jalnovia.dacp.dataex.domain.user.models;

import com.jalnovia.dacp.web.models.User;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * 开放平台用户: a user of the data exchange, with the app keys of their apps. Mapped through its
 * getters, since the id and name are kept by {@link User}.
 */
@Entity
@Table(name = "dacp_dataex_user")
@Access(AccessType.PROPERTY)
public class DataExUser extends User {

	private static final long serialVersionUID = 1L;

	private String password;
	private String cardType;
	private String cardNo;
	private String role;
	private String state;
	private String email;
	private String phoneNo;
	private Date createDt;
	/**
	 * Starts empty, so a user whose keys were never filled gives an empty set rather than null,
	 * unless setAppKeys was given null.
	 */
	private Set<String> appKeys = new HashSet<String>();

	public DataExUser() {
	}

	/**
	 * Hands the id and name to User, which stores them.
	 */
	public DataExUser(String id, String name) {
		super(id, name);
	}

	@Id
	@Column(name = "user_id")
	@Override
	public String getId() {
		return super.getId();
	}

	@Override
	public void setId(String id) {
		super.setId(id);
	}

	@Column(name = "user_name")
	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	/**
	 * DES-encrypted
	 */
	@Column(name = "user_pwd")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Column(name = "card_type")
	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	@Column(name = "card_no")
	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "phone_no")
	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_dt")
	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	/**
	 * The app keys of the user's apps (dacp_dataex_app), filled by whoever loads the user.
	 */
	@Transient
	public Set<String> getAppKeys() {
		return appKeys;
	}

	public void setAppKeys(Set<String> appKeys) {
		// Replaces the held set itself; later changes to the caller's set show through this user.
		this.appKeys = appKeys;
	}
}

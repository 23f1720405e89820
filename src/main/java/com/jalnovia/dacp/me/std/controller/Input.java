/*
 * Request body bean for the naming check in StandardizeService.namings, bound from JSON through
 * @RequestBody; type selects table or column checking there, and the whole object is then handed
 * to StandardizeNaming.
 */
package com.jalnovia.dacp.me.std.controller;

import java.util.ArrayList;
import java.util.List;

public class Input{
	
	private String type;
	private String namingType;
	private String force;
	private String batch;
	/**
	 * Starts as an empty list, so getWords returns a non-null list unless setWords is given null.
	 */
	private List<String> words = new ArrayList<String>();
	private String word;
	private String layer;
	private String topic;
	
	public String getLayer() {
		return layer;
	}
	public void setLayer(String layer) {
		this.layer = layer;
	}
	public String getBatch() {
		return batch;
	}
	public void setBatch(String batch) {
		this.batch = batch;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public void settopic(String topic){
		this.topic = topic;
	}
	public String gettopic(){
		return topic;
	}
	public String getType() {
		return type;
	}
	public String getForce() {
		return force;
	}
	public void setForce(String force) {
		this.force = force;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getNamingType() {
		return namingType;
	}
	public void setNamingType(String namingType) {
		this.namingType = namingType;
	}
	public List<String> getWords() {
		return words;
	}
	public void setWords(List<String> words) {
		this.words = words;
	}
	
	
	
	public static void main(String[] args) {
	}
	
}

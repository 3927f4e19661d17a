/*
 * Serializable pairing of an integer star count with a list of Evalueate entries.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;
import java.util.List;

public class Allevalueate implements Serializable {
	private int StarNum;
	/**
	 * Starts null until setList is called, and setList stores the reference it is given.
	 */
	private List<Evalueate> list;
	
	public List<Evalueate> getList() {
		return list;
	}
	public void setList(List<Evalueate> list) {
		this.list = list;
	}
	public int getStarNum() {
		return StarNum;
	}
	public void setStarNum(int starNum) {
		StarNum = starNum;
	}
	
	
}

/*
 * Pairs two lists of MyPatientModel entries, todayList and tommorList, and serializes both
 * together as one Gson JSON object.
 */
package com.evralio.doctorpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class TodayTommorBean implements Serializable {

	private static final long serialVersionUID = 7189758235741561556L;
	private List<MyPatientModel> todayList = null;
	private List<MyPatientModel> tommorList = null;
	
	/**
	 * The getters return the stored list itself, not a copy, so changes the caller makes show up
	 * in this bean. Both lists stay null until set.
	 */
	public List<MyPatientModel> getTodayList() {
		return todayList;
	}
	public void setTodayList(List<MyPatientModel> todayList) {
		this.todayList = todayList;
	}
	public List<MyPatientModel> getTommorList() {
		return tommorList;
	}
	public void setTommorList(List<MyPatientModel> tommorList) {
		this.tommorList = tommorList;
	}
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

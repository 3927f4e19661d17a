/*
 * A lazily created, shared list of activities; getInstance is synchronized so only one instance is
 * made, and addActivity appends without checking for duplicates.
 */
package com.vallenor.meike_user.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The open screens that are to be closed together.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}

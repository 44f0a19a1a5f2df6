/*
 * A lazily created singleton holds a list of BaseActivity instances in push order. push appends,
 * pop removes a given instance wherever it sits, and the last element is treated as the top.
 */
package com.cyrotec.god.controller.global;

import com.cyrotec.god.app.BaseActivity;

import java.util.ArrayList;

public class ActivityStackManager {

	private ArrayList<BaseActivity> activitiesStack = new ArrayList<BaseActivity>();
	private static ActivityStackManager sInstance = null;

	private ActivityStackManager(){

	}

	public static ActivityStackManager getInstance(){
		if(sInstance == null){
			sInstance = new ActivityStackManager();
		}

		return sInstance;
	}

	public void push(BaseActivity activity){
		activitiesStack.add(activity);
	}

	public void pop(BaseActivity activity){
		// List remove by equals takes out the first matching entry; an activity that is not in the
		// list leaves it unchanged.
		activitiesStack.remove(activity);
	}

	public BaseActivity getTop(){
		// Returns null on an empty list, and SystemStateReceiver passes that null straight to
		// startSystemSettingUI.
		return activitiesStack.size() > 0? activitiesStack.get(activitiesStack.size() - 1) : null;
	}

	public BaseActivity getAndPop() {
		BaseActivity activity = activitiesStack.size() > 0? activitiesStack.get(activitiesStack.size() - 1) : null;

		if(activity != null){
			activitiesStack.remove(activity);
		}

		return activity;
	}
}

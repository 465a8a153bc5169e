/*
 * Callback passing a tips time as a string, stored in the listener manager.
 */
package com.evralio.doctorpublic.listener;

public interface UpdateTipsTimeListener {
	public void onUpdateTipsTime(String tipsTime) ; 
}

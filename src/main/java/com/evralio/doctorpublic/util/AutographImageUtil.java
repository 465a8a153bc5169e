/*
 * Singleton that holds one shared Bitmap so one caller can store it and another read it, and
 * recycles it on request.
 */
package com.evralio.doctorpublic.util;

import android.graphics.Bitmap;

public class AutographImageUtil {
	private static AutographImageUtil instance = null ; 
	private Bitmap mBitmap = null ; 

	private AutographImageUtil(){};
	
	public static AutographImageUtil getInstance(){
		synchronized (AutographImageUtil.class) {
			if(instance == null){
				instance = new AutographImageUtil() ; 
			}
			return instance;
		}
	}
	
	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
	/**
	 * When a bitmap is held and not yet recycled, this recycles it and drops it, so getmBitmap
	 * then returns null and readers must not reuse an old reference.
	 */
	public void clearImage(){
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle() ; 
			mBitmap = null ; 
		}
	}
}

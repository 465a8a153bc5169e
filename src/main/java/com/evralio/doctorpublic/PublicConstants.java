/*
 * Fixed values and cache paths: a customer service number, an image size limit of 300, and a tree
 * of cache folders under KangsCachePathConstants.KANGS_CACHE_ROOT_PATH plus /Doctor, built by
 * string concatenation when the class is first initialized.
 */
package com.evralio.doctorpublic;

import com.evralio.kangs.KangsCachePathConstants;

public class PublicConstants {
    /** jsonissue:其他客户端如何做的,这里应该是动态的规则!*/
	public static final String CUSTOMER_SERVICE_TELEPHONE = "4001234567";
	//****************** 图片处理相关** start **********************************************
	/** 需要处理成大于300k的压缩成300k*/
	public static final long IMAGE_MAX_SIZE = 300;
	//*********************图片处理相关后面的******end*************************************

	//********************路径相关******start****************************************************************
		
	public static final String CUSTOMER_SERVICE_CACHE_ROOT_PATH = KangsCachePathConstants.KANGS_CACHE_ROOT_PATH
            + "/Doctor";
    /**
     * The derived paths below read this field during class initialization, which runs before any
     * outside assignment to it. They are therefore always built with the empty string, and setting
     * this field later changes only the field itself.
     */
    public static String CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH="";
	
	
	public static final String CACHE_FILE_PATH =  CUSTOMER_SERVICE_CACHE_ROOT_PATH+ CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH+ "/file";
	
	public static final String CACHE_LOG_CACHE = CUSTOMER_SERVICE_CACHE_ROOT_PATH+ CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH+ "/log";
	
	public static final String CACHE_REQUEST_CACHE = CUSTOMER_SERVICE_CACHE_ROOT_PATH +  CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH + "/request" ;
	
	public static final String CACHE_FILE_TMP_PATH = CACHE_FILE_PATH + "/tmp";
	
	/**
	 * With the empty child part, this is KANGS_CACHE_ROOT_PATH + /Doctor/file/image. The tmp,
	 * voice and video folders follow the same pattern under /file.
	 */
	public static final String CACHE_FILE_IMAGE_PATH = CACHE_FILE_PATH + "/image";
	
	public static final String CACHE_FILE_VOICE_PATH = CACHE_FILE_PATH + "/voice";

	public static final String CACHE_FILE_VIDEO_PATH = CACHE_FILE_PATH + "/video";
	
	// ********************路径相关******end**************************************************************
	//********************属性保存相关******start**************************************************************

    public static String SHARED_PREFERENCES=null;

    /**
     * Like SHARED_PREFERENCES, this starts null and is not final, and nothing in this class
     * assigns it.
     */
    public static String USER_FILE_NAME=null;

	// ********************属性保存相关******end**************************************************************
}

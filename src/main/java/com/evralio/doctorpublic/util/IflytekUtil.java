/*
 * Holds a fixed lookup table, filled once when the class loads, that maps herbal drug names to the
 * text to use in their place.
 */
package com.evralio.doctorpublic.util;

import java.util.HashMap;
import java.util.Map;

public class IflytekUtil {

    /**
     * Each value either adds a preparation note in parentheses to the name or swaps in another
     * name. Some keys also change the name, so "龟板" and "炙龟板" both map to "炙龟板(先煎)". The map is
     * public and can be changed.
     */
    public static Map<String,String> textMap = new HashMap<>();

    static {
        textMap.put("磁石", "磁石(先煎)");
        textMap.put("代赭石", "代赭石(先煎)");
        textMap.put("龙骨", "龙骨(先煎)");
        textMap.put("生龙骨", "生龙骨(先煎)");
        textMap.put("煅龙骨", "煅龙骨(先煎)");
        textMap.put("牡蛎", "牡蛎(先煎)");
        textMap.put("生牡蛎", "生牡蛎(先煎)");
        textMap.put("煅牡蛎", "煅牡蛎(先煎)");
        textMap.put("生龙牡各", "生龙牡各(先煎)");
        textMap.put("龟板","炙龟板(先煎)");
        textMap.put("炙龟板","炙龟板(先煎)");
        textMap.put("炙鳖甲","炙鳖甲(先煎)");
        textMap.put("鳖甲","炙鳖甲(先煎)");
        textMap.put("珍珠母","珍珠母(先煎)");
        textMap.put("生石膏","生石膏(先煎)");
        textMap.put("瓦楞子","煅瓦楞子(先煎)");
        textMap.put("煅瓦楞子","煅瓦楞子(先煎)");
        textMap.put("薄荷","薄荷(后下)");
        textMap.put("细辛","细辛(后下)");
        textMap.put("砂仁","砂仁(后下)");
        textMap.put("白豆蔻","白豆蔻(后下)");
        textMap.put("青蒿","青蒿(后下)");
        textMap.put("滑石","滑石(包煎)");
        textMap.put("青黛","青黛(包煎)");
        textMap.put("旋复花","旋复花(包煎)");
        textMap.put("车前子","车前子(包煎)");
        textMap.put("赤石脂","赤石脂(包煎)");
        textMap.put("阿胶","阿胶(烊化)");
        textMap.put("龟胶","龟胶(烊化)");
        textMap.put("龟板胶","龟板胶(烊化)");
        textMap.put("鹿胶","鹿胶(烊化)");
        textMap.put("鹿角胶","鹿角胶(烊化)");
        textMap.put("三七粉","三七粉(冲服)");
        // The last four entries carry no note and only replace the key with a different name; for
        // example, "元胡" becomes "延胡索".
        textMap.put("炙杷叶", "炙枇杷叶");
        textMap.put("元参", "玄参");
        textMap.put("元胡", "延胡索");
        textMap.put("半夏", "法半夏");
    }
}

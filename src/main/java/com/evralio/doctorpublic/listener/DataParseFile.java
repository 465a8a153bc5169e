/*
 * Callback handing an already parsed result object back, which may throw.
 */
package com.evralio.doctorpublic.listener;

public interface DataParseFile {
    /**
     * 对调用者返回解析结果
     * @throws Exception
     */
    void onParse(Object obj) throws Exception ;

}

package com.evralio.core.listener;

/**
 * 网络请求过程的回调，httpTag 区分是哪一个请求。
 * Providers call start first, then success or error, and finish last.
 */
public interface HttpActionListener {

    /** 请求开始 */
    void handleActionStart(String httpTag, Object obj);

    /** 请求成功，obj 为解析后的数据 */
    void handleActionSuccess(String httpTag, Object obj);

    /** 请求失败，obj 为错误信息（提示文字或接口返回的原始 JSON） */
    void handleActionError(String httpTag, Object obj);

    /** 请求结束（成功或失败之后都会调用） */
    void handleActionFinish(String httpTag, Object obj);
}

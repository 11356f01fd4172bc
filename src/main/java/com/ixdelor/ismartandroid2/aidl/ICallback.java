package com.ixdelor.ismartandroid2.aidl;

/**
 * 数据返回到业务层的接口
 * @param <T> 需要返回的结果
 */
public interface ICallback<T> {
	/**
	 * Called with the result when the request succeeds.
	 */
	public void callbackSuccess(T obj);
	
	/**
	 * Called with whatever result is available when the request fails.
	 */
	public void callbackFail(T obj);
}

package com.android.util.provider;

/**
 * 数据提供器。
 * 
 * <p>
 * 提供一个方法用于数据获取 + 获取方法为实体获取 + 数据获取策略模式由实体内部实现<br>
 * <p>
 * 提供一个方法用于删除数据
 * 
 * 
 */
public interface IDataProvider {
	Object getData();
	/**
	 * Returns whether stored data was removed.
	 */
	boolean removeData();
}

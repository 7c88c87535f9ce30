/*
 * Declares a keyed local cache contract with lookup, insertion and eviction by key.
 */
package com.baidu.ai.aip.spring.boot.cache;

public interface LocalCache<K, V> {
	
	/**
	 * 从缓存中取
	 */
	V get(K objKey) throws Exception;
	
	/**
	 * 放入本地cache
	 */
	void put(K objKey, V obj);
	
	/**
	 * 从本地缓存淘汰指定key
	 */
	void remove(Object objKey);
}

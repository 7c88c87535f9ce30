/*
 * Implements LocalCache over a Guava cache holding at most 65535 entries, each expiring ten
 * seconds after its last access. Values are wrapped in Optional because Guava does not store null.
 */
package com.baidu.ai.aip.spring.boot.cache;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LocalCacheImpl<K,V> implements LocalCache<K, V> {

	private static final long MAX_SIZE = 65535;//最大存储条目数
	private static final long EXPIRE_TIME = 10;//最后访问10秒后过期
	private Cache<K, Optional<V>> caches = null;
	
	public LocalCacheImpl() {
		caches = CacheBuilder.newBuilder()  
		         .maximumSize(MAX_SIZE)  
		         .expireAfterAccess(EXPIRE_TIME, TimeUnit.SECONDS)  
		         .removalListener(new RemovalListener<K, Optional<V>>(){

					// Eviction and expiry trigger no extra action.
					public void onRemoval(
							RemovalNotification<K, Optional<V>> rn) {
					}
	            })
		         .build();
	}
	
	public V get(K objKey) throws Exception {
		// A miss stores an absent Optional, so later gets return null without reloading until that
		// entry expires or is removed.
		Optional<V> opt = caches.get(objKey, new Callable<Optional<V>>() {

			public Optional<V> call() throws Exception {
				//缓存中没有值时存入空值
				return Optional.fromNullable(null);
			}
		});

		return opt.isPresent()?opt.get():null;
	}
	
	public void put(K objKey, V obj) {
		// Optional.of throws NullPointerException for a null obj.
		caches.put(objKey, Optional.of(obj));
	}

	public void remove(Object objKey) {
		caches.invalidate(objKey);
	}

}

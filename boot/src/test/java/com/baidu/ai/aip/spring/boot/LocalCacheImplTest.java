/*
 * Checks the local cache's put, get and remove. A missing or removed key reads back as null, and a
 * null value is refused.
 */
package com.baidu.ai.aip.spring.boot;

import com.baidu.ai.aip.spring.boot.cache.LocalCache;
import com.baidu.ai.aip.spring.boot.cache.LocalCacheImpl;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LocalCacheImplTest {

    @Test
    public void putGetRemove() throws Exception {
        LocalCache<String, String> cache = new LocalCacheImpl<>();
        cache.put("token", "abc");
        assertEquals("abc", cache.get("token"));
        assertNull(cache.get("never-put"));
        cache.remove("token");
        assertNull(cache.get("token"));
    }

    /**
     * Put rejects a null value with NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void nullValueIsRefused() {
        new LocalCacheImpl<String, String>().put("token", null);
    }
}

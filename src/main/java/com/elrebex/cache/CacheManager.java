/*
 * Keeps one process-wide instance that pairs a bounded thread pool for background work with a
 * concurrent string map. CustomPathHandler submits downloads through execute, then reads and
 * removes the map entry whose key is the request path without its cache prefix.
 */
package com.elrebex.cache;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 缓存管理类
 */
public class CacheManager {

    private final static int QueueSize = 20; // 阻塞队列
    private final static int corePoolSize = 5; // 核心线程数
    private final static int maximumPoolSize = 50; // 最大线程数
    private static final long keepAliveTime = 5;
    private static final TimeUnit unit = TimeUnit.SECONDS;

    private static volatile CacheManager manager = null;
    private final ThreadPoolExecutor executor;
    private final ConcurrentHashMap<String, String> hashMap;

    private CacheManager() {
        // Extra threads beyond the five core ones start only once the 20-slot queue is full. With
        // 50 threads busy and 20 tasks waiting, DiscardPolicy drops new tasks without any error,
        // so execute can skip work silently.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                new ArrayBlockingQueue<>(QueueSize), new ThreadPoolExecutor.DiscardPolicy());
        hashMap = new ConcurrentHashMap<>(maximumPoolSize);
    }

    /**
     * Double-checked locking: the volatile field publishes a fully built instance, and the second
     * check inside the lock stops two racing callers from each creating one.
     */
    public static CacheManager getInstance() {
        if (manager == null) {
            synchronized (CacheManager.class) {
                if (manager == null) {
                    manager = new CacheManager();
                }
            }
        }
        return manager;
    }

    /**
     * 执行任务
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 存放加密地址及原始地址
     */
    public void put(String key, String value) {
        hashMap.put(key, value);
    }

    /**
     * 获取原始地址
     */
    public String getPath(String key) {
        return hashMap.get(key);
    }

    /**
     * 删除hash表中保存的key-value
     */
    public void remove(String key) {
        hashMap.remove(key);
    }
}

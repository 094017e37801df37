/*
 * Reports whether a class with the given name can be loaded through the context class loader.
 */
package com.dalrevex.sdk.common.utils;

public class Clazz {
    private static ClassLoader classLoader;

    public static boolean isDependency(String className) {
        try {
            if (classLoader == null){
                // The loader of the first calling thread is cached and reused for every later
                // call; only ClassNotFoundException yields false.
                classLoader = Thread.currentThread().getContextClassLoader();
            }
            classLoader.loadClass(className);
            return true;
        } catch (ClassNotFoundException ice) {
            return false;
        }
    }
}

/*
 * Lazily created singleton holding the context class loader of whichever thread first calls
 * getInstance; every later call returns that same loader.
 */
package com.zenrano.xstudio.gui;

public class ClassLoaderHolder {

	private static ClassLoaderHolder instance;

	private final ClassLoader classLoader;

	private ClassLoaderHolder() {
		classLoader = Thread.currentThread().getContextClassLoader();
	}

	public static ClassLoaderHolder getInstance() {
		if (instance == null) {
			instance = new ClassLoaderHolder();
		}
		return instance;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

}

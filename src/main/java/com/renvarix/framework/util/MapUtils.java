/*
 * Small map helpers: a typed HashMap factory, and putAll, which copies every readable JavaBean
 * property of a bean into a map under its property name.
 */
package com.renvarix.framework.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	/**
	 * 将bean的可读属性按属性名放入map（不含getClass）
	 */
	public static void putAll(Map<String, Object> map, Object bean) {
		// A null bean leaves the map unchanged.
		if (bean == null) {
			return;
		}
		try {
			// Stopping introspection at Object.class leaves getClass out of the properties.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class)
					.getPropertyDescriptors()) {
				if (pd.getReadMethod() != null) {
					map.put(pd.getName(), pd.getReadMethod().invoke(bean));
				}
			}
		} catch (Exception e) {
			// Any introspection or getter failure is rethrown unchecked, with its cause kept.
			throw new IllegalArgumentException(e);
		}
	}

}

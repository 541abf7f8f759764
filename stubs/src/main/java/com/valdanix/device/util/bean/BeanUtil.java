package com.valdanix.device.util.bean;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Stub of the maker's bean helpers.
 */
public class BeanUtil {

	/**
	 * The bean's readable properties, by name.
	 */
	public static Map<String, Object> transBean2Map(Object bean) {
		Map<String, Object> map = new HashMap<>();
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor property : info.getPropertyDescriptors()) {
				if (property.getReadMethod() != null) {
					map.put(property.getName(), property.getReadMethod().invoke(bean));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read bean " + bean, e);
		}
		return map;
	}

}

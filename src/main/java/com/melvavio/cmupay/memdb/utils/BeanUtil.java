package com.melvavio.cmupay.memdb.utils;

import java.beans.PropertyDescriptor;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**查询结果的行转换为实体
 */
public class BeanUtil {

	/**
	 * Sets each writable property from the row's column of that name in upper case with
	 * underscores (seqId from SEQ_ID), converted to the property's type; null columns are left out.
	 */
	public static Object toBean(Class clazz, Map row) {
		BeanWrapper bean = new BeanWrapperImpl(clazz);
		for (PropertyDescriptor property : bean.getPropertyDescriptors()) {
			String column = property.getName().replaceAll("([A-Z])", "_$1").toUpperCase();
			if (bean.isWritableProperty(property.getName()) && row.get(column) != null) {
				bean.setPropertyValue(property.getName(), row.get(column));
			}
		}
		return bean.getWrappedInstance();
	}
}

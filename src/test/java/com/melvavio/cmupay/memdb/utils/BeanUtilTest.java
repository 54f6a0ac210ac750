/*
 * Checks that BeanUtil.toBean fills a UpayCsysRouteInfo from a row keyed by upper-case underscored
 * column names, converting each value to its property's type.
 */
package com.melvavio.cmupay.memdb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvavio.cmupay.memdb.module.UpayCsysRouteInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BeanUtilTest {

	/** A route row as the memory database gives it: DECIMAL as BigDecimal, INT as Integer. */
	@Test
	public void toBeanFillsEachPropertyFromItsColumn() {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("SEQ_ID", new BigDecimal(7));
		row.put("WEIGHT", 10);
		row.put("ORG_ID", "4711");
		row.put("LAST_UPD_OPRID", "admin");
		// A null column is skipped, so reserved1 stays at its default of null.
		row.put("RESERVED1", null);
		UpayCsysRouteInfo bean = (UpayCsysRouteInfo) BeanUtil.toBean(UpayCsysRouteInfo.class, row);
		// The BigDecimal 7 arrives as the primitive long 7 through the bean wrapper's conversion.
		assertEquals(7L, bean.getSeqId());
		assertEquals(Integer.valueOf(10), bean.getWeight());
		assertEquals("4711", bean.getOrgId());
		assertEquals("admin", bean.getLastUpdOprid());
		assertNull(bean.getReserved1());
	}
}

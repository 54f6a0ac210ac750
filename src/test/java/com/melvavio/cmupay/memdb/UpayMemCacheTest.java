/*
 * Checks UpayMemCache's lookups against rows loaded into the memory servers. With only keys, a
 * lookup returns the matched row as a map; with a column name added, it returns that column's
 * value. Rows that do not match give null in Map and List form and an empty string in String form.
 * Servers are started and loaded once for the class before any test.
 */
package com.melvavio.cmupay.memdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpayMemCacheTest {

	@BeforeClass
	public static void startServers() {
		// startAndLoad asserts that UpayMemLdr.load succeeds, so a failed load fails the class
		// before any lookup runs.
		FileDbListener.startAndLoad();
	}

	@Test
	public void lookUpsGiveTheFirstRowOrOneOfItsColumns() {
		// With no parameters, get returns every row as a list; both UPAY_CLUST_TABLE rows are
		// expected.
		assertEquals(2, UpayMemCache.get("select * from UPAY_CLUST_TABLE").size());
		// Parameters follow the SQL and are bound in order; here SEQ_ID is 1.
		assertEquals("4711", ((java.util.Map) UpayMemCache.get("select * from UPAY_CSYS_ROUTE_INFO where SEQ_ID = ?", 1).get(0)).get("ORG_ID"));
		assertEquals("route to 4711", UpayMemCache.getRouteInfo("4711").get("ROUTE_INFO"));
		// The form with a column name returns that one column of the matched row.
		assertEquals("HTTP", UpayMemCache.getRouteInfo("4711", "PROTOCOL"));
		assertEquals("requesting org", UpayMemCache.getOrgCode("0004").get("ORG_NAME"));
		assertEquals("KEY2101", UpayMemCache.getOrgCode("2101", "KEY_VALUE"));
		// Three ids are asked for but only two rows come back, because 0009 is a history org code
		// that the second test shows is not matched.
		assertEquals(2, UpayMemCache.getOgrCodeIn(Arrays.asList("0004", "2101", "0009")).size());
		assertEquals("payment", UpayMemCache.getOrgTransCode("0004", "010001").get("TRANS_NAME"));
		assertEquals("payment", UpayMemCache.getOrgTransCode("0004", "010001", "TRANS_NAME"));
		// The codes mapped to the pair come back as one comma-separated string.
		assertEquals("010001,010002", UpayMemCache.getOrgMapTransCode("0004", "2101"));
		// A null first key here, and an empty one two lines below, both find the T1000001 row,
		// while BIP1A002 narrows the match to the row with code 010002.
		assertEquals("010001", UpayMemCache.getTransCode(null, "T1000001").get("TRANS_CODE"));
		assertEquals("010002", UpayMemCache.getTransCode("BIP1A002", "T1000002").get("TRANS_CODE"));
		assertEquals("010001", UpayMemCache.getTransCode("", "T1000001", "TRANS_CODE"));
		assertEquals("010002", UpayMemCache.getTransCode("BIP1A002", "T1000002", "TRANS_CODE"));
		assertEquals("210", UpayMemCache.findProvinceByMobileNumber("13902101234", null).get("PROV_CD"));
		// The one-argument form returns the province code directly as a String.
		assertEquals("100", UpayMemCache.findProvinceByMobileNumber("13800101234"));
		assertEquals("U0001", UpayMemCache.getCrmErrCode("CRM01", "E001").get("INNER_ERR_CODE"));
		assertEquals("U0001", UpayMemCache.getCrmErrCode("CRM01", "E001", "INNER_ERR_CODE"));
		assertEquals("U0002", UpayMemCache.getBankErrCode("BANK01", "B001").get("INNER_ERR_CODE"));
		assertEquals("U0002", UpayMemCache.getBankErrCode("BANK01", "B001", "INNER_ERR_CODE"));
		assertEquals("Beijing system", UpayMemCache.getSysCd("SYS01").get("SYS_NAME"));
		assertEquals("Beijing system", UpayMemCache.getSysCd("SYS01", "SYS_NAME"));
		assertEquals("SYS02", UpayMemCache.getDunsCd("DUNS02").get("SYS_CD"));
		assertEquals("SYS02", UpayMemCache.getDunsCd("DUNS02", "SYS_CD"));
		assertEquals("SYS01", UpayMemCache.getProvCd("100").get("SYS_CD"));
		assertEquals("SYS02", UpayMemCache.getProvCd("210", "SYS_CD"));
		assertEquals("payment type", UpayMemCache.getDictInfo("PAY_TYPE").get("DICT_VALUE"));
		assertEquals("payment type", UpayMemCache.getDictInfo("PAY_TYPE", "DICT_VALUE"));
		// getDictCodea returns the row and getDictCode returns one column of it.
		assertEquals("01", UpayMemCache.getDictCodea("PAY_TYPE").get("DICT_VALUE"));
		assertEquals("01", UpayMemCache.getDictCode("PAY_TYPE", "DICT_VALUE"));
		// the newest row that is not history
		assertEquals("1", UpayMemCache.getTmallEmergency());
	}

	/**
	 * A stopped route, a history org code, an unknown pair, no org ids: null in Map and List form,
	 * "" in String form.
	 */
	@Test
	public void rowsThatDoNotMatchGiveNullOrEmpty() {
		// The result is null, not an empty map, so callers must check it before reading a column.
		assertNull(UpayMemCache.getRouteInfo("4712"));
		assertNull(UpayMemCache.getOrgCode("0009"));
		// The reversed pair has no mapping, and the String form gives an empty string rather than
		// null.
		assertEquals("", UpayMemCache.getOrgMapTransCode("2101", "0004"));
		// An empty list and a null list both give null without an exception.
		assertNull(UpayMemCache.getOgrCodeIn(new ArrayList()));
		assertNull(UpayMemCache.getOgrCodeIn(null));
	}
}

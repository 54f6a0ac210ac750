package com.melvavio.cmupay.memdb.repository.h2db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * No memory server runs: MemDBBusiService2 starts on the file database.
 */
public class MemDBBusiService2FileTest {

	@Test
	public void customerGetGivesFileDbRows() {
		assertEquals("route to 4711", MemDBBusiService2Test.routeInfo("4711"));
	}
}

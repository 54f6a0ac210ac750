/*
 * JUnit 3 case with one empty test; dtestddd is not run, lacking the test prefix.
 */
package com.melvavio.cmupay.memdb.test;

import junit.framework.TestCase;

public class MemCacheTestUnit extends TestCase {
	public void testGetAreas() {

	}

	public void dtestddd() {
	}

}

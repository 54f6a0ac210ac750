/*
 * Declares an empty test class with no fields or test methods.
 */
package com.melvavio.cmupay.memdb;

public class MemCacheTest
{
}

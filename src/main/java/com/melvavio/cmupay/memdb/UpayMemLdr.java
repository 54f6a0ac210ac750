/*
 * Loads the in-memory database: load() starts MemDBMgrService and load(tableName) reloads one
 * table. Both are synchronized on the class, so a full start and a reload never overlap. Any
 * exception is printed and reported as false.
 */
package com.melvavio.cmupay.memdb;

import com.melvavio.cmupay.memdb.repository.h2db.MemDBMgrService;

public class UpayMemLdr
{

	/**
	 * 加载所有字典
	 * @return true:加载成功；false：加载失败
	 */
	public synchronized static boolean load()
	{
		try
		{
			MemDBMgrService.getInstance().start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 加载某个字典源
	 * @param tableName
	 * @return true:加载成功；false：加载失败
	 */
	public synchronized static boolean load(String tableName)
	{
		try
		{
			MemDBMgrService.getInstance().reLoad(tableName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * for test
	 * @param args
	 */
	public static void main(String[] args)
	{
		System.out.println("加载内存数据库开始");

		load();

		System.out.println("加载内存数据库结束");
	}
}

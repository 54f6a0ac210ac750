/*
 * Reads the same kind of repository XML as RepositoryServer but splits entries by type into two
 * sorted arrays: memServers for MEM_DB and fileServers for every other type. Its methods take a
 * numeric type, where 1 means memory servers and any other value means file servers. Liveness
 * comes from each entry's isRun, not from a connection test. getNextServer keeps indexMem as a
 * round-robin cursor over memory servers, while the file search restarts from the first file
 * server on every call. Both searches record each server's last seen state in a boolean array of
 * matching length.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RepositoryServer2 {
	
	public final Log logger = LogFactory.getLog(RepositoryServer.class);

	/**server的配置文件*/
	private String serverConfigFiles = null;
	
	/**所有的内存数据库的注册信息*/
	private List<RepositoryServerInfo2> memRepositorys = new ArrayList<RepositoryServerInfo2>();
	
	/**所有的文件数据库的注册信息*/
	private List<RepositoryServerInfo2> fileRepositorys = new ArrayList<RepositoryServerInfo2>();

	
	/**把所有的server信息封装在数组中且已排序*/
	protected RepositoryServerInfo2[] memServers ;
	
	protected RepositoryServerInfo2[] fileServers;

	/**当前内存数据库访问错误的数据库下标*/
	private boolean[] noActiveServers;

	/**当前文件数据库访问错误的数据库下标*/
	private boolean[] noActiveFileServers;

	/**内存数据库的当前索引*/
	private int indexMem = -1;

	/**文件数据库的当前索引*/
	private int indexFile = 0;
	

	/**注册的内存server总数量*/
	private int countMem = -1;
	
	/**注册的文件server总数量*/
	private int countFile = -1;

	/**
	 * 构造RepositoryServer对象
	 * 
	 * @param _serverInfoFile
	 *            RepositoryServer的配置文件
	 * */
	public RepositoryServer2(String _serverInfoFile) {
		this.serverConfigFiles = _serverInfoFile;
		// buildServer sets the arrays and counts that every other method reads; until it runs,
		// countMem and countFile hold -1.
		this.buildServer(serverConfigFiles);
	}

	/***
	 * 启动所有内存数据库
	 */
	public void startServers(){
		// Calls start on memory servers only; file servers are not started here.
		for(int i=0; i<memServers.length; i++){
			memServers[i].start();
		}
	}
	
	/***
	 * 获取当前可用的服务器并检测
	 */
	public RepositoryServerInfo2 getNextServer(int serverType){
		if(serverType == 1){
			// Example: with three memory servers and indexMem at -1, the first call tries slot 0,
			// and if that server is running it is returned; the next call tries slot 1. With
			// countMem 0 the loop does not run and null is returned.
			for(int i=0; i<this.countMem; i++){
				// Each call starts after the current index and wraps round; the index stays at the
				// last server tried, even when none is running.
				this.indexMem = (this.indexMem + 1) % this.countMem;
				boolean isActive = memServers[indexMem].isRun();
				if(isActive){
					// noActiveServers has one slot per memory server, and slot indexMem records
					// whether that server was found not running.
					this.noActiveServers[indexMem] = false;
					return memServers[indexMem];
				}else{
					this.noActiveServers[indexMem] = true;
				}
			}
			return null;
		}else{
			// Unlike the memory search, this always begins at slot 0, so it returns the first
			// running file server in sorted order. indexFile is left at the slot returned or at
			// the last slot tried.
			for(int i=0; i<this.countFile; i++){
				this.indexFile = i;
				boolean isActive = fileServers[i].isRun();
				if(isActive){
					this.noActiveFileServers[i] = false;
					return fileServers[i];
				}else{
					this.noActiveFileServers[i] = true;
				}
			}
			return null;
		}
	}
	
	/****
	 * 获取可用的服务器个数
	 */
	public int getActiveServers(int dbType){
		// Checks isRun again on each call, unlike getValidServers, which returns the registered
		// count without looking at state.
		int result = 0;
		if(dbType == 1){
			for(int i=0; i<memServers.length; i++){
				boolean isActive = memServers[i].isRun();
				if(isActive){
					result++;
				}
			}
			return result;
		}else{
			for(int i=0; i<this.fileServers.length; i++){
				boolean isActive = fileServers[i].isRun();
				if(isActive){
					result++;
				}
			}
			return result;
		}
	}
	
	/****
	 * 获取当前的服务器信息；尚未切换过内存服务器时为null
	 */
	public RepositoryServerInfo2 getCurrentServer(int dbType){
		if(dbType == 1){
			return this.indexMem < 0 ? null : memServers[this.indexMem];
		}else{
			// indexFile starts at 0, so this needs at least one registered file server; it points
			// at the slot where the last file search stopped.
			return fileServers[this.indexFile];
		}
	}
	
	/***
	 * 获取注册数据库的总个数
	 */
	public int getValidServers(int dbType){
		if(dbType == 1){
			return countMem;
		}else{
			return countFile;
		}
	}
	
	public void buildServer(String serverConfig){
		ClassLoader classLoader = RepositoryServerInfo2.class.getClassLoader();
		InputStream inputStream = classLoader.getResourceAsStream(serverConfig);
		SAXReader saxReader = new SAXReader();
		try {
			//禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxReader.read(inputStream);
			String serverXpath = "//repositorys/repository";
			List listServer = doc.selectNodes(serverXpath);
			Iterator iterServer = listServer.iterator();
			while(iterServer.hasNext()){
				Element eleServer = (Element)iterServer.next();
				String name = eleServer.attributeValue("name");
				String order = eleServer.attributeValue("order");
				String type = eleServer.attributeValue("type");
				//得到数据库链接信息
				Element eleUrl = (Element)eleServer.selectSingleNode("./url");
				Element eleDriver = (Element)eleServer.selectSingleNode("./driver");
				Element eleUser = (Element)eleServer.selectSingleNode("./user");
				Element elePw = (Element)eleServer.selectSingleNode("./pw");
				
				RepositoryServerInfo2 reposServerInfo = new RepositoryServerInfo2();
				reposServerInfo.setName(name);
				reposServerInfo.setType(type);
				reposServerInfo.setOrder(Integer.parseInt(order));
				reposServerInfo.setUrl(eleUrl.getTextTrim());
				reposServerInfo.setDriverName(eleDriver.getTextTrim());
				reposServerInfo.setUser(eleUser.getTextTrim());
				reposServerInfo.setPw(elePw.getTextTrim());
				
				// MEM_DB entries go to the memory list, and everything else, a missing type
				// included, goes to the file list.
				if("MEM_DB".equals(type)){
					memRepositorys.add(reposServerInfo);
				}else{
					fileRepositorys.add(reposServerInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("加载查询SQL语句出现错误",e);
		}
		
		// The arrays are built after the try block, so they exist even when reading fails. They
		// hold whatever entries were read before the error, and the state arrays match their
		// lengths.
		Collections.sort(memRepositorys);
		this.countMem = memRepositorys.size();
		memServers = new RepositoryServerInfo2[countMem];
		memServers = memRepositorys.toArray(memServers);
		this.noActiveServers = new boolean[countMem];
		
		Collections.sort(fileRepositorys);
		this.countFile = fileRepositorys.size();
		fileServers = new RepositoryServerInfo2[countFile];
		fileServers = fileRepositorys.toArray(fileServers);
		this.noActiveFileServers = new boolean[countFile];
	}
}

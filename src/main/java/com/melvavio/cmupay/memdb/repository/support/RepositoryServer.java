/*
 * Loads database server entries from an XML resource on the classpath into a map keyed by name,
 * then copies them into an array sorted by their natural ordering. getNextServer moves a shared
 * cursor, currentIndex, round that array and records its pick as currentServer. The count and list
 * methods instead probe every server again through RepositoryServerDoctor, which opens a JDBC
 * connection for each MEM_DB entry on each call.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.repository.IRegisty;
import com.melvavio.cmupay.memdb.repository.ISwitchStrategy;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.Assert;

/**
 *封装内存数据库信息支持切换
 * */
public class RepositoryServer implements IRegisty, ISwitchStrategy{
	public final Log logger = LogFactory.getLog(RepositoryServer.class);
	/**server的配置文件*/
	private String serverConfigFiles = null;
	/**所有server的注册信息*/
	protected Map<String, RepositoryServerInfo> serverRepository = new HashMap<String, RepositoryServerInfo>();
	
	/**把所有的server信息封装在数组中且已排序*/
	protected RepositoryServerInfo[] repositoryOfSortByOrder = null;
	/**当前数据库在repositoryOfSortByOrder中的下标，-1时下一次从第一个开始*/
	private int currentIndex = -1;
	/**
	 * Last result of getNextServer; null before the first call and after any call that finds no
	 * reachable server.
	 */
	private RepositoryServerInfo currentServer;
	/**注册的server总数量*/
	private int serverCount = 0;
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 *构造RepositoryServer对象
	 * 
	 * @param _serverInfoFile
	 *            RepositoryServer的配置文件
	 * */
	public RepositoryServer(String _serverInfoFile) {
		this.serverConfigFiles = _serverInfoFile;
		// buildServer fills serverRepository and serverCount, which doSortByOrder then reads, so
		// these two calls cannot swap.
		this.buildServer(serverConfigFiles);
		this.doSortByOrder();
	}
	//count(valid)mem_db count(valid)file_db count(valid)total
	@Override
	public int countValidServer(String serverType) {
		// Slot 0 counts reachable MEM_DB servers and slot 1 every other reachable type; FILE_DB
		// entries always count, since the doctor accepts them without connecting.
		int[] result = new int[2];
		for(RepositoryServerInfo server : repositoryOfSortByOrder){
			if(RepositoryServerDoctor.canConnection(server)){
				if (server.getType().equals("MEM_DB")) {
					result[0]++;
				}else{
					result[1]++;
				}
			}
		}
		// Any serverType other than MEM_DB or FILE_DB, null included, gets the sum of both slots.
		if("MEM_DB".equals(serverType)){
			return result[0];
		}else if("FILE_DB".equals(serverType)){
			return result[1];
		}else{
			return result[0]+result[1];
		}
	}
	@Override
	public int getServerNum() {
		return this.serverCount;
	}
	@Override
	public RepositoryServerInfo getCurrentServer() {
		return this.currentServer;
	}
	@Override
	public List<RepositoryServerInfo> getServersByType(String serverType) {
		List<RepositoryServerInfo> result = new ArrayList<RepositoryServerInfo>();
		for(RepositoryServerInfo server : repositoryOfSortByOrder){
			// The type is checked first, so only matching servers cost a connection attempt; the
			// list keeps the sorted order.
			if (server.getType().equals(serverType)) {
				if(RepositoryServerDoctor.canConnection(server)){
					result.add(server);
				}
			}
		}
		return result;
	}

	/**
	 * 尝试切换到下一个可用的repository
	 * */
	@Override
	public RepositoryServerInfo getNextServer(String serverType) {
			RepositoryServerInfo result = null;
			// Any serverType but FILE_DB, null included, takes this MEM_DB search, and the branch
			// below is reached only for FILE_DB. With serverCount 0 neither loop runs and the
			// result is null.
			if (!"FILE_DB".equals(serverType)) {
				for (int i = 0; i < serverCount; i++) {
					// Each call starts after currentIndex and wraps round, so successive calls move
					// on through the servers in order; currentIndex is left at the last position
					// examined, even when no server passes.
					currentIndex = (currentIndex + 1) % serverCount;
					// Example: with three servers and currentIndex at 2, this reads slot (2+1)%3 =
					// 0, the first in sorted order.
					RepositoryServerInfo server = repositoryOfSortByOrder[currentIndex];
					if (server.getType().equals("MEM_DB")) {
						logger.debug("attempt switch to memory db...... [" + server.getDescript() + "]");
						if (RepositoryServerDoctor.canConnection(server)) {
							result = server;
							break;
						}
					}
				}
			} else if (!"MEM_DB".equals(serverType)) {
				for (int i = 0; i < serverCount; i++) {
					// This is the same cursor the MEM_DB loop uses, so a FILE_DB search goes on
					// from wherever the last search of either type stopped.
					currentIndex = (currentIndex + 1) % serverCount;
					RepositoryServerInfo server = repositoryOfSortByOrder[currentIndex];
					if (server.getType().equals("FILE_DB")) {
						logger.debug("attempt switch to file db...... [" + server.getDescript() + "]");
						if (RepositoryServerDoctor.canConnection(server)) {
							result = server;
							break;
						}
					}
				}
			}

			if (result == null) {
				logger.debug("switch db server fail，no accessable server");
			} else {
				logger.debug("switch to [" + result.getDescript() + "] success");
			}
			// currentServer is overwritten even with null, so a failed switch clears the previous
			// pick.
			this.currentServer = result;
			return result;
		}
	
	/**
	 *读取配置文件加载注册的内存数据库信息
	 * 
	 * @param serverConfig
	 *            内存数据库信息配置文件
	 * */
	private void buildServer(String serverConfig) {
		ClassLoader classLoader = RepositoryServerInfo.class.getClassLoader();
		InputStream inputStream = classLoader.getResourceAsStream(serverConfig);
		SAXReader saxReader = new SAXReader();
		try {
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxReader.read(inputStream);
			String serverXpath = "//repositorys/repository";
			// Each repository element needs an order attribute and url, driver, user and pw
			// children. If one is missing, parseInt or getTextTrim throws, and the catch below
			// ends the whole load.
			List listServer = doc.selectNodes(serverXpath);
			Iterator iterServer = listServer.iterator();
			while (iterServer.hasNext()) {
				Element eleServer = (Element) iterServer.next();
				String name = eleServer.attributeValue("name");
				String order = eleServer.attributeValue("order");
				String type = eleServer.attributeValue("type");
				// 得到数据库链接信息
				Element eleUrl = (Element) eleServer.selectSingleNode("./url");
				Element eleDriver = (Element) eleServer.selectSingleNode("./driver");
				Element eleUser = (Element) eleServer.selectSingleNode("./user");
				Element elePw = (Element) eleServer.selectSingleNode("./pw");

				RepositoryServerInfo reposServerInfo = new RepositoryServerInfo();
				reposServerInfo.setName(name);
				reposServerInfo.setType(type);
				reposServerInfo.setOrder(Integer.parseInt(order));
				reposServerInfo.setUrl(eleUrl.getTextTrim());
				reposServerInfo.setDriverName(eleDriver.getTextTrim());
				reposServerInfo.setUser(eleUser.getTextTrim());
				reposServerInfo.setPw(elePw.getTextTrim());

				// Entries are keyed by name, so a later repository with the same name replaces the
				// earlier one, and serverCount counts distinct names.
				serverRepository.put(name, reposServerInfo);
			}
			// This runs only after every element has been read; an exception skips it and leaves
			// serverCount at 0.
			this.serverCount = this.serverRepository.size();
			logger.info("load server [" + this.serverRepository + "] ok");
		} catch (Exception e) {
			logger.error("load server [" + serverConfig + "] fail", e);
		}
	}

	private void doSortByOrder() {
		Assert.notNull(serverRepository, "the data could not be empty");
		List<RepositoryServerInfo> temp = new ArrayList<RepositoryServerInfo>(
				serverCount);
		for (String key : serverRepository.keySet()) {
			temp.add(serverRepository.get(key));
		}
		// Collections.sort needs RepositoryServerInfo to be Comparable, and that ordering fixes
		// the order in which getNextServer and the list methods visit servers.
		Collections.sort(temp);
		repositoryOfSortByOrder = new RepositoryServerInfo[serverCount];
		repositoryOfSortByOrder = temp.toArray(repositoryOfSortByOrder);
	}
}

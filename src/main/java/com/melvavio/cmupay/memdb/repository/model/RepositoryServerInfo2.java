package com.melvavio.cmupay.memdb.repository.model;

import com.melvavio.cmupay.memdb.exception.ManageException;
import com.melvavio.cmupay.memdb.repository.support.RepositoryServerDoctor2;

import java.sql.SQLException;

import org.h2.tools.Server;

/**
 * The server entry of RepositoryServer2: RepositoryServerInfo that can also start its memory
 * server and tell whether it runs.
 */
public class RepositoryServerInfo2 extends RepositoryServerInfo {

	private static final String H2_TCP = "jdbc:h2:tcp://";

	/**
	 * 启动内存数据库：H2 tcp url 时在url的端口（缺省9092）上启动 H2 TCP server；已在运行则不变
	 */
	public void start() throws ManageException {
		if (!getUrl().startsWith(H2_TCP)) {
			return;
		}
		String hostPort = getUrl().substring(H2_TCP.length()).split("/")[0];
		String port = hostPort.contains(":") ? hostPort.split(":")[1] : "9092";
		try {
			Server.createTcpServer("-tcpPort", port, "-ifNotExists").start();
		} catch (SQLException e) {
			// The port is taken: another entry or program may already serve this database.
			if (!isRun()) {
				throw new ManageException("start memory db fail [" + getDescript() + "]", e);
			}
		}
	}

	public boolean isRun() {
		return RepositoryServerDoctor2.canConnection(this);
	}
}

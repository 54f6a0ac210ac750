/*
 * Prepares and starts the repository servers handled by the superclass. The constructor splits the
 * init file list on commas and passes it to each server, which then parses it. startAndInitServers
 * and reload both require at least one FILE_DB server and use the first one as the data source for
 * every reachable MEM_DB server.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.exception.ManageException;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ServerConsole extends RepositoryServer {
	private String stmtConfigFiles;
	private List<String> sqlFiles = new ArrayList<String>();

	public ServerConsole(String serverFile, String initFile) {
		super(serverFile);
		stmtConfigFiles = initFile;
		String[] files = stmtConfigFiles.split(",");
		for (int i = 0; i < files.length; i++) {
			// The names are kept untrimmed and in their given order.
			sqlFiles.add(files[i]);
		}

		Set<String> serverNames = serverRepository.keySet();
		for (String serverName : serverNames) {
			RepositoryServerInfo server = serverRepository.get(serverName);
			server.setInitTable(sqlFiles);
			server.parseFiles();
		}
	}

	public void startAndInitServers() throws ManageException {
		// Only the first FILE_DB server in this list is used; any others are ignored.
		List<RepositoryServerInfo> fileDbServers = getServersByType("FILE_DB");
		if (fileDbServers.isEmpty())
			throw new ManageException("no file db server");

		Set<String> serverNames = serverRepository.keySet();
		for (String serverName : serverNames) {
			RepositoryServerInfo server = serverRepository.get(serverName);
			if (server.getType().equals("MEM_DB")) {
				// A server that is not attachable is logged and skipped, so the call still
				// succeeds for the others.
				if (server.attachable()) {
					server.init(fileDbServers.get(0));
				} else {
					logger.warn("could not reach memory db,please check ["
							+ server.getDescript() + "]");
				}
			}
		}
	}

	public void reload(String tableName) throws ManageException {
		List<RepositoryServerInfo> fileDbServers = getServersByType("FILE_DB");
		if (fileDbServers.isEmpty())
			throw new ManageException("no file db server");

		Set<String> serverNames = serverRepository.keySet();
		for (String serverName : serverNames) {
			RepositoryServerInfo server = serverRepository.get(serverName);
			if (server.getType().equals("MEM_DB")) {
				if (server.attachable()) {
					// Each reachable memory server reloads the named table from the same first
					// file server.
					server.reload(tableName, fileDbServers.get(0));
				} else {
					logger.warn("could not reach memory db,please check ["
							+ server.getDescript() + "]");
				}
			}
		}
	}
}

/*
 * Holds the connection settings of one database server and fills tables in it. parseFiles reads
 * the XML resources given to setInitTable into three maps keyed by table name: the create
 * statement, the insert statements, and an optional column list. init then reloads each parsed
 * table, dropping and recreating it and filling it either from the configured inserts or by
 * copying every row of the same-named table from another server passed in. Each step opens its own
 * DriverManager connection from driverName, url, user and pw. createDataSourceIfRequired builds a
 * separate pooled DataSource according to type. parseFiles has to run before init, reload or
 * executeDMLFile, because they only read the maps it fills.
 */
package com.melvavio.cmupay.memdb.repository.model;

import com.melvavio.cmupay.memdb.dao.support.JdbcUtils;
import com.melvavio.cmupay.memdb.exception.ManageException;
import com.melvavio.cmupay.memdb.repository.support.RepositoryServerDoctor;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.web.context.ContextLoader;

public class RepositoryServerInfo implements Comparable {

    private final Log logger = LogFactory.getLog(RepositoryServerInfo.class);

    /**
     * Compared with type in createDataSourceIfRequired by exact, case-sensitive equals, as is
     * MEM_DB below.
     */
    public static final String FILE_DB = "FILE_DB";

    public static final String MEM_DB = "MEM_DB";

    private boolean extendCustom = false;

    /**
     * Table name to the trimmed text of each insert element in that table's sqls block, in
     * document order; read by the config-file copyData.
     */
    private Map<String, List<String>> mapInitSql = new HashMap<String, List<String>>();

    /**
     * Table name to its trimmed create statement; its keys are the set of tables init reloads, and
     * reload skips any name with no entry.
     */
    private Map<String, String> mapInitTable = new HashMap<String, String>();

    /**
     * Table name to the comma-split columns element, used to name the copied columns instead of
     * reading them from the source result set's metadata.
     */
    private Map<String, List<String>> mapInsertColumn = new HashMap<String, List<String>>();

    /**
     * 初始化名单
     */
    private List<String> initTable = null;

    /**
     * 数据库名称
     */
    private String name;

    /**
     * jdbc
     * 不同类型 连接属性的写法不同
     */
    private String url;

    /**
     * 用户名
     */
    private String user;

    /**
     * 密码
     */
    private String pw;

    /**
     * mem_db:嵌入式类型 file_db 文件数据库
     */
    private String type;

    /**
     * jdbc 方式
     */
    private String driverName;

    /**
     * val or sql
     */
    private String testTable = "  ";


    /**
     * 周期
     */
    private int scanPeriod = 60;

    /**
     * 导入到内存数据库顺序
     */
    private int order;

    /**
     * Set only by the setter or createDataSourceIfRequired; the loading methods here never use it
     * and always connect through DriverManager.
     */
    private DataSource dataSource = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public int getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public void setTestTable(String testTable) {
        this.testTable = testTable;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Sorts servers ascending by order; for example, order 1 compared with order 3 gives 1 - 3 =
     * -2, so the first comes before the second.
     */
    @Override
    public int compareTo(Object dest) {

        if (dest == null) {
            throw new NullPointerException("invalid parameter");
        }

        if (!(dest instanceof RepositoryServerInfo)) {
            throw new IllegalArgumentException("invalid parameter");
        }

        return this.order - ((RepositoryServerInfo) dest).order;
    }

    /**
     * Tables are reloaded in HashMap key order, so no load order between tables is fixed; a
     * ManageException from one table stops the remaining ones.
     */
    public void init(RepositoryServerInfo fileDbServer) {
        for (String tableName : mapInitTable.keySet()) {
            reload(tableName, fileDbServer);
        }
    }

    /**
     * Rebuilds one table: the drop and create run first, so on a later copy failure the table is
     * left existing but empty or only partly filled.
     */
    public void reload(String tableName, RepositoryServerInfo fileDbServer) throws ManageException {

        String table = mapInitTable.get(tableName);
        if (StringUtils.isEmpty(table)) {
            logger.warn(new StringBuilder().append("there is no table to load in init config file，system will ignore this table [").append(tableName).append("]").toString());
            return;
        }
        executeDDL(tableName);

        // Tables named in this array are filled from the configured insert statements ("2"); every
        // other table is copied row by row from fileDbServer ("1").
        String flag = "1";
        String[] DMLFileTableName = {"UPAY_CLUST_TABLE"};
        if (Arrays.asList(DMLFileTableName).contains(tableName)) {
            flag = "2";
        }
        executeDML(fileDbServer, tableName, flag);
    }


    /**
     * A file that fails to load or parse is logged and skipped, and parsing goes on with the next
     * file; tables already read from it stay in the maps.
     */
    public void parseFiles() {

        for (String xmlFile : initTable) {
            ClassLoader classLoader = RepositoryServerInfo.class.getClassLoader();
            // Each entry is a classpath resource name resolved through this class's loader.
            InputStream inputStream = classLoader.getResourceAsStream(xmlFile);
            SAXReader saxReader = new SAXReader();

            try {
                // External entities are turned off, so the parser does not resolve entity
                // references to external content.
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = saxReader.read(inputStream);
                // Each sqls element under memdb describes one table, named by its table attribute.
                String sqlsXpath = "//memdb/sqls";
                List listSqls = doc.selectNodes(sqlsXpath);
                Iterator iterSqls = listSqls.iterator();
                while (iterSqls.hasNext()) {

                    Element eleSqls = (Element) iterSqls.next();
                    String tableName = eleSqls.attributeValue("table");


                    // A sqls element without a create child throws here, which ends parsing of the
                    // rest of that file through the catch below.
                    Element eleCreate = (Element) eleSqls.selectSingleNode("./create");
                    String createSql = eleCreate.getTextTrim();
                    // A table name that is repeated, within a file or across files, overwrites the
                    // earlier create, insert and column entries.
                    mapInitTable.put(tableName, createSql);

                    List listInsert = eleSqls.selectNodes("./insert");
                    List<String> listInsertSql = new ArrayList<String>(listInsert.size());
                    Iterator iterInsert = listInsert.iterator();
                    while (iterInsert.hasNext()) {
                        Element eleInsert = (Element) iterInsert.next();
                        listInsertSql.add(eleInsert.getTextTrim());
                    }
                    mapInitSql.put(tableName, listInsertSql);

                    Element eleColumn = (Element) eleSqls.selectSingleNode("./columns");
                    if (eleColumn != null) {
                        String columnsString = eleColumn.getTextTrim();
                        if (StringUtils.isNotEmpty(columnsString)) {
                            // Parts keep any spaces around the commas; copyData trims each name
                            // before looking it up in the source result set.
                            mapInsertColumn.put(tableName, Arrays.asList(columnsString.split(",")));
                        }
                    }

                    logger.info(new StringBuilder().append("laod table object [").append(tableName).append("] success ").toString());
                }

            } catch (Exception e) {
                logger.error("load init sql error", e);
            }

        }
    }

    /**
     * Runs the configured inserts for every parsed table on a single connection, with no drop or
     * create first; fileDbServer is not read.
     */
    public void executeDMLFile(RepositoryServerInfo fileDbServer) throws ManageException {

        Connection memDbCon = null;
        Statement memDbStmt = null;

        try {
            Class.forName(getDriverName());
            memDbCon = DriverManager.getConnection(getUrl(), getUser(), getPw());
            memDbStmt = memDbCon.createStatement();

            // The empty table name makes copyData run the inserts of all tables.
            copyData(memDbCon, memDbStmt, "");

        } catch (Exception e) {
            logger.error("copy data to memory db fail: [table：]", e);
            throw new ManageException(new StringBuilder().append("copy data from config file to memory db fail:[table： ;mem db：")
                    .append(this).append("]").toString());
        } finally {
            JdbcUtils.closeStatement(memDbStmt);
            JdbcUtils.closeConnection(memDbCon);
        }

    }

    /**
     * Drops and then recreates one table, each step on its own connection, which is closed before
     * the next step opens another.
     */
    public void executeDDL(String tableName) {

        Connection memDbCon = null;
        Statement memDbStmt = null;

        String sql = "";
        try {

            Class.forName(getDriverName());
            memDbCon = DriverManager.getConnection(getUrl(), getUser(), getPw());
            memDbStmt = memDbCon.createStatement();
            logger.debug(new StringBuilder().append("prepare delete [").append(tableName).append("]").toString());
            sql = new StringBuilder().append("drop table ").append(tableName).toString();
            // Dropping a table that does not exist yet, as on a first load, fails here and is only
            // logged, so the create below still runs.
            memDbStmt.executeUpdate(sql);
            logger.debug(new StringBuilder().append("delete table [").append(tableName).append("] success").toString());
        } catch (Exception e) {
            logger.error(new StringBuilder().append("DDL error [").append(sql).append("]").toString(), e);
            // hide the error
        } finally {
            JdbcUtils.closeStatement(memDbStmt);
            JdbcUtils.closeConnection(memDbCon);
        }

        try {

            Class.forName(getDriverName());
            memDbCon = DriverManager.getConnection(getUrl(), getUser(), getPw());
            memDbStmt = memDbCon.createStatement();
            logger.debug(new StringBuilder().append("prepare create [").append(tableName).append("]").toString());
            // The create statement comes from the parsed XML; any failure here is rethrown as
            // ManageException, unlike the drop above.
            sql = mapInitTable.get(tableName);
            memDbStmt.executeUpdate(sql);
            logger.debug(new StringBuilder().append("creata table [").append(tableName).append("] success").toString());
        } catch (Exception e) {
            logger.error(new StringBuilder().append("DDL error [").append(sql).append("]").toString(), e);
            throw new ManageException(new StringBuilder().append("DDL error [").append(sql).append("] \n db info [").append(this).append("]").toString());
        } finally {
            JdbcUtils.closeStatement(memDbStmt);
            JdbcUtils.closeConnection(memDbCon);
        }

    }

    /**
     * Any failure in either branch is logged and rethrown as ManageException, with the connection
     * to this server closed in every case.
     */
    public void executeDML(RepositoryServerInfo fileDbServer, String tableName, String flag) throws ManageException {

        Connection memDbCon = null;
        Statement memDbStmt = null;

        if ("1".equals(flag)) {

            try {
                Class.forName(getDriverName());
                memDbCon = DriverManager.getConnection(getUrl(), getUser(), getPw());
                memDbStmt = memDbCon.createStatement();

                // The source rows come from fileDbServer and are written through this server's
                // statement.
                copyData(memDbCon, memDbStmt, tableName, fileDbServer);

            } catch (Exception e) {
                logger.error(new StringBuilder().append("copy data from file db to memory db fail: [table：").append(tableName).append("]").toString(), e);
                throw new ManageException(new StringBuilder().append("copy data from file db to memory db fail:[table：").append(tableName)
                        .append(" ;").append(fileDbServer).append("-->").append(this).append("]").toString());
            } finally {
                JdbcUtils.closeStatement(memDbStmt);
                JdbcUtils.closeConnection(memDbCon);
            }
        } else {

            try {
                Class.forName(getDriverName());
                memDbCon = DriverManager.getConnection(getUrl(), getUser(), getPw());
                memDbStmt = memDbCon.createStatement();

                copyData(memDbCon, memDbStmt, tableName);

            } catch (Exception e) {
                logger.error(new StringBuilder().append("copy data to memory db fail: [table：").append(tableName).append("]").toString(), e);
                throw new ManageException(new StringBuilder().append("copy data from config file to memory db fail:[table：").append(tableName)
                        .append(" ;mem db：").append(this).append("]").toString());
            } finally {
                JdbcUtils.closeStatement(memDbStmt);
                JdbcUtils.closeConnection(memDbCon);
            }

        }
    }

    /**
     * Executes the stored inserts one after another; the first failing statement throws
     * SQLException and the rest are not run.
     */
    private void copyData(Connection memDbCon, Statement memDbStmt, String tableName) throws SQLException {

        for (String key : mapInitSql.keySet()) {
            // 只执行该表的insert语句；表名为空时（executeDMLFile）执行全部
            if (StringUtils.isNotEmpty(tableName) && !key.equals(tableName)) {
                continue;
            }

            List listInsert = mapInitSql.get(key);
            Iterator iter = listInsert.iterator();

            while (iter.hasNext()) {
                String insertSql = (String) iter.next();
                memDbStmt.executeUpdate(insertSql);
            }
        }
    }

    /**
     * Reads all rows of the table from fileDbServer and inserts each one into this server as a
     * separate statement built from literals.
     */
    private void copyData(Connection memDbCon, Statement memDbStmt, String tableName, RepositoryServerInfo fileDbServer) {

        Connection fileDbCon = null;
        Statement fileDbStmt = null;
        ResultSet fileDbRs = null;

        try {

            // A source url such as "ds:fileDs" is resolved as the Spring bean named by the text
            // after the first colon, here "fileDs", taken from the current web application
            // context.
            if (fileDbServer.getUrl().startsWith("ds")) {
                DataSource ds = (DataSource) ContextLoader.getCurrentWebApplicationContext().getBean(fileDbServer.getUrl().split(":")[1]);
                fileDbCon = ds.getConnection();

            } else {
                Class.forName(fileDbServer.getDriverName());
                fileDbCon = DriverManager.getConnection(fileDbServer.getUrl(), fileDbServer.getUser(), fileDbServer.getPw());

            }

            // The source is read with a scroll-insensitive, updatable statement; the rows are only
            // read here.
            fileDbStmt = fileDbCon.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

            String sourceSql = new StringBuilder().append("select * from ").append(tableName).toString();
            fileDbRs = fileDbStmt.executeQuery(sourceSql);

            StringBuffer sql = new StringBuffer();
            // Fills sql with the shared "insert into ... (...)" prefix and returns the column
            // names the values must follow, in the same order.
            List<String> columns = createInsertSql(tableName, fileDbRs, sql);

            while (fileDbRs.next()) {
                // A fresh copy of the prefix per row keeps the shared prefix unchanged.
                StringBuffer fullSql = new StringBuffer(sql);

                fullSql.append(" values(");
                for (String colName : columns) {
                    // Each value is found by column name in the source result set, so a configured
                    // column missing there makes findColumn throw.
                    fullSql.append(buildColumnValueInCorrectType(fileDbRs, fileDbRs.findColumn(colName.trim()))).append(",");

                }
                // Removes the comma after the last value; with columns ID and NAME and a row (1,
                // a) the statement becomes "insert into T (ID ,NAME )  values('1','a')".
                fullSql.deleteCharAt(fullSql.length() - 1);
                fullSql.append(")");

                memDbStmt.execute(fullSql.toString());

            }
        } catch (Exception e) {
            logger.error("DDL fail", e);
            throw new ManageException(new StringBuilder().append("init server fail-DML [").append(getUrl()).append("]").toString());
        } finally {
            JdbcUtils.closeResultSet(fileDbRs);
            JdbcUtils.closeStatement(fileDbStmt);
            JdbcUtils.closeConnection(fileDbCon);
        }

    }


    /**
     * Uses the configured column list when present, otherwise every column label of the source
     * result set in its order.
     */
    private List<String> createInsertSql(String tableName, ResultSet fileDbRs, StringBuffer sql) throws SQLException, ManageException {

        List<String> columns = mapInsertColumn.get(tableName);
        if (columns == null || columns.isEmpty()) {
            int cols = fileDbRs.getMetaData().getColumnCount();
            columns = new ArrayList<String>(cols);
            for (int columnIndex = 1; columnIndex <= cols; columnIndex++) {
                columns.add(fileDbRs.getMetaData().getColumnLabel(columnIndex));
            }
        }

        // Only reached when the source reports zero columns and none are configured.
        if (columns.isEmpty()) {
            throw new ManageException(new StringBuilder().append("create insert sql fail: [").append(tableName).append("]").toString());
        }

        sql.append("insert into ").append(tableName.trim()).append(" (");

        for (String colName : columns) {
            sql.append(colName).append(" ,");
        }
        // Drops only the final comma and leaves the space before it, so ID and NAME give "(ID
        // ,NAME ) ".
        sql.deleteCharAt(sql.length() - 1);
        sql.append(") ");


        return columns;
    }

    /**
     * Renders one value as an SQL literal: NULL for SQL null, otherwise its text in single quotes,
     * numbers included; binary values as hex text, which H2 reads back as the same bytes.
     */
    public Object buildColumnValueInCorrectType(ResultSet rs, int colIndex) throws SQLException {

        // Each value becomes a quoted string literal, numbers included, so 42 becomes '42', and
        // the target database has to convert it to the column type.
        Object obj = rs.getObject(colIndex);
        String className = null;

        if (obj != null) {

            // Oracle driver types are matched by class name, so this code does not need those
            // classes when compiling or running.
            className = obj.getClass().getName();

            if (obj instanceof Blob) {
                obj = rs.getBytes(colIndex);
            } else if (obj instanceof Clob) {
                obj = rs.getString(colIndex);
            } else if ("oracle.sql.TIMESTAMP".equals(className) || "oracle.sql.TIMESTAMPTZ".equals(className)) {
                obj = rs.getTimestamp(colIndex);
            } else if (className.startsWith("oracle.sql.DATE")) {

                // For an Oracle DATE value the column's reported class decides whether it is read
                // as a Timestamp, keeping its time, or as a plain Date.
                String metaDataClassName = rs.getMetaData().getColumnClassName(colIndex);
                if ("java.sql.Timestamp".equals(metaDataClassName) || "oracle.sql.TIMESTAMP".equals(metaDataClassName)) {
                    obj = rs.getTimestamp(colIndex);
                } else {
                    obj = rs.getDate(colIndex);
                }
            } else if (obj instanceof Date) {
                // A java.sql.Date value from a column that reports Timestamp is read again as a
                // Timestamp, so its time of day is kept.
                if ("java.sql.Timestamp".equals(rs.getMetaData().getColumnClassName(colIndex))) {
                    obj = rs.getTimestamp(colIndex);
                }
            }
            // Blob contents reach this point as bytes, as do drivers that return raw byte arrays.
            if (obj instanceof byte[]) {
                obj = org.h2.util.StringUtils.convertBytesToHex((byte[]) obj);
            }
            // quotes inside the value are doubled so the literal stays intact
            return new StringBuilder().append("'").append(String.valueOf(obj).replace("'", "''")).append("'").toString();

        } else {
            return "NULL";
        }
    }

    /**
     * The result comes entirely from RepositoryServerDoctor.canConnection.
     */
    public boolean attachable() {
        return RepositoryServerDoctor.canConnection(this);
    }

    /**
     * Gives name, url and user, leaving out pw.
     */
    public String getDescript() {
        return new StringBuilder().append("name=").append(name).append(";url=").append(url).append(";user=")
                .append(user).toString();
    }


    public void setInitTable(List<String> sqlFiles) {
        this.initTable = sqlFiles;
    }

    /**
     * For MEM_DB it builds an H2 connection pool; for FILE_DB it uses either a Spring bean, for a
     * url beginning with "ds", or a c3p0 pool. Any other type leaves dataSource as it was.
     */
    public void createDataSourceIfRequired() {
        try {

            if (MEM_DB.equals(type)) {
                this.dataSource = JdbcConnectionPool.create(url, user, pw);
            }

            if (FILE_DB.equals(type)) {

                if (url.startsWith("ds")) {
                    dataSource = (DataSource) ContextLoader.getCurrentWebApplicationContext().getBean(getUrl().split(":")[1]);
                } else {
                    ComboPooledDataSource ds = new ComboPooledDataSource();
                    ds.setJdbcUrl(this.url);
                    ds.setDriverClass(this.driverName);
                    ds.setUser(this.user);
                    ds.setPassword(this.pw);
                    this.dataSource = ds;
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing bean or driver class, leaves dataSource null instead
            // of throwing.
            this.dataSource = null;
            logger.error("could not acquire DataSource", e);
        }
    }


    /**
     * Used in the ManageException messages above; gives url and user only.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("db：").append(getUrl()).append(" username：").append(getUser()).toString();
    }
}

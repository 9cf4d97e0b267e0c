/*
 * Works with an embedded Derby database. showDebyInfo, which the constructor calls when connect is
 * true, loads the driver and opens a connection, creating the database if it is absent. It stores
 * that connection in a static field used by every query method here. The other methods read the
 * SYS.SYSTABLES and SYS.SYSCOLUMNS catalogs to list, count and look up tables and columns by
 * position, run DML, and copy name/text rows from currentSetup into a ServerInitConfig. Errors are
 * printed and replaced by empty strings, 0 or -1, and because the connection is static, every
 * instance uses the one opened last.
 */
package meltenia.core.lib.communication.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import meltenia.core.lib.basic.ServerInitConfig;

public class DerbyInterface {

    /**
     * With connect false no connection is opened, so the query methods work only if another
     * instance has already filled the shared connection.
     */
    public DerbyInterface(boolean connect) {
        if (connect) {
            showDebyInfo();
        }
    }

    public InterfaceParameters getInterfaceParameters() {
        // Passes empty strings for user and password, so a DatabaseInterface built from this logs
        // on to the same URL without credentials.
        return new InterfaceParameters(this.getDriver(), this.getConnectionUrl(), "", "");
    }

    public DatabaseInterface getDatabaseInterface() {
        return new DatabaseInterface(this.getInterfaceParameters());
    }

    public String getDriver() {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    public String getDB() {
        return "MMDB";
    }

    public String getURL() {
        return "jdbc:derby:g:/rcconfigdb/";
    }

    public String getConnectionUrl() {
        // Appends ;create=true to the URL and database name, which tells Derby to create the
        // database on the first connection.
        return this.getURL() + this.getDB() + ";create=true";
    }

    public void close() {
        closeWithConnection(conn);
    }

    /**
     * Asks Derby to shut down by connecting with ;shutdown=true appended. Derby signals a
     * completed shutdown with an SQLException, which the catch prints, and in that case
     * con2.close() is not reached.
     */
    public void closeWithConnection(Connection con2) {
        try {
            DriverManager.getConnection(this.getConnectionUrl() + ";shutdown=true");
            con2.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Shared by all instances; null until showDebyInfo connects successfully.
     */
    private static Connection conn;

    public boolean debug = false;

    public Connection getConnection() {
        return conn;
    }

    public void enableDebug(boolean d) {
        debug = d;
    }

    /**
     * Always returns true. On failure conn keeps its previous value and the exception is only
     * printed.
     */
    public boolean showDebyInfo() {
        // Create (if needed) and connect to the database
        String driver = this.getDriver();
        String dbName = this.getDB();

        String connectionURL = this.getURL() + dbName + ";create=true";

        System.out.println(connectionURL);
        String createString
                = "CREATE TABLE WISH_LIST "
                + "(WISH_ID INT, "
                + "  WISH_ITEM VARCHAR(32) NOT NULL) ";

        try {
            System.out.println("Load Apache Derby Driver");
            Class.forName(driver);

            conn = DriverManager.getConnection(connectionURL);
            // The statement created here is not used and is closed again.
            Statement s = conn.createStatement();
            s.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return true;
    }

    //  show all columns for the table with id "tid"
    public int listColumns(String tid) {
        int cnt = 0;
        String sql = "select columnname,columndefault from sys.SYSCOLUMNS where referenceid=?  order by columnnumber";
        System.out.println(sql);
        try (PreparedStatement sc = conn.prepareStatement(sql)) {
            sc.setString(1, tid);
            ResultSet rs = sc.executeQuery();
            while (rs.next()) {
                cnt++;
                String cname = rs.getString(1);
                String cdefault = rs.getString(2);
                System.out.println(cname + " " + cdefault);
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }

        return cnt;
    }

    // get table name by its position in the table list
    public String getTableName(int tableNumber) {
        String tableName = "";
        int cnt = 0;
        String sql = "select TABLENAME from SYS.SYSTABLES";
        if (debug) {
            System.out.println(sql);
        }
        try (Statement sc = conn.createStatement()) {
            ResultSet rs = sc.executeQuery(sql);
            while (rs.next()) {
                cnt++;
                String tname = rs.getString(1);

                if (cnt == tableNumber) {
                    tableName = tname;
                }
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return tableName;
    }

    /**
     * An unknown name gives an empty id and an empty result. Names must match the catalog exactly,
     * and Derby stores unquoted identifiers in upper case.
     */
    public String getTableColumnName(String tableName, int columnId) {
        String tid = this.getTableId(tableName);
        if (tid.equals("")) {
            return "";
        }
        return this.getColumnName(tid, columnId);
    }

    /**
     * Returns the first column of the last row as an int, which suits count queries. It returns 0
     * when there are no rows or on error.
     */
    public int SQLcnt(String sql) {
        if (debug) {
            System.out.println(sql);
        }
        int cnt = 0;
        try (Statement sc = conn.createStatement()) {
            ResultSet rs = sc.executeQuery(sql);
            while (rs.next()) {
                cnt = rs.getInt(1);
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return cnt;
    }

    public int countTables() {
        String sql = "select count(*) from sys.systables";
        return SQLcnt(sql);
    }

    public int countTableColumns(String tableName) {
        String tid = this.getTableId(tableName);
        // An unknown table gives an empty tid, which matches no rows and counts 0.
        String sql = "select count(*) from sys.syscolumns where referenceid='" + tid + "'";
        return SQLcnt(sql);
    }

    /**
     * columnId counts from 1 in column-number order; for example, columnId 2 on columns A, B, C
     * returns B. The loop reads every row even after a match.
     */
    public String getColumnName(String tid, int columnId) {
        String ret = "";
        int cnt = 0;
        String sql = "select columnname,columndefault from sys.SYSCOLUMNS where referenceid=?  order by columnnumber";
        if (debug) {
            System.out.println(sql);
        }

        try (PreparedStatement sc = conn.prepareStatement(sql)) {
            sc.setString(1, tid);
            ResultSet rs = sc.executeQuery();
            while (rs.next()) {
                cnt++;
                String cname = rs.getString(1);

                if (cnt == columnId) {
                    ret = cname;
                }
                String cdefault = rs.getString(2);
                if (debug) {
                    System.out.println(cname + " " + cdefault);
                }
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return ret;
    }

    /**
     * Runs the select only to read result-set metadata for its first column. It returns the
     * database type name, or an empty string on error.
     */
    public String getColumnType(String tableName, String columnName) {
        String ret = "";
        String sql = "select " + columnName + " from " + tableName;
        if (debug) {
            System.out.println(sql);
        }
        try (Statement sc = conn.createStatement()) {
            ResultSet rs = sc.executeQuery(sql);
            ResultSetMetaData rsmd = rs.getMetaData();
            ret = rsmd.getColumnTypeName(1);
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return ret;
    }

    /**
     * Returns the display size the driver reports for the first result column, or 0 on error.
     */
    public int getColumnLen(String tableName, String columnName) {
        int ret = 0;
        String sql = "select " + columnName + " from " + tableName;
        if (debug) {
            System.out.println(sql);
        }
        try (Statement sc = conn.createStatement()) {
            ResultSet rs = sc.executeQuery(sql);
            ResultSetMetaData rsmd = rs.getMetaData();
            ret = rsmd.getColumnDisplaySize(1);
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return ret;
    }

    //  Show all tables in the user database
    public int listTables() {
        int cnt = 0;
        String sql = "select TABLEID,TABLENAME,TABLETYPE,SCHEMAID,LOCKGRANULARITY from SYS.SYSTABLES";
        if (debug) {
            System.out.println(sql);
        }
        try (Statement sc = conn.createStatement()) {
            ResultSet rs = sc.executeQuery(sql);
            while (rs.next()) {
                cnt++;
                String tid = rs.getString(1);
                String tname = rs.getString(2);
                String ttype = rs.getString(3);
                String tschemaid = rs.getString(4);
                String tlock = rs.getString(5);
                System.out.println(tid + " " + tname + " " + ttype + " " + tschemaid + " " + tlock);
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return cnt;
    }

    /**
     * If several rows match, the last one wins; no match leaves an empty string.
     */
    public String getTableId(String tableName) {
        String tid = "";
        String sql = "select TABLEID from SYS.SYSTABLES where tablename=?";
        if (debug) {
            System.out.println(sql);
        }
        try (PreparedStatement sc = conn.prepareStatement(sql)) {
            sc.setString(1, tableName);
            ResultSet rs = sc.executeQuery();
            while (rs.next()) {
                tid = rs.getString(1);
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return tid;
    }

    // executeDML; returns -1 when the statement fails, else 0
    public int doDML(String sql) {
        if (debug) {
            System.out.println(sql);
        }
        int cnt = 0;
        // Any exception, not only SQL errors, gives -1, and update counts are not returned.
        try (Statement si = conn.createStatement()) {
            si.execute(sql);
        } catch (Exception e) {
            System.out.println(e);
            cnt = -1;
        }
        return cnt;
    }

    /**
     * Reads currentSetup through the given DatabaseInterface's connection rather than the shared
     * Derby one. It appends pname/ptext pairs to sic in pid order and returns false on error, but
     * pairs added before the error stay.
     */
    public boolean loadCacheStatic(DatabaseInterface dbi, ServerInitConfig sic) {
        System.out.println("meltenia.core.lib.communication.jdbc.DerbyInterface.loadCacheStatic");
        Connection con = dbi.dbConnection();
        String sql = "select pname,ptext from currentSetup order by pid";
        if (debug) {
            System.out.println(sql);
        }
        try (Statement sc = con.createStatement()) {
            ResultSet rs = sc.executeQuery(sql);
            while (rs.next()) {
                sic.addParameter(rs.getString(1), rs.getString(2));
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
            return false;
        }
        return true;
    }

    /**
     * Counts the rows first so ServerInitConfig can be sized, then fills it from the shared
     * connection in pid order. Errors only print, so the returned object may be partly filled or
     * empty.
     */
    public ServerInitConfig cacheStatic() {
        String SQLCNT = "select count(*) from currentSetup";
        int cnt = this.SQLcnt(SQLCNT);

        ServerInitConfig sic = new ServerInitConfig(cnt);
        String sql = "select pname,ptext from currentSetup order by pid";
        if (debug) {
            System.out.println(sql);
        }
        try (Statement sc = conn.createStatement()) {
            ResultSet rs = sc.executeQuery(sql);
            while (rs.next()) {
                sic.addParameter(rs.getString(1), rs.getString(2));
            }
            rs.close();
        } catch (Exception e) {
            System.out.println(e);
        }

        return sic;

    }

    /**
     * Demo run: connects, lists the tables and the CURRENTSETUP columns, and loads the setup
     * cache, then discards the results.
     */
    public static void main(String[] args) {
        DerbyInterface derbyInterface = new DerbyInterface(true);
        System.out.println("Table List :");
        int cnt = derbyInterface.listTables();
        System.out.println("Table Count:" + cnt);
        String tid = derbyInterface.getTableId("CURRENTSETUP");
        System.out.println("TID:" + tid);
        cnt = derbyInterface.listColumns(tid);
        System.out.println("Column Count:" + cnt);
        derbyInterface.cacheStatic();
        derbyInterface.getConnection();
    }

}

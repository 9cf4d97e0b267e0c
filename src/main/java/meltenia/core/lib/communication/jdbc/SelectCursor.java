/*
 * Wraps one JDBC Statement and its ResultSet for a single SELECT that runs as soon as the object
 * is built. Callers construct it, optionally call enableMetadata, loop on next() reading columns
 * with the typed getters, then call close(). Failures while opening, reading or closing are
 * printed rather than thrown, and a failed read closes the statement and returns a default value;
 * metadata failures end the process with status 100. RSMD stays null and ColumnCount 0 until
 * enableMetadata loads them, so printMetaData and the name getters need that call first.
 */
package meltenia.core.lib.communication.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import meltenia.core.lib.basic.common;
import meltenia.core.ll.lib.basic.LowLevelBasicTerminalAndLogging;

public class SelectCursor {

    /**
     * Kept so error messages and printMetaData can show which query they belong to.
     */
    private String SQL = "";
    private ResultSet rs;
    private Statement stmt;
    private ResultSetMetaData RSMD;
    private int ColumnCount = 0;

    /**
     * Opens the cursor on the connection of the latest logon.
     */
    public SelectCursor(String sql) {
        SQL = sql;
        open(DatabaseInterface.dbConnectionStatic());
    }

    /**
     * For each column prints name, type name and precision, then catalog and column name again
     * through printColumnMetaData; format, HTML and tableFormat are only passed along.
     */
    public void printMetaData(int format, boolean HTML, boolean tableFormat) {
        try {
            System.out.println("============================================================================================");
            System.out.println("Print MetaData:" + SQL);
            System.out.println("Column Count  :" + getColumnCount());
            System.out.println("Result set columns:");
            // JDBC numbers columns from 1 up to the count inclusive.
            for (int i = 1; i <= RSMD.getColumnCount(); i++) {
                String name = RSMD.getColumnName(i);
                String type = RSMD.getColumnTypeName(i);
                int size = RSMD.getPrecision(i);
                System.out.println("   " + name + ", " + type + ", " + size);
                printColumnMetaData(i, format, HTML, tableFormat);
            }
        } catch (SQLException SX) {
            System.out.println("getDataTypeId : SQLEXCEPTION:\n" + SX.getMessage());
            System.exit(100);
        }
        System.out.println("--------------------------------------------------------------------------------------------");
    }

    public void printColumnMetaData(int columnId, int format, boolean HTML, boolean tableFormat) {
        try {
            System.out.println("CatalogName   :" + RSMD.getCatalogName(columnId));
            System.out.println("ColumnName    :" + RSMD.getColumnName(columnId));
        } catch (SQLException SX) {
            System.out.println("getDataTypeId : SQLEXCEPTION:\n" + SX.getMessage());
            System.exit(100);
        }
    }

    public String getColumnName(int columnNo) throws SQLException {
        return RSMD.getColumnName(columnNo);
    }

    public String getCatalogName(int columnNo) throws SQLException {
        return RSMD.getCatalogName(columnNo);
    }

    public int getColumnCount() {
        return ColumnCount;
    }

    /**
     * Loads metadata on first use and returns -1 for a column past the count. For a column in
     * range it prints the label and returns its java.sql.Types value.
     */
    public int getDataTypeId(int columnId) {
        try {
            // A count of 0 is taken as "metadata not loaded yet", so the first call loads it.
            if (ColumnCount == 0) {
                enableMetadata();
            }
            // For "select tid,tname" the count is 2, so getDataTypeId(3) returns -1; an id of 0 or
            // below is passed to the driver unchecked.
            if (columnId > ColumnCount) {
                return -1;
            }
            System.out.println("Column Label:" + RSMD.getColumnLabel(columnId));
            return RSMD.getColumnType(columnId);
        } catch (SQLException SX) {
            System.out.println("getDataTypeId : SQLEXCEPTION:\n" + SX.getMessage());
            System.exit(100);
        }
        // Java needs a return after the catch because it cannot tell that System.exit does not
        // return.
        return 0;
    }

    public boolean enableMetadata() {
        try {
            // Calling this again reloads the metadata from the same ResultSet.
            RSMD = rs.getMetaData();
            ColumnCount = RSMD.getColumnCount();
        } catch (SQLException SX) {
            System.out.println("EnableMetaData : SQLEXCEPTION:\n" + SX.getMessage());
            System.exit(100);
        }
        return true;
    }

    /**
     * Closes the ResultSet and its Statement.
     */
    public void close() {
        try {
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            System.out.println(SQL);
            System.out.println(e);
        }
    }

    /**
     * Returns false both when rows run out and when the read fails, so a loop over next() stops in
     * either case; after a failure the statement is closed and the cursor cannot be reused.
     */
    public boolean next() {
        try {
            return rs.next();
        } catch (SQLException e) {
            System.out.println(SQL);
            System.out.println(e);
        }
        // only reached after a failed read
        try {
            stmt.close();
        } catch (SQLException e) {
            System.out.println(e);
        }
        return false;
    }

    /**
     * JDBC getInt gives 0 for SQL NULL, so 0 here may mean NULL, a real zero or a failed read.
     */
    public int getInt(int position) {
        try {
            return rs.getInt(position);
        } catch (SQLException e) {
            System.out.println(SQL);
            System.out.println(e);
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            System.out.println(e);
        }
        return 0;
    }

    public double getDouble(int position) {
        try {
            return rs.getDouble(position);
        } catch (SQLException e) {
            System.out.println(e);
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            System.out.println(e);
        }
        return 0.0d;
    }

    /**
     * SQL NULL yields null from JDBC while a failed read yields an empty string, so callers may
     * see either.
     */
    public String getString(int position) {
        try {
            return rs.getString(position);
        } catch (SQLException e) {
            System.out.println(e);
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            System.out.println(e);
        }
        return "";
    }

    public Timestamp getSqlTimestamp(int position) {
        try {
            return rs.getTimestamp(position);
        } catch (SQLException e) {
            System.out.println(e);
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            System.out.println(e);
        }
        return null;
    }

    public SelectCursor(DatabaseInterface dbi, String sql) {
        SQL = sql;
        // With the interface's select debugging on, the query text is logged before it runs.
        if (dbi.getDebugSelect()){
            LowLevelBasicTerminalAndLogging.printLogLine(sql);
        }
        open(dbi.dbConnection());
    }

    private void open(Connection con) {
        try {
            // If this fails rs stays null, so later next(), getter or close calls throw
            // NullPointerException instead of returning their defaults.
            stmt = con.createStatement();
            rs = stmt.executeQuery(SQL);
        } catch (SQLException e) {
            System.out.println(SQL);
            System.out.println(e);
        }
    }

    /**
     * Shows the expected call order against Derby: load, register, logon, query, metadata, row
     * loop, logoff; rows print from 0 because cnt is incremented after use.
     */
    public static void main(String argv[]) {
        DerbyInterface derbyInterface = new DerbyInterface(false);
        DatabaseInterface dbi = derbyInterface.getDatabaseInterface();
        derbyInterface.enableDebug(true);
        dbi.load();
        dbi.register();
        dbi.logon();
        String sql = "select tid,tname from repositoryTables";
        SelectCursor SC = new SelectCursor(dbi, sql);
        SC.enableMetadata();
        SC.printMetaData(0, false, false);
        int cnt = 0;
        while (SC.next()) {
            System.out.println("rownum:" + cnt++);
        }
        System.out.println(sql);
        common.sleepSec(5);
        dbi.logoff();
    }

}

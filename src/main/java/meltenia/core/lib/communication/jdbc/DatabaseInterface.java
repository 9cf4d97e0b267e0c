/*
 * Wraps one JDBC connection built from an InterfaceParameters holder. connectDB runs load,
 * register and logon in that order, stops at the first failure, and only then applies the
 * auto-commit setting. The query and DML helpers all use the instance's connection field, so they
 * depend on a successful logon first. SQL errors are printed to standard output or standard error
 * and turned into return values: false, an error code, an empty string or zero. The connection
 * opened most recently is also copied into a static field that every instance shares.
 */
package meltenia.core.lib.communication.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import meltenia.core.lib.basic.common;
import meltenia.core.ll.lib.basic.LowLevelBasicTerminalAndLogging;
import meltenia.core.ll.lib.basic.StopWatch;

public class DatabaseInterface {

    /**
     * verifyAndPrintLibraryVersion compares this against a caller's minimum; with 301 here, a
     * required minimum of 302 ends the process.
     */
    private int DBIversion = 301;
    private InterfaceParameters ifp;
    private Class drvClass;
    private boolean loaded = false;    // flag for driver
    private boolean registered = false;    // flag for registered
    private boolean connected = false;  // flag for connection
    private Connection con;    // connection
    /**
     * Every successful logon on any instance overwrites this, so dbConnectionStatic returns the
     * connection opened last, not one tied to a particular instance.
     */
    static private Connection con2;
    private boolean showErrors = true;
    /**
     * Threshold for infoMsg: a message prints when its level is at or below this value. Every
     * caller here uses level 50, so with 100 all of them show unless SilentMode skips them.
     */
    private int showInfo = 100;
    private String interfaceVersion = "030001-20190601";
    private String className = "meltenia.core.lib.communication.jdbc.DatabaseInterface";
    /**
     * Started in logon and stopped in logoff, so the reported session length runs from the last
     * logon attempt until the close.
     */
    private StopWatch connectedTime = new StopWatch();
    private boolean showTiming = true;

    // parameters
    private boolean vAutoCommit = true;
    private boolean printSelect = false;
    private boolean printDML = false;
    private boolean printFetched = false;
    private boolean stopWatchSelect = false;
    private boolean stopWatchDML = false;
    private boolean stopWatchFetched = false;
    private boolean PSQL = false;
    private boolean SilentMode = false;

    public void setSilentMode(boolean s) {
        SilentMode = s;
    }

    // constructor
    public DatabaseInterface(InterfaceParameters i) {
        DatabaseInterfaceInternal(i);
    }

    /**
     * With connect false this only stores the parameters. With connect true it also runs
     * connectDB, but the constructor does not expose that result, so a failed connection shows
     * only through printed errors and later calls.
     */
    public DatabaseInterface(InterfaceParameters i, boolean connect, boolean autoCommit, boolean timedLogon, boolean allTimed) {
        DatabaseInterfaceInternal(i);
        if (connect) {
            connectDB(autoCommit, timedLogon, allTimed);
        }
    }

// Library Version --------------------------------------------------------------------------------------    
    public int getLibraryVersion() {
        return DBIversion;
    }

    /**
     * Prints the version and returns true when it meets minVersion. Otherwise it prints an error
     * and ends the JVM with status 100, so false is never returned.
     */
    public boolean verifyAndPrintLibraryVersion(int minVersion) {
        int v = this.getLibraryVersion();
        if (minVersion > v) {
            System.out.println("ERROR DBI Library Version:Required:" + minVersion + ":Current:" + v);
            System.exit(100);
        }
        System.out.println("DBI:Version:" + v);
        return true;
    }

// ---------------------------------------------------------------------------------------------------    
    //  SQL Parameter
    public void debugSelect(boolean enable) {
        printSelect = enable;
    }

    public void debugDML(boolean enable) {
        printDML = enable;
    }

    public void debugFetched(boolean enable) {
        printFetched = enable;
    }

    public void timedSelect(boolean enable) {
        stopWatchSelect = enable;
    }

    public void timedDML(boolean enable) {
        stopWatchDML = enable;
    }

    public void timedFetched(boolean enable) {
        stopWatchFetched = enable;
    }

    public boolean getDebugSelect() {
        return printSelect;
    }

    public boolean getDebugFetch() {
        return printFetched;
    }

    public boolean getTimedSelect() {
        return stopWatchSelect;
    }

    public boolean getTimedFetch() {
        return stopWatchFetched;
    }

    /**
     * Returns false when load(), register() or logon() fails.
     */
    public boolean connectDB(boolean autoCommit, boolean timedLogin, boolean allTimed) {
        // Each step runs only if the previous one succeeded. For example, a ClassNotFoundException
        // in load skips register and logon and returns false before auto-commit is touched.
        boolean status = load();
        if (status) {
            status = register();
        }
        if (status) {
            status = logon();
        }
        if (status == false) {
            return false;
        }
        // Applied only after logon because setAutoCommit calls the connection directly; a failure
        // here does not change the true result.
        setAutoCommit(autoCommit);
        // allTimed turns on every print and stopwatch flag at once; a false value leaves the
        // current flags as they are.
        if (allTimed) {
            debugSelect(true);
            debugDML(true);
            debugFetched(true);
            timedSelect(true);
            timedDML(true);
            timedFetched(true);
        }
        return true;
    }
// SQL utilities    

    public void setSQLprint(boolean b) {
        PSQL = b;
    }

    public void printSQL(String sql) {
        if (PSQL) {
            System.out.println("SQL:" + sql);
        }
    }

    public int getSQLInt(String sql) {
        this.printSQL(sql);
        // getSQLvalue reads the column as a double and the cast truncates toward zero, so 3.9
        // becomes 3; a failed query yields 0.
        int x = (int) this.getSQLvalue(sql);
        if (PSQL) {
            System.out.println("Return>" + x);
        }
        return x;
    }

    public String getSQLString(String sql) {
        printSQL(sql);
        String x = this.getString(sql);
        if (PSQL) {
            System.out.println("Return>" + x);
        }
        return x;
    }
// DatabaseInterface Methods

    public void DatabaseInterfaceInternal(InterfaceParameters i) {
        ifp = i;
    }

    public String getDatabaseDriverName() {
        return ifp.driver;
    }

    /**
     * Lower numbers are more important, since a message prints only when its level does not exceed
     * showInfo.
     */
    private void infoMsg(int level, String msg) {
        if (level <= showInfo) {
            this.msg("info", msg);
        }
    }

    private void errorMsg(String msg) {
        this.msg("error", msg);
    }

    /**
     * Any msgClass other than info or error prints nothing.
     */
    private void msg(String msgClass, String msg) {
        if (msgClass.equalsIgnoreCase("info")) {
            System.out.println(msg);    // info
        }
        if (msgClass.equalsIgnoreCase("error")) {
            if (showErrors) {
                System.out.println(msg);
            }    // error
        }
    }

    public boolean load() {
        if (!this.SilentMode) {
            infoMsg(50, "Load JDBC driver:" + ifp.driver);
        }
        try {
            // The class is kept so register can create an instance of the same driver later.
            drvClass = Class.forName(ifp.driver);
        } catch (ClassNotFoundException e) {
            errorMsg("Load JDBC driver" + e + "\n");
            return false;
        }
        loaded = true;    // remember we loaded it
        return true;
    }

    public boolean register() {
        // Loads on demand, so register works even when load was not called first.
        if (!loaded) {
            if (!this.load()) {
                return false;
            }
        }
        if (!SilentMode) {
            infoMsg(50, "register JDBC driver:" + ifp.driver);
        }
        try {
            // Creates a new driver object through its no-argument constructor and adds it to
            // DriverManager. Each of the three possible exceptions maps to false.
            DriverManager.registerDriver((Driver) drvClass.newInstance());
        } catch (SQLException e) {
            errorMsg("Register JDBC connection" + e + "\n");
            return false;
        } catch (InstantiationException e) {
            errorMsg("Register JDBC connection" + e + "\n");
            return false;
        } catch (IllegalAccessException e) {
            errorMsg("Register JDBC connection" + e + "\n");
            return false;
        }
        registered = true;    // remember we registered it
        return true;
    }

    public boolean logon() {
        // s times only this logon attempt, while connectedTime keeps running until logoff to
        // measure the whole session; both start before the connection attempt.
        StopWatch s = new StopWatch();
        s.start();
        connectedTime.start();
        // Loads the driver class unless register() has done so.
        if (!registered) {
            // The load result is not checked, so a failed load does not stop the getConnection
            // attempt below.
            this.load();
        }

        if (!SilentMode) {
            infoMsg(50, "logon JDBC :" + ifp.url + " ," + ifp.user);
        }
        try {
            con = DriverManager.getConnection(ifp.url, ifp.user, ifp.pwd);
            con2 = con;
        } catch (SQLException e) {
            errorMsg("error occured for sql problem " + e + "\n");
            return false;
        }
        connected = true;    // remember we connected
        s.stop();
        if (!SilentMode) {

            System.out.println("elapsed time in milliseconds: " + s.getElapsedTime());
        }
        return true;
    }

    public boolean logoff() {
        if (!SilentMode) {
            infoMsg(50, "Logoff JDBC :" + ifp.url);
        }
        // Closes only after a successful logon; otherwise it returns true without touching the
        // connection. connected stays true after closing, and JDBC treats close on an already
        // closed connection as a no-op.
        if (connected) {
            try {
                con.close();
                connectedTime.stop();
                if (!SilentMode) {
                    System.out.println("Disconnected after " + connectedTime.getElapsedTimeSecs() + " sec.");
                }
            } catch (SQLException e) {
                errorMsg("close DB error" + e + "\n");
                return false;
            }
        }
        return true;
    }

    public boolean getAutoCommit() {
        return vAutoCommit;
    }

    /**
     * vAutoCommit changes only when the driver accepts the new mode, so getAutoCommit reports the
     * last accepted setting, starting from true.
     */
    public boolean setAutoCommit(boolean newvalue) {
        try {
            con.setAutoCommit(newvalue);
            vAutoCommit = newvalue;
        } catch (SQLException e) {
            System.out.println("close DB error" + e + "\n");
            return false;
        }
        return true;
    }

    /**
     * While auto-commit is on, JDBC rejects commit with an SQLException, which ends here as false.
     */
    public boolean commit() {
        try {
            con.commit();
        } catch (SQLException e) {
            System.out.println("commit DB error" + e + "\n");
            return false;
        }
        return true;
    }

    public boolean rollback() {
        try {
            con.rollback();
        } catch (SQLException e) {
            System.out.println("rollback DB error" + e + "\n");
            return false;
        }
        return true;
    }

    public Connection dbConnection() {
        return con;
    }

    public static Connection dbConnectionStatic() {
        return con2;
    }

    public boolean dml(String sql) {
        return dml2(sql, 2);
    }

    /**
     * Maps dml4's code to a boolean: true for 0 or a negative vendor code, false for a positive
     * one.
     */
    public boolean dml2(String sql, int errorlevel) {
        int s = dml4(sql, errorlevel, 0);
        if (s > 0) {
            return false;
        }
        return true;
    }

    /**
     * errorlevel 100 suppresses the standard-error report in dml4 and returns the raw vendor code.
     */
    public int dml3(String sql) {
        return dml4(sql, 100, 0);
    }

    /**
     * Returns the vendor error code of a failing statement, or 0 on success or when the code
     * equals ignoreCode; for example, with ignoreCode 42 an error coded 42 returns 0. A failure
     * whose driver reports code 0 gives the same result as success. An errorlevel below 99 prints
     * a full report to standard error.
     */
    public int dml4(String sql, int errorlevel, int ignoreCode) {
        PreparedStatement pstmt = null;
        boolean status = true;
        int errorCode = 0;

        try {
            pstmt = con.prepareStatement(sql);
            pstmt.execute();
            pstmt.close();
        } catch (SQLException e) {
            errorCode = e.getErrorCode();
            if (ignoreCode == errorCode) {
                System.out.println("Database Error Accepted, Ignore:" + errorCode);
                errorCode = 0;
            }
            System.out.println("Error COde:" + errorCode);
            if (errorlevel < 99) {
                System.err.println("-------------------------------------------");
                System.err.println("Errorreport for Dynamic SQL DML:");
                System.err.println(sql);
                System.err.println("DML DB error" + e + "\n");
                status = false;
            }
            if (errorlevel > 90) {
                status = false;
            }
        }
        // Runs after both success and failure. On success the statement was already closed in the
        // try block, and a second close is a no-op under JDBC.
        try {
            // statement is null when preparing it failed
            if (pstmt != null) {
                pstmt.close();
            }
        } catch (SQLException e) {
            if (errorlevel < 99) {
                System.err.println("-------------------------------------------");
                System.err.println("Errorreport for Dynamic SQL DML:");
                System.err.println(sql);
                System.err.println("DML DB error" + e + "\n");
            }
            if (errorlevel > 90) {
                status = false;
            }
        }
        return errorCode;
    }

    /**
     * Logged under the select flag, while executeSQL logs under the DML flag; both run the same
     * query path with errorlevel 2.
     */
    public String getString(String sql) {
        if (printSelect) {
            LowLevelBasicTerminalAndLogging.printLogLine(sql);
        }
        return executeSQL2(sql, 2);
    }

    public String executeSQL(String sql) {
        if (printDML) {
            LowLevelBasicTerminalAndLogging.printLogLine(sql);
        }
        return executeSQL2(sql, 2);
    }

    /**
     * Keeps overwriting tmp, so the result is the first column of the last row. No rows gives an
     * empty string, and a SQL NULL in the last row gives null. Errors print when errorlevel is
     * below 99, and every error returns an empty string.
     */
    public String executeSQL2(String sql, int errorlevel) {
        String tmp = "";
        try (Statement stmt = con.createStatement()) {
            ResultSet rset = stmt.executeQuery(sql);
            while (rset.next()) {
                tmp = rset.getString(1);
            }

        } catch (SQLException e) {
            if (errorlevel < 99) {
                System.err.println("-------------------------------------------");
                System.err.println("Errorreport for Dynamic SQL SELECT String:");
                System.err.println(sql);
                System.err.println("DML DB error" + e + "\n");
            }
            return "";
        }
        return tmp;
    }

    public int getInt(String sql) {
        return (int) getSQLvalue(sql);
    }

    /**
     * Uses the same last-row rule as executeSQL2 but reads a double. getDouble turns NULL into 0,
     * no rows gives 0, and errors always print and return 0.
     */
    public double getSQLvalue(String sql) {

        if (printSelect) {
            LowLevelBasicTerminalAndLogging.printLogLine(sql);
        }

        double tmp = 0;
        try (Statement stmt = con.createStatement()) {
            ResultSet rset = stmt.executeQuery(sql);
            while (rset.next()) {
                tmp = rset.getDouble(1);
            }

        } catch (SQLException e) {
            System.err.println("-------------------------------------------");
            System.err.println("Errorreport for Dynamic SQL SELECT String:");
            System.err.println(sql);
            System.err.println("retrive from DB error" + e + "\n");
            return 0;
        }
        return tmp;

    }

    /**
     * Manual connectivity check that can replace its defaults with the JDBCdriver, JDBCurl,
     * JDBCuser and JDBCpwd system properties, then connects, holds the connection for five seconds
     * and logs off.
     */
    public static void main(String args[]) {
        String url = "";
        String driver = "";
        String user = "";
        String pwd = "";
        boolean oracle = true;

        if (oracle) {
            driver = "oracle.jdbc.driver.OracleDriver";
            url = "jdbc:oracle:thin:@192.168.2.225:1521:XEPDB1";

            user = "appuser";

            pwd = "<password>";
        } else {
            driver = "com.mysql.jdbc.Driver";    // mysql
            url = "jdbc:mysql://mysql.example/webdb";

            user = "webuser";

            pwd = "<password>";
        }

        driver = System.getProperty("JDBCdriver", driver);
        url = System.getProperty("JDBCurl", url);
        user = System.getProperty("JDBCuser", user);
        pwd = System.getProperty("JDBCpwd", pwd);
        InterfaceParameters i = new InterfaceParameters(driver, url, user, pwd);
        DatabaseInterface dbi = new DatabaseInterface(i);
        // Calls the steps one by one instead of connectDB, so auto-commit and the debug flags keep
        // their defaults.
        dbi.load();
        dbi.register();
        dbi.logon();
        common.sleepSec(5);
        dbi.logoff();

    }
}

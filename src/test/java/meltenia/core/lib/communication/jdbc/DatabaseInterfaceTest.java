/*
 * Exercises DatabaseInterface against in-memory Derby databases: connecting and logging off,
 * failed and skipped connections, DML and single-value queries, commit and rollback, and the
 * parameter dump. Each test names its own database, so the tests share no tables.
 */
package meltenia.core.lib.communication.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class DatabaseInterfaceTest {

    static InterfaceParameters derbyParameters(String db) {
        // User and password are empty; the db string may carry Derby URL attributes such as
        // ;create=true.
        return new InterfaceParameters("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:" + db, "", "");
    }

    static DatabaseInterface derby(String db) {
        return new DatabaseInterface(derbyParameters(db));
    }

    @Test
    public void connectsAndLogsOff() throws Exception {
        DatabaseInterface dbi = derby("connect;create=true");
        assertTrue(dbi.verifyAndPrintLibraryVersion(301));
        assertEquals("org.apache.derby.jdbc.EmbeddedDriver", dbi.getDatabaseDriverName());
        // With all three flags false the connection still opens, with auto-commit off.
        assertTrue(dbi.connectDB(false, false, false));
        assertFalse(dbi.getAutoCommit());
        assertTrue(dbi.logoff());
        assertTrue(dbi.dbConnection().isClosed());
    }

    @Test
    public void failedLogonAndConnectFalseLeaveNoConnection() {
        DatabaseInterface dbi = derby("missing");
        // Without ;create=true there is no database named missing, so the connect fails and no
        // connection is kept.
        assertFalse(dbi.connectDB(true, false, false));
        assertNull(dbi.dbConnection());
        // The second constructor argument decides whether the constructor connects: false leaves
        // no connection, true opens one.
        DatabaseInterface notConnected = new DatabaseInterface(derbyParameters("connectFlag;create=true"), false, true, false, false);
        assertNull(notConnected.dbConnection());
        assertNotNull(new DatabaseInterface(derbyParameters("connectFlag;create=true"), true, true, false, false).dbConnection());
    }

    @Test
    public void dmlAndSingleValueQueries() {
        DatabaseInterface dbi = derby("dml;create=true");
        dbi.connectDB(true, false, true);
        dbi.setSQLprint(true);
        assertTrue(dbi.dml("create table t (id int, name varchar(20), val double)"));
        assertEquals(0, dbi.dml3("insert into t values (1, 'one', 1.5), (2, 'two', 7.9)"));
        // Single-value reads return the last row read: with vals 1.5 and 7.9 ordered by id, getInt
        // gives 7.9 cut to 7.
        assertEquals(7, dbi.getInt("select val from t order by id"));
        assertEquals(7, dbi.getSQLInt("select val from t order by id"));
        assertEquals(1.5, dbi.getSQLvalue("select val from t where id = 1"));
        assertEquals("two", dbi.getString("select name from t order by id"));
        assertEquals("one", dbi.getSQLString("select name from t where id = 1"));
        assertEquals("", dbi.executeSQL("select name from t where id = 3"));

        // A failing statement makes dml4 return a positive error code and dml3 the same code;
        // passing that code as dml4's third argument makes it return 0 instead.
        int code = dbi.dml4("insert into nosuch values (1)", 2, 0);
        assertTrue(code > 0);
        assertEquals(code, dbi.dml3("insert into nosuch values (1)"));
        assertEquals(0, dbi.dml4("insert into nosuch values (1)", 100, code));
        assertFalse(dbi.dml2("insert into nosuch values (1)", 2));
        // Failed queries give an empty string or 0 rather than an exception.
        assertEquals("", dbi.getString("select x from nosuch"));
        assertEquals(0, dbi.getInt("select x from nosuch"));
    }

    @Test
    public void rollbackUndoesAndCommitKeeps() {
        DatabaseInterface dbi = derby("transactions;create=true");
        dbi.connectDB(true, false, false);
        dbi.dml("create table t (id int)");
        assertTrue(dbi.setAutoCommit(false));
        dbi.dml("insert into t values (1)");
        assertTrue(dbi.rollback());
        assertEquals(0, dbi.getInt("select count(*) from t"));
        dbi.dml("insert into t values (2)");
        assertTrue(dbi.commit());
        // After commit the insert of 2 survives this rollback, while the rolled-back 1 is gone, so
        // the sum is 2.
        dbi.rollback();
        assertEquals(2, dbi.getInt("select sum(id) from t"));
    }

    @Test
    public void dumpPrintsSettingsWithoutPassword() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer around dump and restored in finally, so a failing
        // dump cannot leave output captured.
        System.setOut(new PrintStream(buf));
        try {
            new InterfaceParameters("drv", "jdbc:x", "usr", "secret").dump();
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        assertTrue(printed.contains("drv") && printed.contains("jdbc:x") && printed.contains("usr"));
        assertFalse(printed.contains("secret"));
    }
}

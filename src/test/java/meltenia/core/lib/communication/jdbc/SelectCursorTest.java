/*
 * Walks SelectCursor over a two-row Derby table: typed getters, metadata, a null timestamp and
 * reads past the end, and the one-argument cursor that uses the latest logon.
 */
package meltenia.core.lib.communication.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

public class SelectCursorTest {

    static DatabaseInterface loggedOn(String db) {
        DatabaseInterface dbi = DatabaseInterfaceTest.derby(db + ";create=true");
        // Logs on through load, register and logon in turn instead of connectDB, then builds the
        // table each test reads.
        dbi.load();
        dbi.register();
        dbi.logon();
        dbi.dml("create table t (id int, val double, name varchar(20), ts timestamp)");
        dbi.dml("insert into t values (1, 1.5, 'one', '2024-01-02 03:04:05'), (2, 2.5, 'two', null)");
        return dbi;
    }

    @Test
    public void walksRowsWithTypedValuesAndMetadata() throws Exception {
        DatabaseInterface dbi = loggedOn("cursor");
        dbi.debugSelect(true);
        SelectCursor SC = new SelectCursor(dbi, "select id, val, name, ts from t order by id");
        SC.enableMetadata();
        SC.printMetaData(0, false, false);
        assertEquals(4, SC.getColumnCount());
        assertEquals("NAME", SC.getColumnName(3));
        // Derby reports an empty catalog name.
        assertEquals("", SC.getCatalogName(1));
        assertTrue(SC.next());
        assertEquals(1, SC.getInt(1));
        assertEquals(1.5, SC.getDouble(2));
        assertEquals("one", SC.getString(3));
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), SC.getSqlTimestamp(4));
        assertTrue(SC.next());
        // The second row's null timestamp comes back as null.
        assertNull(SC.getSqlTimestamp(4));
        assertFalse(SC.next());
        // a read past the last row gives the default and closes the statement
        assertEquals(0, SC.getInt(1));
        assertFalse(SC.next());
        SC.close();
    }

    @Test
    public void oneArgumentCursorUsesLatestLogonAndGivesTypes() {
        // The returned interface is dropped: the one-argument cursor finds this logon by itself.
        loggedOn("latestLogon");
        SelectCursor SC = new SelectCursor("select id, name from t order by id");
        int rows = 0;
        while (SC.next()) {
            rows++;
            assertEquals(rows, SC.getInt(1));
        }
        assertEquals(2, rows);
        assertEquals(Types.INTEGER, SC.getDataTypeId(1));
        assertEquals(Types.VARCHAR, SC.getDataTypeId(2));
        // A column number past the two selected gives -1.
        assertEquals(-1, SC.getDataTypeId(3));
    }
}

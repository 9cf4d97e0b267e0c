/*
 * Tests DerbyInterface on one shared config database, set up once: a symbolic link g: is made
 * under derby.system.home, which must be set, the schema script runs through Derby's ij tool, and
 * currentSetup is emptied. The tests then browse tables and columns through the catalog, check the
 * empty results for an unknown table, and load a ServerInitConfig from currentSetup rows.
 */
package meltenia.core.lib.communication.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.apache.derby.tools.ij;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import meltenia.core.lib.basic.ServerInitConfig;

public class DerbyInterfaceTest {

    static DerbyInterface derbyInterface;

    @BeforeAll
    public static void createConfigDatabase() throws Exception {
        // as the README does: g: links to a folder, since Derby reopens no database whose path holds ':'
        Path home = Path.of(System.getProperty("derby.system.home"));
        Files.createDirectories(home.resolve("configdb"));
        // Checking without following links finds a link left by an earlier run, so creating it
        // again cannot fail.
        if (!Files.exists(home.resolve("g:"), LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(home.resolve("g:"), Path.of("configdb"));
        }
        derbyInterface = new DerbyInterface(true);
        // the tables are kept from an earlier run, when there was one
        ij.runScript(derbyInterface.getConnection(), new FileInputStream("src/main/resources/configdb.sql"), "UTF-8", System.out, "UTF-8");
        // Emptied so the load test sees only the rows it inserts.
        derbyInterface.doDML("delete from currentSetup");
    }

    @Test
    public void browsesTablesAndColumns() {
        int tables = derbyInterface.listTables();
        assertEquals(tables, derbyInterface.countTables());
        boolean listed = false;
        // Table names are numbered from 1 to the count listTables returns.
        for (int n = 1; n <= tables; n++) {
            listed |= derbyInterface.getTableName(n).equals("CURRENTSETUP");
        }
        assertTrue(listed);
        String tid = derbyInterface.getTableId("CURRENTSETUP");
        assertFalse(tid.isEmpty());
        assertEquals(3, derbyInterface.listColumns(tid));
        assertEquals(3, derbyInterface.countTableColumns("CURRENTSETUP"));
        assertEquals("PNAME", derbyInterface.getColumnName(tid, 2));
        // Column numbers start at 1; past the three columns the name is empty.
        assertEquals("", derbyInterface.getColumnName(tid, 4));
        assertEquals("PTEXT", derbyInterface.getTableColumnName("CURRENTSETUP", 3));
        // Lower-case names are accepted here, while names come back in Derby's upper-case form.
        assertEquals("VARCHAR", derbyInterface.getColumnType("currentSetup", "pname"));
        assertEquals(128, derbyInterface.getColumnLen("currentSetup", "pname"));
    }

    @Test
    public void unknownTableGivesEmptyIdAndNoColumns() {
        assertEquals("", derbyInterface.getTableId("NOSUCH"));
        assertEquals(0, derbyInterface.countTableColumns("NOSUCH"));
        assertEquals("", derbyInterface.getTableColumnName("NOSUCH", 1));
        assertEquals(0, derbyInterface.SQLcnt("select count(*) from nosuch"));
    }

    @Test
    public void loadsServerInitConfigFromCurrentSetup() {
        // Rows go in with ids out of order; the lookups are by name.
        derbyInterface.doDML("insert into currentSetup values (2, 'port', '4711'), (1, 'host', 'rc01')");
        ServerInitConfig sic = derbyInterface.cacheStatic();
        assertEquals("rc01", sic.getParameter("host"));
        assertEquals("4711", sic.getParameter("port"));
        assertNull(sic.getParameter("nosuch"));

        DatabaseInterface dbi = derbyInterface.getDatabaseInterface();
        // The interface's connection is not logged on yet, so the load returns false; after logon
        // it fills the config, sized 2 for the two rows.
        assertFalse(derbyInterface.loadCacheStatic(dbi, new ServerInitConfig(2)));
        dbi.logon();
        ServerInitConfig loaded = new ServerInitConfig(2);
        assertTrue(derbyInterface.loadCacheStatic(dbi, loaded));
        assertEquals("4711", loaded.getParameter("port"));
        dbi.logoff();
    }
}

/*
 * Checks PublishSchema's public grants on H2 in Oracle mode with a dictionary script loaded,
 * reading the PUBLIC privileges back from H2's information schema.
 */
package meltenia.core.lib.communication.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

public class PublishSchemaTest {

    // H2 in Oracle mode, the stand-in for the Oracle server, loaded by one RUNSCRIPT statement
    public static DatabaseInterface oracleStandIn(String db, String runScript) {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even between
        // connections.
        DatabaseInterface dbi = new DatabaseInterface(new InterfaceParameters("org.h2.Driver", "jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", ""));
        dbi.connectDB(true, false, false);
        dbi.dml(runScript);
        return dbi;
    }

    /**
     * Returns PUBLIC's privileges on one table, sorted and space-separated, or an empty string
     * when there are none.
     */
    static String publicGrants(DatabaseInterface dbi, String table) throws Exception {
        PreparedStatement ps = dbi.dbConnection().prepareStatement("select privilege_type from information_schema.table_privileges where grantee = 'PUBLIC' and table_name = ? order by privilege_type");
        ps.setString(1, table);
        ResultSet rs = ps.executeQuery();
        String grants = "";
        while (rs.next()) {
            grants += rs.getString(1) + " ";
        }
        return grants.trim();
    }

    @Test
    public void grantsToPublicForTablesAndViews() throws Exception {
        DatabaseInterface dbi = oracleStandIn("publish", "RUNSCRIPT FROM 'stubs/oracle-dictionary.sql'");
        dbi.dml("create table a (x int)");
        dbi.dml("create table b (x int)");
        dbi.dml("create view v as select x from a");
        PublishSchema p = new PublishSchema(dbi);

        // Table names go in lower case and are checked in H2's upper case.
        p.grant("b", false, true, true);
        assertEquals("DELETE SELECT UPDATE", publicGrants(dbi, "B"));
        // These flags grant on table A but leave view V untouched; the next call's flags reach V.
        p.grantAll(true, false, true, false, false, false);
        assertEquals("INSERT SELECT", publicGrants(dbi, "A"));
        assertEquals("", publicGrants(dbi, "V"));
        // H2 rejects the public synonyms; the grants go on
        p.grantAll(false, true, false, false, false, true);
        assertEquals("SELECT", publicGrants(dbi, "V"));

        // With DoSQL off, grant changes no privilege: V keeps only SELECT.
        p.DoSQL = false;
        p.grant("v", true, true, true);
        assertEquals("SELECT", publicGrants(dbi, "V"));
    }
}

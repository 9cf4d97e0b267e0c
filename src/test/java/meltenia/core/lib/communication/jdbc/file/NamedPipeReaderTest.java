/*
 * Feeds NamedPipeReader meter lines from a file path and checks what it writes to rccurrentlog on
 * H2 in Oracle mode: the mA parsing, which readings are logged for given delays and limit, and
 * that rollback mode keeps no rows. Sensor 200's row in rccurrentlogconfig holds the delays and
 * the limit.
 */
package meltenia.core.lib.communication.jdbc.file;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import meltenia.core.lib.communication.jdbc.DatabaseInterface;
import meltenia.core.lib.communication.jdbc.PublishSchemaTest;
import meltenia.core.lib.communication.jdbc.SelectCursor;

public class NamedPipeReaderTest {

    // config row for sensor 200: short delay, long delay, mA limit
    static DatabaseInterface rcDatabase(String db, int shortdelay, int longdelay, int malimit) throws Exception {
        DatabaseInterface dbi = PublishSchemaTest.oracleStandIn(db, "RUNSCRIPT FROM 'src/main/resources/rcschema.sql'");
        PreparedStatement ps = dbi.dbConnection().prepareStatement("insert into rccurrentlogconfig values (200, ?, ?, ?)");
        ps.setInt(1, shortdelay);
        ps.setInt(2, longdelay);
        ps.setInt(3, malimit);
        ps.execute();
        return dbi;
    }

    static NamedPipeReader readAll(DatabaseInterface dbi, String... lines) throws Exception {
        // Each call overwrites the same file target/test-pipe; the reader built with false reads
        // it to the end before the constructor returns, as the queries right after it show.
        Path pipe = Files.write(Path.of("target", "test-pipe"), Arrays.asList(lines));
        return new NamedPipeReader(dbi, pipe.toString(), false);
    }

    @Test
    public void readsMilliampsFromCurrentLinesOnly() throws Exception {
        NamedPipeReader reader = readAll(rcDatabase("milliamps", 1, 1, 1));
        // Only Bus Current lines yield the number before mA; other lines give -9999.0.
        assertEquals(549.75f, reader.getMa("Bus Current: 549.75mA"));
        assertEquals(-9999.0f, reader.getMa("Bus Voltage: 12.12V"));
        assertEquals(-9999.0f, reader.getMa("no reading"));
    }

    @Test
    public void logsReadingsAtTheConfiguredRate() throws Exception {
        // With short delay 2, long delay 5 and limit 100, just four of the nine current readings
        // are inserted, each with the voltage line last read before it.
        DatabaseInterface dbi = rcDatabase("rate", 2, 5, 100);
        readAll(dbi, "Bus Voltage: 12.0V", "Bus Current: 10.0mA", "Bus Current: 20.0mA",
                // slow: 5 readings to the next insert, cut short by a reading at the limit
                "Bus Current: 30.0mA", "Bus Voltage: 11.5V", "Bus Current: 150.0mA", "Bus Current: 40.0mA",
                "Bus Current: 200.0mA", "Bus Current: 300.0mA",
                // fast after a logged reading at the limit
                "Bus Current: 50.0mA", "Bus Current: 60.0mA");
        SelectCursor SC = new SelectCursor(dbi, "select ma, v, sensor from rccurrentlog order by logentry");
        String logged = "";
        while (SC.next()) {
            assertEquals(200, SC.getInt(3));
            logged += SC.getDouble(1) + "/" + SC.getDouble(2) + " ";
        }
        assertEquals("20.0/12.0 40.0/11.5 300.0/11.5 60.0/11.5", logged.trim());
    }

    @Test
    public void rollbackModeKeepsNoRows() throws Exception {
        DatabaseInterface dbi = rcDatabase("rollback", 1, 1, 100);
        // Rollback mode runs on a daemon thread so it cannot keep the JVM alive after the test.
        Thread reader = new Thread(() -> new NamedPipeReader(dbi, "target/rollback-pipe", true));
        reader.setDaemon(true);
        reader.start();
        // the insert takes a number from the sequence; the reader then rolls it back and waits 5 s
        String next = "select base_value from information_schema.sequences where sequence_name = 'RCASEQUENCE'";
        // Polls up to 40 times 100 ms for the sequence value to reach 2, then waits a little
        // longer to show no further number is taken and no row stays.
        for (int i = 0; i < 40 && dbi.getInt(next) < 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        assertEquals(2, dbi.getInt(next));
        assertEquals(0, dbi.getInt("select count(*) from rccurrentlog"));
    }
}

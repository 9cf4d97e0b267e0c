/*
 * Reads lines from a pipe or file fed by a current sensor, parses bus voltage and current, and
 * inserts current readings into rccurrentlog at a rate that depends on the current. The
 * constructor does all the work: it loads three settings for sensor 200 through getDelayRate, then
 * loops reading a line, parsing it with getMa and, when a countdown reaches zero, inserting the
 * row built by getSQL. getMa stores each voltage in Volt and getSQL writes the latest one beside
 * the current. With rollback set the pipe is opened but not read, and a fixed reading is inserted
 * and rolled back on each pass.
 */
package meltenia.core.lib.communication.jdbc.file;

import java.io.RandomAccessFile;

import meltenia.core.lib.basic.common;
import meltenia.core.lib.communication.jdbc.DatabaseInterface;
import meltenia.core.lib.communication.jdbc.InterfaceParameters;

public class NamedPipeReader {

    /**
     * Latest parsed bus voltage, 0.0 until a voltage line arrives; it carries over into every
     * later insert.
     */
    private float Volt = 0.0f;

    public static void sleepMS(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public float getMa(String msg) {
        // -9999 means "no current in this line"; voltage lines return it after updating Volt.
        float ma = -9999.0f;

        /*
        Expected input lines:
        Bus Voltage: 12.12V
        Bus Current: 549.75mA
        Bus Current: -0.49mA
        Bus Current: 24.51mA
         */
        if (msg.contains("Bus Voltage:")) {
            // Skips the 13 characters of "Bus Voltage: ": "Bus Voltage: 12.12V" gives "12.12V",
            // 'V' at index 5, so Volt becomes 12.12.
            String Vstring = msg.substring(13);
            System.out.print("Raw Volt:" + Vstring + ":");
            int pos = Vstring.indexOf('V');
            // With no V after the first character nothing is parsed and Volt keeps its previous
            // value.
            if (pos > 0) {
                Vstring = Vstring.substring(0, pos);
                System.out.print("new Volt:" + Vstring);
                try {
                    Volt = Float.parseFloat(Vstring);
                } catch (Exception E) {
                    System.out.println("Volt Format error[ignore]:" + Vstring);
                }
            }
            System.out.println();
        }
        if (msg.contains("mA") && msg.contains(":")) {
            // For "Bus Current: 549.75mA" the colon is at 11 and mA at 19, so characters 13 to 18
            // give 549.75; non-numeric text throws NumberFormatException, which ends the
            // constructor's loop.
            int start = msg.indexOf(":");
            int end = msg.indexOf("mA");
            String msg2 = msg.substring(start + 2, end);
            ma = Float.parseFloat(msg2);
        }
        return ma;
    }

    public int getDelayRate(DatabaseInterface dbi, int sensorid, int id) {
        // id 1 picks the short interval, -1 the current limit, any other value the long interval.
        String sql = "select delayratelong from rccurrentlogconfig where sensorid=" + sensorid;
        if (id == 1) {
            sql = "select delayrateshort from rccurrentlogconfig where sensorid=" + sensorid;
        }
        if (id == -1) {
            sql = "select delayratemalimit from rccurrentlogconfig where sensorid=" + sensorid;
        }
        System.out.println(sql);
        int res = dbi.getInt(sql);
        System.out.println("RES:" + res);

        return res;
    }

    /**
     * The loop never exits on its own. At end of pipe readLine returns null and getMa throws; that
     * exception, or any other, is swallowed, the pipe is closed and the constructor returns.
     */
    NamedPipeReader(DatabaseInterface dbi, String name, boolean rollback) {

        // The intervals count parsed current readings, not time: the counter drops by one per
        // reading.
        int shortdelay = getDelayRate(dbi, 200, 1);
        int longdelay = getDelayRate(dbi, 200, 0);
        int malimit = getDelayRate(dbi, 200, -1);
        int delayCounter = shortdelay;
        try (RandomAccessFile pipe = new RandomAccessFile(name, "rw")) {
            boolean cont = true;
            while (cont) {
                String res = "Bus Current: -0.49mA";
                if (!rollback) {
                    res = pipe.readLine();
                }
                float ma = getMa(res);
                if (ma > -9999.0f) {
                    System.out.println(res);
                    System.out.println("ma/cnt:" + ma + "/" + delayCounter);
                    // With short 2, long 10, limit 100: from 10 a reading of 200 lowers the
                    // counter to 9, which exceeds 2, so it becomes 1 and the next reading inserts
                    // instead of waiting nine more.
                    if (delayCounter > 0) {
                        delayCounter--;
                        if (ma >= malimit) {
                            if (delayCounter > shortdelay) {
                                System.out.println("Switch to Fast");
                                delayCounter = shortdelay;
                                delayCounter--;
                            }
                        }
                    }
                    // Needed when shortdelay is 0, since the switch above then leaves -1; clamping
                    // makes this reading insert.
                    if (delayCounter < 0) {
                        delayCounter = 0;
                    }
                    if (delayCounter == 0) {
                        String sql = getSQL(ma, 0);
                        System.out.println(sql);
                        // In rollback mode the insert runs with auto-commit off and is undone, so
                        // the SQL is exercised without keeping rows.
                        if (rollback) {
                            dbi.setAutoCommit(false);
                        }
                        dbi.dml(sql);
                        if (rollback) {
                            dbi.rollback();
                            common.sleepSec(5);
                        }
                        // Below the limit the next insert waits longdelay readings, at or above it
                        // shortdelay readings; readings in between are only printed.
                        if (ma < malimit) {
                            delayCounter = longdelay;
                            System.out.println("Switch to Slow after print:" + longdelay);

                        } else {
                            delayCounter = shortdelay;
                            System.out.println("Switch to fast after print" + shortdelay);
                        }
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private int getValue(String v) {
        int ina219version = 3;
        String ModuleName = "M021";
        int SensorId = 200;
        int ina219i2c = 0x40;
        int ina219ma = 0;
        float ina219v = 12.0f;
        float ina219vs = 0.0f;
        float ina219v1 = 0.0f;

        int maxma = 0;
        int minma = 0;
        return 0;
    }

    private String getSQL(double maxma, double minma) {
        String ModuleName = "M021";
        int SensorId = 200;
        // rcasequence.nextval and systimestamp are Oracle SQL; module, sensor and swversion are
        // fixed, and the sensor id is written as a quoted string.
        String sql = "insert into rccurrentlog(logentry,logts,swversion,module,sensor,ma,v) values (rcasequence.nextval,systimestamp,";
        sql += "3,'" + ModuleName + "','" + SensorId + "',";
        sql += maxma + ",";
        sql += Volt + ")";

        return sql;
    }

    public static void main(String argv[]) {
        System.out.println("Named Pipe Reader - Start");

        String url = "";
        String driver = "";
        String user = "";
        String pwd = "";
        boolean oracle = true;
        if (oracle) {
            driver = "oracle.jdbc.driver.OracleDriver";
            url = "jdbc:oracle:thin:@192.168.2.121:1521/orcl";
            url = "jdbc:oracle:thin:@lx01:1521/XEPDB1";
            user = "rcsystem";
            pwd = "<PASSWORD>";
        } else {
            driver = "com.mysql.jdbc.Driver";
            url = "jdbc:mysql://db.example/webdb";
            user = "webuser";
            pwd = "<PASSWORD>";
        }
        driver = System.getProperty("JDBCdriver", driver);
        url = System.getProperty("JDBCurl", url);
        user = System.getProperty("JDBCuser", user);
        pwd = System.getProperty("JDBCpwd", pwd);
        InterfaceParameters i = new InterfaceParameters(driver, url, user, pwd);
        DatabaseInterface dbi = new DatabaseInterface(i);
        dbi.load();
        dbi.register();
        dbi.logon();

        // Blocks until the read loop ends, so END prints and logoff runs only after the pipe fails
        // or closes.
        new NamedPipeReader(dbi, "test-pipe", false);
        System.out.println("Named Pipe Reader - END");
        dbi.logoff();
    }

}

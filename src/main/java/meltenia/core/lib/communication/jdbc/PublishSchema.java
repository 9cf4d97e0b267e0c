/*
 * Issues Oracle GRANT and CREATE PUBLIC SYNONYM statements for the tables or views owned by the
 * logged-on user. grantAll lists object names through a SelectCursor on user_tables or user_views
 * and, for each row, calls grant and, if asked, createPublicSynonym. Both builders print the
 * statement when PrintSQL is set and run it through DatabaseInterface.dml when DoSQL is set, so
 * clearing DoSQL gives a print-only dry run. main logs on, publishes all tables and then all views
 * with synonyms, and logs off.
 */
package meltenia.core.lib.communication.jdbc;

import meltenia.core.lib.basic.common;

public class PublishSchema {

    private DatabaseInterface DBI;
    /**
     * Grantee for every statement built by grant; the default gives the privileges to all users.
     */
    private String GrantTo = "PUBLIC";
    /**
     * Schema the synonyms point at; grantAll takes names from the logged-on user's dictionary
     * views, so the synonyms resolve only when this is that user's schema.
     */
    private String SourceSchema = "RCSYSTEMTABLES";
    public boolean PrintSQL = true;
    public boolean DoSQL = true;

    public PublishSchema(DatabaseInterface dbi) {
        DBI = dbi;
    }

    public void grant(String objectName, boolean ins, boolean upd, boolean del) {
        // select is always granted and each true flag appends one privilege, e.g. ins and del on
        // EMP give "GRANT select,insert,delete on EMP to PUBLIC".
        String sql = "select";
        if (ins) {
            sql += ",insert";
        }
        if (upd) {
            sql += ",update";
        }
        if (del) {
            sql += ",delete";
        }
        sql = "GRANT " + sql + " on " + objectName + " to " + GrantTo;
        if (PrintSQL) {
            System.out.println(sql);
        }
        if (DoSQL) {
            DBI.dml(sql);
        }
    }

    public void createPublicSynonym(String sourceSchema, String objectName) {
        // Example: RCSYSTEMTABLES and EMP give "create public synonym EMP for RCSYSTEMTABLES.EMP";
        // names go in unquoted, so they must be valid identifiers as written.
        String sql = "create public synonym " + objectName + " for " + sourceSchema + "." + objectName;
        if (PrintSQL) {
            System.out.println(sql);
        }
        if (DoSQL) {
            DBI.dml(sql);
        }
    }

    /**
     * If both tables and views are set, the views query replaces the tables one. Each object gets
     * select and the grants that ins, upd and del ask for.
     */
    public void grantAll(boolean tables, boolean views, boolean ins, boolean upd, boolean del, boolean createPublicSynonym) {
        String sql = "";
        if (tables) {
            sql = "select table_name from user_tables order by table_name";
        }
        if (views) {
            sql = "select view_name from user_views order by view_name";
        }
        SelectCursor SC = new SelectCursor(DBI, sql);
        // printMetaData reads the metadata, so it must be loaded first; the printout is only
        // diagnostic.
        SC.enableMetadata();
        SC.printMetaData(0, false, false);
        while (SC.next()) {
            grant(SC.getString(1), ins, upd, del);
            if (createPublicSynonym) {
                createPublicSynonym(SourceSchema, SC.getString(1));
            }
        }
        SC.close();
    }

    public static void main(String[] args) {
        String fileName = "f:\\logdec02.txt";
        fileName = "f:\\P2018_800.txt";
        fileName = "f:\\p20180106b.txt";
        fileName = "f:\\p20180106d1500.txt";
        fileName = "f:\\p180113g_60_750.txt";
        fileName = "f:\\c180cgi_a.txt";
        fileName = "g:\\jmrilog.log";
        fileName = "g:\\jmrilog2x.log";
        String tableName = "jmriLog";
        String url = "";
        String driver = "";
        String user = "";
        String pwd = "";
        boolean oracle = true;
        if (oracle) {
            driver = "oracle.jdbc.driver.OracleDriver";
            url = "jdbc:oracle:thin:@localhost:1521:orcl12c";
            user = "system";
            pwd = "<PASSWORD>";
        } else {
            driver = "com.mysql.jdbc.Driver";
            url = "jdbc:mysql://db.example/webdb";
            user = "webuser";
            pwd = "<PASSWORD>";
        }
        url = "jdbc:oracle:thin:@203.0.113.10:1521/pdb.example";
        user = "loguser";
        pwd = "<PASSWORD>";
        url = "jdbc:oracle:thin:@192.168.2.225:1521/XEPDB1";
        user = "RCSYSTEMtables";
        pwd = "<PASSWORD>";

        // Each system property that is set overrides the setting chosen above, so the connection
        // can change without editing code.
        driver = System.getProperty("JDBCdriver", driver);
        url = System.getProperty("JDBCurl", url);
        user = System.getProperty("JDBCuser", user);
        pwd = System.getProperty("JDBCpwd", pwd);
        InterfaceParameters i = new InterfaceParameters(driver, url, user, pwd);
        DatabaseInterface dbi = new DatabaseInterface(i);
        dbi.load();
        dbi.register();
        dbi.logon();
        common.sleepSec(5);
        PublishSchema p = new PublishSchema(dbi);
        p.grant("tab", false, false, false);
        p.grantAll(true, false, false, false, false, true);
        p.grantAll(false, true, false, false, false, true);
        dbi.logoff();
    }

}

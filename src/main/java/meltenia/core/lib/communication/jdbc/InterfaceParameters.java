/*
 * Holds the four JDBC connection settings, which DatabaseInterface reads directly through package
 * access.
 */
package meltenia.core.lib.communication.jdbc;

public class InterfaceParameters {
    
    String url;
    
    String driver;
    
    String user;
    
    String pwd;
    
    public InterfaceParameters(String JDBCdriver, String JDBCurl, String JDBCuser, String JDBCpwd) {
        this.url = JDBCurl;
        this.driver = JDBCdriver;
        this.user = JDBCuser;
        this.pwd = JDBCpwd;
        
    }
    
    /**
     * Prints every setting except the password.
     */
    public void dump() {
        System.out.println("JDBCdriver:" + driver);
        System.out.println("JDBCurl:" + url);
        System.out.println("JDBCuser:" + user);
    }
    
}

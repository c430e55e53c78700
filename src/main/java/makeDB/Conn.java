package makeDB;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens a JDBC connection to a MariaDB database.
 */
public class Conn {

	public static Statement getStatement(String server, String user, String password, String db) {
		try {
			return DriverManager.getConnection("jdbc:mariadb://" + server + "/" + db, user, password)
					.createStatement();
		} catch (SQLException ex) {
			// On failure the error details go to standard output and null is returned, so callers
			// must check for it.
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			return null;
		}
	}
}

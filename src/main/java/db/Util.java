/*
 * Reads the distinct values of one table column through a caller's JDBC statement into a set.
 */
package db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class Util {

	/**
	 * The distinct values of a column of a table.
	 */
	public static Set<String> getDistinctSet(Statement stmt, String table, String column) {
		Set<String> back = new HashSet<String>();
		try {
			ResultSet rs = stmt.executeQuery("select distinct " + column + " from " + table);
			while (rs.next()) {
				back.add(rs.getString(1));
			}
			rs.close();
		} catch (SQLException e) {
			// A failed query returns whatever values were collected before it, often none.
			e.printStackTrace();
		}
		return back;
	}
}

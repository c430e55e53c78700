package fenvoTia;

/**
 * Settings of the sample annotation program: the MariaDB that holds the samples table.
 */
public class Vars {
	public static String server = "localhost";
	public static String user = "fenvotia";
	public static String password = "fenvotia";
	public static String db = "fenvoTia";
}

package libs;

import java.io.File;

/**
 * Settings of the libs library. Set them before the classes that read them are used.
 */
public class GVars {
	public static String output = System.getProperty("java.io.tmpdir");
	/** fasta path used for folding */
	public static String tmp = System.getProperty("java.io.tmpdir") + File.separator + "libs_tmp.fa";
	public static String logFile = System.getProperty("java.io.tmpdir") + File.separator + "libs.log";
	public static String libsPath = "libs";
	/** the folder that holds the R scripts folder r/ */
	public static String dbPath = "src/main/resources";
	public static String Rscript = "Rscript";
	public static String RNAfold = "RNAfold";
	public static String tRNAmappingOrientation = "--norc";
	public static int p = 2;
	public static int winUpMir = 3;
	public static int winDownMir = 5;
	public static int winUpLibs = 0;
	/** reaches over the CCA tail that Trna adds after a region's end */
	public static int winDownLibs = 3;
	public static int isomiRseed = 8;
	public static double minRCplotMiR = 10;
}

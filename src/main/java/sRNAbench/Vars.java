package sRNAbench;

import java.io.File;

import libs.GVars;

/**
 * Settings of the profiling steps.
 */
public class Vars {
	/** the file profiling appends each counted read to: read, count, library, region, strand */
	public static String readAnnotation = GVars.output + File.separator + "readAnnotation.txt";
	/** least share of a position's read count a mismatch must exceed to be reported */
	public static double minVarFreq = 0.0;
}

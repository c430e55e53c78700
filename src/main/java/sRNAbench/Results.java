package sRNAbench;

import libs.Preproc;

public class Results {

	/**
	 * The read count that RPM values are normalised by: the sample's reads.
	 */
	public static double getRCtotal() {
		return Preproc.reads;
	}
}

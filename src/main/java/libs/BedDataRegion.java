package libs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A named region of a reference with its sequence; start and end are 1-based.
 */
public class BedDataRegion {
	public String name;
	public String chrom;
	public int start;
	public int end;
	public char strand;
	public String sequence;

	public static void writeFasta(Set<BedDataRegion> set, String file, int maxLength) {
		writeFasta(set, file, maxLength, 0);
	}

	/**
	 * Writes each region not longer than maxLength under the header name#chrom#start#end#strand,
	 * its sequence without flankings bases at each end.
	 */
	public static void writeFasta(Set<BedDataRegion> set, String file, int maxLength, int flankings) {
		List<String> list = new ArrayList<String>();
		for (BedDataRegion bd : set) {
			if (bd.sequence.length() <= maxLength) {
				list.add(">" + bd.name + "#" + bd.chrom + "#" + bd.start + "#" + bd.end + "#" + bd.strand + "\n"
						+ bd.sequence.substring(flankings, bd.sequence.length() - flankings) + "\n");
			}
		}
		Write.writeList(list, false, file);
	}
}

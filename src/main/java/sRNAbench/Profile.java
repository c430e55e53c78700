package sRNAbench;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libs.BedDataAnnot;
import libs.BedDataRegion;
import libs.GVars;
import libs.MapData;
import libs.Write;

public class Profile {

	/**
	 * Counts the sense reads lying from winUp before a region's start to winDown after its end.
	 * Writes one line a detected region (name, UR, RC, RCadj, RPM) to
	 * <output>/<libName>_sense.grouped and appends each counted read to Vars.readAnnotation.
	 * @return regions, detected regions, unique reads, read count
	 */
	public static int[] profileLibs(Map<BedDataRegion, BedDataAnnot> regionMap, String libName,
			int winUp, int winDown) {
		int[] back = new int[4];
		Set<Integer> ids = new HashSet<Integer>();
		List<String> grouped = new ArrayList<String>();
		List<String> annot = new ArrayList<String>();
		grouped.add("name\tUR\tRC\tRCadj\tRPM\n");
		for (BedDataRegion bdr : regionMap.keySet()) {
			back[0]++;
			int ur = 0, rc = 0;
			double rcAdj = 0;
			for (MapData md : regionMap.get(bdr).annotSense) {
				if (md.start >= bdr.start - winUp && md.end <= bdr.end + winDown) {
					ur++;
					rc += md.count;
					rcAdj += md.multipleCount();
					if (ids.add(md.id)) {
						back[2]++;
						back[3] += md.count;
					}
					annot.add(md.read + "\t" + md.count + "\t" + libName + "\t" + bdr.name + "\tsense\n");
				}
			}
			if (ur > 0) {
				back[1]++;
				grouped.add(bdr.name + "\t" + ur + "\t" + rc + "\t" + rcAdj + "\t"
						+ rc * 1000000d / Results.getRCtotal() + "\n");
			}
		}
		Write.writeList(grouped, false, GVars.output + File.separator + libName + "_sense.grouped");
		Write.writeList(annot, true, Vars.readAnnotation);
		return back;
	}
}

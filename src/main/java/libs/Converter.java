/*
 * Turns per-reference read lists and regions into one annotation per region that holds only its
 * plus-strand reads.
 */
package libs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Converter {

	/**
	 * Every region, keyed by itself, with the + strand reads of its reference.
	 */
	public static Map<BedDataRegion, BedDataAnnot> convertMapData2BedDataAnnot(
			Map<String, List<MapData>> reads, Map<String, BedDataRegion> regions) {
		Map<BedDataRegion, BedDataAnnot> back = new Hashtable<BedDataRegion, BedDataAnnot>();
		for (String id : regions.keySet()) {
			BedDataAnnot bda = new BedDataAnnot();
			bda.start = regions.get(id).start;
			bda.end = regions.get(id).end;
			bda.annotSense = new ArrayList<MapData>();
			// Reads are looked up by the map key, not by the region's name; a key with no reads
			// gives an empty list.
			for (MapData md : reads.getOrDefault(id, new ArrayList<MapData>())) {
				if (md.strand == '+') {
					bda.annotSense.add(md);
				}
			}
			back.put(regions.get(id), bda);
		}
		return back;
	}
}

package libs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Plot {

	/**
	 * Writes dir/<name>.txt for each region whose reads (from winUp before its start to winDown
	 * after its end) reach minRC: name, sequence, structure with energy, then each read under its
	 * position with its count and share of libRC in percent.
	 */
	public static void plot(String dir, Map<BedDataRegion, RNAfoldData> foldMap, double libRC, int winUp,
			int winDown, double minRC) {
		for (BedDataRegion bdr : foldMap.keySet()) {
			RNAfoldData fd = foldMap.get(bdr);
			String pad = Util.getCharString(winUp, ' ');
			List<String> lines = new ArrayList<String>();
			lines.add(bdr.name + "\n" + pad + fd.sequence + "\n" + pad + fd.structure + " (" + fd.energy + ")\n");
			double rc = 0;
			for (MapData md : fd.reads) {
				int offset = md.start - bdr.start;
				if (offset >= -winUp && md.end <= bdr.end + winDown) {
					rc += md.count;
					lines.add(Util.getCharString(winUp + offset, ' ') + md.read + "\t" + md.count + "\t"
							+ 100 * md.count / libRC + "\n");
				}
			}
			if (rc >= minRC) {
				Write.writeList(lines, false, dir + File.separator + bdr.name + ".txt");
			}
		}
	}
}

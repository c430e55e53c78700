/*
 * Loads text and fasta files: readFileList gives raw lines, getFastaMap builds id-to-sequence maps
 * on it, and getFastaMapRegion wraps each sequence as a whole-length region.
 */
package libs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Read {

	/**
	 * id (the header up to the first white space) to sequence, in file order.
	 */
	public static Map<String, String> getFastaMap(String file) {
		Map<String, String> back = new LinkedHashMap<String, String>();
		String id = null;
		for (String line : readFileList(file, false)) {
			if (line.startsWith(">")) {
				// A header ">r1#5 extra" gives the id "r1#5"; a repeated id resets its sequence
				// but keeps its first place in the order.
				id = line.substring(1).trim().split("\\s+")[0];
				back.put(id, "");
			} else if (id != null) {
				back.put(id, back.get(id) + line.trim());
			}
		}
		return back;
	}

	/**
	 * id to a region over the whole sequence: name and chrom are the id, start 1, strand +.
	 */
	public static Map<String, BedDataRegion> getFastaMapRegion(String file) {
		Map<String, BedDataRegion> back = new LinkedHashMap<String, BedDataRegion>();
		Map<String, String> fasta = getFastaMap(file);
		for (String id : fasta.keySet()) {
			BedDataRegion bdr = new BedDataRegion();
			bdr.name = id;
			bdr.chrom = id;
			bdr.start = 1;
			bdr.end = fasta.get(id).length();
			bdr.strand = '+';
			bdr.sequence = fasta.get(id);
			back.put(id, bdr);
		}
		return back;
	}

	public static List<String> readFileList(String file, boolean skipHeader) {
		List<String> back = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			if (skipHeader) {
				reader.readLine();
			}
			while ((line = reader.readLine()) != null) {
				back.add(line);
			}
			reader.close();
		} catch (IOException e) {
			IO.noAccess(GVars.logFile, file);
		}
		return back;
	}
}

/*
 * Writes text lists and region sequences to files, reporting failures through IO.noAccess instead
 * of throwing.
 */
package libs;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Write {

	/**
	 * Writes each string as it is: the caller adds the line ends.
	 */
	public static void writeList(List<String> list, boolean append, String file) {
		try {
			// With append false the file is replaced; nothing adds separators between the strings.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, append));
			for (String str : list) {
				writer.write(str);
			}
			writer.close();
		} catch (IOException e) {
			IO.noAccess(GVars.logFile, file);
		}
	}

	public static void writeFastaMapBedDataRegion(Map<String, BedDataRegion> map, String file) {
		try {
			// Always overwrites, and uses the map key rather than the region's name as the fasta
			// header.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			for (String id : map.keySet()) {
				writer.write(">" + id + "\n" + map.get(id).sequence + "\n");
			}
			writer.close();
		} catch (IOException e) {
			IO.noAccess(GVars.logFile, file);
		}
	}
}

package libs;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Aligns reads with bowtie.
 */
public class Bowtie {

	/**
	 * Indexes the library (fasta[#bowtie options]) beside its fasta with bowtie-build and aligns
	 * the fasta reads to it. The output goes to outDir as <library base name>.parsed.
	 */
	public static AlignData profileLibrary(String library, String readFile, String outDir,
			boolean writeUnmapped, int totalReads, boolean allBest, String orientation) {
		String[] f = library.split("#", 2);
		String options = f.length > 1 ? f[1].replace('#', ' ') : "";
		String prefix = f[0].substring(0, f[0].lastIndexOf('.'));
		String base = Util.getFileBaseName(f[0]);
		AlignData ad = new AlignData();
		ad.parsedFile = outDir + File.separator + base + ".parsed";
		Exec.cmd_silent("bowtie-build -q " + f[0] + " " + prefix);
		String command = "bowtie -f -p " + GVars.p + " " + options + " " + orientation;
		if (allBest) {
			command += " -a --best --strata";
		}
		if (writeUnmapped) {
			command += " --un " + outDir + File.separator + base + "_unmapped.fa";
		}
		IO.log(GVars.logFile, 6, command + " for " + totalReads + " reads", true);
		Exec.cmd_silent(command + " " + prefix + " " + readFile + " " + ad.parsedFile);
		return ad;
	}

	/**
	 * The set of the values in that column of bowtie's output.
	 */
	public static Set<String> getBowtieReferences(String file, int column) {
		Set<String> back = new HashSet<String>();
		for (String line : Read.readFileList(file, false)) {
			back.add(line.split("\t")[column]);
		}
		return back;
	}
}

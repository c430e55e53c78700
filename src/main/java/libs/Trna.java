/*
 * Builds a mature tRNA reference from a FASTA library and writes it, then maps reads to it and
 * summarises the hits per tRNA. The constructor must run first: it resolves the library path,
 * checks the file, optionally appends "CCA" to every sequence and writes the reference file. One
 * of the three alignAndProfile variants then fills regionMap and count, either with Bowtie, with
 * Bowtie followed by the in-process aligner on the remaining reads, or with the in-process aligner
 * alone. plot, classifyTRNA and makeMisMatchStat read regionMap, so they need one of those
 * variants to have run.
 */
package libs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sRNAbench.Profile;
import sRNAbench.Results;
import sRNAbench.Vars;

public class Trna {
	String tRNAlib = null;
	Map<String, BedDataRegion> maturetRNA;
	String maturetRNAfile = GVars.output + File.separator + "tRNA_mature.fa";
	String libName = null;
	Map<BedDataRegion, BedDataAnnot> regionMap;
	int[] count;
	double minFraction = 0.9;
	int minAlignLength = 15;
	public int p = 2;
	boolean doLocal = true;
	boolean doMaturing = true;
	String parameterString = "";
	public Trna(String tRNAlib, boolean doMaturing) {
		this.doMaturing = doMaturing;
		// Only the first '#' splits, so "tRNA.fa#opts" gives the library "tRNA.fa" and keeps
		// "#opts" to append to the reference path passed to Bowtie.
		String parts[] = tRNAlib.split("#", 2);
		if (parts.length > 1) {
			parameterString = "#" + parts[1];
		}
		maturetRNA = new Hashtable<String, BedDataRegion>();
		this.tRNAlib = getLibPath(parts[0]);
		this.libName = Util.getFileBaseName(this.tRNAlib);
		maturetRNAfile = GVars.output + File.separator + libName
				+ "_mature.fa";
		// test may replace tRNAlib with the path plus ".fa" or end the process, so the read below
		// uses the checked path; libName was already taken from the path before the check.
		test(this.tRNAlib);
		Map<String, BedDataRegion> tRNAseqs = Read.getFastaMapRegion(this.tRNAlib);
		// With maturing on, every sequence gains "CCA", so a 73-nt entry becomes 76 nt and 3'
		// reads ending at the added tail can map.
		if (doMaturing) {
			matureFasta(tRNAseqs, "CCA");
		} else {
			matureFasta(tRNAseqs, "");
		}
		Write.writeFastaMapBedDataRegion(maturetRNA, maturetRNAfile);

	}
	public void plot() {
		// Writes the sequence of each profiled region to GVars.tmp so it can be folded; the folds
		// are matched back to regionMap before plotting into a folder named after the library.
		BedDataRegion.writeFasta(regionMap.keySet(), GVars.tmp, 1000);
		List<RNAfoldData> foldList = RNAfoldData.makeRNAfoldDataFromFasta(
				GVars.tmp, GVars.p);
		Map<BedDataRegion, RNAfoldData> bdr2foldData = RNAfold.makeBedDataRegion2FoldListAnnot(
				foldList, regionMap, 0);
		new File(GVars.output + File.separator + libName).mkdir();
		Plot.plot(GVars.output + File.separator + libName, bdr2foldData,
				count[3], GVars.winUpLibs, GVars.winDownLibs, GVars.minRCplotMiR);
	}

	public void alignAndProfile(String readFile) {
		AlignData ad = Bowtie.profileLibrary(maturetRNAfile + parameterString, readFile,
				GVars.output, false, Preproc.reads, true, GVars.tRNAmappingOrientation);
		Map<String, List<MapData>> readAnnotation = MapData.bowtie2MapData(ad.parsedFile);
		MapData.sortStartAsc(readAnnotation);
		regionMap = Converter.convertMapData2BedDataAnnot(readAnnotation,
				maturetRNA);
		count = Profile.profileLibs(regionMap, libName,
				GVars.winUpLibs, GVars.winDownLibs);
		// Deletes every file whose path starts with the reference name minus its extension, so
		// ".../lib_mature.fa" also removes other ".../lib_mature*" files; the _exact variant keeps
		// them.
		Exec.cmd_silent("rm " + maturetRNAfile.substring(0, maturetRNAfile.lastIndexOf('.')) + "*");
	}
	public void alignAndProfile_mix(String readFile) {
		AlignData ad = Bowtie.profileLibrary(maturetRNAfile + parameterString, readFile,
				GVars.output, false, Preproc.reads, true, GVars.tRNAmappingOrientation);
		// IDs taken from column 0 of the parsed Bowtie output are removed from the read file, so
		// only reads without a Bowtie hit go to the slower aligner below.
		Set<String> mappedID = Bowtie.getBowtieReferences(ad.parsedFile, 0);
		Util.removeReadsFasta(readFile, mappedID);
		Util.sortSRNAbenchFormat(readFile);
		// Bowtie hits are loaded before the second pass, and checkThreads adds the aligner hits to
		// this same map.
		Map<String, List<MapData>> readAnnotation = MapData.bowtie2MapData(ad.parsedFile);
		Map<Thread, AlignUtilParallel> map = new Hashtable<Thread, AlignUtilParallel>();
		Map<String, String> reads = Read.getFastaMap(readFile);
		AlignUtil au = new AlignUtil(maturetRNAfile);
		AlignUtilParallel par;
		Thread t;
		// At most p aligner threads run at once; when the limit is reached the loop polls every
		// 100 ms until checkThreads has removed a finished thread.
		for (String key : reads.keySet()) {
			par = new AlignUtilParallel(reads.get(key), key, au.map,
					this.minFraction, this.minAlignLength, this.doLocal);
			if (map.size() < this.p) {
				t = new Thread(par);
				t.start();
				map.put(t, par);
			} else {
				while (map.size() >= this.p) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkThreads(map, readAnnotation);
				}
				t = new Thread(par);
				t.start();
				map.put(t, par);
			}
		}
		// clean up after the last reads
		while (map.size() > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkThreads(map, readAnnotation);
		}
		MapData.sortStartAsc(readAnnotation);
		regionMap = Converter.convertMapData2BedDataAnnot(readAnnotation,
				maturetRNA);
		count = Profile.profileLibs(regionMap, libName,
				GVars.winUpLibs, GVars.winDownLibs);
		Exec.cmd_silent("rm " + maturetRNAfile.substring(0, maturetRNAfile.lastIndexOf('.')) + "*");
	}
	public void alignAndProfile_exact(String readFile) {
		Map<Thread, AlignUtilParallel> map = new Hashtable<Thread, AlignUtilParallel>();
		Map<String, String> reads = Read.getFastaMap(readFile);
		AlignUtil au = new AlignUtil(maturetRNAfile);
		AlignUtilParallel par;
		Thread t;
		// No Bowtie pass here: the map starts empty and is filled only by the aligner threads.
		Map<String, List<MapData>> readAnnotation = new Hashtable<String, List<MapData>>();
		for (String key : reads.keySet()) {
			par = new AlignUtilParallel(reads.get(key), key, au.map,
					this.minFraction, this.minAlignLength, this.doLocal);
			if (map.size() < this.p) {
				t = new Thread(par);
				t.start();
				map.put(t, par);
			} else {
				while (map.size() >= this.p) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkThreads(map, readAnnotation);
				}
				t = new Thread(par);
				t.start();
				map.put(t, par);
			}
		}
		// clean up after the last reads
		while (map.size() > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkThreads(map, readAnnotation);
		}
		MapData.sortStartAsc(readAnnotation);
		regionMap = Converter.convertMapData2BedDataAnnot(readAnnotation,
				maturetRNA);
		count = Profile.profileLibs(regionMap, libName,
				GVars.winUpLibs, GVars.winDownLibs);
	}
	/**
	 * Runs on the calling thread, so readAnnotation is only changed here and not from inside the
	 * workers; finished threads are removed through the iterator to avoid a concurrent
	 * modification.
	 */
	private void checkThreads(Map<Thread, AlignUtilParallel> map,
			Map<String, List<MapData>> readAnnotation) {
		for (Iterator<Map.Entry<Thread, AlignUtilParallel>> it = map.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<Thread, AlignUtilParallel> entry = it.next();
			if (!entry.getKey().isAlive()) {
				if (this.doLocal) {
					entry.getValue().getMappingLocal(readAnnotation);
				} else {
					entry.getValue().getMappingGlobal(readAnnotation);
				}
				it.remove();
			}
		}
	}
	private void test(String file) {
		if(new File(file).exists()){
			// An existing file must end in .fa, .mfa or .fasta, otherwise the process exits with
			// status 1.
			if(!(new File(file).getAbsolutePath().endsWith(".fa")||new File(file).getAbsolutePath().endsWith(".mfa")||new File(file).getAbsolutePath().endsWith(".fasta"))){
				IO.warning(file + " does not have extension 'fa', 'mfa' or 'fasta'.  Will quit now!");
				System.exit(1);
			}
		}else{
			// A missing path is retried with ".fa" appended, so "tRNA" finds "tRNA.fa".
			if(new File(file+".fa").exists()){
				tRNAlib=file+".fa";
				IO.writeToCommandLineL2("Will set tRNA library to "+tRNAlib);
			}else{
				IO.warning(file + " does not exist! Will quit now! Please provide a tRNA annotation in fasta format when using tRNA= parameter.");
				System.exit(1);
			}
		}	
	}
	public void makeAnticodonStat(String outFile){
		// Reads the global Vars.readAnnotation rather than this object's regionMap.
		Stat.getTRNAstat(Vars.readAnnotation, outFile, this.libName, "sense", Results.getRCtotal(), "tRNA");
	}

	public void classifyTRNAanticodon() {
		
	}
	public void classifyTRNA(String outfile, String fullout) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
			BufferedWriter writerFull = new BufferedWriter(new FileWriter(
					fullout));
			writerFull.write("name\tUR\tRC\tRCadj\tPercentage\n");
			for (BedDataRegion bdr : regionMap.keySet()) {
				Map<String, double[]> count = new Hashtable<String, double[]>();
				BedDataAnnot bda = regionMap.get(bdr);
				int seqlen = bdr.sequence.length();
				double[] totalCount = MapData.getTotalCount(bda.annotSense);
				String key = "NA";
				// Each hit is placed by position, testing the branches in order: in a 76-nt region
				// ending in "CCA", a hit ending at 75 falls in 74..76 and becomes "mature3p" even
				// if it starts between 12 and 20.
				for (MapData md : bda.annotSense) {
					key="NA";
					if (md.end >= seqlen - 2 && md.end <= seqlen 
							&& (bdr.sequence.endsWith("CCA") || bdr.sequence.endsWith("CC"))) {
						key = "mature3p";
					} else if (md.start >= 12 && md.start <= 20
							) {
						key = "dloop_start";
					} else if (md.end >= 55 && md.end <= 62
							) {
						key = "tloop_end";
					} else if (md.start >= 55 && md.start <= 62
							) {
						key = "tloop_start";
					} else
						if (md.end >= seqlen - 5 && md.end <=seqlen - 3) {
						key = "3p";
					} else if (md.start <= 3) {
						key = "5p";
					} else {
						key = "other";
					}
					// A length suffix is added next: an 18-nt read gives "_s", 30 nt gives "_h",
					// and "_fl" is only reached by reads over 40 nt that are also longer than the
					// region minus 4.
					if (md.read.length() <= 20) {
						key = key + "_s";
					} else if (md.read.length() > 20 && md.read.length() <= 40) {
						key = key + "_h";
					} else if (md.read.length() > seqlen - 4) {
						key = key + "_fl";
					} else {
						key = key + "_l";
					}
					// Each class array holds the number of hits, the sum of md.count and the sum
					// of multipleCount(), in that order.
					if (count.containsKey(key)) {
						count.get(key)[0] += 1.0;
						count.get(key)[1] += md.count;
						count.get(key)[2] += md.multipleCount();
					} else {
						double[] t = new double[3];
						t[0] += 1.0;
						t[1] += md.count;
						t[2] += md.multipleCount();
						count.put(key, t);
					}
				}
				// Regions whose totalCount[4] is zero are written to neither file, which also
				// keeps the percentage below from dividing by zero.
				if (totalCount[4] > 0.0) {
					writer.write(bdr.name + "\t" + bdr.chrom + "\t" + bdr.start
							+ "\t" + bdr.end + "\t" + totalCount[3] + "\t"
							+ totalCount[4] + "\t" + totalCount[5] + "\t"
							+ makeStringRepOfCounts(count) + "\n");
					double perc;
					for (String key1 : count.keySet()) {
						// The percentage compares the class read count with totalCount[4]; 30 of
						// 120 gives 25.0.
						perc = 100 * count.get(key1)[1] / totalCount[4];
						writerFull.write(bdr.name + "__" + key1 + "\t"
								+ count.get(key1)[0] + "\t" + count.get(key1)[1]
								+ "\t" + count.get(key1)[2] + "\t" + perc
								+ "\n");
					}
				}
			}
			writer.close();
			writerFull.close();
		} catch (IOException e) {
			IO.noAccess(GVars.logFile, outfile);
		}
	}
	private static String makeStringRepOfCounts(Map<String, double[]> count) {
		StringBuilder sb = new StringBuilder();
		// Gives "key;hits:RC:RCadj" entries joined by '#'; the last '#' is cut off, so the map
		// must not be empty or substring gets an end of -1.
		for (String key : count.keySet()) {
			sb.append(key + ";" + count.get(key)[0] + ":" + count.get(key)[1]
					+ ":" + count.get(key)[2] + "#");
		}
		return sb.substring(0, sb.length() - 1);
	}
	private static List<String> makeMMstring(Map<String, int[]> map,
			int[] rcCounts) {
		List<String> back = new ArrayList<String>();
		for (String str : map.keySet()) {
			// Keys are "position:type" with a 1-based position, so position 12 reads its coverage
			// from rcCounts[11].
			String[] f = str.split(":");
			int pos = Integer.parseInt(f[0]);
			double rc = rcCounts[pos - 1];
			if (rc > 0.0) {
				// A variant is kept when its read count over the coverage exceeds Vars.minVarFreq:
				// 5 over 50 gives 0.1.
				double perc = map.get(str)[1] / rc;
				if (perc > Vars.minVarFreq && map.get(str)[0] >= 1) {
					back.add(f[1] + "\t" + map.get(str)[1] + "\t"
							+ map.get(str)[0] + "\t" + rc + "\t" + perc + "\t"
							+ pos);
				}
			}
		}
		return back;
	}
	public void makeMisMatchStat(String out) {

		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(out));
			writer.write("name\ttype\tRC\tnoReads\tRCpos\tperc\tposition\n");
			for (BedDataRegion bdr : regionMap.keySet()) {
				Map<String, int[]> count = new Hashtable<String, int[]>();
				// One coverage slot per reference base; regions without sense hits leave both maps
				// empty and write no lines.
				int[] posCount = new int[bdr.sequence.length()];
				BedDataAnnot bda = regionMap.get(bdr);
				if (bda.annotSense.size() > 0) {
					MapData.getMismatchCount(bda.annotSense, count);
					MapData.makePositionRC(bda.annotSense, posCount);
				}
				List<String> outList = makeMMstring(count, posCount);
				for (String str : outList) {
					writer.write(bdr.name + "\t" + str + "\n");
				}
			}
			writer.close();
		} catch (IOException e) {
			IO.noAccess(GVars.logFile, out);
		}
	}
	private void matureFasta(Map<String, BedDataRegion> tRNAseqs, String matSeq) {
		for (String id : tRNAseqs.keySet()) {
			// Changes the sequence objects of the map that was passed in, and stores those same
			// objects in maturetRNA.
			tRNAseqs.get(id).sequence = tRNAseqs.get(id).sequence + matSeq;
			maturetRNA.put(id, tRNAseqs.get(id));
		}
	}
	private String getLibPath(String tRNAlib) {
		File nf = new File(tRNAlib);
		String libPath = GVars.libsPath + File.separator + tRNAlib;
		// A bare name such as "tRNA.fa" has no parent and is looked up under GVars.libsPath; a
		// path such as "dir/tRNA.fa" is used as given.
		if (nf.getParent() != null) {
			libPath = tRNAlib;
		}
		return libPath;
	}
}

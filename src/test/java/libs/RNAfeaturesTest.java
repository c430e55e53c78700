/*
 * Exercises the RNAfold wrapper and RNAfeatures on two 58-base hairpin regions, A and B, each with
 * reads placed on its two arms. Before each test, setUp points the static GVars paths at a fresh
 * temp dir and an RNAfold program, then rebuilds the region map with mutable lists. The lists must
 * be mutable because RNAfeatures reorders reads in place. The tests compare the three ways of
 * running RNAfold, parse both energy paddings, cluster reads with and without annotated arms, and
 * check how IsoMiR finds added 3' bases.
 */
package libs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two hairpins with flanks of 5: a perfect 20 bp stem and another stem. */
class RNAfeaturesTest {
	static final String A = "CCTTATGAGGTAGTAGGTTGTATAGAAAAAAAACTATACAACCTACTACCTCAGGATC";
	static final String B = "TTGCAAGCGTCTCGAACGGAATCCGGAAATTTGCGGATTCCGTTCGAGACGCTACTGA";
	/**
	 * 5 + 20 + 8 + 20 + 5 = 58 characters, one per base of a region.
	 */
	static final String STEM = "....." + "(".repeat(20) + "........" + ")".repeat(20) + ".....";

	@TempDir
	Path dir;
	BedDataRegion a, b;
	MapData a1, a2, a3, b1, b2, b3;
	Map<BedDataRegion, List<MapData>> region = new Hashtable<BedDataRegion, List<MapData>>();

	@BeforeEach
	void setUp() {
		// GVars fields are static, so every test resets them to its own directory.
		GVars.tmp = dir.resolve("tmp.fa").toString();
		GVars.logFile = dir.resolve("log").toString();
		GVars.RNAfold = new File("stubs/RNAfold").getAbsolutePath();
		a = region("hpA", A);
		b = region("hpB", B);
		// Read coordinates are 1-based within the region. a2 is a1 plus one base whose mismatch
		// key 25 (0-based) is its last base, base 26. b1's keys 25 and 26 are its last two bases.
		a1 = read("TGAGGTAGTAGGTTGTATAG", 6, 100, "NA");
		a2 = read("TGAGGTAGTAGGTTGTATAGT", 6, 40, "25:A>T");
		a3 = read("CTATACAACCTACTACCTCA", 34, 30, "NA");
		b1 = read("AGCGTCTCGAACGGAATCCGTT", 6, 50, "25:G>T,26:A>T");
		b2 = read("AGCGTCTCGAACGGAATCCG", 6, 20, "NA");
		b3 = read("GGATTCCGTTCGAGACGCT", 34, 5, "NA");
		// The lists are wrapped in ArrayList because RNAfeatures and softAnnotate reorder them.
		region.put(a, new ArrayList<MapData>(List.of(a1, a2, a3)));
		region.put(b, new ArrayList<MapData>(List.of(b1, b2, b3)));
	}

	static BedDataRegion region(String name, String seq) {
		BedDataRegion r = new BedDataRegion();
		r.name = name;
		r.chrom = "chr1";
		r.start = 100;
		r.end = 157;
		r.strand = '+';
		r.sequence = seq;
		return r;
	}

	static MapData read(String seq, int start, int count, String mismatch) {
		MapData md = new MapData();
		md.read = seq;
		md.start = start;
		// end is inclusive, so a1 spans 6..25.
		md.end = start + seq.length() - 1;
		md.count = count;
		md.multMaps = 1;
		md.strand = '+';
		md.mismatch = mismatch;
		return md;
	}

	static BedDataAnnot arm(int start, int end) {
		BedDataAnnot bda = new BedDataAnnot();
		bda.start = start;
		bda.end = end;
		return bda;
	}

	@Test
	void threeWaysOfCallingRNAfoldAgree() throws Exception {
		// The space in the file name checks that paths with spaces reach RNAfold intact.
		String fasta = dir.resolve("in put.fa").toString();
		Files.writeString(Path.of(fasta), ">a\n" + A.substring(5, 53) + "\n>b\n" + B + "\n");
		List<RNAfoldData> out = RNAfold.makeRNAfoldList(fasta, GVars.RNAfold, "--noPS");
		List<RNAfoldData> in = RNAfold.parseRNAfoldOutput(RNAfold.runRNAfold(fasta, "--noPS", GVars.RNAfold));
		// The thread form gets a relative path under target, unlike the two static forms.
		Path relative = Files.createTempDirectory(Path.of("target"), "fold").resolve("in put.fa");
		Files.copy(Path.of(fasta), relative);
		RNAfold thread = new RNAfold(relative.toString(), GVars.RNAfold, "--noPS");
		thread.run();
		assertEquals("a", out.get(0).id);
		// The folded sequence comes back with T written as U.
		assertEquals(A.substring(5, 53).replace('T', 'U'), out.get(0).sequence);
		assertEquals(STEM.substring(5, 53), out.get(0).structure);
		assertTrue(out.get(0).energy < -40);
		for (List<RNAfoldData> other : List.of(in, thread.rnaFoldList)) {
			for (int i = 0; i < 2; i++) {
				assertEquals(out.get(i).id, other.get(i).id);
				assertEquals(out.get(i).structure, other.get(i).structure);
				assertEquals(out.get(i).energy, other.get(i).energy);
			}
		}
		// Running leaves no ".t" file beside the input.
		assertTrue(!new File(relative + ".t").exists());
	}

	@Test
	void parsesBothEnergyPaddings() {
		List<RNAfoldData> l = RNAfold.parseRNAfoldOutput(
				List.of(">x", "GGGAAAUCCC", "(((....))) (-12.30)", ">y", "GAAAC", "(...) ( -2.10)"));
		assertEquals(-12.30, l.get(0).energy);
		assertEquals(-2.10, l.get(1).energy);
		// pairTable is 1-based: base 1 pairs with base 10.
		assertEquals(10, l.get(0).pairTable[1]);
	}

	@Test
	void featuresWithoutAnnotation() {
		RNAfeatures rf = new RNAfeatures(region, null, 5);
		// the NTA read b1 makes way for b2
		assertEquals(List.of(b2, b1, b3), region.get(b));
		assertEquals(List.of(a1, a2, a3), region.get(a));
		for (RNAfeaturesData d : rf.getFeatureDataList()) {
			assertEquals(d.region.sequence, d.fold.sequence);
			assertTrue(d.fold.structure.startsWith(".....(") && d.fold.structure.endsWith(").....")
					&& d.fold.structure.length() == 58);
			assertTrue(d.fold.energy < 0);
			// Without annotation, arm coordinates stay at -1.
			assertEquals(-1, d.start5p);
			if (d.region == a) {
				assertEquals(STEM, d.fold.structure);
				// The 5' cluster sums a1 and a2 (100 + 40). a3's 30 lies in the other arm.
				assertEquals(140, d.clusters.get(0).readCount);
			} else {
				assertSame(b2, d.clusters.get(0).reads.get(0));
				// 50 + 20 from b1 and b2 in one cluster, and b3's 5 alone in the second.
				assertEquals(70, d.clusters.get(0).readCount);
				assertEquals(5, d.clusters.get(1).readCount);
			}
		}
	}

	@Test
	void featuresWithAnnotatedArms() {
		Map<BedDataRegion, List<BedDataAnnot>> annot = new Hashtable<BedDataRegion, List<BedDataAnnot>>();
		annot.put(a, List.of(arm(6, 25), arm(34, 53)));
		RNAfeatures rf = new RNAfeatures(region, annot, 5);
		for (RNAfeaturesData d : rf.getFeatureDataList(annot)) {
			if (d.region == a) {
				assertEquals(List.of(6, 25, 34, 53), List.of(d.start5p, d.end5p, d.start3p, d.end3p));
				// a2 ends at 26, past the annotated end 25, yet it still joins the 5' arm by its
				// start.
				assertEquals(List.of(a1, a2), d.clusters.get(0).reads);
				assertEquals(List.of(a3), d.clusters.get(1).reads);
			} else {
				assertEquals(-1, d.start5p);
				assertEquals(-1, d.start3p);
			}
		}
		region.remove(b);
		region.put(a, new ArrayList<MapData>(List.of(a2, a3, a1)));
		// Calling softAnnotate again on the reordered list leaves a3, a1, a2.
		rf.softAnnotate(region, annot);
		assertEquals(List.of(a3, a1, a2), region.get(a));
	}

	@Test
	void ntaNeedsTheLastBaseBeyondTheSeed() {
		// Trailing mismatches give the added bases: two for b1, one for a2, none for a1. An 8-base
		// read gets null even with a last-base mismatch, and a seed of 22 exceeds a2's 21 bases.
		assertEquals("TT", IsoMiR.getNTA(b1, 8));
		assertEquals("T", IsoMiR.getNTA(a2, 8));
		assertNull(IsoMiR.getNTA(a1, 8));
		assertNull(IsoMiR.getNTA(read("AGCGTCTC", 6, 1, "12:C>G"), 8));
		assertNull(IsoMiR.getNTA(a2, 22));
	}
}

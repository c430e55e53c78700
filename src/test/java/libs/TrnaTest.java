/*
 * Runs Trna against a library of three tRNAs and five reads named id#count, using bowtie, RNAfold
 * and temp-dir outputs. setUp fills the static GVars, Vars and Preproc fields before each test. It
 * sets Preproc.reads to 1000, so RPM is RC / 1000 × 10⁶. The default, mix and exact alignment
 * paths each run profiling, and the tests check the counts and the grouped, anticodon, class,
 * mismatch and plot files they write.
 */
package libs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sRNAbench.Vars;

/** Three tRNAs (two share their 5' 25 nt) and five reads; needs bowtie on PATH. */
class TrnaTest {
	static final String LIB = ">Hs_tRNA-Ala-AGC-1-1\n"
			+ "GCTAAAGACAATTACATAACATACACGTCAGCACGAAACTTGTTGGCCCAGTGTGAATCGCTTAAGGGTTAA\n"
			+ ">Hs_tRNA-Ala-AGC-2-1\n"
			+ "GCTAAAGACAATTACATAACATACAGTAAGTGTGATGCATACGCCTTTACTTGCTGTGTCCACCCCATCGGA\n"
			+ ">Hs_tRNA-Gly-GCC-1-1\n"
			+ "CTGGCATTTTTATTACACTCAGAAACAGAACTCGGGTAATTTTGACAGGTCACGCAGAGGCGCGCCCTCCTG\n";
	// a 5' half, a mature 3' fragment, a read on two tRNAs, one mismatch (T41A), three mismatching
	// 5' bases that bowtie can't place
	static final String READS = ">1#100\nCTGGCATTTTTATTACACTCAGAAACAGAACTC\n>2#50\nCAGAGGCGCGCCCTCCTGCCA\n"
			+ ">3#30\nGCTAAAGACAATTACATAACAT\n>4#20\nGCACGAAACTAGTTGGCCCAGT\n"
			+ ">5#10\nGACTGGCCCAGTGTGAATCGCTTAAGGGTT\n";

	@TempDir
	Path dir;
	String reads;

	@BeforeEach
	void setUp() throws Exception {
		GVars.output = dir.toString();
		GVars.tmp = dir.resolve("tmp.fa").toString();
		GVars.logFile = dir.resolve("log").toString();
		GVars.RNAfold = new File("stubs/RNAfold").getAbsolutePath();
		GVars.minRCplotMiR = 1;
		Vars.readAnnotation = dir.resolve("readAnnotation").toString();
		// With 1000 as the total, the 150 Gly reads give an RPM of 150000.
		Preproc.reads = 1000;
		Files.writeString(dir.resolve("trnas.fa"), LIB);
		reads = dir.resolve("reads.fa").toString();
		Files.writeString(Path.of(reads), READS);
	}

	String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void bowtieProfileAndReports() throws Exception {
		// The path has no ".fa", and the mature file written from it ends the Gly tRNA with CCA
		// added.
		Trna t = new Trna(dir.resolve("trnas").toString(), true);
		assertTrue(read("trnas_mature.fa").contains("CCTCCTGCCA\n"));
		t.alignAndProfile(reads);
		// Reads 1 to 4 are placed, 100 + 50 + 30 + 20 = 200. Read 5's 10 are left out.
		assertArrayEquals(new int[] { 3, 3, 4, 200 }, t.count);
		assertTrue(read("trnas_sense.grouped").contains("Hs_tRNA-Gly-GCC-1-1\t2\t150\t150.0\t150000.0\n"));
		// Read 3 maps to both Ala tRNAs, so each gets 15.0 of its 30.
		assertTrue(read("trnas_sense.grouped").contains("Hs_tRNA-Ala-AGC-2-1\t1\t30\t15.0\t30000.0\n"));

		t.makeAnticodonStat(dir.resolve("anticodon").toString());
		// Ala-AGC holds reads 3 and 4 (30 + 20). Gly-GCC holds reads 1 and 2.
		assertEquals("name\tUR\tRC\tRPM\nAla-AGC\t2\t50.0\t50000.0\nGly-GCC\t2\t150.0\t150000.0\n",
				sorted(read("anticodon")));

		t.classifyTRNA(dir.resolve("class").toString(), dir.resolve("classFull").toString());
		String full = read("classFull");
		// Gly's 50 mature 3' reads are a third of its 150, and its 100 5' reads are two thirds.
		assertTrue(full.contains("Hs_tRNA-Gly-GCC-1-1__mature3p_h\t1.0\t50.0\t50.0\t33.333333333333336\n"));
		assertTrue(full.contains("Hs_tRNA-Gly-GCC-1-1__5p_h\t1.0\t100.0\t100.0\t66.66666666666667\n"));
		assertTrue(full.contains("Hs_tRNA-Ala-AGC-1-1__other_h\t1.0\t20.0\t20.0\t40.0\n"));

		t.makeMisMatchStat(dir.resolve("mm").toString());
		// Only read 4 covers position 41, so all 20 reads there carry T>A.
		assertEquals("name\ttype\tRC\tnoReads\tRCpos\tperc\tposition\nHs_tRNA-Ala-AGC-1-1\tT>A\t20\t1\t20.0\t1.0\t41\n",
				read("mm"));

		t.plot();
		List<String> plot = Files.readAllLines(dir.resolve("trnas/Hs_tRNA-Gly-GCC-1-1.txt"));
		assertEquals("CUGGCAUUUUUAUUACACUCAGAAACAGAACUCGGGUAAUUUUGACAGGUCACGCAGAGGCGCGCCCUCCUGCCA", plot.get(1));
		// The structure has 75 symbols, the 72 bases plus CCA.
		assertTrue(plot.get(2).matches("[.()]{75} \\(-?\\d+\\.\\d+\\)"));
		// 75 − 21 = 54 spaces place read 2 flush with the 3' end.
		assertTrue(plot.contains(" ".repeat(54) + "CAGAGGCGCGCCCTCCTGCCA\t50\t25.0"));
	}

	static String sorted(String s) {
		List<String> l = new java.util.ArrayList<>(List.of(s.split("\n")));
		// Only rows after the header are sorted, since their order in the file is not fixed.
		l.subList(1, l.size()).sort(null);
		return String.join("\n", l) + "\n";
	}

	@Test
	void mixPlacesWhatBowtieLeft() throws Exception {
		Trna t = new Trna(dir.resolve("trnas.fa").toString(), true);
		t.alignAndProfile_mix(reads);
		// Read 5 is placed too, adding 10, and reads.fa is rewritten with only read 5.
		assertArrayEquals(new int[] { 3, 3, 5, 210 }, t.count);
		assertEquals(">5#10\nGACTGGCCCAGTGTGAATCGCTTAAGGGTT\n", read("reads.fa"));
		// Ala-AGC-1-1 now has reads 3, 4 and 5: 30 + 20 + 10 = 60.
		assertTrue(read("trnas_sense.grouped").contains("Hs_tRNA-Ala-AGC-1-1\t3\t60\t45.0\t60000.0\n"));
	}

	@Test
	void exactAlignsEveryRead() throws Exception {
		Trna t = new Trna(dir.resolve("trnas.fa").toString(), true);
		t.alignAndProfile_exact(reads);
		// Every read is placed, 210 in all.
		assertArrayEquals(new int[] { 3, 3, 5, 210 }, t.count);
		t.makeMisMatchStat(dir.resolve("mm").toString());
		// read 4's T41A and read 5's three 5' bases, against the 30 reads covering 41 to 43
		assertTrue(read("mm").contains("Hs_tRNA-Ala-AGC-1-1\tT>A\t20\t1\t30.0\t0.6666666666666666\t41\n"));
		assertTrue(read("mm").contains("Hs_tRNA-Ala-AGC-1-1\tT>G\t10\t1\t30.0\t0.3333333333333333\t41\n"));
		assertTrue(read("mm").contains("Hs_tRNA-Ala-AGC-1-1\tT>C\t10\t1\t30.0\t0.3333333333333333\t43\n"));
	}
}

/*
 * Checks that AlignUtil picks the best-matching targets for a query, whether the targets come from
 * a FASTA file or from a name-to-sequence map. It also checks that AlignUtilParallel turns one
 * read's alignment into MapData records. The map helper calls run() directly and only then
 * collects results with getMappingLocal or getMappingGlobal, so the alignment is finished before
 * it is read.
 */
package libs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Three targets, the first two sharing their first 25 bases. */
class AlignUtilTest {
	static final String T1 = "GCTAAAGACAATTACATAACATACACGTCAGCACGAAACTTGTTGGCCCAGTGTGAATCGCTTAAGGGTTAA";
	static final String T2 = "GCTAAAGACAATTACATAACATACAGTAAGTGTGATGCATACGCCTTTACTTGCTGTGTCCACCCCATCGGA";
	static final String T3 = "CTGGCATTTTTATTACACTCAGAAACAGAACTCGGGTAATTTTGACAGGTCACGCAGAGGCGCGCCCTCCTG";

	@TempDir
	Path dir;

	@Test
	void bestTargetsOfAQuery() throws Exception {
		Path fasta = dir.resolve("t.fa");
		// T2 is wrapped over two lines, so the reader must join sequence lines. The header words
		// after the name are dropped, because the keys come back as "t1".
		Files.writeString(fasta, ">t1 first\n" + T1 + "\n>t2\n" + T2.substring(0, 40) + "\n" + T2.substring(40)
				+ "\n>t3\n" + T3 + "\n");
		AlignUtil au = new AlignUtil(fasta.toString());
		// The 22-base query occurs exactly in T3 only, so t3 is the single key.
		assertEquals(Set.of("t3"), au.getBestMapping("CAGAAACAGAACTCGGGTAATT", 0.9, 15, true, 1).keySet());
		// The query lies in the prefix shared by t1 and t2, so both are kept as equally good.
		assertEquals(Set.of("t1", "t2"), au.getBestMapping("GCTAAAGACAATTACATAACAT", 0.9, 15, true, 1).keySet());
		// A query found in no target yields an empty map, not null.
		assertTrue(au.getBestMapping("ACGTACGTACGTACGTACGTAC", 0.9, 15, true, 1).isEmpty());
		// more identical bases beat a tie
		Map<String, String> map = new Hashtable<String, String>();
		// a and b differ at one base inside the query span, so both reach 0.9 identity.
		map.put("a", "GGGGGGCAGAAACAGAACTCGGGTAATTGGGG");
		map.put("b", "GGGGGGCAGAAACAGTACTCGGGTAATTGGGG");
		assertEquals(Set.of("a"), new AlignUtil(map).getBestMapping("CAGAAACAGAACTCGGGTAATT", 0.9, 15, false, 1)
				.keySet());
	}

	@Test
	void internalGapsLeaveOutTheEnds() {
		Map<String, String> map = new Hashtable<String, String>();
		// The query in the first check starts at target base 7, so only end gaps separate it from
		// the target.
		map.put("t", "CAGAAACAGAACTCGGGTAATTTTGACAGG");
		AlignUtil au = new AlignUtil(map);
		// the query lies inside the target: both end gaps are left out
		assertEquals(0, AlignUtil.getNumberInternalGaps(
				au.getBestMapping("ACAGAACTCGGGTAAT", 0.9, 10, false, 1).get("t")));
		// three bases deleted in the middle of a 27-base query
		assertEquals(1, AlignUtil.getNumberInternalGaps(
				au.getBestMapping("CAGAAACAGAACTCGTAATTTTGACAG", 0.8, 10, false, 1).get("t")));
		// With the last argument 0 instead of 1, the one-gap alignment is no longer returned.
		assertTrue(au.getBestMapping("CAGAAACAGAACTCGTAATTTTGACAG", 0.8, 10, false, 0).isEmpty());
	}

	static Map<String, List<MapData>> map(String read, boolean local) {
		Map<String, String> targets = new Hashtable<String, String>();
		targets.put("t1", T1);
		targets.put("t2", T2);
		// The read name "7#20" comes back as md.id 7 and md.count 20.
		AlignUtilParallel par = new AlignUtilParallel(read, "7#20", new AlignUtil(targets).map, 0.9, 15, local);
		par.run();
		Map<String, List<MapData>> back = new Hashtable<String, List<MapData>>();
		if (local) {
			par.getMappingLocal(back);
		} else {
			par.getMappingGlobal(back);
		}
		return back;
	}

	@Test
	void mappingRecords() {
		// T1 bases 31-52 with T41A
		MapData md = map("GCACGAAACTAGTTGGCCCAGT", false).get("t1").get(0);
		// start and end are 1-based and inclusive (31 + 22 - 1 = 52). The mismatch key is 0-based:
		// target base 41 becomes "40", written reference>read.
		assertEquals(List.of("t1", 7, 20, 1, 31, 52, "40:T>A", "GCACGAAACTAGTTGGCCCAGT"),
				List.of(md.chr, md.id, md.count, md.multMaps, md.start, md.end, md.mismatch, md.read));
		// three mismatching 5' bases before T1 bases 44-70
		md = map("GACTGGCCCAGTGTGAATCGCTTAAGGGTT", true).get("t1").get(0);
		// In local mode the start still reaches back to 41 over the three mismatching bases, and
		// end = 41 + 30 - 1 = 70. mismatchReference lists 0-based positions 42, 41, 40 from the
		// highest down.
		assertEquals(List.of(41, 70, "GACTGGCCCAGTGTGAATCGCTTAAGGGTT", "42:T>C,41:G>A,40:T>G"),
				List.of(md.start, md.end, md.read, md.mismatchReference));
		Map<String, List<MapData>> tie = map("GCTAAAGACAATTACATAACAT", true);
		// multMaps counts the targets the read tied on, here t1 and t2.
		assertEquals(2, tie.get("t2").get(0).multMaps);
		assertEquals(1, tie.get("t1").get(0).start);
	}
}

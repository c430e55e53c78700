/*
 * Draws graph types 1 to 9 with Rscript from two small tab-separated tables and checks that each
 * PNG is larger than 1000 bytes. It then checks that a missing input writes no image and logs the
 * type with a message.
 */
package libs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs Rscript on PATH. */
class graphicsTest {
	@TempDir
	Path dir;

	@Test
	void drawsEveryTypeAndSkipsMissingInput() throws Exception {
		GVars.logFile = dir.resolve("log").toString();
		Path named = dir.resolve("named data.tsv");
		Files.writeString(named, "name\tRC\nmiR-21\t500\nlet-7a\t300\nmiR-16\t120\n");
		Path byLength = dir.resolve("length.tsv");
		Files.writeString(byLength, "length\tmiRNA\ttRNA\n20\t10\t4\n21\t40\t6\n22\t80\t9\n23\t20\t3\n");
		for (int type = 1; type <= 9; type++) {
			// Types 1, 8 and 9 read the table keyed by length; the rest read the table keyed by
			// name.
			Path in = type == 1 || type >= 8 ? byLength : named;
			// Output names contain spaces, so paths must reach Rscript intact.
			Path out = dir.resolve("plot " + type + ".png");
			graphics.getGraph(in.toString(), out.toString(), type);
			assertTrue(Files.size(out) > 1000, "type " + type);
		}
		graphics.getGraph(dir.resolve("none.tsv").toString(), dir.resolve("none.png").toString(), 4);
		assertFalse(Files.exists(dir.resolve("none.png")));
		// The log line starts with the graph type, here 4, followed by the message.
		assertTrue(Files.readString(dir.resolve("log")).contains("4\tInput file not found"));
	}
}

/*
 * Checks against a live MariaDB that SRAannotations.main turns key-value sample rows into one
 * annotation row per sample, and that the library kit is derived from adapters, trimming counts
 * and sample titles.
 */
package fenvoTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import libs.XMLdata;
import makeDB.Conn;

/** Needs the MariaDB database and user that Vars names (.ci/run makes them). */
class SRAannotationsTest {

	/**
	 * Rows are sample, field, value; SRX4 has only an adapter, and SRX3's adapter is the string
	 * NA, covering samples with sparse or absent fields.
	 */
	static final String[][] SAMPLES = { { "SRX1", "study", "SRP1" }, { "SRX1", "runs", "SRR1" },
			{ "SRX1", "taxonID", "3702" }, { "SRX1", "adapter", "TGGAATTCTCGGGTGCCAAGG" },
			{ "SRX1", "removeBarcode", "0" }, { "SRX1", "remove3pBases", "0" }, { "SRX1", "tissue", "leaf" },
			{ "SRX2", "study", "SRP2" }, { "SRX2", "taxonID", "9606" }, { "SRX2", "adapter", "AGATCGGAAGAGC" },
			{ "SRX2", "removeBarcode", "0" }, { "SRX2", "remove3pBases", "0" }, { "SRX2", "cell line", "HeLa" },
			{ "SRX2", "disease", "cervical cancer" }, { "SRX2", "sex", "female" },
			{ "SRX2", "libprepname", "NEBNext small RNA" }, { "SRX3", "study", "SRP3" },
			{ "SRX3", "taxonID", "10090" }, { "SRX3", "adapter", "NA" }, { "SRX3", "removeBarcode", "0" },
			{ "SRX3", "remove3pBases", "4" }, { "SRX3", "sampleTitle", "liver QIAseq miRNA" },
			{ "SRX3", "source_name", "liver tumor" }, { "SRX3", "liquid", "serum" },
			{ "SRX4", "adapter", "TGGAATTCTCGG" } };

	@Test
	void mainWritesOneRowASample() throws Exception {
		Statement stmt = Conn.getStatement(Vars.server, Vars.user, Vars.password, Vars.db);
		// Runs the statements of samples.sql, then empties samples so each run sees only the rows
		// inserted below.
		stmt.execute(Files.readString(Path.of("src/main/resources/samples.sql")));
		stmt.execute("delete from samples");
		PreparedStatement ps = stmt.getConnection().prepareStatement("insert into samples values(?,?,?)");
		for (String[] row : SAMPLES) {
			for (int i = 0; i < 3; i++) {
				ps.setString(i + 1, row[i]);
			}
			ps.executeUpdate();
		}
		// The assertions below expect main, given no arguments, to have written samplesAnnot.
		SRAannotations.main(new String[0]);

		List<String> rows = new ArrayList<String>();
		ResultSet rs = stmt.executeQuery("select * from samplesAnnot order by ID");
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			// The 14 columns are joined with '|'; a SQL NULL would appear as the text null.
			for (int i = 1; i <= 14; i++) {
				sb.append(rs.getString(i) + (i < 14 ? "|" : ""));
			}
			rows.add(sb.toString());
		}
		// One row per sample is expected, ordered by ID, with NA for every absent field; SRX4
		// keeps only its ID and the kit Illumina.
		assertEquals(List.of("SRX1|SRP1|SRR1|3702|NA|NA|Illumina|NA|NA|leaf|NA|NA|NA|plant",
				"SRX2|SRP2|NA|9606|NA|NEBNext small RNA|NEB|female|HeLa|NA|HeLa|cervical cancer|NA|animal",
				"SRX3|SRP3|NA|10090|NA|Qiagen_UMI|adapter_trimmed|NA|NA|NA|NA|liver tumor|serum|animal",
				"SRX4|NA|NA|NA|NA|NA|Illumina|NA|NA|NA|NA|NA|NA|NA"), rows);

		assertEquals("HeLa,cervical cancer,animal", SRAannotations.getAnnotations(stmt, "SRX2", "celltype,disease,kingdom"));
		// An unknown sample gives an empty string, not NA; type is expected to yield the value
		// stored under cell line, and a missing field gives NA.
		assertEquals("", SRAannotations.getAnnotations(stmt, "SRX9", "celltype"));
		assertEquals("HeLa", SRAannotations.getAnnotation(stmt, "samples", "SRX2", "type"));
		assertEquals("NA", SRAannotations.getAnnotation(stmt, "samples", "SRX2", "tissue"));

		SRAannotations.makeStudyTable(stmt, "studiesTest");
		assertEquals(13, stmt.executeQuery("select * from studiesTest").getMetaData().getColumnCount());
		// Dropping the table lets the test run again.
		stmt.execute("drop table studiesTest");
	}

	@Test
	void protocolFromAdapterAndTrimming() {
		assertEquals("adapter_trimmed", SRAannotations.getLibraryPrepInfer(null, 0, 0));
		assertEquals("solid", SRAannotations.getLibraryPrepInfer("T0120", 0, 0));
		assertEquals("Illumina", SRAannotations.getLibraryPrepInfer("TGGAATTCTCGG", 0, 0));
		assertEquals("Bioo", SRAannotations.getLibraryPrepInfer("TGGAATTCTCGG", 0, 4));
		assertEquals("NEB", SRAannotations.getLibraryPrepInfer("AGATCGGAAGAGC", 0, 0));
		assertEquals("Illumina_2", SRAannotations.getLibraryPrepInfer("TCGTATGCCGTC", 0, 0));
		assertEquals("Qiagen_UMI", SRAannotations.getLibraryPrepInfer("AACTGTAGGCACCATCAAT", 0, 0));
		assertEquals("other", SRAannotations.getLibraryPrepInfer("CTGTAGGCAC", 0, 0));
		assertEquals("I", SRAannotations.getProtocolString("TGGAATTCTCGG", 0, 0));
		assertEquals("B", SRAannotations.getProtocolString("TGGAATTCTCGG", 4, 0));
		assertEquals("Q", SRAannotations.getProtocolString("AACTGTAGGCACCATCAAT", 0, 0));
		// An adapter matching no known kit gives other from getLibraryPrepInfer but null from
		// getProtocolString.
		assertNull(SRAannotations.getProtocolString("CTGTAGGCAC", 0, 0));
		// Titles are lowercased first, so NEXTflex and SOLiD match; a title naming no kit gives
		// null.
		assertEquals("Illumina", XMLdata.checkLibraryPrep("TruSeq small RNA, liver"));
		assertEquals("Bioo", XMLdata.checkLibraryPrep("NEXTflex v3"));
		assertEquals("solid", XMLdata.checkLibraryPrep("SOLiD run 2"));
		assertNull(XMLdata.checkLibraryPrep("liver replicate 2"));
	}
}

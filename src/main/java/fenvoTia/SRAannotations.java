/*
 * Builds a per-sample annotation table from tag/value rows. main fills the static taxon sets,
 * drops and recreates the target table, then, for each distinct sample ID in "samples", loads its
 * rows into a map and writes one row of fourteen columns. Each column getter looks for a fixed
 * list of synonym keys in order, takes the first one present, and falls back to "NA". getKingdom
 * reads the plantTaxIDs set, which only main fills, so main must run before any write. The public
 * helpers infer library protocols from adapter settings and read values back from the processed
 * table.
 */
package fenvoTia;

import db.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import libs.XMLdata;

import makeDB.Conn;

public class SRAannotations {

	/**
	 * Target of both the inserts done by main and the reads done by getAnnotations.
	 */
	public static String processedSamplesTable = "samplesAnnot";
	public static String studies = "studies";
	public static Set<String> animalTaxIDs;
	/**
	 * Left null until main assigns it; getKingdom depends on it.
	 */
	public static Set<String> plantTaxIDs;

	public static void main(String[] args) {
		String[] t = "9606,10090,9913,10116,7227,6239,9823,9796,7955,9031,7159,9615,7460,9986,13616,9544,28377,8364,31033,7176,9361"
				.split(",");
		
		animalTaxIDs=getSet(t);

		t="3702,4577,4081,3880,3708,15368,3847".split(",");
		plantTaxIDs=getSet(t);
		

		Statement stmt = Conn.getStatement(Vars.server, Vars.user, Vars.password, Vars.db);
		// Dropping first means each run starts from an empty table, and rows from earlier runs are
		// lost.
		makeProcessedSamplesTable(stmt, processedSamplesTable);

		// One sample has many tag rows in "samples", so the distinct IDs give one loop pass per
		// sample.
		Set<String> exp = Util.getDistinctSet(stmt, "samples", "ID");
		for (String experiment : exp) {
			System.out.println("Go for experiment: " + experiment);
			Map<String, String> map = getAnnotation(stmt, "samples", experiment);
			write(stmt, processedSamplesTable, map, experiment);
		}
	}

	/**
	 * Builds the same list as main assigns to plantTaxIDs, but returns a fresh set and leaves the
	 * static field unchanged.
	 */
	public static Set<String> getPlantTaxonIDs() {
		String[] t="3702,4577,4081,3880,3708,15368,3847".split(",");
		return getSet(t);
	}
	
	/**
	 * Repeated IDs collapse into one entry; order is not kept.
	 */
	public static Set<String> getSet(String[] ids) {
		Set<String> back = new HashSet<String>();
		for(String str: ids) {
			back.add(str);
		}
		return back;
	}
	
	private static void write(Statement stmt, String table, Map<String, String> map, String id) {
		try {

			// The insert has no column list, so the position of each value must match the column
			// order in makeProcessedSamplesTable, from ID to kingdom: fourteen values for fourteen
			// placeholders.
			String[] values = { id, getStudy(map), getRuns(map), getTaxonID(map), getExtraction(map),
					getLibPrep(map), getLibraryPrepInfer(map), getGender(map), getCellType(map),
					getTissueType(map), getSampleTag(map), getDisease(map), getLiquid(map), getKingdom(map) };
			PreparedStatement ps = stmt.getConnection()
					.prepareStatement("insert into " + table + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
			ps.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A taxonID found in plantTaxIDs gives "plant". Any other taxonID gives "animal", whether or
	 * not it is in animalTaxIDs. A missing key gives "NA".
	 */
	private static String getKingdom(Map<String, String> map) {
		if(map.containsKey("taxonID")) {
			if(plantTaxIDs.contains(map.get("taxonID"))) {
				return "plant";
			}
			else {
				return "animal";
			}
		}
		else {
		return "NA";
		}
		
	}

	private static String getLiquid(Map<String, String> map) {
		if(map.containsKey("liquid")){
			return map.get("liquid");
		}
		else {
			return "NA";
		}	}

	/**
	 * Keys are tried in the order shown, so if both "tissue" and "tissue type" are present, the
	 * value of "tissue" is used.
	 */
	private static String getTissueType(Map<String, String> annot) {
		String cellOrTissue = "NA";
		if (annot.containsKey("tissue")) {
			cellOrTissue = annot.get("tissue");
		} else if (annot.containsKey("tissue_type")) {
			cellOrTissue = annot.get("tissue_type");
		} else if (annot.containsKey("tissue type")) {
			cellOrTissue = annot.get("tissue type");
		} else if (annot.containsKey("source tissue")) {
			cellOrTissue = annot.get("source tissue");
		}
		else if (annot.containsKey("tissue-type")) {
			cellOrTissue = annot.get("tissue-type");
		}
		else if (annot.containsKey("tissue/cell type")) {
			cellOrTissue = annot.get("tissue/cell type");
		}
		return cellOrTissue;
	}

	/**
	 * "tissue/cell type" is also a key in getTissueType, so one value can fill both the tissue and
	 * celltype columns.
	 */
	private static String getCellType(Map<String, String> annot) {
		String cellOrTissue = "NA";
		if (annot.containsKey("cell line")) {
			cellOrTissue = annot.get("cell line");
		} else if (annot.containsKey("cell type")) {
			cellOrTissue = annot.get("cell type");
		} else if (annot.containsKey("cell_type")) {
			cellOrTissue = annot.get("cell_type");
		} else if (annot.containsKey("cell_line")) {
			cellOrTissue = annot.get("cell_line");
		} 
		else if (annot.containsKey("cell-type")) {
			cellOrTissue = annot.get("cell-type");
		}
		else if (annot.containsKey("cell-line")) {
			cellOrTissue = annot.get("cell-line");
		}
		else if (annot.containsKey("tissue/cell type")) {
			cellOrTissue = annot.get("tissue/cell type");
		}
		return cellOrTissue;

	}
	
	/**
	 * Uses the same keys as getCellType, but tries every cell line spelling before any cell type
	 * spelling. For example, with "cell_line"=X and "cell type"=Y, getCellType returns Y and this
	 * method returns X.
	 */
	private static String getSampleTag(Map<String, String> annot) {
		String cellOrTissue = "NA";
		if (annot.containsKey("cell line")) {
			cellOrTissue = annot.get("cell line");
		} else if (annot.containsKey("cell_line")) {
			cellOrTissue = annot.get("cell_line");
		}
		else if (annot.containsKey("cell-line")) {
			cellOrTissue = annot.get("cell-line");
		}
		else if (annot.containsKey("cell type")) {
			cellOrTissue = annot.get("cell type");
		} else if (annot.containsKey("cell_type")) {
			cellOrTissue = annot.get("cell_type");
		} 
		else if (annot.containsKey("cell-type")) {
			cellOrTissue = annot.get("cell-type");
		}
		else if (annot.containsKey("tissue/cell type")) {
			cellOrTissue = annot.get("tissue/cell type");
		}
		return cellOrTissue;

	}
	

	/**
	 * Explicit disease keys win. source_name is consulted only when none of them is present, and
	 * if source_name exists, the Experimental Factor keys below are never checked, even when
	 * source_name is rejected.
	 */
	private static String getDisease(Map<String, String> annot) {
		String disease = "NA";
		if (annot.containsKey("disease")) {
			disease = annot.get("disease");
		} else if (annot.containsKey("disease_diagnose")) {
			disease = annot.get("disease_diagnose");
		} else if (annot.containsKey("disease state")) {
			disease = annot.get("disease state");
		} else if (annot.containsKey("disease status")) {
			disease = annot.get("disease status");
		} else if (annot.containsKey("subject status")) {
			disease = annot.get("subject status");
		} else if (annot.containsKey("source_name")) {
			// source_name is rejected if it contains "non cancer" or "non-malignant". Otherwise it
			// is kept only if it contains one of the listed substrings. For example, "tumor
			// tissue" is kept and "non cancer tumor" gives "NA". The match is case-sensitive, and
			// "atient" catches both "Patient" and "patient". Values such as "healthy" are also
			// kept, so the column can hold a status as well as a disease.
			if(!(annot.get("source_name").contains("non cancer") || (annot.get("source_name").contains("non-malignant")))) {
				if(annot.get("source_name").contains("atient") || annot.get("source_name").contains("healthy")
						|| annot.get("source_name").contains("ccRCC")|| annot.get("source_name").contains("arcinoma")
						|| annot.get("source_name").contains("lymphoma") || annot.get("source_name").contains("tumor")
						|| annot.get("source_name").contains("adjacent normal")
						|| annot.get("source_name").contains("meningioma")
						|| annot.get("source_name").contains("cancer")
						|| annot.get("source_name").contains("leukemia")) {			
				disease = annot.get("source_name");
				}
			}	
		}else if (annot.containsKey("Experimental Factor: Crohns disease")) {
			disease = annot.get("Experimental Factor: Crohns disease");
		}else if (annot.containsKey("Experimental Factor: disease")) {
			disease = annot.get("Experimental Factor: disease");
		}else if (annot.containsKey("Experimental Factor: Crohns disease")) {
			disease = annot.get("Experimental Factor: Crohns disease");
		}
		return disease;

	}


	private static String getGender(Map<String, String> map) {
		if (map.containsKey("sex")) {
			return map.get("sex");
		} else {
			return "NA";
		}
	}

	private static String getLibraryPrepInfer(Map<String, String> map) {

		String adapter = map.get("adapter");
		// A missing key counts as 0. A non-numeric value throws NumberFormatException, which is
		// not caught here.
		int removeBarcode = Integer.parseInt(map.getOrDefault("removeBarcode", "0"));
		int remove3pBases = Integer.parseInt(map.getOrDefault("remove3pBases", "0"));

		return getLibraryPrepInfer(adapter, removeBarcode, remove3pBases);
	}

	// Guesses the library preparation protocol from the adapter sequence and trimming settings
	public static String getLibraryPrepInfer(String adapter, int removeBarcode, int remove3pBases) {
		// Branch order matters. A prefix of TGGAATTCTC gives "Illumina" only when both trim counts
		// are 0; otherwise it falls through to "Bioo". For example, "TGGAATTCTCGG" with
		// removeBarcode 4 gives "Bioo". AGATCGGAAG splits the same way into "NEB" and
		// "NEB+RandomAdapter". An adapter containing both '0' and '1' is caught as "solid" before
		// any prefix test.
		if (adapter == null || adapter.equals("NA")) {
			return "adapter_trimmed";
		} else if (adapter.contains("0") && adapter.contains("1")) {
			return "solid";
		} else if (adapter.startsWith("TGGAATTCTC") && removeBarcode == 0 && remove3pBases == 0) {
			return "Illumina";
		} else if (adapter.startsWith("AGATCGGAAG") && removeBarcode == 0 && remove3pBases == 0) {
			return "NEB";
		} else if (adapter.startsWith("TCGTATGCCG")) {
			return "Illumina_2";
		} else if (adapter.equals("AACTGTAGGCACCATCAAT")) {
			return "Qiagen_UMI";
		} else if (adapter.startsWith("TGGAATTCTC")) {
			return "Bioo";
		} else if (adapter.startsWith("AGATCGGAAG")) {
			return "NEB+RandomAdapter";
		} else
			return "other";
	}

	/**
	 * Returns short codes, and unlike getLibraryPrepInfer it has no null, "NA" or solid check.
	 * adapter must be non-null, or startsWith throws. AGATCGGAAG gives "NN" whatever the trim
	 * counts are, and an unmatched adapter gives null.
	 */
	public static String getProtocolString(String adapter, int removeBarcode, int remove3pBases) {
		if (adapter.startsWith("TGGAATTCTC") && removeBarcode == 0 && remove3pBases == 0) {
			return "I";
		} else if (adapter.startsWith("AGATCGGAAG")) {
			return "NN";
		} else if (adapter.startsWith("TCGTATGCCG")) {
			return "Ia";
		} else if (adapter.equals("AACTGTAGGCACCATCAAT")) {
			return "Q";
		} else if (adapter.startsWith("TGGAATTCTC")) {
			return "B";

		} else
			return null;
	}

	/**
	 * An explicit libprepname wins. Otherwise the sample title goes to XMLdata.checkLibraryPrep,
	 * and a null result becomes "NA".
	 */
	private static String getLibPrep(Map<String, String> map) {
		String back=null;
		if(map.containsKey("libprepname")) {
			back= map.get("libprepname");
		}
		else if(map.containsKey("sampleTitle")) {
			back=XMLdata.checkLibraryPrep(map.get("sampleTitle"));
		}
		if(back!=null) {
			return back;
		}
		else return "NA";
	}

	private static String getTaxonID(Map<String, String> map) {
		if (map.containsKey("taxonID")) {
			return map.get("taxonID");
		} else {
			return "NA";
		}
	}

	private static String getExtraction(Map<String, String> map) {
		if (map.containsKey("extraction")) {
			return map.get("extraction");
		} else {
			return "NA";
		}
	}

	private static String getStudy(Map<String, String> map) {
		if (map.containsKey("study")) {
			return map.get("study");
		} else {
			return "NA";
		}
	}

	private static String getRuns(Map<String, String> map) {
		if (map.containsKey("runs")) {
			return map.get("runs");
		} else {
			return "NA";
		}
	}

	/**
	 * The drop and the create run as one batch on the caller's Statement. SQL errors are printed
	 * rather than thrown, so the caller carries on either way. The table name is concatenated into
	 * the SQL, so it must be a valid identifier.
	 */
	public static void makeProcessedSamplesTable(Statement stmt, String table) {
		try {

			stmt.addBatch("drop table if exists " + table + ";");

			stmt.addBatch("CREATE TABLE  " + table + " (" + "ID VARCHAR(255) NOT NULL," + "study VARCHAR(255) NOT NULL,"
					+ "runs VARCHAR(255) NOT NULL," + "taxonID VARCHAR(255) NOT NULL,"
					+ "extraction VARCHAR(255) NOT NULL," + "library VARCHAR(255) NOT NULL,"
					+ "libraryInf VARCHAR(255) NOT NULL," + "gender VARCHAR(255) NOT NULL,"
					+ "celltype VARCHAR(255) NOT NULL," + "tissue VARCHAR(255) NOT NULL,"
					+ "sampleTag VARCHAR(255) NOT NULL," + "disease VARCHAR(255) NOT NULL,"
					+ "fluid VARCHAR(255) NOT NULL," + "kingdom VARCHAR(255) NOT NULL"
					 + ") ENGINE=MyISAM DEFAULT CHARSET=latin1;");

			stmt.executeBatch();
		} catch (SQLException ex) {
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}
	}

	/**
	 * Has the same columns as the processed samples table, except that it has no kingdom column.
	 */
	public static void makeStudyTable(Statement stmt, String table) {
		try {

			stmt.addBatch("drop table if exists " + table + ";");

			stmt.addBatch("CREATE TABLE  " + table + " (" + "ID VARCHAR(255) NOT NULL," + "study VARCHAR(255) NOT NULL,"
					+ "runs VARCHAR(255) NOT NULL," + "taxonID VARCHAR(255) NOT NULL,"
					+ "extraction VARCHAR(255) NOT NULL," + "library VARCHAR(255) NOT NULL,"
					+ "libraryInf VARCHAR(255) NOT NULL," + "gender VARCHAR(255) NOT NULL,"
					+ "celltype VARCHAR(255) NOT NULL," + "tissue VARCHAR(255) NOT NULL,"
					+ "sampleTag VARCHAR(255) NOT NULL," + "disease VARCHAR(255) NOT NULL,"
					+ "fluid VARCHAR(255) NOT NULL"
					 + ") ENGINE=MyISAM DEFAULT CHARSET=latin1;");

			stmt.executeBatch();
		} catch (SQLException ex) {
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}
	}

	/**
	 * Each matching row adds one tag/value pair, and a repeated tag keeps the value from the last
	 * row read. Returns null on an SQL error.
	 */
	private static Map<String, String> getAnnotation(Statement stmt, String table, String experiment) {
		try {
			PreparedStatement ps = stmt.getConnection().prepareStatement("select  * from " + table + "  where ID = ? ");
			ps.setString(1, experiment);
			ResultSet rs = ps.executeQuery();

			Map<String, String> annot = new Hashtable<String, String>();

			while (rs.next()) {
				annot.put(rs.getString("tag"), rs.getString("value"));
			}
			ps.close();

			return annot;

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * variables is a comma-separated column list. It is used as the SELECT list and is also split
	 * to read each column back, so the same names serve both steps. For example, "study,runs" with
	 * one row S1,R1 gives "S1,R1". Several rows are joined into one string, and no rows gives "".
	 */
	public static String getAnnotations(Statement stmt, String experiment, String variables) {
		try {
			PreparedStatement ps = stmt.getConnection().prepareStatement(
					"select  " + variables + " from " + processedSamplesTable + "  where ID = ? ");
			ps.setString(1, experiment);
			ResultSet rs = ps.executeQuery();

			StringBuilder sb = new StringBuilder();

			while (rs.next()) {
				for (String variable : variables.split(",")) {
					sb.append(rs.getString(variable) + ",");
				}
			}
			ps.close();

			// Removes the trailing comma added after the last value.
			return sb.length() == 0 ? "" : sb.toString().substring(0, sb.length() - 1);

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only "type" (in any case) is supported, and it returns getSampleTag's choice. Any other
	 * annotation, and any SQL error, gives "NA" rather than null.
	 */
	public static String getAnnotation(Statement stmt, String table, String experiment, String annotation) {
		try {
			PreparedStatement ps = stmt.getConnection().prepareStatement("select  * from " + table + "  where ID = ? ");
			ps.setString(1, experiment);
			ResultSet rs = ps.executeQuery();

			Map<String, String> annot = new Hashtable<String, String>();

			while (rs.next()) {
				annot.put(rs.getString("tag"), rs.getString("value"));
			}
			ps.close();
			
			if(annotation.equalsIgnoreCase("type")) {
				return getSampleTag(annot);
			}
			else {
				return "NA";
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return "NA";
		}
	}
}

/*
 * Turns a data file into a plot by running one of a fixed set of R scripts through GVars.Rscript,
 * with the plot type chosen by a number. Each runner checks that the input exists, logs the
 * command line, starts Rscript as a child process with the script, input and output paths as
 * separate arguments, and waits for it. A non-zero exit status or a missing input is logged and
 * the method returns; only an unknown plot type ends the program.
 */
package libs;

import java.io.File;
import java.io.IOException;

public class graphics {

	/**
	 * The script paths are built once when the class is first loaded, so GVars.dbPath must be set
	 * before any method here is called.
	 */
	static String LdScript = GVars.dbPath+File.separator+"r"+File.separator+"lengthDistribution.r";
	static String GdScript = GVars.dbPath+File.separator+"r"+File.separator+"genomeDistributionRPM.r";
	static String MiRScript = GVars.dbPath+File.separator+"r"+File.separator+"miRspeciesDistribution.r";
	static String top10Script = GVars.dbPath+File.separator+"r"+File.separator+"top10.r";
	static String isomiR = GVars.dbPath+File.separator+"r"+File.separator+"isomiR.r";
	static String isomiRo = GVars.dbPath+File.separator+"r"+File.separator+"isomiRother.r";
	static String summary = GVars.dbPath+File.separator+"r"+File.separator+"summary.r";
	static String byLengthDodge=GVars.dbPath+File.separator+"r"+File.separator+"readLengthRNAClass_dodge.r";
	static String byLengthStack=GVars.dbPath+File.separator+"r"+File.separator+"readLengthRNAClass_stack.r";
	/**
	 * Extra argument passed only to the length-distribution script.
	 */
	static String type = "l";


	/**
	 * Runs the R script selected by graphType on the input file and writes
	 * the plot to output.
	 * @param input The input data file
	 * @param output The filename of the plot
	 * @param graphType Number that represents the type of plot to create
	 */
	public static void getGraph(String input, String output,
			int graphType) {
			switch (graphType) {
			case 1:
				makeLengthDistributionPlot(input,output);
				break;
			case 2:	
				makeGenomeDistributionPlot(input,output);
				break;
			case 3:
				makeMicroRNADistributionPlot(input,output);
				break;
			case 4:
				genericPlot(input,output,top10Script);
				break;
			case 5:
				genericPlot(input,output,isomiR);
				break;
			case 6:
				genericPlot(input,output,isomiRo);
				break;
			case 7:
				genericPlot(input,output,summary);
				break;
			case 8:
				genericPlot(input,output,byLengthDodge);
				break;
			case 9:
				genericPlot(input,output,byLengthStack);
				break;
			default:
				// Any other number ends the whole process with status 1.
				printErrorMessage("Invalid graphType");
				break;
			}

	}

	/**
	 * Runs a script that needs only the input and output paths, used for plot types 4 to 9.
	 */
	private static void genericPlot(String input, String output, String script) {
		if (new File(input).exists()) {
			
			
				try {
					IO.log(GVars.logFile, 6, GVars.Rscript + " "
							+ script + " " + input + " " + output, true);
					// Each path is one argument. Rscript writes to this process's own output, so no
					// pipe fills up; waitFor blocks until Rscript ends.
					if (new ProcessBuilder(GVars.Rscript, script, input, output).inheritIO()
							.start().waitFor() != 0) {
						IO.log(GVars.logFile, 4, "Rscript failed: " + script + " " + input, true);
					}
				} catch (InterruptedException e) {
					// Errors here are only printed; the caller continues without a plot.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			

		} else {
			IO.log(GVars.logFile, 4, "Input file not found " + input, true);
		}
	}

	private static void makeLengthDistributionPlot(String input, String output) {
		if (new File(input).exists()) {
			
			
				try {
					IO.log(GVars.logFile, 6, GVars.Rscript + " "
							+ LdScript + " " + input + " " + output + " " + type, true);
					// The same call as genericPlot, with type added as a fifth argument.
					if (new ProcessBuilder(GVars.Rscript, LdScript, input, output, type).inheritIO()
							.start().waitFor() != 0) {
						IO.log(GVars.logFile, 4, "Rscript failed: " + LdScript + " " + input, true);
					}

				} catch (InterruptedException e) {
					// Failures are logged at level 4 and not rethrown, so a missing plot does not
					// stop the run.
					IO.log(GVars.logFile, 4, "Job was interrupted: Rscript "
							+ LdScript + " " + input + " " + output + " " + type, true);
				} catch (IOException e) {
					IO.log(GVars.logFile, 4, "IOException for: Rscript "
							+ LdScript + " " + input + " " + output + " " + type, true);
				}
			

		} else {
			IO.log(GVars.logFile, 4, "Input file not found " + input, true);
		}
	}

	private static void makeGenomeDistributionPlot(String input, String output) {
		if (new File(input).exists()) {
			
				try {
					IO.log(GVars.logFile, 6, GVars.Rscript + " "
							+ GdScript + " " + input + " " + output, true);
					if (new ProcessBuilder(GVars.Rscript, GdScript, input, output).inheritIO()
							.start().waitFor() != 0) {
						IO.log(GVars.logFile, 4, "Rscript failed: " + GdScript + " " + input, true);
					}
				} catch (InterruptedException e) {
					IO.log(GVars.logFile, 4, "Job was interrupted: Rscript "
							+ GdScript + " " + input + " " + output + " " + type, true);
				} catch (IOException e) {
					IO.log(GVars.logFile, 4, "IOException: Rscript "
							+ GdScript + " " + input + " " + output + " " + type, true);
				}
			
		} else {
			IO.log(GVars.logFile, 4, "Input file not found " + input, true);
		}
	}

	private static void makeMicroRNADistributionPlot(String input, String output) {
		if (new File(input).exists()) {
			
				try {
					IO.log(GVars.logFile, 6, GVars.Rscript + " "
							+ MiRScript + " " + input + " " + output, true);
					if (new ProcessBuilder(GVars.Rscript, MiRScript, input, output).inheritIO()
							.start().waitFor() != 0) {
						IO.log(GVars.logFile, 4, "Rscript failed: " + MiRScript + " " + input, true);
					}
				} catch (InterruptedException e) {
					IO.log(GVars.logFile, 4, "Job was interrupted: Rscript "
							+ MiRScript + " " + input + " " + output + " " + type, true);
				} catch (IOException e) {
					IO.log(GVars.logFile, 4, "IOException for: Rscript "
							+ MiRScript + " " + input + " " + output + " " + type, true);
				}
			
		} else {
			IO.log(GVars.logFile, 4, "Input file not found " + input, true);
		}
	}

	/**
	 * Prints the error message to STDOUT and exits with status 1.
	 * 
	 * @param message Error message to print
	 */
	public static void printErrorMessage(String message) {
		// Ends the JVM at once, so no later plot or output is produced.
		System.out.println("Error: " + message + "\n");
		System.exit(1);

	}
	public static String formatPath(String path){
		// Rebuilds the path with '/' after every part: "a/b" gives "a/b/" and "/x" gives "/x/",
		// since split drops only trailing empty parts.
		String[] parts=path.split("/");
		String back="";
		for(String part: parts){
			back+=part+"/";
		}
		return back;
	}
}

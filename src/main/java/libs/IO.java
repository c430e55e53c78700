/*
 * Reports problems to standard error, standard output and a tab-separated log file; noAccess sends
 * one message to both stderr and the log.
 */
package libs;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class IO {

	public static void warning(String msg) {
		System.err.println("WARNING: " + msg);
	}

	public static void writeToCommandLineL2(String msg) {
		System.out.println("  " + msg);
	}

	/**
	 * Writes one line "level<TAB>msg" to the log file.
	 */
	public static void log(String file, int level, String msg, boolean append) {
		try {
			// The writer is opened and closed on every call; append false truncates the log to
			// this one line.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, append));
			writer.write(level + "\t" + msg + "\n");
			writer.close();
		} catch (IOException e) {
			warning("could not write to log file " + file);
		}
	}

	public static void noAccess(String logFile, String file) {
		warning("could not access " + file);
		log(logFile, 1, "could not access " + file, true);
	}
}

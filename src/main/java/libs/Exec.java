package libs;

public class Exec {

	/**
	 * Runs the command through bash, so globs and redirections work, and waits for it. Its
	 * output is discarded.
	 */
	public static void cmd_silent(String command) {
		try {
			new ProcessBuilder("/bin/bash", "-c", command)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (Exception e) {
			IO.log(GVars.logFile, 4, "could not run " + command, true);
		}
	}
}

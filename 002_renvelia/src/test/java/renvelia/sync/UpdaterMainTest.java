/*
 * Runs the release tool end to end on a history file, a one-entry release file and an empty
 * updates file, then reads back the shell script it writes and the updates file it rewrites.
 */
package renvelia.sync;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The release tool, run through its main on a release file: it writes the release's update script. */
public class UpdaterMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void releaseGetsAnUpdateScriptWithItsCommands() throws Exception {
		File history = write("history.xml", "<history/>");
		File release = write("release.xml",
				"<entry><description>Faster export</description><section>Pages publish faster</section></entry>");
		File updates = write("updates.xml", "<updates/>");
		File script = new File(tmp.getRoot(), "update.sh");

		// Arguments in order: the history, release, updates and script paths, then the product
		// name, version and build number, then five flags passed as strings.
		UpdaterMain.main(new String[] { history.getPath(), release.getPath(), updates.getPath(), script.getPath(),
				"Renvelia", "2.1.0", "45", "false", "true", "false", "true", "false" });

		String text = new String(Files.readAllBytes(script.toPath()), "UTF-8");
		assertTrue(text, text.startsWith("#!/bin/sh\n"));
		// The archive name joins the product name, the version with its dots dropped and the build
		// number: "2.1.0" and "45" give "Renvelia210-45". The jar zip is unpacked into the current
		// folder and then deleted, and the lib zip goes into lib.
		assertTrue(text, text.contains("unzip -o \"updates/Renvelia210-45-jar.zip\" -d . && rm -f \"updates/Renvelia210-45-jar.zip\"\n"));
		assertTrue(text, text.contains("unzip -o \"updates/Renvelia210-45-lib.zip\" -d lib"));
		// The release notes are the entry's description, then its section on its own line after "-
		// ".
		assertTrue(text, text.contains("Faster export\n- Pages publish faster\n"));
		String track = new String(Files.readAllBytes(updates.toPath()), "UTF-8");
		assertTrue(track, track.contains("<property key=\"script\"><![CDATA[# update to release 210-45"));
	}
}

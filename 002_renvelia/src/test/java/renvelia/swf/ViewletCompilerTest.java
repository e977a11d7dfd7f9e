/*
 * Saves a one-page screenshot project, then runs ViewletCompiler's main class in a separate
 * headless JVM. That JVM is given the project file, an output folder and an empty skins folder.
 * The test then checks the exit code, the SWF version read from the file header and the launch
 * page. The class setup must run first: it gives this JVM a temporary home and builds the
 * application object. The child JVM gets the same home through -Duser.home.
 */
package renvelia.swf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.anotherbigidea.util.Sniffer;

import renvelia.QMainApp;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;

import lorrodor.common.progress.ProgressModel;

/**
 * A project saved by the program is compiled by the command-line compiler, run in its own JVM
 * as a user runs it, without a display: ViewletCompiler PROJECT OUTPUT_FOLDER SWF_FOLDER.
 */
public class ViewletCompilerTest {
	private static final TemporaryFolder HOME = new TemporaryFolder();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		HOME.create();
		System.setProperty("user.home", HOME.getRoot().getAbsolutePath());
		new QMainApp("Renvelia", "", "", "", 477, false, "renvelia/resources/app");
	}

	/** One page holding a screenshot, saved as the save commands do. */
	private File saveProject() throws Exception {
		// A one-element array lets the lambda running on the event thread hand the project back,
		// since a lambda can only capture effectively final locals.
		final ScreenshotProject[] project = new ScreenshotProject[1];
		SwingUtilities.invokeAndWait(() -> {
			BufferedImage shot = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
			project[0] = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
			UndoController document = (UndoController) project[0].getModel();
			Scene scene = document.getModel2();
			scene.setWidth(shot.getWidth());
			scene.setHeight(shot.getHeight());
			Page page = new Page(scene.nextId());
			page.addImage(project[0].loadImage(shot, "png"), shot.getWidth(), shot.getHeight(), true);
			document.insertItems(document.getModel(), Collections.singletonList(page), 0);
		});
		// The base name demo shows up again in the demo.swf and demo_launch.html checked after
		// compiling.
		File target = project[0].resolveTarget(new File(dir.getRoot(), "demo"));
		assertTrue(((UndoController) project[0].getModel()).loadFileWith(target.getAbsolutePath(), new ProgressModel()));
		return project[0].getTargetFile();
	}

	@Test
	public void compilesASavedProjectIntoAViewlet() throws Exception {
		File project = saveProject();
		File out = new File(dir.getRoot(), "out");
		File skins = dir.newFolder("skins");

		// The child uses this JVM's java executable and class path, so the compiler runs on the
		// same classes as the test; inheritIO sends its output to the test log.
		Process compiler = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Duser.home=" + HOME.getRoot().getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				ViewletCompiler.class.getName(), project.getPath(), out.getPath(), skins.getPath())
				.inheritIO().start();
		// waitFor returns false if the process is still running after 120 seconds, and exitValue
		// would then throw, so the wait is asserted first.
		assertTrue(compiler.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, compiler.exitValue());

		assertEquals(6, Sniffer.getFileVersion(new File(out, "demo.swf")));
		assertTrue(new File(out, "demo_launch.html").isFile());
	}
}

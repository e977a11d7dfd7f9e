/*
 * Drives the program's update check against a local HTTP service whose address is written into the
 * service.url setting before each check. A class-wide setup moves user.home and user.dir into a
 * temporary folder and creates the application once as version 2.0.0. Each test then starts its
 * own server, runs the shared UpdateChecker singleton through check() and asserts on the closing
 * event's status. That status is 3 for a newer release, 2 when the only release is 2.0.0, and 0
 * with an error when nothing listens. The first test also hands the found release to SyncService
 * and compares the downloaded bytes with the original.
 */
package renvelia.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.QMainApp;
import renvelia.app.SettingsManager;
import renvelia.stubserver.ServiceStandIn;
import lorrodor.common.system.SystemInfo;

/** The update check of version 2.0.0 against the service stand-in, which answers from a folder of releases. */
public class UpdateCheckTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by releases(); JUnit builds a new test object for each test, so it stays null in
	 * serverDownIsReported, which never calls releases().
	 */
	private ServiceStandIn service;

	@BeforeClass
	public static void application() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		File appDir = tmp.newFolder("app");
		System.setProperty("user.dir", appDir.getPath());
		SettingsManager.main(new String[] { new File(appDir, "settings.dat").getPath(), "en", "", "", "all" });
		// The instance initializer calls loadProperties() after QMainApp's constructor has
		// returned. The version 2.0.0 passed here is the one the tests treat as current: a 2.1.0
		// release counts as an update, a 2.0.0 release does not.
		new QMainApp("Renvelia", "2.0.0", "test", "1", 477, false, "renvelia/resources/app") {
			{
				loadProperties();
			}
		};
	}

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}

	private File releases(String version) throws Exception {
		File releases = tmp.newFolder();
		new File(releases, version + "/files").mkdirs();
		// Port 0 lets the system pick a free port, and the empty map gives no hosting accounts;
		// keeping the server in the field lets @After stop it.
		service = new ServiceStandIn(0, releases, Collections.<String, String>emptyMap());
		service.start();
		SystemInfo.getInstance().getProperties().setProperty("service.url", service.getUrl());
		// Returns the release's own folder, for example <new folder>/2.1.0, whose files subfolder
		// holds what the release ships.
		return new File(releases, version);
	}

	/** Runs the check as the program's menu and start do and returns its closing event. */
	private static TaskEvent check() throws Exception {
		final BlockingQueue<TaskEvent> done = new LinkedBlockingQueue<TaskEvent>();
		// Events with status 1 are skipped; any other status counts as the check's closing event.
		StatusListener listener = new StatusListener() {
			public void onStatus(TaskEvent event) {
				if (event.getStatus() != 1) {
					done.add(event);
				}
			}
		};
		// Registered before the worker starts, so the closing event cannot slip past unseen.
		UpdateChecker.getInstance().addListener(listener);
		while (UpdateChecker.getInstance().isRunning()) {
			Thread.sleep(10); // the last check's thread ends just after its closing event
		}
		UpdateChecker.getInstance().startWorker();
		// Waits at most 30 seconds; on a timeout poll gives null, and the caller's getStatus()
		// then throws NullPointerException.
		TaskEvent event = done.poll(30, TimeUnit.SECONDS);
		// The checker is a singleton shared by all tests, so the listener is removed to keep later
		// checks' events out of this queue.
		UpdateChecker.getInstance().removeListener(listener);
		return event;
	}

	@Test
	public void newerReleaseIsFoundAndItsFilesDownloaded() throws Exception {
		File release = releases("2.1.0");
		Files.write(new File(release, "notes.txt").toPath(), "Faster export".getBytes("UTF-8"));
		new File(release, "files/lib").mkdirs();
		byte[] jar = "new program code".getBytes("UTF-8");
		// Item paths are relative to the files folder: files/lib/renvelia.jar is expected back as
		// lib/renvelia.jar.
		Files.write(new File(release, "files/lib/renvelia.jar").toPath(), jar);

		TaskEvent event = check();

		assertEquals("an update is found", 3, event.getStatus());
		assertEquals("2.1.0", event.getResult().getName());
		assertEquals("Faster export", event.getResult().getValue());
		assertEquals(1, event.getResult().getItems().length);
		assertEquals("lib/renvelia.jar", event.getResult().getItems()[0].getPath());

		final BlockingQueue<ProgressEvent> done = new LinkedBlockingQueue<ProgressEvent>();
		SyncService.getInstance().addListener(new SyncListener() {
			public void onUpdate(ProgressEvent progress) {
				// Only statuses 0 and 3 are queued; the test expects 3, so a 0 fails the assertion
				// with that status shown.
				if (progress.getStatus() == 0 || progress.getStatus() == 3) {
					done.add(progress);
				}
			}
		});
		File download = new File(tmp.getRoot(), "download");
		// The items land in the download folder under their relative paths, which the byte
		// comparison below relies on.
		SyncService.getInstance().startWithDirs(event.getResult(), new File(tmp.getRoot(), "update"), download);
		assertEquals("the files are downloaded and verified", 3, done.poll(30, TimeUnit.SECONDS).getStatus());
		assertArrayEquals(jar, Files.readAllBytes(new File(download, "lib/renvelia.jar").toPath()));
	}

	@Test
	public void upToDateVersionFindsNone() throws Exception {
		releases("2.0.0");

		assertEquals("no update", 2, check().getStatus());
	}

	@Test
	public void serverDownIsReported() throws Exception {
		// Binding port 0 and closing the socket yields a port that was free a moment ago and now
		// has no listener, so the check's connection should be refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		SystemInfo.getInstance().getProperties().setProperty("service.url", "http://127.0.0.1:" + closedPort + "/soap");

		TaskEvent event = check();

		assertEquals("the check failed", 0, event.getStatus());
		assertNotNull(event.getError());
	}
}

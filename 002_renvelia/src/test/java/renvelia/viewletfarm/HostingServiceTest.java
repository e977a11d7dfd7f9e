/*
 * Exercises ViewletFarmClient against a local service that each test starts fresh, with one
 * account and its password. The main test logs in over the TLS address that getHostingAddress()
 * returns and publishes a zip. It then fetches the published page over plain HTTP and checks both
 * the reported size and the listing of an uploaded file before logging out. The other two tests
 * expect an AppException whose detail names a refused login or a failed connection.
 */
package renvelia.viewletfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;

import org.apache.soap.util.mime.ByteArrayDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.publish.QPublishedViewletInfo;
import renvelia.stubserver.ServiceStandIn;

/** The hosting service client against the service stand-in: publishing a viewlet, sending and listing files. */
public class HostingServiceTest {

	/**
	 * Not static: each test gets its own folder tree, which is removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ServiceStandIn service;

	@Before
	public void startService() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		// The three-argument constructor also gives the TLS listener port 0, so the system picks
		// free ports for both listeners.
		service = new ServiceStandIn(0, tmp.newFolder("releases"), Collections.singletonMap("ann@example.org", "secret"));
		service.start();
	}

	@After
	public void stopService() {
		service.stop();
	}

	@Test
	public void publishedViewletIsServedAndSentFilesAreListed() throws Exception {
		ViewletFarmClient client = new ViewletFarmClient();
		// getHostingAddress gives the TLS listener as host:port, the form the client logs into.
		client.login(service.getHostingAddress(), "ann@example.org", "secret");

		// the zip of the published files, as ViewletUploadThread sends it
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("tour.html"));
		out.write("<html>tour</html>".getBytes("UTF-8"));
		out.close();
		// The zip bytes are sent as an attachment with the application/zip content type.
		QPublishedViewletInfo info = client.publishViewlet(new DataHandler(new ByteArrayDataSource(zip.toByteArray(), "application/zip")));
		// The viewlet URL is plain HTTP, and the page it serves must be the content of the zip's
		// tour.html entry.
		InputStream page = new URL(info.getViewletUrl()).openStream();
		assertEquals("<html>tour</html>", new String(page.readAllBytes(), "UTF-8"));
		page.close();
		// The reported size equals the zip's byte count, not the size of the unpacked page.
		assertEquals(zip.size(), client.getPublishedSize(info.getViewletId()).getSizeBytes());

		QVFFileInfo sent = client.uploadFile("first cut", "", "tour.rvp", "application/octet-stream",
				new DataHandler(new ByteArrayDataSource("project".getBytes("UTF-8"), "application/octet-stream")));
		// With a null item, the listing must hold exactly the one file uploaded above, with its
		// name and description kept.
		QVFFileInfo[] listed = client.fetchFilesForItem(null);
		assertEquals(1, listed.length);
		assertEquals(sent.getId(), listed[0].getId());
		assertEquals("tour.rvp", listed[0].getName());
		assertEquals("first cut", listed[0].getDescription());
		// Expected above the zip size, since the account now holds both the published zip and the
		// uploaded file.
		assertTrue(client.getUserAccount().getBytesUsed() > zip.size());
		client.logout();
	}

	@Test
	public void wrongPasswordIsReported() throws Exception {
		try {
			new ViewletFarmClient().login(service.getHostingAddress(), "ann@example.org", "guess");
			fail();
		} catch (AppException e) {
			// The error detail is a message key, so the test compares keys rather than display
			// text.
			assertEquals("viewletfarm.loginFailed", e.getDetail());
		}
	}

	@Test
	public void serverDownIsReported() throws Exception {
		// The same trick as elsewhere: a port that is free and then closed, so connecting to it
		// should be refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		try {
			new ViewletFarmClient().login("127.0.0.1:" + closedPort, "ann@example.org", "secret");
			fail();
		} catch (AppException e) {
			assertEquals("viewletfarm.connectionFailed", e.getDetail());
		}
	}
}

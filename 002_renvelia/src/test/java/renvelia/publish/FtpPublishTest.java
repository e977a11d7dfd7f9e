/*
 * Starts an Apache FtpServer on loopback for each test, with one user whose home is a temporary
 * folder and who may write. Each test runs a FileCopyTask the way the publisher does and checks
 * its closing event. That event is either completed, with every file copied byte for byte under
 * pub/tour, or an error whose code tells login, connection or missing folder apart. Before and
 * After bracket every test, so each one gets its own server and port.
 */
package renvelia.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorrodor.common.ftp.ConnectionConfig;
import lorrodor.common.ftp.FileCopyTask;
import lorrodor.common.ftp.FtpEventListener;
import lorrodor.common.ftp.FtpException;
import lorrodor.common.ftp.TransferEvent;

/** Publishing a viewlet folder to an FTP server item: the upload that PublishManager starts, against Apache FtpServer on loopback. */
public class FtpPublishTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FtpServer server;
	private File ftpRoot;
	private int port;
	/**
	 * True unless a test clears it; JUnit builds a new instance per test, so it starts true each
	 * time.
	 */
	private boolean createDirectories = true;

	@Before
	public void startServer() throws Exception {
		// Points user.home at a temporary folder so anything the library writes there stays inside
		// it.
		System.setProperty("user.home", tmp.newFolder("home").getAbsolutePath());
		ftpRoot = tmp.newFolder("ftproot");
		BaseUser user = new BaseUser();
		user.setName("publisher");
		user.setPassword("secret");
		user.setHomeDirectory(ftpRoot.getAbsolutePath());
		// WritePermission is the user's only authority; uploads and folder creation need it.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);

		port = freePort();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void uploadLandsTheFolderOnTheServer() throws Exception {
		File viewlet = tmp.newFolder("viewlet");
		// 5000 bytes of (i*7) cut to a byte, so i=37 gives 259, stored as 3; a shifted or
		// truncated copy fails assertArrayEquals.
		byte[] swf = new byte[5000];
		for (int i = 0; i < swf.length; i++) {
			swf[i] = (byte) (i * 7);
		}
		Files.write(new File(viewlet, "tour.swf").toPath(), swf);
		Files.write(new File(viewlet, "tour.html").toPath(), "<html>tour</html>".getBytes("UTF-8"));
		File sub = new File(viewlet, "sounds");
		sub.mkdir();
		Files.write(new File(sub, "click.mp3").toPath(), new byte[] { 1, 2, 3 });

		TransferEvent last = upload("secret", port, viewlet);

		assertEquals(TransferEvent.COMPLETED, last.getType());
		// The remote path is taken from the user's home, so pub/tour lands under ftpRoot and the
		// sounds subfolder is kept.
		File target = new File(ftpRoot, "pub/tour");
		assertArrayEquals(swf, Files.readAllBytes(new File(target, "tour.swf").toPath()));
		assertEquals("<html>tour</html>", new String(Files.readAllBytes(new File(target, "tour.html").toPath()), "UTF-8"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(target, "sounds/click.mp3").toPath()));
	}

	@Test
	public void wrongPasswordIsReported() throws Exception {
		// An empty folder suffices, as the wrong password fails at login before any file is sent.
		TransferEvent last = upload("guess", port, tmp.newFolder("viewlet"));

		assertEquals(TransferEvent.ERROR, last.getType());
		assertEquals(FtpException.ERROR_LOGIN, ((FtpException) last.getError()).getCode());
	}

	@Test
	public void serverDownIsReported() throws Exception {
		// A freshly freed port has no listener, so the connection is refused.
		TransferEvent last = upload("secret", freePort(), tmp.newFolder("viewlet"));

		assertEquals(TransferEvent.ERROR, last.getType());
		assertEquals(FtpException.ERROR_CONNECT, ((FtpException) last.getError()).getCode());
	}

	@Test
	public void missingTargetFolderIsReported() throws Exception {
		File viewlet = tmp.newFolder("viewlet");
		Files.write(new File(viewlet, "tour.html").toPath(), "<html>tour</html>".getBytes("UTF-8"));
		// With folder creation off, pub/tour does not exist on the server and the copy must fail
		// with the directory code.
		createDirectories = false;

		TransferEvent last = upload("secret", port, viewlet);

		assertEquals(TransferEvent.ERROR, last.getType());
		assertEquals(FtpException.ERROR_DIRECTORY, ((FtpException) last.getError()).getCode());
	}

	/** Runs the copy as PublishManager.startExport does and returns its closing event. */
	private TransferEvent upload(String password, int serverPort, File folder) throws Exception {
		ConnectionConfig config = new ConnectionConfig("127.0.0.1", "publisher", password, serverPort, true);
		FileCopyTask task = new FileCopyTask(config, folder.getAbsolutePath(), "pub/tour");
		task.setCreateDirectories(createDirectories);
		// Capacity one: offer never blocks and drops any later closing event, so the first
		// COMPLETED or ERROR is kept.
		final BlockingQueue<TransferEvent> done = new ArrayBlockingQueue<TransferEvent>(1);
		task.addListener(new FtpEventListener() {
			public void onEvent(TransferEvent event) {
				if (event.getType() == TransferEvent.COMPLETED || event.getType() == TransferEvent.ERROR) {
					done.offer(event);
				}
			}
		});
		task.start();
		// Returns null if no closing event arrives within 30 s.
		TransferEvent last = done.poll(30, TimeUnit.SECONDS);
		// Waits up to 10 s for the task thread to end before the server is stopped in stopServer.
		task.join(10000);
		return last;
	}

	/**
	 * Binding port 0 lets the system choose a free port; closing the socket releases it for the
	 * server.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}
}

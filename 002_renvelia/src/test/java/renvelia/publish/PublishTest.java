package renvelia.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.anotherbigidea.flash.readers.SWFReader;
import com.anotherbigidea.flash.readers.TagParser;
import com.anotherbigidea.flash.writers.SWFTagDumper;
import com.anotherbigidea.util.Sniffer;

import renvelia.ProgramStart;
import renvelia.QMainApp;
import renvelia.border.SelectableNode;
import renvelia.border.SizedItem;
import renvelia.command.publish.PublishCommand;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.shape.RectShape;

import lorrodor.common.app.DesktopLauncher;
import lorrodor.common.progress.ProgressModel;

/**
 * Publishing the open project from the File menu's commands: the preview builds the viewlet
 * (SWF and its HTML page), and a folder or an FTP server target receives it.
 * The wizard's test runs last: its upload page stays a listener of PublishManager and would save
 * the project of a later test when that one is published.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PublishTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramStart.start();
		// the browser the built viewlet is opened in: a command that does nothing
		DesktopLauncher.getInstance().storePath("true");
	}

	/** A project of two screenshot pages, saved as "demo" and shown in the main window. */
	private ScreenshotProject openProject() throws Exception {
		return openProject(true);
	}

	/** As above, saved or never saved. */
	private ScreenshotProject openProject(boolean saved) throws Exception {
		ScreenshotProject project = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
		UndoController document = (UndoController) project.getModel();
		SwingUtilities.invokeAndWait(() -> {
			Scene scene = document.getModel2();
			scene.setWidth(200);
			scene.setHeight(100);
			Vector pages = new Vector();
			for (Color color : new Color[] {Color.red, Color.blue}) {
				BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = shot.createGraphics();
				g.setColor(color);
				g.fillRect(0, 0, 200, 100);
				g.dispose();
				Page page = new Page(scene.nextId());
				page.addImage(project.loadImage(shot, "png"), 200, 100, true);
				pages.add(page);
			}
			document.insertItems(document.getModel(), pages, 0);
		});
		File target = project.resolveTarget(new File(dir.getRoot(), "demo"));
		assertTrue(!saved || document.loadFileWith(target.getAbsolutePath(), new ProgressModel()));
		SwingUtilities.invokeAndWait(() -> QMainApp.getMainWindow().setDocument(document));
		return project;
	}

	private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Builds the open project's viewlet with the preview command; returns the SWF. */
	private static File preview(ScreenshotProject project) throws Exception {
		File swf = new File(project.getTempDir(), "demo.swf");
		swf.delete();
		// the command returns when its dialog closes, once the viewlet is built
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			PublishCommand.PREVIEW.actionPerformed(null);
			closed.countDown();
		});
		assertTrue(closed.await(60, TimeUnit.SECONDS));
		return swf;
	}

	/** Hands the target to PublishManager as the wizard's upload step (PublishProgressPanel) does; returns the closing event. */
	private static PublishEvent publish(PublishItem target) throws InterruptedException {
		final BlockingQueue<PublishEvent> done = new ArrayBlockingQueue<PublishEvent>(1);
		PublishListener2 listener = event -> done.offer(event);
		PublishManager.getInstance().addListener(listener);
		PublishManager.getInstance().processItem(target);
		PublishEvent end = done.poll(60, TimeUnit.SECONDS);
		PublishManager.getInstance().removeListener(listener);
		return end;
	}

	@Test
	public void previewBuildsTheViewletAndAFolderTargetReceivesIt() throws Exception {
		ScreenshotProject project = openProject();
		File swf = preview(project);
		assertEquals(6, Sniffer.getFileVersion(swf));
		String page = new String(Files.readAllBytes(project.getExportFile().toPath()), "UTF-8");
		assertTrue(page, page.contains("\"demo.swf\""));
		// its meta tags name the program and the project's copyright, empty here
		assertTrue(page, page.contains("\"generator\" content=\"Renvelia\"") && page.contains("\"copyright\" content=\"\""));

		File folder = dir.newFolder("viewlets");
		PublishEvent end = publish(new UrlItem("Viewlets", folder.getPath()));
		assertEquals(4, end.getType());
		File published = new File(folder, "demo");
		assertArrayEquals(Files.readAllBytes(swf.toPath()), Files.readAllBytes(new File(published, "demo.swf").toPath()));
		assertEquals(page, new String(Files.readAllBytes(new File(published, "demo_launch.html").toPath()), "UTF-8"));
		assertTrue(((QPublishedViewletInfo) end.getValue()).getViewletUrl().endsWith("/demo/demo_launch.html"));
	}

	/** A page's text box, balloon and rectangle are published with it: the preview's SWF holds their pictures and shape, shown as long as the page. */
	@Test
	public void previewWritesTheItemsOfAPageIntoTheSwf() throws Exception {
		ScreenshotProject project = openProject();
		UndoController document = (UndoController) project.getModel();
		SwingUtilities.invokeAndWait(() -> {
			SceneNode page = document.getModel2().getPageAt(0).getPageLayout();
			SizedItem box = new SizedItem();
			box.resize(100, 22);
			box.setText("Click here");
			ComponentNode node = new ComponentNode(box);
			node.setSize(100, 22);
			node.setLocation(new Point2D.Double(40, 30));
			document.appendItem(page, node);
			SelectableNode balloon = new SelectableNode();
			balloon.setText("Balloon");
			document.appendItem(page, new ComponentNode(balloon));
			document.appendItem(page, new ComponentNode(new RectShape(60, 30)));
		});
		SwingUtilities.invokeAndWait(() -> { });
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(preview(project));
		new SWFReader(new TagParser(new SWFTagDumper(dump, false, false)), in).readFile();
		in.close();
		String tags = dump.toString("UTF-8");
		// the two screenshots, the text box and the balloon; items are drawn with a margin of 3 pixels
		assertEquals(tags, 4, tags.split("bits-lossless2 ").length - 1);
		assertTrue(tags, tags.contains("width=106 height=28"));
		// the rectangle, in twips, widened by half its line
		assertTrue(tags, tags.contains("(-10,-10)-(1210,610)"));
		// the project does not play by itself: its text box (the page's first item) stays as long as its page
		assertFalse(tags, tags.contains("remove-object2 depth=5000"));
	}

	@Test
	public void anFtpServerTargetReceivesTheViewlet() throws Exception {
		File swf = preview(openProject());
		File root = dir.newFolder("ftproot");
		BaseUser user = new BaseUser();
		user.setName("publisher");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		try {
			// as ServerConfigDialog fills it: host, user, password, folder, port, passive mode
			assertEquals(4, publish(new ViewletOptionsItem("Server", "127.0.0.1", "publisher", "secret", "pub", port, true)).getType());
		} finally {
			server.stop();
		}
		assertArrayEquals(Files.readAllBytes(swf.toPath()), Files.readAllBytes(new File(root, "pub/demo/demo.swf").toPath()));
		assertTrue(new File(root, "pub/demo/demo_launch.html").isFile());
	}

	/** Cancel or No at the preview's question whether to save a project never saved closes the preview, the project unsaved. */
	@Test
	public void cancelOrNoAtThePreviewsSaveQuestionClosesIt() throws Exception {
		for (int answer : new int[] {JOptionPane.CANCEL_OPTION, JOptionPane.NO_OPTION}) {
			UndoController document = (UndoController) openProject(false).getModel();
			CountDownLatch closed = new CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				PublishCommand.PREVIEW.actionPerformed(null);
				closed.countDown();
			});
			JOptionPane asked = ProgramStart.question();
			SwingUtilities.invokeAndWait(() -> asked.setValue(answer));
			assertTrue("answer " + answer, closed.await(30, TimeUnit.SECONDS));
			assertTrue(document.isLocked());
			SwingUtilities.invokeAndWait(() -> assertSame("the preview leaves the progress to the status bar",
					QMainApp.getMainWindow().getStatusBar().startProgress(), QMainApp.getSettings()));
		}
	}

	/** Publishing to a folder or an FTP server needs a licence: without one the wizard shows the offer page. */
	@Test
	public void withoutALicenceTheWizardStopsBeforeAFolder() throws Exception {
		openProject();
		UrlItem folder = new UrlItem("Viewlets", dir.newFolder("viewlets").getPath());
		PublishManager.getInstance().addItem(folder);
		SwingUtilities.invokeLater(() -> PublishCommand.INSTANCE.actionPerformed(null));
		PublishDialog2 wizard = showing(PublishDialog2.class);
		assertNotNull(wizard);
		SwingUtilities.invokeAndWait(() -> {
			wizard.setCurrentPage(folder);
			wizard.next();
		});
		assertEquals("choice", wizard.getCurrentStep());
		assertFalse(wizard.getNextButton().isEnabled());
		SwingUtilities.invokeAndWait(wizard::cancel);
		assertEquals(0, new File(folder.getLink()).list().length);
	}
}

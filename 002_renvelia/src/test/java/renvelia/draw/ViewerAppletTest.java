package renvelia.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import lorrodor.common.app.ItemStore;
import renvelia.codec.DefaultCodec;
import renvelia.resource.AppConfig;
import renvelia.resource.AppletHost;
import renvelia.resource.ImageButton;

/**
 * A document in the player's format: a chunk of compressed commands followed
 * by the screens DefaultCodec writes, and the default skin with its images.
 * AppletHost shows it in AppletFrame beside the banner; each page shows in the
 * viewer, the player's controls the skin's images and the banner its logo.
 */
public class ViewerAppletTest {

	static final int WIDTH = 240, HEIGHT = 160;
	static final int[] COLOURS = { 0xFFF80000, 0xFF00F800, 0xFF0000F8 };

	// name, width, height, colour and text of the skin's images: the logo, the buttons First,
	// Previous, Play, Pause, Next and Last, the progress bar low, half way and full, and the
	// info and help panels
	static final String[][] SKIN_IMAGES = { { "logo", "120", "40", "2050A0", "Renvelia" },
			{ "header", "24", "20", "606060", "|<" }, { "top", "24", "20", "606060", "<" },
			{ "left", "24", "20", "208020", ">" }, { "footer", "24", "20", "A02020", "||" },
			{ "right", "24", "20", "606060", ">" }, { "bottom", "24", "20", "404080", ">|" },
			{ "button", "60", "8", "C0C0C0", "" }, { "side", "60", "8", "8080C0", "" },
			{ "corner", "60", "8", "2050A0", "" }, { "banner", "220", "180", "E0E0F0", "" },
			{ "status", "220", "180", "F0F0E0", "" } };

	static byte[] png(String[] image) throws Exception {
		BufferedImage picture = new BufferedImage(Integer.parseInt(image[1]), Integer.parseInt(image[2]),
				BufferedImage.TYPE_INT_RGB);
		Graphics g = picture.getGraphics();
		g.setColor(new Color(Integer.parseInt(image[3], 16)));
		g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
		g.setColor(Color.white);
		g.drawString(image[4], 6, picture.getHeight() - 6);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", bytes);
		return bytes.toByteArray();
	}

	static byte[] deflate(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = new DeflaterOutputStream(bytes);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
	}

	static byte[] commands(int[] offsets, int shift) throws Exception {
		StringBuffer text = new StringBuffer("<book><title>Three pages</title><width>" + WIDTH
				+ "</width><height>" + HEIGHT + "</height>");
		for (int i = 0; i < offsets.length; i++) {
			text.append("<page><start>" + i * 40 + "</start><end>" + (i + 1) * 40 + "</end>"
					+ "<image><start>0</start><end>40</end><text>" + (shift + offsets[i])
					+ "</text></image></page>");
		}
		text.append("</book>");
		return deflate(text.toString());
	}

	static Component find(Component component, Predicate<Component> wanted) {
		if (wanted.test(component))
			return component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				if (find(child, wanted) != null)
					return find(child, wanted);
		return null;
	}

	static int colourOf(Component component) {
		BufferedImage shown = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		component.paint(shown.getGraphics());
		return shown.getRGB(1, 1);
	}

	@Test
	public void pagesOfTheDocumentShow() throws Exception {
		// kept for the README's example of the player
		File dir = new File("target/player-example");
		dir.mkdirs();
		DefaultCodec codec = new DefaultCodec(new ItemStore(null), 0, 0);
		int[] offsets = new int[COLOURS.length];
		for (int i = 0; i < COLOURS.length; i++) {
			Bitmap screen = new Bitmap(WIDTH, HEIGHT);
			Arrays.fill(screen.pixels, COLOURS[i]);
			offsets[i] = Integer.parseInt(codec.roundTrip(screen).getName());
		}
		// the screens follow the command chunk: their offsets count its length
		byte[] packed;
		int head = 0;
		while ((packed = commands(offsets, head)).length + 5 > head)
			head = packed.length + 5;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "three.rvp")));
		out.write(CompressedDataReader.TYPE_COMPRESSED);
		out.writeInt(head);
		out.write(Arrays.copyOf(packed, head - 5));
		out.write(codec.getData(), 0, codec.getLength());
		out.close();

		// the default skin: a version byte, the compressed tables, then the payload of its images,
		// each named in the payload table with its offset and length; the logo links to the page's folder
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		StringBuffer table = new StringBuffer();
		for (String[] image : SKIN_IMAGES) {
			byte[] bytes = png(image);
			table.append("<" + image[0] + "><offset>" + payload.size() + "</offset><length>" + bytes.length
					+ "</length></" + image[0] + ">");
			payload.write(bytes);
		}
		byte[] skin = deflate("<skin><settings><name>default</name><logo><url>" + dir.getAbsoluteFile().toURI()
				+ "</url></logo></settings>"
				+ "<payload><size>" + payload.size() + "</size>" + table + "</payload></skin>");
		out = new DataOutputStream(new FileOutputStream(new File(dir, "default.skn")));
		out.write(1);
		out.writeInt(skin.length);
		out.write(skin);
		payload.writeTo(out);
		out.close();

		// the banner beside the player, as on one page
		AppletHost.main(new String[] { "renvelia.resource.AppletFrame", dir.getPath(), "320", "240",
				"file=three.rvp", "renvelia.resource.BannerApplet", "120", "40" });
		Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
		try {
			BufferedImage banner = new BufferedImage(120, 40, BufferedImage.TYPE_INT_ARGB);
			((Applet) frame.getComponent(1)).paint(banner.getGraphics());
			assertEquals("the banner shows the skin's logo", 0xFF2050A0, banner.getRGB(2, 2));
			assertEquals(0xFF208020, ((BufferedImage) AppConfig.getInstance().getLeftImage()).getRGB(2, 2));
			ViewerApplet viewer = (ViewerApplet) find(frame, ViewerApplet.class::isInstance);
			assertEquals(ViewerApplet.STATE_OK, viewer.getState());
			assertEquals(COLOURS.length, viewer.getPageTotal());
			// the Last button, showing the skin's bottom image, takes the player to the last page
			Component last = find(frame, c -> c instanceof ImageButton && colourOf(c) == 0xFF404080);
			last.dispatchEvent(new MouseEvent(last, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
			assertEquals(COLOURS.length - 1, viewer.document.getCurrentPageIndex());
			for (int i = 0; i < COLOURS.length; i++) {
				viewer.gotoPage(i);
				BufferedImage shown = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
				viewer.paint(shown.getGraphics());
				assertEquals(i, viewer.document.getCurrentPageIndex());
				assertEquals(COLOURS[i], shown.getRGB(WIDTH / 2, HEIGHT / 2));
			}
		} finally {
			frame.dispose();
		}
	}

	/** A text entry's answer matches as typed, and in any case once the entry ignores case. */
	@Test
	public void aTextEntryMatchesItsAnswerByItsCaseRule() {
		TextMatchNode entry = new TextMatchNode();
		for (int i = 0; i < 3; i++) {
			// its text, then its two buttons (right and wrong), as the document's commands build them
			SceneNode part = new SceneNode();
			part.addChild(new DrawableHolder());
			entry.addChild(part);
		}
		entry.setText("Yes");
		assertTrue(entry.matches("Yes"));
		assertFalse(entry.matches("yes"));
		entry.setIgnoreCase(true);
		assertTrue(entry.matches("yes"));
	}
}

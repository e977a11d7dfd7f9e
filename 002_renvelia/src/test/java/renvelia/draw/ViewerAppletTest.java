package renvelia.draw;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

import lorrodor.common.app.ItemStore;
import renvelia.codec.DefaultCodec;
import renvelia.resource.AppletHost;

/**
 * A document in the player's format: a chunk of compressed commands followed
 * by the screens DefaultCodec writes, and the default skin.
 * AppletHost shows it in AppletFrame; each page shows in the viewer.
 */
public class ViewerAppletTest {

	static final int WIDTH = 240, HEIGHT = 160;
	static final int[] COLOURS = { 0xFFF80000, 0xFF00F800, 0xFF0000F8 };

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

	static ViewerApplet findViewer(Component component) {
		if (component instanceof ViewerApplet)
			return (ViewerApplet) component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				if (findViewer(child) != null)
					return findViewer(child);
		return null;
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

		// the default skin: a version byte, then the compressed tables and an empty payload
		byte[] skin = deflate("<skin><settings><name>default</name></settings>"
				+ "<payload><size>0</size></payload></skin>");
		out = new DataOutputStream(new FileOutputStream(new File(dir, "default.skn")));
		out.write(1);
		out.writeInt(skin.length);
		out.write(skin);
		out.close();

		AppletHost.main(new String[] { "renvelia.resource.AppletFrame", dir.getPath(), "320", "240",
				"file=three.rvp" });
		Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
		try {
			ViewerApplet viewer = findViewer(frame);
			assertEquals(ViewerApplet.STATE_OK, viewer.getState());
			assertEquals(COLOURS.length, viewer.getPageTotal());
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
}

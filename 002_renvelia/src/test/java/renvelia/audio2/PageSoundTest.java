package renvelia.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.ProgramStart;
import renvelia.QMainApp;
import renvelia.QMainWindow;
import renvelia.command.NextPageAction;
import renvelia.command.playback.RecordCommand;
import renvelia.component.DocumentView;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.i.audio.AudioPlayer2;
import renvelia.inline.PageCommandsTest;
import renvelia.options.LocaleRegistry;
import renvelia.swf.ExportSettings;

import com.anotherbigidea.flash.SWFConstants;
import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.readers.SWFReader;
import com.anotherbigidea.flash.readers.TagParser;
import com.anotherbigidea.flash.writers.SWFTagTypesImpl;

import lorrodor.common.app.BackgroundTask;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.progress.ProgressModel;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

/**
 * A page's sound, imported as the import command does it (DocumentController) or recorded in the Sound panel:
 * the page keeps the clip when the project is saved and opened again, and the published movie streams it.
 */
public class PageSoundTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The click that the Record Sound button hands its command. */
	private final ActionEvent click = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");

	@BeforeClass
	public static void startProgram() throws Exception {
		// The program is started once for the class, and every test shares its main window and the
		// current project.
		ProgramStart.start();
	}

	/** A second of a 440 Hz sine, 22050 Hz 16-bit mono, written as a WAVE file. */
	private File sineWave() throws Exception {
		// 22050 Hz, 16 bits, mono, signed and little-endian, so each sample's low byte is written
		// first.
		AudioFormat format = new AudioFormat(22050f, 16, 1, true, false);
		byte[] data = new byte[22050 * 2];
		for (int i = 0; i < 22050; i++) {
			// An amplitude of 12000 stays within the range of a short.
			short v = (short) (Math.sin(2 * Math.PI * 440 * i / 22050.0) * 12000);
			data[2 * i] = (byte) v;
			data[2 * i + 1] = (byte) (v >> 8);
		}
		File file = dir.newFile("tone.wav");
		// A length of 22050 frames at 22050 Hz makes the file one second long.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, 22050),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/**
	 * A project of the given number of pages, shown in the main window, onto whose first page the sound file is
	 * imported as the import command does it (none when null).
	 */
	private UndoController importOntoPage(final File wav, final int pages) throws Exception {
		final ScreenshotProject project = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
		final UndoController document = (UndoController) project.getModel();
		// the new project becomes the current one, as the screenshot command makes it
		ProjectFactory.getInstance().setContent(project);
		// The scene, pages and window are changed on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			Scene scene = document.getModel2();
			scene.setWidth(160);
			scene.setHeight(120);
			Page page = null;
			// Each new page is inserted at index 0, so the page made last ends up first, and it is
			// the one made current and given the sound.
			for (int i = pages; i > 0; i--) {
				page = new Page(scene.nextId());
				page.addImage(project.loadImage(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png"), 160, 120, false);
				document.insertItems(document.getModel(), Collections.singletonList(page), 0);
			}
			QMainApp.getMainWindow().setDocument(document);
			DocumentController controller = DocumentController.getInstance();
			controller.setCurrentDocument(page);
			if (wav != null) {
				// PauseCommand's openFile, once the file is chosen and found supported
				assertTrue(AudioPlayer2.getInstance().isSupportedFile(wav.getPath()));
				controller.startOperation(page, 3, wav.getAbsolutePath(), "Import");
			}
		});
		return document;
	}

	/** The document's project saved and opened again; the opened document. */
	private UndoController saveAndOpen(UndoController document) throws Exception {
		ScreenshotProject project = document.getUndoManager();
		File target = project.resolveTarget(new File(dir.getRoot(), "sound"));
		assertTrue(document.loadFileWith(target.getAbsolutePath(), new ProgressModel()));
		// A null result means the saved file could not be opened.
		ScreenshotProject opened = (ScreenshotProject) BackgroundTask.runAndWait(project.getTargetFile(), ProjectFactory.getInstance(), null);
		assertNotNull(opened);
		UndoController reopened = (UndoController) opened.getModel();
		reopened.updateModel();
		return reopened;
	}

	@Test
	public void anImportedClipIsKeptWhenTheProjectIsSavedAndOpened() throws Exception {
		UndoController document = importOntoPage(sineWave(), 1);
		SoundClip clip = document.getModel2().getPageAt(0).getClip();
		assertTrue(clip.getMode() == SoundClip.MODE_WAVE && !clip.isEmpty());
		// 22050 frames at 22050 Hz is one second, 1000 in the clip's length.
		assertEquals(1000, clip.getLength());

		SoundClip kept = saveAndOpen(document).getModel2().getPageAt(0).getClip();
		assertEquals(SoundClip.MODE_WAVE, kept.getMode());
		assertEquals(1000, kept.getDuration());
		assertEquals(1000, kept.getLength());
		assertEquals(22050f, kept.getFormat().getSampleRate(), 0f);
	}

	/**
	 * Record Sound in the page's Sound panel, after its countdown a take of two seconds from the sound card (the
	 * stand-in), and Record Sound again: the page has the take as its sound, without an error, through save and open.
	 */
	@Test
	public void aPageRecordsItsSoundFromTheSoundCard() throws Exception {
		UndoController document = importOntoPage(null, 1);
		record();
		// The take lasts as long as this sleep, 2000 ms, before the second Record Sound stops it.
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> RecordCommand.instance.actionPerformed(click));
		// an error's dialog shows a second after it
		Thread.sleep(1500);
		for (Window w : Window.getWindows()) {
			assertFalse("no error shows", w instanceof Dialog && w.isShowing());
		}
		SoundClip take = saveAndOpen(document).getModel2().getPageAt(0).getClip();
		assertEquals(SoundClip.MODE_RAW, take.getMode());
		// The 500 ms tolerance covers the timing of the sleep and of the start and stop.
		assertEquals(2000, take.getLength(), 500);
	}

	/** Record Sound in the Sound panel of the document view, shown from the first page; returns once the take begins. */
	private void record() throws Exception {
		PreferenceStore.getInstance().setBoolean("record.tip", false);
		QMainWindow window = QMainApp.getMainWindow();
		SwingUtilities.invokeAndWait(() -> {
			// as Show Document View opens the page selected in the page list
			window.openPage(window.getScene().getPageAt(0));
			RecordCommand.instance.actionPerformed(click);
		});
		// Waits up to 100 * 100 ms = 10 seconds for the countdown to end and the take to begin.
		for (int i = 0; i < 100 && !AudioPlayer2.getInstance().isAvailable(); i++) {
			Thread.sleep(100);
		}
		assertTrue("the take begins after the countdown", AudioPlayer2.getInstance().isAvailable());
	}

	/** While recording page by page, the Sound panel's Next Page goes from the first page to the second of three. */
	@Test
	public void theSoundPanelsNextPageGoesOnePageOnWhileRecording() throws Exception {
		UndoController document = importOntoPage(null, 3);
		record();
		DocumentView view = DocumentView.getOrCreateInstance();
		AbstractButton next = null;
		// If several buttons carry Next Page, the last one found is clicked.
		for (AbstractButton button : PageCommandsTest.find(view.getMiddleDock(), AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (button.getAction() == NextPageAction.INSTANCE) {
				next = button;
			}
		}
		assertNotNull(next);
		final AbstractButton nextPage = next;
		SwingUtilities.invokeAndWait(() -> nextPage.doClick());
		// Record Sound again stops the take after the page has moved on.
		SwingUtilities.invokeAndWait(() -> RecordCommand.instance.actionPerformed(click));
		assertEquals(document.getModel2().getPageAt(1), view.getDocument());
	}

	/** The preview publish (as the program starts it when the language is applied) streams the page's sound. */
	@Test
	public void thePublishedMovieStreamsThePagesSound() throws Exception {
		UndoController document = importOntoPage(sineWave(), 1);
		final CountDownLatch done = new CountDownLatch(1);
		// The listener is added before the locale is applied, so the publish's finish cannot be
		// missed.
		QMainApp.getSettings().addListener(new TaskListener() {
			public void taskStarted(TaskEvent event) {
			}
			public void taskFinished(TaskEvent event) {
				done.countDown();
			}
		});
		LocaleRegistry.getInstance().applyLocale("en");
		assertTrue(done.await(60, TimeUnit.SECONDS));

		// the page's stream: MP3 at the low quality rate (the skin's click sound is at 44 kHz), a block a frame
		final int[] page = new int[2];
		// Returning this from tagDefineSprite sends the tags inside sprites to the same counters.
		SWFTagTypesImpl tags = new SWFTagTypesImpl(null) {
			boolean inPage;
			public SWFTagTypes tagDefineSprite(int id) {
				return this;
			}
			public void tagSoundStreamHead2(int playbackFrequency, boolean playback16bit, boolean playbackStereo,
					int streamFormat, int streamFrequency, boolean stream16bit, boolean streamStereo, int averageSampleCount) {
				// inPage is set again at every stream head, so blocks after a head of another
				// format are not counted.
				inPage = streamFormat == SWFConstants.SOUND_FORMAT_MP3 && streamFrequency == SWFConstants.SOUND_FREQ_11KHZ;
				if (inPage) {
					page[0]++;
				}
			}
			public void tagSoundStreamBlock(byte[] soundData) {
				if (inPage) {
					page[1]++;
				}
			}
		};
		ScreenshotProject project = document.getUndoManager();
		// The preview movie is the base name with .swf in the project's temporary directory.
		FileInputStream in = new FileInputStream(new File(project.getTempDir(), project.getBaseName() + ".swf"));
		new SWFReader(new TagParser(tags), in).readFile();
		in.close();
		// Exactly one stream is MP3 at 11 kHz.
		assertEquals(1, page[0]);
		// a second of sound
		assertTrue(page[1] >= ExportSettings.FRAME_RATE);
	}
}

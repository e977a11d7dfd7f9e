/*
 * Builds and caches the Flash movie clips used by the exporter, all held in static fields.
 * initialize rebuilds the sound-playing clip on every call. Only on the first successful call does
 * it load per-frame actions from actions.swf and named exported clips from controls.swf. Each of
 * those resources is first checked against a CRC that checksumOf reads from SystemInfo. It is then
 * reopened and parsed through parseMovie. Callers must call initialize before using the getters,
 * which otherwise return null or an empty list.
 */
package renvelia.swf;

import com.anotherbigidea.flash.movie.Actions;
import com.anotherbigidea.flash.movie.EditField;
import com.anotherbigidea.flash.movie.ExportedSymbol;
import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.Movie;
import com.anotherbigidea.flash.movie.MovieClip;
import com.anotherbigidea.flash.movie.Placement;
import com.anotherbigidea.flash.movie.Symbol;
import com.anotherbigidea.flash.movie.TimeLine;
import com.anotherbigidea.flash.readers.MovieBuilder;
import com.anotherbigidea.flash.readers.SWFReader;
import com.anotherbigidea.flash.readers.TagParser;
import com.anotherbigidea.flash.sound.MP3Helper;
import com.anotherbigidea.flash.sound.SoundStreamHead;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import renvelia.ui.QuietException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.StringCipher;

public class MovieLoader {
    private static final Logger logger = LogManager.getLogger(decodeText(""));
    /**
     * One entry per frame of actions.swf, in frame order; shared by every caller of
     * getFrameActions.
     */
    private static ArrayList<Actions> frameActions = new ArrayList<Actions>();
    private static MovieClip firstClip;
    private static MovieClip secondClip;
    private static MovieClip fifthClip;
    private static MovieClip thirdClip;
    private static MovieClip fourthClip;
    private static MovieClip exportedClip;
    private static MovieClip builtClip;

    /**
     * Set only after both resource loads succeed, so an exception in either one leaves it false
     * and the next initialize tries again.
     */
    private static boolean initialized = false;


    public static void initialize(int currentPage) throws IOException {
        buildClip(currentPage);
        if (!initialized) {
            loadFrameActions();
            loadExportedClips();
            initialized = true;
        }
    }

    public static MovieClip getBuiltClip() {
        return builtClip;
    }

    public static ArrayList<Actions> getFrameActions() {
        return frameActions;
    }

    public static MovieClip getThirdClip() {
        return thirdClip;
    }

    public static MovieClip getFifthClip() {
        return fifthClip;
    }

    public static MovieClip getSecondClip() {
        return secondClip;
    }

    public static MovieClip getFourthClip() {
        return fourthClip;
    }

    public static MovieClip getFirstClip() {
        return firstClip;
    }

    public static MovieClip getExportedClip() {
        return exportedClip;
    }

    private static void loadFrameActions() throws IOException {
        boolean abort = SkinArchive.abortRequested;

        InputStream inputStream = Localizer.getInstance().openStream("actions.swf");
        // The first stream is used up by the CRC computation, so the movie is parsed from a second
        // stream opened below.
        long checksum = checksumOf("actions.swf");

        // A CRC that differs from the stored value aborts loading with a QuietException before
        // anything is parsed.
        if (FileUtils.computeCrc(inputStream) != checksum) {
            throw new QuietException(decodeText(""));
        }

        InputStream inputStream2 = Localizer.getInstance().openStream("actions.swf");

        try {
            Movie movie = parseMovie(inputStream2, false);
            // Null if no symbol is exported under that name; a ClassCastException results if the
            // exported symbol is not a MovieClip.
            exportedClip = (MovieClip) findExportedSymbol(movie, "background");

            for (int i = 0; i < movie.getFrameCount(); ++i) {
                // SWF frame numbers start at 1, so loop index i reads frame i + 1.
                Actions actions = movie.getFrame(i + 1).getActions();
                frameActions.add(actions);
                if (abort)
                    return;
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (inputStream2 != null) {
                inputStream2.close();
            }
        }
    }

    private static void loadExportedClips() throws IOException {
        InputStream inputStream = Localizer.getInstance().openStream("controls.swf");
        long checksum = checksumOf("controls.swf");

        if (FileUtils.computeCrc(inputStream)
                != checksum) {
            throw new QuietException(decodeText(""));
        }

        InputStream inputStream2 = Localizer.getInstance().openStream("controls.swf");

        try {
            Movie movie = parseMovie(inputStream2, false);
            // Each clip is looked up by export name; a name that controls.swf does not export
            // leaves that field null.
            firstClip = (MovieClip) findExportedSymbol(movie, "hotspot");
            secondClip = (MovieClip) findExportedSymbol(movie, "input");
            thirdClip = (MovieClip) findExportedSymbol(movie, "keys");
            fourthClip = (MovieClip) findExportedSymbol(movie, "choice");
            fifthClip = (MovieClip) findExportedSymbol(movie, "answer");
        } catch (IOException e) {
            throw e;
        } finally {
            if (inputStream2 != null) {
                inputStream2.close();
            }
        }
    }

    // the symbol the movie exports under the name, or null
    private static Symbol findExportedSymbol(Movie movie, String name) {
        // Linear scan over the exports; when names repeat, the first match wins.
        ExportedSymbol[] symbols = movie.getExportedSymbols();
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i].getExportName().equals(name)) {
                return symbols[i].getSymbol();
            }
        }
        return null;
    }

    public static Movie parseMovie(InputStream inputStream, boolean includeBitmaps) throws IOException {
        MovieBuilder movieBuilder = new MovieBuilder();
        TagParser swfTagParser = new TagParser(movieBuilder);

        SWFReader swfReader = new SWFReader(swfTagParser, inputStream);
        // readFile must complete before getMovie, because MovieBuilder assembles the movie from
        // the tags that TagParser forwards while the file is read.
        swfReader.readFile();

        return movieBuilder.getMovie();
    }

    private static void buildClip(int currentPage) throws IOException {
        boolean abort = SkinArchive.abortRequested;

        MovieClip movieClip = new MovieClip();
        ArrayList<byte[]> playableBlocks = new ArrayList<byte[]>();
        // The field is assigned before any frame is added, so getBuiltClip returns this clip even
        // if the build stops early on abort.
        builtClip = movieClip;

        // Fills playableBlocks with the audio data of click.mp3, split using the export frame
        // rate, and returns the stream header that frame 16 carries.
        SoundStreamHead soundHead = MP3Helper.streamingBlocks(
                Localizer.getInstance().openStream("click.mp3"),
                ExportSettings.FRAME_RATE,
                playableBlocks);

        //Frame 1
        movieClip.appendFrame().stop();

        // Frame 2
        movieClip.appendFrame().setLabel(decodeText(""));

        // Frame 3
        movieClip.appendFrame();

        // Frame 4
        Frame frame4 = movieClip.appendFrame();
        // currentPage is passed straight to the frame's actions; at this frame the clip jumps to a
        // labelled frame and keeps playing.
        Actions actions4 = frame4.actions(currentPage);
        actions4.gotoFrame(decodeText(""));
        actions4.play();
        actions4.end();
        actions4.done();

        // Frames 5-14
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();
        movieClip.appendFrame();

        // Frame 15
        movieClip.appendFrame().setLabel(decodeText(""));

        // Frame 16
        Frame audioEntry = movieClip.appendFrame();
        audioEntry.setSoundHeader(soundHead);

        // Frames 17-n
        for (byte[] playableBlock : playableBlocks) {
            // Each block is set on the current frame before the next one is appended. With three
            // blocks, data goes on frames 16, 17 and 18, and the stop action lands on empty frame
            // 19. With no blocks, the stop lands on frame 16 itself.
            audioEntry.setSoundData(playableBlock);
            audioEntry = movieClip.appendFrame();
            // If abort was already set when the build began, the loop leaves after the first block
            // and no stop action is added.
            if (abort)
                return;
            if (abort)
                break;
        }

        // Frame n + 1
        audioEntry.stop();
    }

    /**
     * Walks frames 1 to count and, for every placement whose symbol is an EditField, loads all
     * glyphs of that field's font.
     */
    public static void loadEditFieldFonts(TimeLine timeLine) {
        boolean abort = SkinArchive.abortRequested;

        int count = timeLine.getFrameCount();

        for (int i = 1; i <= count; ++i) {
            Frame frame = timeLine.getFrame(i);

            for (Placement place : frame.getPlacements()) {
                boolean field = false;
                Symbol symbol = place.getInstance().getSymbol();

                if (symbol instanceof EditField)
                    field = true;

                if (abort)
                    return;

                if (field)
                    ((EditField) symbol).getFont().loadAllGlyphs();
            }

            if (abort)
                return;
        }
    }


    /**
     * The expected checksum is stored as a SystemInfo property keyed by the resource path,
     * decrypted with StringCipher, and then parsed. Long.parseLong throws NumberFormatException if
     * the decrypted text is not a decimal number.
     */
    private static long checksumOf(String resourcePath) {
        String expectedCrc32;
        String expectedAdler32;
        SystemInfo systemInfo = SystemInfo.getInstance();
        expectedCrc32 = systemInfo.getProperty(resourcePath);
        expectedAdler32 = StringCipher.decryptText(expectedCrc32);
        return Long.parseLong(expectedAdler32);
    }

    /**
     * Same cycling XOR scheme as in the other classes of this package, but with its own
     * five-character key.
     */
    private static String decodeText(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5) == 0 ? (char) 3 : (i % 5) == 1 ? (char) 'I' : (i % 5) == 2 ? (char) 25 : (i % 5) == 3 ? (char) 'v' : (char) '1';
        }
        return new String(chars);
    }

}

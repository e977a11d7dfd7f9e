package renvelia.draw;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import renvelia.audio.AudioTrack;

/**
 * Parses a tagged element stream.
 * Creates all drawables and assigns
 * their properties.
 *
 */
public class CommandParser {

  /**
   * Node that property tags currently apply to; parseCommands swaps it for each new child node and
   * puts the parent back afterwards, so after a top-level parse it still holds the root node that
   * the stream created.
   */
  SceneNode current;

  /**
   * Scratch coordinate filled by the x and y tags and read when an offset, rect, ellipse or
   * connector element closes. It is shared by all nesting levels, so a value not reset carries
   * over into the next element that reads it.
   */
  Point point;
  /**
   * Polygon coordinates from the xpoints tag. Polygon building uses xs.length as the point count,
   * so ys must have at least that many entries.
   */
  int [] xs;
  int [] ys;
  /**
   * Last value read by a text tag. At the end of an element it is used as a page number (image,
   * button, startshape, endshape) or as link text.
   */
  String text;
  /**
   * Reused rectangle: width and height come from tags while current is a RectShape, and the
   * location comes from point when a rect or ellipse closes.
   */
  Rectangle bounds;
  Polygon shape;
  TagTokenizer tokens;
  /**
   * Turns numeric page references, parsed from text, into nodes.
   */
  PageBuffer resolver;

  /**
   * Maps element tag names to the Class that is instantiated when that tag opens.
   */
  Hashtable classes;

  public CommandParser (InputStream in, PageBuffer resolver)
      throws IOException {
    super ();
    // The stop flag is read once, so one construction sees a single fixed value.
    boolean stopRequested = SceneNode.stopRequested;

    bounds = new Rectangle ();
    this.resolver = resolver;
    point = new Point ();
    tokens = new TagTokenizer (in);
    // Moves to the first token so that parseCommands can test the token type straight away.
    tokens.next ();
    classes = new Hashtable ();
    // Each entry loads its class once into a static cache and reuses it for later parsers. A
    // missing class fails construction with NoClassDefFoundError.
    classes.put ("book", classRef1 == null ? (classRef1 = loadClass ("renvelia.draw.Book2")) : classRef1);
    classes.put ("page", classRef2 == null ? (classRef2 = loadClass ("renvelia.draw.Page")) : classRef2);
    classes.put ("offset", classRef3 == null ? (classRef3 = loadClass ("renvelia.draw.OffsetNode")) : classRef3);
    classes.put ("image", classRef4 == null ? (classRef4 = loadClass ("renvelia.draw.DrawableHolder")) : classRef4);
    // "image" and "button" share classRef4, so both tags create a DrawableHolder.
    classes.put ("button", classRef4 == null ? (classRef4 = loadClass ("renvelia.draw.DrawableHolder")) : classRef4);
    classes.put ("polygon", classRef5 == null ? (classRef5 = loadClass ("renvelia.draw.PolygonShape")) : classRef5);
    classes.put ("ellipse", classRef6 == null ? (classRef6 = loadClass ("renvelia.draw.EllipseShape")) : classRef6);
    classes.put ("rect", classRef7 == null ? (classRef7 = loadClass ("renvelia.draw.RectShape")) : classRef7);
    classes.put ("cursor", classRef8 == null ? (classRef8 = loadClass ("renvelia.draw.CurvedConnector")) : classRef8);
    classes.put ("link"     , classRef9 == null ? (classRef9 = loadClass ("renvelia.draw.TaggedText")) : classRef9);
    classes.put ("pause", classRef10 == null ? (classRef10 = loadClass ("renvelia.draw.CollapsibleNode")) : classRef10);
    classes.put ("click", classRef11 == null ? (classRef11 = loadClass ("renvelia.draw.LimitedButtonNode")) : classRef11);
    classes.put ("input", classRef12 == null ? (classRef12 = loadClass ("renvelia.draw.TextMatchNode")) : classRef12);
    classes.put ("sound", classRef13 == null ? (classRef13 = loadClass ("renvelia.audio.AudioTrack")) : classRef13);
    if (stopRequested)
      renvelia.command.UndoableAction.buttonCount ++;
  }

  /**
   * After parsing, this is the root node created by the stream, or null if none was created.
   */
  public SceneNode getCurrent () {
    return current;
  }

  /**
   * Any parse failure, including null, yields 0 instead of an exception. For example, "12" gives
   * 12 and "abc" gives 0.
   */
  public final int parseInt (String s) {

    int i = 0;
    try {
      i = Integer.parseInt (s);
     } catch (Exception ex) {}
    return i;
  }

  /**
   * Handles one element starting at the current token. It leaves the tokenizer on that element's
   * end token, and the caller moves past it. Nested elements are handled by recursion.
   */
  final void parseCommands ()
      throws IOException {
    // Snapshot of the stop flag for this call. While it is false, the first tag match ends the
    // labelled block or the closing loop.
    boolean stopRequested = SceneNode.stopRequested;

    int n;
    // push current element
    SceneNode parent = current;
    // read element type (3 marks an element)
    if (tokens.getTokenType () == 3) {
      // Tag name. It is checked first against the node classes, then against the property tags,
      // and is used again when the element closes.
      String s = tokens.getText ();
      parse: {
        // create a drawable element
        Class cls = (Class)classes.get (s);
        if (cls != null) {
          try {
            // Needs a public no-argument constructor. If creation fails, current keeps its old
            // value and the parse goes on.
            current = (SceneNode)cls.newInstance ();
            // add entry to the parent
            if (parent != null) {
              parent.addChild (current);
            }
            break parse;
          } catch (Exception ex) {
            if (!stopRequested)
              break parse;
          }
        }
        // parse properties
        if (s.equals ("start")) {
          tokens.next ();
          // Property tags act on whatever node is current. The casts in the branches below throw
          // ClassCastException if a tag appears inside the wrong kind of element.
          current.setPositionX (tokens.getInt ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("end")) {
          tokens.next ();
          current.setPositionY (tokens.getInt ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("width")) {
          tokens.next ();
          // model Book
          if (current instanceof Book2) {
            Book2 book = (Book2)current;
            book.setPageCount (tokens.getInt ());
            if (!stopRequested)
              break parse;
          }
          if (!(current instanceof RectShape))
            break parse;
          bounds.width = tokens.getInt ();
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("height")) {
          tokens.next ();
          // model Book
          if (current instanceof Book2) {
            Book2 book = (Book2)current;
            book.setMarginWidth (tokens.getInt ());
            if (!stopRequested)
              break parse;
          }
          if (!(current instanceof RectShape))
            break parse;
          bounds.height = tokens.getInt ();
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("version")) {
          tokens.next ();
          ((Book2)current).setVersion (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("title")) {
          tokens.next ();
          ((Book2)current).setTitle (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("notes")) {
          tokens.next ();
          ((Book2)current).setNotes (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("summary")) {
          tokens.next ();
          ((Book2)current).setSummary (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("edition")) {
          tokens.next ();
          ((Book2)current).setEdition (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("suffix")) {
          tokens.next ();
          ((Book2)current).setSuffix (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("keywords")) {
          tokens.next ();
          ((Book2)current).setKeywords (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("copyright")) {
          tokens.next ();
          ((Book2)current).setCopyright (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("tagline")) {
          tokens.next ();
          ((Book2)current).setTagline (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("genre")) {
          tokens.next ();
          ((Book2)current).setGenre (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("subject")) {
          tokens.next ();
          ((Book2)current).setSubject (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("header")) {
          tokens.next ();
          ((Book2)current).setHeader (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("author")) {
          tokens.next ();
          ((Book2)current).setAuthor (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("publisher")) {
          tokens.next ();
          ((Book2)current).setPublisher (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("isbn")) {
          tokens.next ();
          ((Book2)current).setIsbn (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("language")) {
          tokens.next ();
          ((Book2)current).setLanguage (tokens.getText ());
          if (!stopRequested)
            break parse;
        }

        if (s.equals ("index")) {
          tokens.next ();
          ((CurvedConnector)current).setIndex (tokens.getInt ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("curved")) {
          tokens.next ();
          ((CurvedConnector)current).setEnabled2 (tokens.getText ().equals ("true"));
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("selected")) {
          tokens.next ();
          ((CurvedConnector)current).setSelected (tokens.getText ().equals ("true"));
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("x")) {
          tokens.next ();
          point.x = tokens.getInt ();
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("y")) {
          tokens.next ();
          point.y = tokens.getInt ();
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("xpoints")) {
          tokens.next ();
          String str = tokens.getText ();
          // Comma-separated list, for example "10,20,30" gives {10,20,30}. An entry that is not an
          // integer, such as "10,a", ends the parse with an IOException.
          StringTokenizer tkzr = new StringTokenizer (str, ",");
          xs = new int [tkzr.countTokens ()];
          try {
            for (int i = 0; i < xs.length ; i++) {
              xs [i] = Integer.parseInt (tkzr.nextToken ());
              if (stopRequested)
                break;
            }
          } catch (NumberFormatException nfx) {
            throw new IOException ("Bad x points: " + str);
          }
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("ypoints")) {
          tokens.next ();
          String str = tokens.getText ();
          StringTokenizer tkzr = new StringTokenizer (str, ",");
          ys = new int [tkzr.countTokens ()];
          try {
            for (int i = 0; i < ys.length ; i++) {
              ys [i] = Integer.parseInt (tkzr.nextToken ());
              if (stopRequested)
                break;
            }
          } catch (NumberFormatException nfx) {
            throw new IOException ("Bad y points: " + str);
          }
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("text")) {
          tokens.next ();
          // The value is always kept for use when the element closes. Only an AudioTrack also
          // takes it as its name at once.
          text = tokens.getText ();
          if (!(current instanceof AudioTrack))
            break parse;
          ((AudioTrack) current).setName (text);
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("maxcount")) {
          tokens.next ();
          ((LimitedButtonNode)current).setMaxCount (tokens.getInt ());
          if (!stopRequested)
            break parse;
        }

        if (s.equals ("ignorecase")) {
          tokens.next ();
          ((TextMatchNode) current).setIgnoreCase (tokens.isEmptyText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("answer")) {
          tokens.next ();
          ((TextMatchNode) current).setText (tokens.getText ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("marked")) {
          tokens.next ();
          ((TaggedText) current).setMarked (tokens.isEmptyText ());
          if (!stopRequested)
            break parse;
        }

        if (s.equals ("channel")) {
          tokens.next ();
          ((AudioTrack) current).setChannel (tokens.getInt ());
          if (!stopRequested)
            break parse;
        }
        if (s.equals ("layer")) {
          tokens.next ();
          ((AudioTrack) current).setLayer (tokens.getInt ());
        }
      }

      // Moves past the tag's own token into its content.
      tokens.next ();
      // parse element content up to its end (type 4), then resolve references
      while (true) {
        // Until the end token (type 4) arrives, each nested start token (type 3) is parsed by
        // recursion, and every other token is skipped. The recursive call leaves its end token
        // current, and the next() that follows consumes it.
        if (tokens.getTokenType () != 4) {
          n = tokens.getTokenType ();
          if (!stopRequested) {
            if (n == 3)
              parseCommands ();
            tokens.next ();
            continue;
          }
        } else {
          // At the end token only "image" gives n = 1, so this first branch resolves image
          // content.
          n = s.equals ("image") ? 1 : 0;
        }
        if (n != 0) {
          ((DrawableHolder)current).setContent (resolver.getPage (parseInt (text)));
          if (!stopRequested)
            break;
        }
        if (s.equals ("button")) {
          ((DrawableHolder)current).setContent (resolver.getPage (parseInt (text)));
          if (!stopRequested)
            break;
        }
        if (s.equals ("offset")) {
          ((OffsetNode) current).setOffset (this.point);
          if (!stopRequested)
            break;
        }
        if (s.equals ("link")) {
          ((TaggedText) current).setText (text);
          if (!stopRequested)
            break;
        }
        if (s.equals ("polygon")) {
          // The polygon uses the x and y lists most recently read, which may come from an earlier
          // element if this one gave none.
          shape = new Polygon (xs, ys, xs.length);
          ((PolygonShape)current).setPolygon (shape);
          if (!stopRequested)
            break;
        }
        if (s.equals ("ellipse")) {
          // Example: x 5, y 7, width 40, height 20 give the rectangle (5, 7, 40, 20).
          bounds.setLocation (point);
          ((EllipseShape)current).setBounds (bounds);
          if (!stopRequested)
            break;
        }
        if (s.equals ("rect")) {
          bounds.setLocation (point);
          ((RectShape)current).setBounds (bounds);
          if (!stopRequested)
            break;
        }

        if (s.equals ("startpoint")) {
          ((CurvedConnector)current).setStartPoint (point);
          if (!stopRequested)
            break;
        }
        if (s.equals ("endpoint")) {
          ((CurvedConnector)current).setEndPoint (point);
          if (!stopRequested)
            break;
        }
        if (s.equals ("startshape")) {
          ((CurvedConnector)current).setStartShape (resolver.getPage (parseInt (text)));
          if (!stopRequested)
            break;
        }
        if (s.equals ("targetpoint")) {
          ((CurvedConnector)current).setTargetPoint (point);
          if (!stopRequested)
            break;
        }
        if (s.equals ("controlpoint")) {
          ((CurvedConnector)current).setControlPoint (point);
          if (!stopRequested)
            break;
        }
        if (s.equals ("endshape")) {
          ((CurvedConnector)current).setEndShape (resolver.getPage (parseInt (text)));
        }
        break;
      }
    }
    // restore parent element
    if (parent != null) {
      current = parent;
    }
  }

  // cached classes of the drawable elements

  static Class classRef1;
  static Class classRef2;
  static Class classRef3;
  static Class classRef4;
  static Class classRef5;
  static Class classRef6;
  static Class classRef7;
  static Class classRef8;
  static Class classRef9;
  static Class classRef10;
  static Class classRef11;
  static Class classRef12;
  static Class classRef13;

  /**
   * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, keeping it as
   * the cause, so that the lookup can sit inside the constructor's expressions.
   */
  static Class loadClass (String s) {

    try {
      return Class.forName (s);
    } catch (ClassNotFoundException x) {
      throw (NoClassDefFoundError) new NoClassDefFoundError ().initCause (x);
    }
  }

  // The string deobfuscation method

  private static String unscramble (String s) {

    // Each character is XORed with a five-character key, chosen by index modulo 5. Because XOR
    // undoes itself, applying the method twice gives back the input.
    char[] cs = s.toCharArray ();
    for (int i = 0, len = cs.length; i < len; ++i)
      cs [i] ^= "\u007a\u0059\u003b\u003e\u0039".charAt (i % 5);
    return new String (cs);
  }
}

/*
 * Builds the whole timeline of one button entry as a MovieClip during construction. It first finds
 * a previously exported entry whose image differs least from this one and crops the image to the
 * changed area. It then lays out an init frame and a labelled frame, places image shapes and a hit
 * shape, and streams or attaches MP3 audio. Next it appends frames while the hit shape moves along
 * a path and timed items fade in and out, and it finishes with a stopping frame that carries
 * actions. elapsedTime is the clock for all of this: each appendFrame call advances it by
 * FRAME_MS, and stepEntries and appendFramesUntil compare item start and end times against it.
 */
package renvelia.swf;

import com.anotherbigidea.flash.movie.Actions;
import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.Instance;
import com.anotherbigidea.flash.movie.MovieClip;
import com.anotherbigidea.flash.movie.Sound;
import com.anotherbigidea.flash.movie.Symbol;
import com.anotherbigidea.flash.movie.Transform;
import com.anotherbigidea.flash.sound.MP3Helper;
import com.anotherbigidea.flash.sound.SoundStreamHead;
import com.anotherbigidea.flash.structs.AlphaTransform;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import renvelia.edit.link.PathMover;
import lorrodor.common.exception.QExceptionManager;

/**
 * Assembles a SWF sprite movie from a {@link SwfButtonBuilder},
 * adding timed frames, placing button image shapes,
 * and optionally streaming or attaching audio.
 */
public class SpriteMovieBuilder extends MovieClip {

  /**
   * Items with a non-negative index are placed at depth BASE_DEPTH + START_INDEX * index, so index
   * 4 goes to depth 5004.
   */
  public static final int BASE_DEPTH = 5000;
  public static final int START_INDEX = 1;
  /**
   * placeAtDepth puts hit and over shapes at this depth, above indexed items whose index is below
   * 5000.
   */
  public static final int MAX_DEPTH = 10000;
  public static final int RESERVED_DEPTH = 12000;

  public static final String EMPTY_TEXT = "";

  /**
   * Integer division truncates, so at 12 frames per second a frame counts as 83 ms and elapsedTime
   * runs slightly behind real time.
   */
  public static final int FRAME_MS = 1000 / ExportSettings.FRAME_RATE;

  public static final double FADE_FRAMES   = 3.0;
  public static final double FADE_STEP     = 1.0 / FADE_FRAMES;
  public static final double FADE_TIME_MS  = FADE_FRAMES * FRAME_MS;

  /**
   * FADE_MAX is the number of alpha steps in a fade. FADE_DURATION is that many frames in ms, and
   * stepEntries starts fade-outs early by this amount so they finish before the end time.
   */
  public static final double FADE_MAX      = 3.0;
  public static final double FADE_RATE     = 1.0 / 3.0;
  public static final double FADE_DURATION = FADE_MAX * FRAME_MS;

  /**
   * Milliseconds of timeline built so far. appendTimedFrame advances it.
   */
  protected double elapsedTime = 0;
  protected int swfVersion = 6;

  public SpriteMovieBuilder(
      SwfButtonBuilder mainEntry,
      ExportSettings settings,
      boolean requestFallback,
      int swfVer )
      throws IOException {

    boolean abort = SkinArchive.abortRequested;

    swfVersion = swfVer;
    settings.addPending( mainEntry.totalDuration );

    // findPlacement compares mainEntry with the earlier entries before mainEntry joins the list,
    // so it never compares with itself. mainEntry is appended only if it kept its image, and an
    // exact match with an earlier entry clears that image.
    ArrayList otherEntries = settings.getItems();
    ArrayList entriesWithImages =
        findPlacement( mainEntry, otherEntries, settings.getColumns(), settings.getFrameScale() );

    if( mainEntry.image != null )
      otherEntries.add( mainEntry );

    // Trims the oldest entries until at most getRowHeight() remain and releases the image of each
    // one dropped.
    while( otherEntries.size() > settings.getRowHeight() ) {
      SwfButtonBuilder dequeued = (SwfButtonBuilder)otherEntries.remove( 0 );
      if( dequeued.image != null ) {
        dequeued.image.flush();
      }
      dequeued.image = null;
      if( abort )
        break;
    }

    // audio stream or static sound
    SoundStreamHead streamHead = null;
    ArrayList audioBlocks = null;
    Sound sound = null;
    // Audio is built only when it is enabled and a stream exists. In mono mode the MP3 is split
    // into one block per frame plus a stream head; otherwise it becomes a single Sound definition.
    // Any exception goes to the exception manager and the build continues without that audio. The
    // stream is closed after either branch.
    if( !settings.isAudioDisabled() && mainEntry.sourceStream != null ) {
      try {
        if( settings.isAudioMono() ) {
          audioBlocks = new ArrayList();
          streamHead = MP3Helper.streamingBlocks(
              mainEntry.sourceStream, ExportSettings.FRAME_RATE, audioBlocks );
        } else {
          sound = MP3Helper.getSoundDefinition( mainEntry.sourceStream );
        }
      } catch( Exception e ) {
        QExceptionManager.getInstance().handle( e );
      }
      mainEntry.sourceStream.close();
    }

    // frame 0: init
    Frame initFrame = appendTimedFrame( false );
    Actions initActions = initFrame.actions( swfVersion );
    ScriptVariables.set( initActions, decodeXor(EMPTY_TEXT), decodeXor(EMPTY_TEXT), false );
    initActions.end(); initActions.done(); initFrame.stop();

    // frame 1
    Frame frame1 = appendFrame();
    frame1.setLabel( decodeXor(EMPTY_TEXT) + mainEntry.frameBase );
    Actions frame1Actions = frame1.actions( swfVersion );
    ScriptVariables.set( frame1Actions, decodeXor(EMPTY_TEXT), decodeXor(EMPTY_TEXT), mainEntry.frameBase );
    frame1Actions.end(); frame1Actions.done();

    // place image shapes
    ArrayList frameIndex = new ArrayList( mainEntry.items );
    // Holds Object[]{PlacementInfo, Instance} pairs for the instances currently on stage.
    ArrayList visibleInstances = new ArrayList();

    // clear removal queue
    ArrayList removalQueue = settings.getGroups();
    ArrayList placedEntries = entriesWithImages;
    while( removalQueue.size() > 0 ) {
      if( abort ) {
        placedEntries = removalQueue;
        break;
      }
      SwfButtonBuilder removed = (SwfButtonBuilder)removalQueue.remove( 0 );
      if( removed.instance != null ) {
        frame1.remove( removed.instance );
        removed.instance = null;
      }
    }

    Iterator entryIter = placedEntries.iterator();
    while( entryIter.hasNext() ) {
      SwfButtonBuilder entry = (SwfButtonBuilder)entryIter.next();
      // A shape is built lazily from the bitmap, and the bitmap is released after conversion.
      if( entry.shape == null && entry.bitmap != null ) {
        entry.shape = SwfButtonBuilder.shapeFromImage( entry.bitmap, entry.sourceType, true );
        entry.bitmap.flush(); entry.bitmap = null;
      }
      if( entry.shape != null ) {
        // The shift is subtracted so the padded border lines up with the crop origin. For example,
        // bounds.x 40 with shift 3 places the shape at x 37.
        double x = entry.bounds.x - entry.shift;
        double y = entry.bounds.y - entry.shift;
        entry.instance = frame1.placeSymbol( entry.shape, new Transform( x, y ), null );
        removalQueue.add( entry );
      }
      if( abort ) break;
    }

    // place hit area
    Instance hitInstance = null;
    boolean hasHitArea = mainEntry.hitShape != null;

    if( hasHitArea )
      hitInstance = placeAtDepth( frame1, mainEntry.hitShape,
          mainEntry.originPoint.x - mainEntry.offsetPoint.x,
          mainEntry.originPoint.y - mainEntry.offsetPoint.y );

    // step the timed items on the first frame
    stepEntries( frame1, frameIndex, visibleInstances, mainEntry, settings );

    // add sound frame
    if( !settings.isAudioMono() || streamHead == null ) {
      if( sound != null ) {
        frame1 = appendFrame();
        frame1.startSound( sound, ExportSettings.FRAME_RATE );
      }
    } else {
      frame1 = appendFrame();
      frame1.setSoundHeader( streamHead );
      setSoundChunk( frame1, audioBlocks );
      if( abort && sound != null ) {
        frame1 = appendFrame();
        frame1.startSound( sound, ExportSettings.FRAME_RATE );
      }
    }

    // move the hit shape along its path
    if( hasHitArea ) {
      // Appends frames until the clock reaches startX, so the movement starts on time.
      double ms = mainEntry.startX;
      if( ms > elapsedTime )
        frame1 = appendFramesUntil( mainEntry.startX, frameIndex, visibleInstances, audioBlocks, mainEntry, settings );

      Point startPt = new Point(
          mainEntry.originPoint.x - mainEntry.offsetPoint.x,
          mainEntry.originPoint.y - mainEntry.offsetPoint.y );

      Point endPt = new Point(
          mainEntry.secondOrigin.x - mainEntry.secondOffset.x,
          mainEntry.secondOrigin.y - mainEntry.secondOffset.y );

      Point2D movePos = new Point2D.Double( startPt.x, startPt.y );

      // For example, startX 0 and extent 1000 with FRAME_MS 83 give 12 frames of movement.
      int moveDuration = mainEntry.extent - mainEntry.startX;
      int frameCount = moveDuration / FRAME_MS;
      boolean reverseDrawn = mainEntry.loopFlag;
      boolean overShapePlaced = false;
      boolean stoppedEarly = false;

      int pathStep = 1;
      for( ; pathStep <= frameCount; pathStep += 1 ) {
        frame1 = appendFrame();
        if( abort ) {
          stoppedEarly = true;
          break;
        }

        if( pathStep == START_INDEX )
          frame1.setLabel( decodeXor(EMPTY_TEXT) + mainEntry.frameBase + decodeXor(EMPTY_TEXT) );

        setSoundChunk( frame1, audioBlocks );

        // Progress is clamped so the interpolation never passes endPt.
        double progress = elapsedTime - mainEntry.startX;
        if( progress > moveDuration )
          progress = moveDuration;

        // loopFlag selects a Hermite curve; otherwise the movement is a straight line.
        if( reverseDrawn ) {
          PathMover.interpolateHermite( movePos, startPt, endPt, progress, moveDuration );
          if( abort ) PathMover.lerp( movePos, startPt, endPt, progress, moveDuration );
        } else {
          PathMover.lerp( movePos, startPt, endPt, progress, moveDuration );
        }

        // The first time the clock reaches midX, the hit shape is swapped, once only, for the over
        // shape at the current position. On every other frame the current instance is moved
        // instead. The hit instance is removed first because both shapes use the single MAX_DEPTH
        // slot.
        if( elapsedTime >= mainEntry.midX && !overShapePlaced ) {
          overShapePlaced = true;
          if( mainEntry.overShape != null ) {
            if( hitInstance != null )
              frame1.remove( hitInstance );
            hitInstance = placeAtDepth( frame1, mainEntry.overShape, (int)movePos.getX(), (int)movePos.getY() );
            if( abort ) frame1.alter( hitInstance, (int)movePos.getX(), (int)movePos.getY() );
          }
        } else {
          frame1.alter( hitInstance, (int)movePos.getX(), (int)movePos.getY() );
        }

        stepEntries( frame1, frameIndex, visibleInstances, mainEntry, settings );
      }

      int midMark = stoppedEarly ? pathStep : mainEntry.midX;
      // If the path ended before the over shape was placed, one more frame places it at the end
      // point. A midX of 0 skips this step.
      if( midMark == 0 || overShapePlaced ) {
        // nothing
      } else {
        overShapePlaced = true;
        frame1 = appendFrame();
        setSoundChunk( frame1, audioBlocks );
        if( mainEntry.overShape != null ) {
          if( hitInstance != null )
            frame1.remove( hitInstance );
          placeAtDepth( frame1, mainEntry.overShape, endPt.x, endPt.y );
        }
      }

      // Only when the entry is visible, the last frame gets an action block that pushes arguments,
      // calls a method on a member of a variable and discards the result.
      if( mainEntry.visible ) {
        Actions overActions = frame1.actions( swfVersion );
        overActions.push( decodeXor(EMPTY_TEXT) );
        overActions.push( 1 );
        overActions.push( decodeXor(EMPTY_TEXT) );
        overActions.getVariable();
        overActions.push( decodeXor(EMPTY_TEXT) );
        overActions.getMember();
        overActions.push( decodeXor(EMPTY_TEXT) );
        overActions.callMethod();
        overActions.pop();
        overActions.end();
        overActions.done();
      }
    }

    // run frames up to the end cursor
    appendFramesUntil( mainEntry.cursorY, frameIndex, visibleInstances, audioBlocks, mainEntry, settings );

    // drop placed instances that are not locked
    boolean locked = false;
    boolean scanAborted = false;
    Iterator activeIter = visibleInstances.iterator();
    while( activeIter.hasNext() ) {
      Object[] pair = (Object[])activeIter.next();
      PlacementInfo pi = (PlacementInfo)pair[0];
      locked = pi.transition;
      if( abort ) {
        scanAborted = true;
        break;
      }
      if( !locked )
        activeIter.remove();
    }

    // add frames while sound data or placed instances remain
    boolean finished = locked;
    while( true ) {
      if( !scanAborted ) {
        if( audioBlocks == null ) {
          finished = visibleInstances.isEmpty();
        } else {
          finished = audioBlocks.isEmpty();
          if( finished && !abort )
            finished = visibleInstances.isEmpty();
        }
      }
      scanAborted = false;
      if( finished )
        break;
      frame1 = appendFrame();
      if( audioBlocks != null )
        setSoundChunk( frame1, audioBlocks );
      stepEntries( frame1, frameIndex, visibleInstances, mainEntry, settings );
      if( abort ) break;
    }

    // end frame
    appendEndFrame( requestFallback, mainEntry.frameBase + 1 );
  }

  /**
   * Returns the entries to draw to rebuild entry's image: its ancestor chain followed by entry
   * itself, or only the chain of an exactly matching earlier entry. The third and fourth arguments
   * are used as the sampling steps in x and y.
   */
  protected ArrayList findPlacement(
      SwfButtonBuilder entry, ArrayList cachedEntries, int stepX, int stepY ) {

    boolean abort = SkinArchive.abortRequested;

    ArrayList parents = new ArrayList();

    if( entry.image == null ) {
      parents.add( entry );
      return parents;
    }

    int width = entry.image.getWidth();
    int height = entry.image.getHeight();
    // 90% of the pixel area, so a 100x50 image gives 4500. A difference box of that size or larger
    // falls back to the full image.
    int idLimit = (int)( width * height * 0.9 );
    int entryCount = cachedEntries.size();
    int leastArea = Integer.MAX_VALUE;
    SwfButtonBuilder closestParent = null;
    Rectangle closestBounds = null;
    HashMap boundCache = new HashMap();

    for( int scan = 0; scan < entryCount; scan++ ) {
      SwfButtonBuilder other = (SwfButtonBuilder)cachedEntries.get(scan);
      if( abort )
        break;
      if( other.image == null )
        if( !abort )
          continue;

      Rectangle searchArea = new Rectangle( 0, 0, width, height );

      // Outside the parent's difference box entry matches the parent, and outside other.bounds
      // other matches its parent, so only their union needs searching. The part of the parent's
      // box not covered by other is used as an estimate of the remaining difference. When that
      // part alone is at least the best area so far, other is skipped and the union is cached as
      // its box.
      if( other.parent != null ) {
        Rectangle parentRect = (Rectangle)boundCache.get( other.parent );
        if( parentRect != null ) {
          Rectangle otherRect = other.bounds;
          searchArea = parentRect.union( otherRect );
          Rectangle residual = subtractRect( parentRect, otherRect );
          if( residual.width * residual.height >= leastArea ) {
            boundCache.put( other, searchArea );
            if( !abort )
              continue;
          }
        }
      }

      // A null box means no sampled pixel differed (or the two images are the same object). entry
      // then reuses other: entry's image is released, other becomes its parent, and the returned
      // list is other's chain.
      Rectangle diffRect = ImageDiffer.findChangedBounds( other.image, entry.image, stepX, stepY, searchArea );
      if( diffRect == null ) {
        if( entry.bitmap != null )
          entry.bitmap.flush();
        entry.bitmap = null;
        entry.parent = other;
        if( entry.image != null )
          entry.image.flush();
        entry.image = null;

        // no difference: reuse the other entry
        addWithParents( other, parents, null, true );
        flattenGroup( entry, parents );
        return parents;
      }

      // The box is cached so entries that have other as their parent can narrow their search. When
      // two boxes are equal in size, the earlier one is kept.
      boundCache.put( other, diffRect );
      int candidateArea = diffRect.width * diffRect.height;
      if( closestParent == null || candidateArea < leastArea ) {
        leastArea = candidateArea;
        closestParent = other;
        closestBounds = diffRect;
      }
    }

    // crop to the changed region when it is small enough
    if( closestParent == null || leastArea >= idLimit ) {
      entry.bitmap = entry.image;
    } else {
      entry.parent = closestParent;
      entry.bounds = closestBounds;
      // The shift equals the padding so that the padded crop is placed at its true position.
      entry.shift = ImageDiffer.padding;
      entry.bitmap = ImageDiffer.cropTo( entry.image, closestBounds );
      if( abort )
        entry.bitmap = entry.image;
    }

    // Passing closestBounds skips ancestors whose bounds lie wholly inside the crop, since the
    // crop repaints them.
    addWithParents( entry, parents, closestBounds, true );
    flattenGroup( entry, parents );
    return parents;
  }

  /**
   * Adds ancestors first by recursion, so the list runs from the root down and earlier entries are
   * drawn underneath. The requested entry is always added.
   */
  protected void addWithParents(
      SwfButtonBuilder entry, ArrayList target, Rectangle area, boolean isRequested ) {
    if( entry.parent != null )
      addWithParents( entry.parent, target, area, false );
    if( !isRequested && area != null ) {
      if( area.contains( entry.bounds ) )
        return;
    }
    target.add( entry );
  }

  protected void flattenGroup( SwfButtonBuilder entry, ArrayList target ) {
    // With more than 10 entries the chain is replaced by entry alone, drawn at full size from its
    // own image or, if it has none, from its parent's image. For example, a chain of 11 becomes a
    // single entry.
    if( target.size() > 10 ) {
      entry.bounds = new Rectangle( 0, 0, entry.width, entry.height );
      if( entry.image == null && entry.parent != null ) {
        entry.bitmap = entry.parent.image;
        entry.image = entry.bitmap;
        if( SkinArchive.abortRequested )
          entry.bitmap = entry.image;
      } else {
        entry.bitmap = entry.image;
      }
      entry.parent = null;
      entry.shape = null;
      entry.shift = 0;
      target.clear();
      target.add( entry );
    }
  }

  /**
   * Subtracts the Rectangle removed from the Rectangle source where the
   * overlap spans a full side; otherwise returns source unchanged.
   */
  protected Rectangle subtractRect( Rectangle source, Rectangle removed ) {
    // Rectangle.intersection gives a negative width or height when the two do not overlap, so that
    // case falls into the first return. Example: source (0,0,10,10) minus (0,0,10,4) gives
    // (0,3,10,7), and minus (0,6,10,4) gives (0,0,10,7); the -1 and +1 keep one overlapping row.
    boolean abort = SkinArchive.abortRequested;
    Rectangle overlap = source.intersection( removed );
    if( (overlap.width != source.width) && (overlap.height != source.height) )
      return source;

    if( (overlap.width == source.width) && (overlap.height == source.height) )
      return new Rectangle( 0, 0, 0, 0 );

    Rectangle remainder = new Rectangle( source );
    if( overlap.width == source.width ) {
      if( removed.y <= source.y ) {
        remainder.y = removed.y + removed.height - 1;
        remainder.height -= remainder.y - source.y;
        if( !abort ) return remainder;
      }
      remainder.height = removed.y - source.y + 1;
    } else {
      if( removed.x <= source.x ) {
        remainder.x = removed.x + removed.width - 1;
        remainder.width -= remainder.x - source.x;
        if( !abort ) return remainder;
      }
      remainder.width = removed.x - source.x + 1;
    }

    return remainder;
  }

  // final frame
  protected void appendEndFrame( boolean customEvents, int frameNum ) throws IOException {
    // With customEvents, the frame calls a method with argument 0 and stops. Otherwise it pushes
    // frameNum and 1 as arguments for the method call, then stops.
    Frame frame = appendFrame();
    Actions actions = frame.actions( swfVersion );

    if( customEvents ) {
      actions.push( 0.0d );
      actions.push( decodeXor(EMPTY_TEXT) );
      actions.getVariable();
      actions.push( decodeXor(EMPTY_TEXT) );
      actions.callMethod();
      actions.pop();
      if( !SkinArchive.abortRequested ) {
        actions.end(); actions.done(); frame.stop();
        return;
      }
    }

    actions.push( frameNum );
    actions.push( 1.d );

    actions.push( decodeXor(EMPTY_TEXT) );
    actions.getVariable();

    actions.push( decodeXor(EMPTY_TEXT) );
    actions.callMethod();
    actions.pop();

    actions.end(); actions.done(); frame.stop();
  }

  protected Instance placeAtDepth( Frame frame, Symbol object, int x, int y ) {
    // Moves the depth counter to MAX_DEPTH only for this placement, then restores it so ordinary
    // placements continue their sequence.
    int captureDepth = getAvailableDepth();
    setAvailableDepth( MAX_DEPTH );
    Instance tempInstance = frame.placeSymbol( object, x, y );
    setAvailableDepth( captureDepth );
    return tempInstance;
  }

  /**
   * Runs in two passes over one frame. The first fades or removes the active instances. The second
   * places every pending item whose start time has passed.
   */
  protected void stepEntries(
      Frame frame, ArrayList secondary, ArrayList active, SwfButtonBuilder mainEntry,
      ExportSettings settings )
      throws IOException {

    boolean abort = SkinArchive.abortRequested;
    Iterator items = active.iterator();

    boolean pending = false;
    boolean scanAborted = false;
    while( items.hasNext() ) {
      Object[] record = (Object[])items.next();
      PlacementInfo placement = (PlacementInfo)record[0];
      pending = placement.transition;

      if( abort ) {
        scanAborted = true;
        break;
      }

      if( placement.transition ) {
        // A transition item is marked for fade-out once the clock is within FADE_DURATION plus one
        // frame of the cursor or of the item's end.
        if( elapsedTime > mainEntry.cursorY - FADE_DURATION - FRAME_MS
            || elapsedTime > placement.end - FADE_DURATION - FRAME_MS ) {
          placement.masked = true;
        }
        if( placement.hidden ) {
          AlphaTransform fadeIn = new AlphaTransform();
          // Fade-in alpha goes 0.05, 0.383, 0.717, 1.05 as colorDepth rises from 0 to 3, and
          // fading stops after that. hidden is checked first, so a fade-out waits until the
          // fade-in is finished.
          fadeIn.setMultAlpha( ( placement.colorDepth / FADE_MAX ) + 0.05 );
          frame.alter( (Instance)record[1], placement.transform, fadeIn );
          placement.colorDepth++;
          if( placement.colorDepth > FADE_MAX ) {
            placement.hidden = false;
          }
        } else if( placement.masked ) {
          AlphaTransform fadeOut = new AlphaTransform();
          // With order 3, fade-out alpha goes 1.05, 0.717, 0.383, 0.05, and the instance is
          // removed once order falls below 0.
          fadeOut.setMultAlpha( ( (double)placement.order / FADE_MAX ) + 0.05 );
          frame.alter( (Instance)record[1], placement.transform, fadeOut );
          placement.order--;
          if( placement.order < 0 ) {
            placement.masked = false;
            frame.remove( (Instance)record[1] );
            items.remove();
          }
        }
      } else if( placement.end > 0 && mainEntry.cursorY > placement.end ) {
        if( elapsedTime > mainEntry.cursorY || elapsedTime > placement.end ) {
          frame.remove( (Instance)record[1] );
          items.remove();
        }
      }
    }

    // place the timed items that are due
    if( !scanAborted )
      items = secondary.iterator();
    while( true ) {
      if( !scanAborted )
        pending = items.hasNext();
      scanAborted = false;
      if( !pending )
        return;

      PlacementInfo nextItem = (PlacementInfo)items.next();
      // The whole list is scanned on every call, so it need not be sorted. Items that are not yet
      // due stay for a later frame.
      if( nextItem.start <= elapsedTime ) {
        items.remove();

        if( nextItem.actions != null )
          frame.setActions( nextItem.actions );

        if( nextItem.symbol != null ) {
          Instance tempInstance = null;
          int existingDepth = getAvailableDepth();
          // A non-negative index fixes the depth at BASE_DEPTH + index. The counter is restored
          // afterwards so unindexed placements are not affected.
          if( nextItem.index >= 0 ) {
            setAvailableDepth( BASE_DEPTH + START_INDEX * nextItem.index );
          }
          tempInstance = frame.placeSymbol(
              nextItem.symbol, nextItem.transform, nextItem.alphaTransform );
          if( nextItem.index >= 0 ) {
            setAvailableDepth( existingDepth );
          }
          active.add( new Object[]{ nextItem, tempInstance } );
        }
      }

      if( abort ) return;
    }
  }

  protected Frame appendFramesUntil(
      int cursor, ArrayList secondary, ArrayList active, ArrayList audioChunks,
      SwfButtonBuilder mainEntry, ExportSettings settings )
      throws IOException {

    boolean abort = SkinArchive.abortRequested;
    // Always appends at least one frame, which gets a sound chunk but no item stepping. For
    // example, with elapsedTime 166, cursor 400 and FRAME_MS 83, three frames are appended, ending
    // at 415.
    Frame frame = appendFrame();
    setSoundChunk( frame, audioChunks );
    while( elapsedTime < cursor ) {
      frame = appendFrame();
      if( abort ) break;
      setSoundChunk( frame, audioChunks );
      stepEntries( frame, secondary, active, mainEntry, settings );
      if( abort ) break;
    }
    return frame;
  }

  protected void setSoundChunk( Frame frame, ArrayList audioChunks ) {
    // Takes one block from the head of the list per frame. A null or empty list does nothing, so
    // callers without audio can pass null.
    if( audioChunks != null && !audioChunks.isEmpty() ) {
      byte[] chunk = (byte[])audioChunks.remove( 0 );
      if( chunk != null )
        frame.setSoundData( chunk );
    }
  }

  public Frame appendFrame() {
    return appendTimedFrame( true );
  }

  public Frame appendTimedFrame( boolean autoTimer ) {
    // Only the init frame is appended with autoTimer false, so it takes no time on the clock.
    if( autoTimer ) {
      elapsedTime += FRAME_MS;
    }
    return super.appendFrame();
  }

  private static String decodeXor( String s ) {
    // XORs each character with one of five key values chosen by index mod 5. Applying it twice
    // restores the input.
    char[] chars = s.toCharArray();
    int len = chars.length;
    for( int i = 0; i < len; i++ ) {
      char c = chars[i];
      int k;
      switch( i % 5 ) {
        case 0: k = 0x1D; break;
        case 1: k = 0x4E; break;
        case 2: k = 0x7B; break;
        case 3: k = 0x14; break;
        default:k = 0x11; break;
      }
      chars[i] = (char)(c ^ k);
    }
    return new String( chars );
  }
}

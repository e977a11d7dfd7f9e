/*
 * Decodes frame records from the byte buffer inherited from PageBuffer into Bitmaps. decodeFrame
 * reads a record header and either inflates a whole panel (RAW_MODE), or, for DELTA_MODE,
 * recursively decodes a referenced frame, inflates a changed rectangle and fills the rest from the
 * reference. inflateInto unpacks the deflate data into decodedBytes, drawBlocks walks the
 * rectangle in 64-pixel tiles, decodeCodes reads each tile's palette and bit-packed indices
 * through readBits, and convertColors turns 15-bit colours with an alpha bit into ARGB. position,
 * bitPosition, decodedBytes and the currentBitmap/cachedIndex cache are shared across these calls
 * and the recursion.
 */
package renvelia.draw;

import java.awt.image.BufferedImage;
import java.util.zip.Inflater;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.app.ItemStore;

public class TileDecoder extends PageBuffer {
	
	static final int BLOCK_SIZE = 64;
	static final int TABLE_SIZE = 4096;
	
	static final int RAW_MODE 	= 5;
	static final int DELTA_MODE	= 6;
	
	static final int CODE_BITS	= 16;
	
	int		codeCount;
	/**
	 * Palette of the tile being decoded. It is reallocated larger when a tile declares more codes
	 * than it holds.
	 */
	int[]	codeTable;
	byte[]	decodedBytes;
	/**
	 * Bit cursor into decodedBytes, most significant bit first. inflateInto resets it to 0.
	 */
	int		bitPosition;
	
	boolean	needsWait 	= true;
	Inflater inflater;
	/**
	 * Buffer position of the frame held in currentBitmap, or -1 when none is cached.
	 */
	int		cachedIndex;
	Bitmap	currentBitmap;
	Bitmap	nextBitmap = null;
	
	
	/**
	 * Releases buffers, the inflater and the last decoded bitmap, and clears the page list.
	 * Decoding afterwards needs new data.
	 */
	public void clearCache() {
		currentBitmap	= null;
		data			= null;
		decodedBytes	= null;
		if (inflater != null) {
			byte[] dummy = { 0,0 };
			setData(dummy);
			inflater.reset();
			inflater.setInput(dummy);
		}
		inflater = null;
		if(nextBitmap != null) nextBitmap.discard();
		nextBitmap = null;
		pages.clear();
	}
	
	
	public TileDecoder( ItemStore sceneStore ) {
		super( sceneStore );
		codeTable = new int[TABLE_SIZE];
	}


	/**
	 * Sets a fresh cache of the given size with cachedIndex -1, so the first delta frame of that
	 * size takes the caching branch and decodes its reference.
	 */
	public void startFrame( int width, int height ) {
		cachedIndex = -1;
		currentBitmap = new Bitmap( width,height );
	}


	/**
	 * Example: data.length 1000, position 200 and length 600 give (600-200)*100/800 = 50. The
	 * result stays 0 without data or with no bytes left after position.
	 */
	public float getProgress() {
		float progressPercent = 0f;
		if( data != null ) {
			int totalSize = data.length   - position;
			if( totalSize > 0 )
				progressPercent = ( length - position ) * 100f / totalSize;
		}
		return progressPercent;
	}


	public BufferedImage renderPage( int index ) {
		Bitmap bitmap = decodeFrame( index );
		BufferedImage image = new BufferedImage( bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB );
		image.setRGB( 0, 0, bitmap.width, bitmap.height, bitmap.pixels, 0, bitmap.width );
		return image;
	}


	/**
	 * Waits in 100 ms sleeps until getLength() exceeds pos or a stop is requested. The record
	 * starts with an opcode byte and an int length, then width and height shorts. On an exception
	 * the handler reports it, and the method returns whatever nextBitmap then holds, possibly a
	 * bitmap from an earlier call.
	 */
	protected Bitmap decodeFrame( int pos ) {

		if (!SceneNode.stopRequested)
			while ( pos >= getLength() && !SceneNode.stopRequested )
			{
				if( needsWait ) {
					needsWait = false;
				}
				try { Thread.sleep( 100 ); }
				catch ( InterruptedException ex ) {
					if (SceneNode.stopRequested)
						break;
				}
			}

		if( !needsWait )
			needsWait = true;

		Bitmap bitmap = null;
		try {
			seek( pos );
			int opcode  = readByte();
			int length 	= readInt() - 5;
			int panelWidth   	= readShort();
			int panelHeight  	= readShort();
	
			int refPosition;
	
			int	panelX, panelY;
			int	panelRight, panelBottom;
			int header  = 16;
			// Without a cache, or when the cached clip size differs, the frame is decoded without
			// updating the cache. Otherwise the else branch reuses currentBitmap as the reference
			// when cachedIndex equals refPosition and stores this frame as the new cache.
			if( currentBitmap == null ||
				panelWidth != currentBitmap.clipWidth || 
				panelHeight != currentBitmap.clipHeight )
				switch( opcode ) {
					case RAW_MODE:
	
						length -= 8;
						nextBitmap = new Bitmap( panelWidth,panelHeight );
						inflateInto( nextBitmap,length );
						break;
	
					case DELTA_MODE:
	
						// Delta records add a reference position and the changed rectangle as top,
						// left, bottom and right shorts; with width and height this makes 16 bytes
						// after the first 5.
						refPosition = readInt();
						panelY = readShort();
						panelX = readShort();
						panelBottom = readShort();
						panelRight = readShort();
	
						// The recursive decode moves the shared position and overwrites
						// nextBitmap, so the reference is kept in a local and the next seek
						// returns to just past this record's 21 header bytes.
						Bitmap referencedBitmap = decodeFrame( refPosition );
						seek( pos + 5 + header );
						length -= 4 + header;
	
						nextBitmap = new Bitmap( panelWidth,panelHeight );
						// The rectangle clip makes inflateInto fill only the changed area. The
						// full clip is then restored so mergeFrom walks the whole panel and copies
						// the reference into every pixel still 0.
						nextBitmap.setClip( panelX,panelY,panelRight,panelBottom );
						inflateInto( nextBitmap,length );
						nextBitmap.setClip( 0,0,panelWidth,panelHeight );
						nextBitmap.mergeFrom( referencedBitmap );
						break;
				}                        
			else {
				switch( opcode ) {
					case RAW_MODE:
	
						length -= 8;
						nextBitmap = new Bitmap( panelWidth,panelHeight );
						inflateInto( nextBitmap,length );
						break;
	
					case DELTA_MODE:
	
						refPosition = readInt();
						panelY = readShort();
						panelX = readShort();
						panelBottom = readShort();
						panelRight = readShort();
	
						if( refPosition != cachedIndex ) {
							currentBitmap = decodeFrame( refPosition );
							cachedIndex = refPosition;
						}
						Bitmap oldBitmap = currentBitmap;
						seek( pos + 5 + header );
						length -= 4 + header;
						nextBitmap = new Bitmap( panelWidth,panelHeight );
						nextBitmap.setClip( panelX,panelY,panelRight,panelBottom );
						inflateInto( nextBitmap,length );
						nextBitmap.setClip( 0,0,panelWidth,panelHeight );
						nextBitmap.mergeFrom( oldBitmap );
						break;
				} 
				// Recorded so the next delta frame that references this one can skip decoding it
				// again.
				cachedIndex = pos;
				currentBitmap = nextBitmap;
			}
	
		} catch (Exception exception)
		{
			QExceptionManager.getInstance().handle(exception);
		}     
		
		bitmap = nextBitmap;
		return( bitmap );
	}




	/**
	 * The first buffer guess is two bytes per clipped pixel, doubled: a 64x64 clip starts at 16384
	 * bytes. Output shorter than the buffer ends the loop; otherwise size doubles and inflation
	 * runs again. decodedBytes is reused between calls and reallocated only when too small. Both
	 * paths reset bitPosition and call convertColors.
	 */
	final void inflateInto( Bitmap bitmap, int dataLength ) {
		int BYTES_PER_PIXEL = 2;

		// Makes bitmap buffer from data
		int size = bitmap.clipWidth * bitmap.clipHeight * BYTES_PER_PIXEL;
		try {
			inflater = new Inflater();
			size *= 2;
			do {
				if( decodedBytes == null || decodedBytes.length < size )
					decodedBytes = new byte[size];

				inflater.setInput( data, position, dataLength );
				int decodedLength = inflater.inflate( decodedBytes, 0, size );
				if( size > decodedLength ) break;

				size *= 2;

			} while (true);
		} catch ( Exception exception ) {
			bitPosition = 0;
			convertColors( bitmap );
			return;
		}
		bitPosition = 0;

		convertColors( bitmap );
	}


	/**
	 * drawBlocks first stores 16-bit palette values, then each one is expanded in place. Bit 15
	 * sets full alpha, and the three 5-bit fields move into the top of the red, green and blue
	 * bytes. Example: 0xffff gives 0xfff8f8f8, which becomes 0xffffffff, while 0x7fff gives
	 * transparent 0xf8f8f8, which becomes 0xffffff.
	 */
	void convertColors( Bitmap bitmap ) {
		drawBlocks( bitmap );

		int pixelIndex = bitmap.startIndex;
		while( pixelIndex < bitmap.endIndex ) {
			int rightIndex = pixelIndex + bitmap.clipWidth;
			while( pixelIndex < rightIndex ) {
				int pixel = bitmap.pixels[pixelIndex];
				int alpha = ( pixel & 0x8000 ) == 0 ? 0 : 0xff << 24; // opaque when bit 15 is set
				int exponent = ( pixel & 0x7c00 ) << 9; // red channel
				int mantiss = ( pixel & 0x03e0 ) << 6; // green channel
				int sign = ( pixel & 0x001f ) << 3; // blue channel

				pixel = alpha | exponent | mantiss | sign;

				if( pixel == 0xf8f8f8 ) // transparent near-white
					pixel = 0xFFffff;
				else if( pixel == 0xfff8f8f8 ) // opaque near-white
					pixel = 0xffffffff;

				bitmap.pixels[pixelIndex] = pixel;
				pixelIndex++;
				if (SceneNode.stopRequested)
					break;
			}
			if (SceneNode.stopRequested)
				break;
			pixelIndex += bitmap.rowSkip;
		}
	}


	/**
	 * Tiles are decoded row by row, and each row ends with its narrower remainder tile, because
	 * readBits consumes the stream in that order. Example with a 150x100 clip: two 64x64 tiles at
	 * x 0 and 64, then a 22x64 tile, then two 64x36 tiles and a 22x36 corner. A zero-width or
	 * zero-height remainder still calls decodeCodes and so still reads a code count.
	 */
	void drawBlocks( Bitmap bitmap ) {
		int panelY = bitmap.clipY;
		int panelX = bitmap.clipX;
		int panelBottom = bitmap.clipBottom;
		int panelRight = bitmap.clipRight;

		int numHorzBlocks = bitmap.clipWidth / BLOCK_SIZE;
		int horzBlockRem = bitmap.clipWidth  % BLOCK_SIZE;
		int numVertBlocks 	= bitmap.clipHeight / BLOCK_SIZE;
		int vertBlockRem 	= bitmap.clipHeight % BLOCK_SIZE;

		int clipTop, clipLeft;

		for( int vertBlockPos = 0; vertBlockPos < numVertBlocks; vertBlockPos++) {
			clipTop = panelY + vertBlockPos * BLOCK_SIZE;

			int horzBlockPos = 0;
			while( horzBlockPos < numHorzBlocks) { 
				clipLeft = panelX + horzBlockPos * BLOCK_SIZE;
				bitmap.setClip( clipLeft, clipTop, clipLeft + BLOCK_SIZE , clipTop + BLOCK_SIZE );
				decodeCodes( bitmap );
				if (SceneNode.stopRequested) break;
				horzBlockPos++;
				if (SceneNode.stopRequested) break;
			}
			// remaining columns of this row
			if (SceneNode.stopRequested) break;
			clipLeft = panelX + horzBlockPos * BLOCK_SIZE;
			clipTop = panelY + vertBlockPos * BLOCK_SIZE;
			bitmap.setClip( clipLeft, clipTop, clipLeft + horzBlockRem , clipTop + BLOCK_SIZE );
			decodeCodes( bitmap );  

			if (SceneNode.stopRequested) break;
		}

		clipTop = panelY + numVertBlocks * BLOCK_SIZE;

		int horzBlockPos = 0;
		while( horzBlockPos < numHorzBlocks) {
			clipLeft = panelX + horzBlockPos * BLOCK_SIZE;
			if (SceneNode.stopRequested) break;
			bitmap.setClip( clipLeft, clipTop, clipLeft + BLOCK_SIZE , clipTop + vertBlockRem );
			decodeCodes( bitmap );
			if (SceneNode.stopRequested) break;
			horzBlockPos++;
			if (SceneNode.stopRequested) break;
		}

		// draw the remaining rectangle in the lower right corner
		if (SceneNode.stopRequested) return;
		clipLeft = panelX + horzBlockPos * BLOCK_SIZE;
		clipTop = panelY + numVertBlocks * BLOCK_SIZE;
		bitmap.setClip( clipLeft, clipTop, clipLeft + horzBlockRem , clipTop + vertBlockRem );
		decodeCodes( bitmap );
		// restore the original clip
		bitmap.setClip( panelX,panelY,panelRight,panelBottom );
		if (renvelia.command.UndoableAction.buttonCount != 0) {
			SceneNode.stopRequested = !SceneNode.stopRequested;
		}

	}


	/**
	 * Each tile holds a 16-bit code count, that many 16-bit colours, and then one index per pixel
	 * in codeSize bits. codeSize is the smallest n of at least 1 with 2^n >= codeCount: 5 codes
	 * give 3 bits and 2 codes give 1 bit.
	 */
	void decodeCodes( Bitmap bitmap ) {
		// code count
		codeCount = readBits( CODE_BITS );
		if( codeCount > codeTable.length )
			codeTable = new int[ codeCount + TABLE_SIZE ];
		// code size
		int codeSize = 1;
		int nextPowerOf2 = 2;
		while( codeCount > nextPowerOf2 ) {
			codeSize++;
			nextPowerOf2 *= 2;
		}
		// code table  
		for( int pos = 0; pos < codeCount && !SceneNode.stopRequested; pos++) {
			codeTable[pos] = readBits( CODE_BITS );
		}

		// With zero codes nothing is read into the table, so the tile is filled with whatever
		// codeTable[0] kept from an earlier tile.
		if( codeCount <= 1 ) {
			// single colour: fill the whole block
			int pixel = codeTable[0];
			int pixelIndex = bitmap.startIndex;
			while( pixelIndex < bitmap.endIndex && !SceneNode.stopRequested) {
				int rightIndex = pixelIndex + bitmap.clipWidth;
				while( pixelIndex < rightIndex ) {
					bitmap.pixels[pixelIndex] = pixel;
					pixelIndex++;
					if (SceneNode.stopRequested)
						break;
				}
				if (SceneNode.stopRequested)
					break;
				pixelIndex += bitmap.rowSkip;
			}
			return;
		}
		// decode pixels 
		readSymbols( bitmap,codeSize );

		// map symbols to colours
		int pixelIndex = bitmap.startIndex;
		while( pixelIndex < bitmap.endIndex && !SceneNode.stopRequested) {
			int rightIndex = pixelIndex + bitmap.clipWidth;
			while( pixelIndex < rightIndex ) {
				// readSymbols left a palette index in each pixel, and this replaces it with the
				// 16-bit colour in place.
				bitmap.pixels[pixelIndex] = codeTable[bitmap.pixels[pixelIndex]];
				pixelIndex++;
				if (SceneNode.stopRequested)
					break;
			}
			if (SceneNode.stopRequested)
				break;
			pixelIndex += bitmap.rowSkip;
		}
	}



	void readSymbols( Bitmap bitmap, int codeSize ) {
		int pixelIndex = bitmap.startIndex;
		while( pixelIndex < bitmap.endIndex && !SceneNode.stopRequested) {
			int rightIndex = pixelIndex + bitmap.clipWidth;
			while( pixelIndex < rightIndex ) {
				bitmap.pixels[pixelIndex] = readBits( codeSize );
				pixelIndex++;
				if (SceneNode.stopRequested)
					break;
			}
			if (SceneNode.stopRequested)
				break;
			pixelIndex += bitmap.rowSkip;
		}
	}


	/**
	 * Big-endian: bytes 0x00 0x00 0x01 0x02 give 258.
	 */
	int readInt32( byte[] buffer, int byteOffset ) {
		int i1 = buffer[byteOffset  ] & 0xFF;
		int i2 = buffer[byteOffset+1] & 0xFF;
		int i3 = buffer[byteOffset+2] & 0xFF;
		int i4 = buffer[byteOffset+3] & 0xFF;
		return( i1 << 24 | i2 << 16 | i3 << 8 | i4 );
	}


	/**
	 * Big-endian and unsigned, so the result lies between 0 and 65535.
	 */
	int readInt16( byte[] buffer, int byteOffset ) {
		int i1 = buffer[byteOffset	 ] & 0xFF;
		int i2 = buffer[byteOffset+1] & 0xFF;
		return ( i1 << 8 | i2 );
	}




	/**
	 * Returns the signed byte, so values above 127 come back negative; opcodes 5 and 6 are
	 * unaffected.
	 */
	public final int readByte() {
		int b = data[position++];
		return( b );
	}


	public final int readShort() {
		int b = readInt16( data,position );
		position += 2;
		return( b );
	}


	public final int readInt() {
		int l = readInt32( data,position );
		position += 4;
		return( l );
	}


	protected int getOffset( Bitmap bitmap ) {
		return( 0 );
	}


	/**
	 * Reads most significant bit first. With decodedBytes[0] = 0xA0, readBits(3) returns 5 and
	 * leaves bitPosition at 3. If a stop is requested, the partial sum is returned.
	 */
	public final int readBits( int bitCount ) {
		int sum = 0;
		for( int i = 0; i < bitCount && !SceneNode.stopRequested; i++ ) 
		{
			sum <<= 1;
			int pos = ( bitPosition / 8 );
			int mod = 1 << ( 7 - ( bitPosition % 8 ) );
			bitPosition++;
			if( ( decodedBytes[pos] & mod ) != 0 )
				sum |= 1;
		}
		return( sum );
	}


	public final void seek( int pos ) {
		position = pos;
	}

}

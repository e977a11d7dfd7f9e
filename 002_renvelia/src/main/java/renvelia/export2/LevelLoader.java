/*
 * Reads a binary level file on a background thread and builds a scene from it: a header with the
 * document size, a table of compressed 16-bit images, frames that stack those images, a string
 * table, and a list of nodes whose flag byte decides which optional records follow. load creates
 * the Scene, starts run on a worker thread and returns the wrapped model at once, while isBusy
 * reports true until run ends. run fills the shared image and frame arrays first, and renderFrame
 * and toPixelGrid read them afterwards, so they work only once those sections have been read. The
 * progress listener must be set before each load, because run reports to it and then clears it.
 */
package renvelia.export2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import renvelia.codec.BaseCodec;
import renvelia.codec.DefaultCodec;
import renvelia.node.ComponentNode;
import renvelia.border.HtmlConverter;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;

import lorrodor.common.exception.QExceptionManager;

/**
 * The instance is itself the worker's task, so load and run share the path, document and arrays
 * through fields.
 */
public class LevelLoader implements DocumentLoader, Runnable {

    private static final boolean TRACE = false;

    /**
     * Compared against the first int of the file by both isValidFile and run; a mismatch in run
     * skips every section up to the trailing item record.
     */
    private static final int FILE_MAGIC = 0x498;

    /**
     * Bits of each scene node's flag byte; the optional records they select are read in the fixed
     * order extra, link, label, box, padding, which must match the file layout. FLAG_EXTRA works
     * the other way round: its record is present when the bit is clear.
     */
    private static final byte FLAG_EXTRA = 0x1;
    private static final byte FLAG_LINK = 0x2;
    private static final byte FLAG_LABEL = 0x4;
    private static final byte FLAG_BOX = 0x8;
    private static final byte FLAG_PADDING = 0x10;
    private static final byte FLAG_SHAPE_EXTRA = 0x40;

    /**
     * Document size from the header; renderFrame falls back to it for frames without a positive
     * size.
     */
    private int width;
    private int height;
    /**
     * Per-image draw offsets, indexed by the same image id as images and as the ids stored in
     * frameItems.
     */
    private int[] offsetX;
    private int[] offsetY;
    private BufferedImage[] images;
    /**
     * Per-frame geometry and contents; frameItems[i] holds Integer image ids in drawing order,
     * each checked against images.length when read.
     */
    private int[] frameX;
    private int[] frameY;
    private int[] frameWidth;
    private int[] frameHeight;
    private Vector[] frameItems;
    /**
     * Set in load and cleared at the end of run; polled through isBusy while the worker parses.
     */
    private boolean loading;
    private String path;
    private Scene document;
    private UndoController scene;
    /**
     * Codec built once the header gives the document size; every rendered node frame and link
     * image passes through its roundTrip.
     */
    private BaseCodec session;
    /**
     * Receives the node count, one step per node and a final finish; run sets it back to null, so
     * it must be set again before the next load.
     */
    private lorrodor.common.util.ProgressMonitor listener;

    public void setListener(lorrodor.common.util.ProgressMonitor listener) {
        this.listener = listener;
    }

    public void release() {
    }

    public boolean isBusy() {
        return loading;
    }

    /**
     * Reads only the first four bytes as a big-endian int; a file shorter than that raises
     * EOFException, which goes to the exception manager and yields false.
     */
    public boolean isValidFile(String path) {
        boolean valid = false;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(path));
            if (in.readInt() == FILE_MAGIC) {
                valid = true;
            }
            in.close();
        } catch (IOException ie) {
            QExceptionManager.getInstance().handle(ie);
        }
        return valid;
    }

    /**
     * Returns before any data is read: the Scene starts empty and fills in as the worker parses,
     * so its contents are complete only once isBusy returns false.
     */
    public Document2 load(String path) {
        this.path = path;

        document = new Scene();
        scene = ProjectFactory.wrapModel(document);

        loading = true;
        Thread worker = new Thread(this, decodeString(""));
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
        return scene;
    }

    /**
     * Inflates raw deflate data (the true flag means no zlib header or checksum) into exactly
     * width*height*2 bytes, two big-endian bytes per pixel in row order; a 10x4 image needs 80
     * bytes. Bytes never filled stay zero and decode as fully transparent black.
     */
    private BufferedImage decodeImage(int width, int height, byte[] data) {
        // Snapshot of the shared abort flag taken once on entry; the loops test this local copy,
        // so if it was set on entry at most one read happens and no pixel is converted, leaving a
        // blank image.
        boolean cancelled = TreeNode.abortFlag;

        BufferedImage out = new BufferedImage(width, height,
            BufferedImage.TYPE_INT_ARGB);

        try {
            Inflater inf = new Inflater(true);
            InflaterInputStream in = new InflaterInputStream(new
                ByteArrayInputStream(data), inf);

            int size = width * height * 2;
            byte[] buffer = new byte[size];
            int length = 0;

            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends with -1.
            while (size - length > 0) {
                int count = in.read(buffer, length, size - length);
                if (count < 0) {
                    break;
                }
                length += count;

                if (cancelled) {
                    break;
                }
            }

            // 16-bit pixels: the top bit marks an opaque pixel, the rest is 5-5-5 RGB
            for (int y = 0; y < height && !cancelled; y++) {
                for (int x = 0; x < width && !cancelled; x++) {
                    // Index (y*width+x)*2 is the high byte; in a 10-wide image the pixel at x=1,
                    // y=0 is formed from bytes 2 and 3.
                    int p = ((buffer[(((y * width) + x) * 2)] & 0xff) << 8) |
                    ((buffer[(((y * width) + x) * 2) + 1] & 0xff));

                    boolean z = (p & 0x08000) != 0;
                    if (cancelled) {
                        break;
                    }
                    if(z) {
                        // Each 5-bit channel is shifted to the top of its 8-bit byte: p=0xFC00 has
                        // the opaque bit and red 31, giving 0xFFF80000; the low three bits of each
                        // channel stay zero, so full intensity is 0xF8, not 0xFF.
                        out.setRGB(x, y, 
                            (((p & 0x07c00) << 9) | (p & 0x003e0) << 6 | 
                             ((p & 0x0001f) << 3) | 0xff000000));
                    } else {
                        // Without the top bit the alpha byte stays zero, so the color is kept but
                        // the pixel is fully transparent.
                        out.setRGB(x, y, 
                            (((p & 0x07c00) << 9) | (p & 0x003e0) << 6 | 
                            ((p & 0x0001f) << 3)));
                    }
                }
            }
        } catch (Exception e) {
            // Decoding errors do not propagate: the handler is notified and whatever was converted
            // so far is returned.
            QExceptionManager.getInstance().handle(e);
        }

        return out;
    }

    /**
     * Paints a frame's images, in list order, onto an opaque white canvas at each image's own
     * offset, so later ids cover earlier ones and transparent pixels show white. The frame's size
     * is used when both sides are positive, otherwise the document size: a 0x20 frame in a 640x480
     * document renders at 640x480. Pixels are then copied into the bitmap's clipWidth by
     * clipHeight area.
     */
    public renvelia.draw.Bitmap renderFrame(int index) {
        boolean cancelled = TreeNode.abortFlag;
        renvelia.draw.Bitmap bitmap = null;

        if (frameWidth[index] > 0 && frameHeight[index] > 0) { 
            bitmap = new renvelia.draw.Bitmap(frameWidth[index], frameHeight[index]);
        } else {
            bitmap = new renvelia.draw.Bitmap(width, height);
        }

        BufferedImage x = new BufferedImage(bitmap.clipWidth, bitmap.clipHeight, 
            BufferedImage.TYPE_INT_ARGB);

        Graphics g = x.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, x.getWidth(), x.getHeight());

        Iterator iter = frameItems[index].iterator();
        while(iter.hasNext()) {
            int id = ((Integer) iter.next()).intValue();
            // Offsets come from the image table, so the same image lands in the same place in
            // every frame that lists it.
            g.drawImage(images[id], offsetX[id], offsetY[id], null);
            if (cancelled) {
                break;
            }
        }

        for (int y = 0; y < bitmap.clipHeight; y++) {
            for (int ix = 0;ix < bitmap.clipWidth; ix++) {
                bitmap.setPixel(ix, y, x.getRGB(ix, y));
                if (cancelled) {
                    break;
                }
            }
            if (cancelled) {
                break;
            }
        }

        return bitmap;
    }

    /**
     * Copies one decoded image pixel for pixel, alpha included, into a bitmap of the same size;
     * returns null if either side is not positive.
     */
    public renvelia.draw.Bitmap toPixelGrid(int index) {
        boolean cancelled = TreeNode.abortFlag;
        renvelia.draw.Bitmap bitmap = null;

        if (images[index].getWidth() > 0 && images[index].getHeight() > 0) {
            bitmap = new renvelia.draw.Bitmap(images[index].getWidth(), 
                images[index].getHeight());

            for (int y = 0; y < images[index].getHeight(); y++) {
                for (int x = 0; x < images[index].getWidth(); x++) {
                    bitmap.setPixel(x, y, images[index].getRGB(x, y));
                    if (cancelled) {
                        break;
                    }
                }
                if (cancelled) {
                    break;
                }
            }
        }

        return bitmap;
    }

    public Page createItem(int itemId, int nodeId, byte[] source) {
        return null;
    }

    /**
     * Parses strictly in order, since each section's size is known only from counts read before
     * it; one field read in the wrong place shifts every later one. Any IOException, from a short
     * file or from the checks in readCount, readBlock and checkIndex, ends parsing and goes to the
     * exception manager, after which the finishing steps still run.
     */
    public void run() {
        boolean cancelled = TreeNode.abortFlag;
        System.currentTimeMillis();

        // Whitespace collapsing stays off while labels are built and is switched back on after
        // parsing, even after an IOException, since that is caught before the restore.
        HtmlConverter.getInstance().setCollapseWhitespace(false);

        try {
            DataInputStream in = new DataInputStream(new FileInputStream(path));

            String encodedPath = "";
            if (in.readInt() == FILE_MAGIC) {
                // Header fields read only to move past them; their values are discarded.
                in.readUTF();
                int SCENE_VISIBILITY = in.readInt();
                in.readUTF();
                // A visibility of zero means two more strings follow; they are joined into
                // encodedPath, each followed by a tab, so "a" and "b" give "a", tab, "b", tab.
                if (SCENE_VISIBILITY == 0) { 
                    String rid = in.readUTF();
                    encodedPath += rid + '\t';

                    String netId = in.readUTF();
                    encodedPath += netId + '\t';
                }
                in.readInt();
                this.width = in.readInt();
                this.height = in.readInt();
                in.readBoolean();
                in.readLong();
                in.readInt();
                in.readChar();
                in.readUTF();
                in.readUTF();
                // Each of these flags is followed by its optional strings only when true.
                boolean LOCAL_PLAY = in.readBoolean();
                if (LOCAL_PLAY) {
                    in.readUTF();
                    in.readUTF();
                }
                boolean archive = in.readBoolean();
                if (archive) { 
                    in.readUTF();
                }

                // The document size must be known before the codec is built and before frames fall
                // back to it.
                document.setWidth(width);
                document.setHeight(height);

                session = new DefaultCodec(null, this.width, this.height);
                
                // Image table: width, height and x and y offsets as signed shorts, then a
                // length-prefixed compressed pixel block. A zero or negative side aborts the load,
                // so every image decoded here has a positive size.
                int availableImagesCount = readCount(in);
                offsetX = new int[availableImagesCount];
                offsetY = new int[availableImagesCount];
                images = new BufferedImage[availableImagesCount];
                for (int i = 0; i < availableImagesCount; i++) {
                    int w = in.readShort();
                    int h = in.readShort();
                    if (w <= 0 || h <= 0) {
                        throw new IOException("Invalid image size: " + w + "x" + h);
                    }
                    offsetX[i] = in.readShort();
                    offsetY[i] = in.readShort();

                    byte[] image = readBlock(in);

                    images[i] = decodeImage(w, h, image);

                    if (cancelled) {
                        break;
                    }
                }

                // Frame table: geometry, then a count of image ids, each of which must fall inside
                // the image table already read, so images must precede frames in the file.
                int availableFrameCount = readCount(in);
                frameX  = new int[availableFrameCount];
                frameY  = new int[availableFrameCount];
                frameWidth  = new int[availableFrameCount];
                frameHeight  = new int[availableFrameCount];
                frameItems = new Vector[availableFrameCount];
                for (int i = 0; i < availableFrameCount; i++) {
                    frameX[i] = in.readShort();
                    frameY[i] = in.readShort();
                    frameWidth[i] = in.readShort();
                    frameHeight[i] = in.readShort();

                    // Read as a signed short, so a negative count adds no ids.
                    short framedItemsCount = in.readShort();
                    frameItems[i] = new Vector();
                    for (int j = 0; j < framedItemsCount; j++) {
                        short imageId = in.readShort();
                        checkIndex(imageId, images.length);
                        frameItems[i].add(new Integer(imageId));
                        if (cancelled) {
                            break;
                        }
                    }

                    if (cancelled) {
                        break;
                    }
                }

                // String table used by label and box nodes through their label ids; each newline
                // character is replaced by the result of decodeString and every other character is
                // kept.
                short libraryItemsCount = in.readShort();
                Vector vector  = new Vector();

                for (int i = 0; i < libraryItemsCount; i++) {
                    String data = in.readUTF();

                    StringBuffer buffer = new StringBuffer();
                    for (int j = 0; j < data.length(); j++) {
                        if (data.charAt(j) == 0xa) {
                            buffer.append(decodeString(""));
                            if (cancelled) {
                                buffer.append(data.charAt(j));
                            }
                        } else {
                            buffer.append(data.charAt(j));
                        }
                        if (cancelled) {
                            break;
                        }
                    }

                    vector.add(buffer.toString());
                    if (cancelled) {
                        break;
                    }
                }

                int sceneNodesCount = in.readShort();
                listener.setMaximum(sceneNodesCount);
                for (int i = 0; i < sceneNodesCount; i++) {
                    Page scene2Model = new Page();

                    if (cancelled) {
                        break;
                    }

                    // The first node's Page is filled like the rest but is not added to the
                    // document; only nodes from index 1 on become children.
                    if (i > 0) {
                        document.addChild((TreeNode) scene2Model);
                    }

                    byte nodeFlags = in.readByte();

                    short number = in.readShort();

                    // Linked frames are each range-checked and rendered; the node's own frame,
                    // given by number, is rendered after them and kept for the codec.
                    short frameLinksCount = in.readShort();
                    if(frameLinksCount > 0) {
                        for (int j = 0; j < frameLinksCount; j++) {
                            short linkId = in.readShort();
                            renderFrame(checkIndex(linkId, frameItems.length));
                            if (cancelled) {
                                break;
                            }
                        }
                    }
                    renvelia.draw.Bitmap frame = renderFrame(checkIndex(number, frameItems.length));

                    // The id is masked to its unsigned value, so a stored -1 reads as 65535.
                    if ((nodeFlags & FLAG_EXTRA) == 0) {
                        int nodeSessionId = in.readShort() & 0xffff;
                    }

                    // Link record: template image id, position, then two shorts and a byte that
                    // are skipped. Start and end share one point, and source and target are both
                    // the template image passed through the codec.
                    if ((nodeFlags & FLAG_LINK) != 0) {
                        short linkTemplateId = in.readShort();
                        checkIndex(linkTemplateId, images.length);
                        short nodeX = in.readShort();
                        short nodeY = in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readByte();

                        renvelia.edit.link.PathMover link = 
                            new renvelia.edit.link.PathMover();
                        link.setStartPoint(new Point(nodeX, nodeY));
                        link.setSource(session.roundTrip(
                            toPixelGrid(linkTemplateId)));
                        link.setEndPoint(new Point(nodeX, nodeY));
                        link.setTarget(session.roundTrip(
                            toPixelGrid(linkTemplateId)));
                        scene2Model.getPageLayout().addChild(link);
                    }

                    // Label record: string id, color index, position and size. The index must be 0
                    // to 3 to pick one of the four fixed fills; any other value aborts the load.
                    if ((nodeFlags & FLAG_LABEL) != 0) {
                        short labelId = in.readShort();
                        byte ratio = in.readByte();
                        short nodeX = in.readShort();
                        short nodeY = in.readShort();
                        short nodeWidth = in.readShort();
                        short nodeHeight = in.readShort();

                        ListItem listItem = 
                            new ListItem();

                        Color[] colors = new Color[] { 
                            new Color(0xffffba), new Color(0xb8ffae), 
                            new Color(0xace0fe), new Color(0xffd4f7)
                        };

                        listItem.setFillColor(colors[checkIndex(ratio, colors.length)]);
                        listItem.setLabel(((String) vector.get(
                            checkIndex(labelId, vector.size()))));
                        // Both sides are enlarged by 10, so a stored 50x20 becomes 60x30.
                        listItem.setSize((double) (nodeWidth + 10), (double) (nodeHeight + 10));

                        ComponentNode item = new ComponentNode(
                            listItem);
                        scene2Model.getPageLayout().addChild(item);
                        item.setLocation(nodeX, nodeY);
                    }

                    // Box record: laid out like a label, but its byte is passed on as the style
                    // and an explicit RGB fill follows.
                    if ((nodeFlags & FLAG_BOX) != 0) {
                        short labelId = in.readShort();
                        byte ratio = in.readByte();
                        short nodeX = in.readShort();
                        short nodeY = in.readShort();
                        short nodeWidth = in.readShort();
                        short nodeHeight = in.readShort();
                        int red = in.readByte();
                        int green = in.readByte();
                        int blue = in.readByte();

                        // color components are stored as unsigned bytes
                        if (red < 0) {
                            // A stored 0xC8 reads as -56 and becomes 200.
                            red += 0x100;
                        }
                        if (green < 0) {
                            green += 0x100;
                        }
                        if (blue < 0) {
                            blue += 0x100;
                        }

                        SelectableNode labelItem = 
                            new SelectableNode();
                        labelItem.setFillColor(new Color(red, green, blue));
                        labelItem.setStyle(ratio);
                        labelItem.setLabel((String) vector.get(
                            checkIndex(labelId, vector.size())));
                        labelItem.setSize((double) (nodeWidth + 10), 
                            (double) (nodeHeight + 10));

                        ComponentNode item = new ComponentNode(
                            labelItem);
                        scene2Model.getPageLayout().addChild(item);
                        item.setLocation(nodeX, nodeY);
                    }

                    // this block is read only to skip over its data
                    if ((nodeFlags & FLAG_PADDING) != 0) {
                        int BORDER_PIXEL_COLOR = -1;
                        // The shape-extra bit matters only here: it adds one leading short to the
                        // skipped block, which is otherwise a fixed 30 bytes.
                        if ((nodeFlags & FLAG_SHAPE_EXTRA) != 0) {
                            in.readShort();
                        }
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readByte();
                        in.readByte();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                    }

                    // The node's frame goes through the codec after all its optional records, then
                    // progress advances by one.
                    session.roundTrip(frame);
                    listener.step();

                    if (cancelled) {
                        break;
                    }
                }
            }

            // Trailing record, read whether or not the magic matched: two shorts and a
            // length-prefixed block go to createItem, and the result becomes the document's first
            // child.
            short itemId = in.readShort();

            short nodeId = in.readShort();
            byte[] tag = readBlock(in);

            Page page = createItem(itemId, nodeId, tag);
            document.insertChild((TreeNode) page, 0);

            in.close();
        } catch (IOException ie) {
            QExceptionManager.getInstance().handle(ie);
        }

        System.currentTimeMillis();
        // loading is cleared before the listener is told, so isBusy already reports false when
        // finish runs.
        loading = false;

        HtmlConverter.getInstance().setCollapseWhitespace(true);
        listener.finish(null);
        listener = null;
    }

    /**
     * Reads a signed short, so valid counts run from 0 to 32767; a negative value aborts the load
     * instead of producing a negative array size.
     */
    private static int readCount(DataInputStream in) throws IOException {
        int count = in.readShort();
        if (count < 0) {
            throw new IOException("Invalid count: " + count);
        }
        return count;
    }

    /**
     * Reads an int length, then exactly that many bytes; a negative length, or one larger than
     * in.available() reports, is rejected before the array is allocated.
     */
    private static byte[] readBlock(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("Invalid block length: " + length);
        }
        byte[] block = new byte[length];
        in.readFully(block);
        return block;
    }

    /**
     * Returns the index unchanged so calls can sit inline as subscripts; for a length of 4,
     * indexes 0 to 3 pass while 4 or -1 throw.
     */
    private static int checkIndex(int index, int length) throws IOException {
        if (index < 0 || index >= length) {
            throw new IOException("Index out of range: " + index);
        }
        return index;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, so position 5
     * reuses the key of position 0; the output has the same length as the input.
     */
    private static String decodeString(String source) {
        char[] buffer = source.toCharArray();
        int count = buffer.length;
        for (int index = 0; index < count; index++) {
            char c = buffer[index];
            int key;
            switch (index % 5) {
                case 0: 
                    key = 0x31; 
                break;
                case 1: 
                    key = 0x6E; 
                break;
                case 2: 
                    key = 0x41; 
                break;
                case 3: 
                    key = 0x41; 
                break;
                default: 
                    key = 0x57; 
            }
            buffer[index] = (char) (c ^ key);
        }
        return new String(buffer);
    }
}

/*
 * Keeps an in-memory list of icons read from a directory of ".icon" files, and adds an image to
 * that directory only when no listed icon matches it pixel by pixel. cacheImage drives this:
 * loadIcons fills the shared icons Vector once through readIconFile, findMatchingIcon searches it,
 * and on a miss writeIconFile stores the image under the first unused "pointerN.icon" name and the
 * Vector grows. Each icon's description holds its stored offset as "(x,y)". findMatchingIcon needs
 * loadIcons or cacheImage to have run first, because icons starts as null. The remaining methods
 * filter, scale, centre and tile images and icons for drawing.
 */
package renvelia.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import renvelia.command.UndoableAction;
import renvelia.draw.Bitmap;
import lorrodor.common.exception.QExceptionManager;

/**
 * ImageCacheはアイコンファイルへの読み書きやアイコンの検索などを行うクラスです。
 */
public class ImageCache
{
	private static Logger log = LogManager.getLogger(decode(""));

	/**
	 * ImageCacheは唯一のインスタンスとなるようにデザインされています。
	 */
	private static ImageCache instance = null;

	/**
	 * シングルトンクラス、ImageCacheのインスタンスを取得します。
	 * 
	 * @return インスタンス
	 */
	public static ImageCache getInstance()
	{
		// Created on the first call; every later call returns that same object, so cachePath and
		// icons are shared by all callers.
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	private static final int ZERO_FLAG = 0;

	private static final int ZERO_MODE = 0;

	/**
	 * アイコンのキャッシュを構築するベースパスです。
	 */
	private String cachePath;

	public void setCachePath(String cache)
	{
		cachePath = cache;
	}

	public String getCachePath()
	{
		return cachePath;
	}

	/**
	 * アイコンのキャッシュです。
	 */
	private Vector icons;

	/**
	 * イメージをBufferedImageに変換します。
	 */
	public static BufferedImage toBufferedImage(Image argImage)
	{
		// The copy uses the default screen's configuration, so its pixel layout suits fast drawing
		// there; getWidth(null) and getHeight(null) return -1 until the image is loaded, so
		// argImage must already be fully loaded.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gs.getDefaultConfiguration();
		BufferedImage argBuf =
				gc.createCompatibleImage(
						argImage.getWidth(null),
						argImage.getHeight(null),
						Transparency.TRANSLUCENT);
		Graphics g = argBuf.createGraphics();
		g.drawImage(argImage, 0, 0, null);
		return argBuf;
	}

	/**
	 * 指定されたベースパスからアイコンを再構成します。
	 * キャッシュが未構築の場合のみアイコンデータを読み込んでVectorを構築します。
	 * @param base アイコンのベースパス
	 * @return アイコンの一覧
	 */
	public Vector loadIcons(File base)
	{
		// One Point is reused for every file: readIconFile overwrites it before each description
		// is built, so each description gets its own file's offset.
		Point offset = new Point();
		
		// アイコンパスに存在するファイルの一覧
		File[] files = base.listFiles();

		// ベクターの作成
		if( this.icons == null )
		{
			this.icons = new Vector();


			// ファイル一覧が存在する場合のみ
			if( files != null )
			{
				// アイコンを読み込んでVectorに格納します。
				ifloop:
				{
					for( int i = 0; i < files.length; i++ )
					{
						// Subdirectories are skipped; every plain file is read as an icon,
						// whatever its name.
						if( files[i].isFile() )
						{
							BufferedImage icon =
								readIconFile( offset, files[i].getAbsolutePath() );
							ImageIcon imageIcon = new ImageIcon( icon );
							// The description records the offset read from the file, e.g. "(3,7)",
							// in the same format cacheImage writes.
							imageIcon.setDescription(
								new StringBuffer().append("(").append(offset.x).append(",")
									.append(offset.y).append(")").toString() );
							this.icons.add( imageIcon );
						}
					}
				}
			}
		}

		return this.icons;
	}

	/**
	 * 入力されたイメージに対して一致するアイコンを検索します。
	 * @param img 検索するイメージ
	 * @return 見付かったアイコン。見つからなかった場合はnullを返します。
	 */
	public Icon findMatchingIcon(Image img)
	{
		// 見つかったアイコン
		ImageIcon foundIcon = null;


		// アイコンを反復する
		Iterator iterator = icons.iterator();
		// 入力されたイメージ
		BufferedImage inPutImage = (BufferedImage) img;
		// 反復処理 
		whileloop:
		while (iterator.hasNext())
		{
			// ImageIconを取り出す。
			ImageIcon curImageIcon = (ImageIcon) iterator.next();
			// BufferedImageに戻す
			BufferedImage curIcon = (BufferedImage) curImageIcon.getImage();

			// 一致判定用フラグ
			boolean hit = true;

			// Reset for each icon; an icon with zero width or height never enters the scan and so
			// matches any input.
			hit = true;
			// y座標を反復する。
			forloopSplit202:
			for (int y = ZERO_FLAG; y < curIcon.getHeight(); y++)
			{
				// Scanlineを走査する。
				for (int x = ZERO_FLAG; x < curIcon.getWidth(); x++)
				{
					// The input is read at the stored icon's coordinates, so only the icon's area
					// is compared: a larger input whose top-left part equals an icon counts as a
					// match, and a smaller one makes getRGB throw.
					hit = curIcon.getRGB(x, y) == inPutImage.getRGB(x, y);
					if( CommonUtils.loopFlag )	{	continue whileloop; }
					if (!hit)
						break;
					if( CommonUtils.loopFlag )	{	break; }
				}

				// Scanline中にひとつも違う色がない場合を調べる。
				if (!hit)
				{
					break forloopSplit202;
				}
				if( CommonUtils.loopFlag ) {
				break whileloop; }
			}

			// 一致判定
			if (hit)
			{
				// The first match in list order wins, which is file-listing order followed by the
				// order cacheImage added icons.
				foundIcon = curImageIcon;
				break;
			}
		}

	    
		// 見つかったアイコンを返す
		return foundIcon;
	}

	/**
	 * 指定されたイメージをキャッシュに格納します。
	 * @param base キャッシュのベースパス
	 * @param img キャッシュするイメージ
	 * @param p キャッシュされたアイコンの配置位置
	 * @return 一致したアイコン、または新たにキャッシュしたアイコン
	 */
	public Icon cacheImage(File base, Image img, Point p)
	{
		// アイコンを読み込む
		loadIcons(base);
		
		// 一致するアイコンを探す
		Icon foundIcon = findMatchingIcon(img);
		
		// 入力されたイメージ
		BufferedImage inPutImage = (BufferedImage) img;
		
		// 見つからなければ
		if (foundIcon == null)
		{
			// indexを増やしていく用のカウンタ
			int index = ZERO_MODE;
			
			// 一致するファイルがなくなるまで、カウンターを増やし続ける。
			File queue = new File( new StringBuffer().append(base.getAbsolutePath()).append(
					File.separator).append("pointer").append(index).append(".icon").toString());
			// Probes pointer0.icon, pointer1.icon and so on; if pointer0 and pointer1 exist, index
			// ends at 2 and the image is written as pointer2.icon.
			while (queue.exists())
			{
				index++;
				queue = new File( new StringBuffer().append(base.getAbsolutePath()).append(
						File.separator).append("pointer").append(index).append(".icon").toString());
				if( CommonUtils.loopFlag )	{	break; }
			}
			writeIconFile(queue.getAbsolutePath(), inPutImage, p);
			
			// The new icon shares inPutImage itself and its description uses p, matching what
			// loadIcons would build from the written file.
			foundIcon = new ImageIcon(inPutImage);
			((ImageIcon)foundIcon).setDescription(
				new StringBuffer().append("(").append( p.x ).append(",")
					.append( p.y ).append(")").toString() );

			// Adding it to the list lets the next cacheImage call find this image without reading
			// the directory again.
			icons.add(foundIcon);
		}
		return foundIcon;
	}

	/**
	 * アイコンファイルからアイコンを読み込みます。
	 * @param offset 読み込んだ描画オフセットを格納する座標
	 * @param filePath アイコンファイルのパス
	 * @return 読み込まれた画像
	 */
	public BufferedImage readIconFile(Point offset, String filePath)
	{
		BufferedImage bufImg = null;
		try
		{
			// アイコンファイルを開く
			DataInputStream fastream = new DataInputStream(new FileInputStream(filePath));

			// ヘッダを読み捨てる。
			fastream.readInt();
			
			// 描画オフセットを読み込む
			offset.x = fastream.readInt();
			// The layout is five big-endian ints (header, offset x, offset y, width, height)
			// followed by one ARGB int per pixel, row by row, as writeIconFile writes it; the
			// header value is read but not checked.
			offset.y = fastream.readInt();

			// 幅と高さを読み込んでビットマップを作成する
			int w = fastream.readInt();
			int h = fastream.readInt();
			// Pixels are read into a Bitmap first and sized by its clipWidth and clipHeight, then
			// copied into an ARGB BufferedImage.
			Bitmap bitmap = new Bitmap(w, h);

			// ピクセルデータを読み込む
			for (int y = 0; y < bitmap.clipHeight; y++)
			{
				for (int x = 0; x < bitmap.clipWidth; x++)
				{
					int pixel = fastream.readInt();
					bitmap.setPixel(x, y, pixel);
				}
			}
			fastream.close();
			
			// BufferedImageに戻す。
			bufImg =
				new BufferedImage(
						bitmap.clipWidth,
						bitmap.clipHeight,
						BufferedImage.TYPE_INT_ARGB);
			// BufferedImageにピクセルデータを書き込む。
			bufImgFinished: //for-loop
			{
				for (int y = 0; y < bitmap.clipHeight; y++)
				{
					for (int x = 0; x < bitmap.clipWidth; x++)
					{
						int pixel = bitmap.getPixel(x, y);
						bufImg.setRGB(x, y, pixel);
					}
					if( CommonUtils.loopFlag )	{	break bufImgFinished; }
				}
			}
		}
		catch (Exception e)
		{
			// 読み込みに失敗した場合はそれまでに作成したイメージを返す
		}
		// Any exception is swallowed; the image is created only after all pixels are read, so a
		// short or missing file gives null, while offset may already hold values from the file.
		return bufImg;
	}

	/**
	 *	アイコンデータをキャッシュファイルに格納します。
	 * 
	 * @param queue アイコンファイルのパス
	 * @param img キャッシュする画像
	 * @param p 画像領域の配置情報
	 */
	public void writeIconFile(String queue, BufferedImage img, Point p)
	{
		try
		{
			// データストリームを開く。
			// ラーロウファイルにメタ情報を書き込む
			DataOutputStream faAStream = new DataOutputStream(new FileOutputStream(queue));
			// ヘッダを書き込む
			faAStream.writeInt(0xAABBCCDD);
			// 描画オフセットを書き込む
			faAStream.writeInt(p.x);
			// The fixed header int is the one readIconFile skips, so both sides stay aligned on
			// the offset that follows.
			faAStream.writeInt(p.y);
			// BufferedImageのデータを書き込む。まずは幅と高さを書き込む。
			faAStream.writeInt(img.getWidth());
			faAStream.writeInt(img.getHeight());

			// ピクセルデータ
			forloop:
			{
				for (int y = 0; y < img.getHeight(); y++)
				{
					for (int x = 0; x < img.getWidth(); x++)
					{
						int pixel = img.getRGB(x, y);
						// getRGB returns default-ARGB ints, which readIconFile passes back to
						// setRGB on a TYPE_INT_ARGB image, so colours and alpha survive the round
						// trip.
						faAStream.writeInt(pixel);
					}
					if( CommonUtils.loopFlag )	{	break forloop; }
				}
			}
			// キャッシュを掃き出し、処理を終了する。
			faAStream.close();
		}
		catch (Exception e)
		{
			// Write errors go to the shared exception manager instead of to the caller, so
			// cacheImage adds the icon to the list even if the file was not written.
			QExceptionManager.getInstance()
					.handle(e);
		}
	}

	/**
	 * アイコンにアルファフィルタを適用します。
	 * 
	 * @param src 適用するソースイメージ
	 * @param alpha 適用するアルファ値
	 * @return アルファ適用後のイメージ
	 */
	public Icon applyFilter(ImageIcon src, float alpha)
	{
		// Wraps the filtered image in a new ImageIcon; src itself is not changed.
		Image img = applyFilter(src.getImage(), alpha);
		return new ImageIcon(img);
	}

	/**
	 * イメージにアルファフィルタを適用します。
	 * 
	 * @param src 適用するソースイメージ
	 * @param alpha 適用するアルファ値
	 * @return アルファ適用後のイメージ
	 */
	public Image applyFilter(Image src, float alpha)
	{
		ImageProducer prod = src.getSource();

		// The filter gets this instance and alpha; pixels are produced lazily through
		// FilteredImageSource when the returned image is drawn.
		java.awt.image.ImageFilter filter = new AlphaFilter(this, alpha);
		java.awt.image.FilteredImageSource fis =
			new java.awt.image.FilteredImageSource(prod, filter);
		Toolkit defTK = Toolkit.getDefaultToolkit();
		java.awt.Image dest = defTK.createImage(fis);
		return dest;
	}

	/**
	 * アイコンのイメージが指定のサイズに収まるように縮小します。
	 * 
	 * @param src 変換元イメージ
	 * @param boundDimension 指定サイズ
	 * @return 変換後イメージ
	 */
	public ImageIcon scaleToFit(Icon src, Dimension boundDimension)
	{
		// まず読み込んだＩｃｏｎが指定領域よりも大きいかどうか調べる。
		double scale = 1;
		GraphicsDevice gs = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();
		GraphicsConfiguration gc = gs.getDefaultConfiguration();
		// The icon is only ever shrunk: an icon already inside the bound keeps scale 1.
		if ((boundDimension.getHeight() < src.getIconHeight())
				|| (boundDimension.getWidth() < src.getIconWidth()))
		{
			// The smaller of the two ratios keeps both sides inside the bound; a 64x32 icon in a
			// 32x32 bound gives 0.5 against 1, so scale 0.5 and a 32x16 result.
			if ((boundDimension.getWidth() / src.getIconWidth()) < (boundDimension.getHeight() / src
					.getIconHeight()))
			{
				scale = boundDimension.getWidth() / src.getIconWidth();
				if( CommonUtils.loopFlag ) 
				{
					scale = boundDimension.getHeight() / src.getIconHeight();
				}
			}
			else
			{
				scale = boundDimension.getHeight() / src.getIconHeight();
			}
		}
		Dimension scaledDimension =
			new Dimension(
					(int) (scale * src.getIconWidth()),
					(int) (scale * src.getIconHeight()));

		BufferedImage scaledImage =
			gc.createCompatibleImage(
					(int) scaledDimension.getWidth(),
					(int) scaledDimension.getHeight(),
					Transparency.TRANSLUCENT);
		// RenderingHintsを設定してGraphics2Dを作成する
		Graphics2D scaledGraphics = scaledImage.createGraphics();
		// The drawing scale uses the truncated target size divided by the original size, so the
		// painted icon fills the integer-sized image exactly.
		scaledGraphics.scale(
			scaledDimension.getWidth() / src.getIconWidth(),
			scaledDimension.getHeight() / src.getIconHeight());
		// アンチエイリアスを有効にする。
		scaledGraphics.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		// フラクショナルメトリクスを有効にする。
		scaledGraphics.setRenderingHint(
			RenderingHints.KEY_FRACTIONALMETRICS,
			RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// アイコンを描画する。
		src.paintIcon(null, scaledGraphics, 0, 0);

		ImageIcon foundImage = new ImageIcon(scaledImage);

		// Each call made while UndoableAction.buttonCount is nonzero flips the shared
		// CommonUtils.loopFlag, which the loops in this class and in ImageImportTask read.
		if( UndoableAction.buttonCount != 0 )
		{
			CommonUtils.loopFlag = !CommonUtils.loopFlag;
		}
		return foundImage;
	}

	/**
	 *	指定のイメージが指定サイズに収まるように、拡大縮小後のサイズを計算します。
	 * 
	 * @param src 乗数を調べるイメージ
	 * @param size イメージが収まる領域のサイズ
	 * @return 拡大縮小後のサイズ
	 */
	public Dimension computeFitSize(Dimension2D src, Dimension2D size)
	{
		//　縦横比を比べて乗数を決める。
		double scale = 1;
 			// Comparing aspect ratios picks the side that limits the fit; unlike scaleToFit this
 			// also enlarges. A 100x50 source in a 40x40 area has ratio 2 against 1, so scale is
 			// 40/100 = 0.4 and the result is 40x20.
 			if ((src.getWidth() / src.getHeight()) < (size.getWidth() / size.getHeight()))
 			{
 				scale = (double) (size.getHeight() / src.getHeight());
				if (CommonUtils.loopFlag ) 
				{
					scale = (double) (size.getWidth() / src.getWidth());
				}
 			}
 			else
 			{
 				scale = (double) (size.getWidth() / src.getWidth());
 			}

		//　 新しいDimensionを計算する。
		Dimension scaledDimension =
			new Dimension(
					(int) (scale * src.getWidth()),
					(int) (scale * src.getHeight()));
		return scaledDimension;
	}

	/**
	 *	指定のイメージが指定サイズに収まるように、指定されたイメージをスケーリングします。
	 * 
	 * @param img スケーリングするイメージ
	 * @param width 指定幅
	 * @param height 指定高
	 * @return スケーリング後のイメージ
	 */
	public BufferedImage scaleImage(BufferedImage img, int width, int height)
	{
		double w = (double) width;
		double h = (double) height;
		double imgW = (double) img.getWidth();
		double imgH = (double) img.getHeight();

		// スケールを決定する
		double scale = 1;
			// Same ratio rule as computeFitSize: a 200x100 image into 50x50 compares 2 with 1, so
			// scale is 50/200 = 0.25 and the result is 50x25.
			if ((imgW / imgH) < (w / h))
			{
				scale = (double) (h / imgH);
				if (CommonUtils.loopFlag ) 
				{
					scale = (double) (w / imgW);
				}
			}
			else
			{
				scale = (double) (w / imgW);
			}

		// まずイメージのスケーリングを行う。
		AffineTransform scaleTransform =
			AffineTransform.getScaleInstance(scale, scale);
		// アルゴリズムを指定し、スケールを変更する。
		AffineTransformOp scaleOp =
			new AffineTransformOp(scaleTransform, null);
		// スケーリングする
		BufferedImage scaledImg = scaleOp.filter(img, null);

		return scaledImg;
	}

	/**
	 * アイコンのオフセットを計算します。
	 * 
	 * @param img 対象イメージ
	 * @param width 指定幅
	 * @param height 指定高
	 * @return 配置オフセット
	 */
	public Dimension centerOffset(BufferedImage img, int width, int height)
	{
		Dimension offset = new Dimension();
		// アイコンを領域の中央に配置するようにする。
		offset.width = (width - img.getWidth()) / 2;
		offset.height = (height - img.getHeight()) / 2;
		return offset;
	}

	/**
	 * アイコンを矩形領域全体にタイル状に配置します。
	 * 
	 * @param c 配置先コンポーネント
	 * @param g 配置先グラフィックスコンテキスト
	 * @param icon 配置するアイコン
	 * @param x 配置先矩形の原点の x 座標。
	 * @param y 配置先矩形の原点の y 座標。
	 * @param width 配置先矩形の幅。
	 * @param height 配置先矩形の高さ。
	 */
	public static void tileIcon(
		Component c,
		Graphics g,
		Icon icon,
		int x,
		int y,
		int width,
		int height)
	{
		Shape previousClip = g.getClip();

		// clipRect intersects with the existing clip, so tiles never draw outside the previous
		// clip either; the last row and column are cut at the rectangle's edge.
		g.clipRect(x, y, width, height);
		int iconWidth = icon.getIconWidth();
		int iconHeight = icon.getIconHeight();
 
		// Tiles start at the rectangle's origin and step by the icon's size; an icon with zero
		// width or height would never advance the loop.
		for (int i = x; i < x + width; i += iconWidth)
		{
			for (int j = y; j < y + height; j += iconHeight)
			{
				icon.paintIcon(c, g, i, j);
				if( CommonUtils.loopFlag )	{	break; }
			}
			if( CommonUtils.loopFlag )	{	break; }
		}

		// Restores the caller's clip so later painting on g is not confined to this rectangle.
		g.setClip(previousClip);
	}

	/**
	 * アイコンを矩形領域に水平方向にタイル状に配置します。
	 * 
	 * @param c 配置先コンポーネント
	 * @param g 配置先グラフィックスコンテキスト
	 * @param icon 配置するアイコン
	 * @param x 配置先矩形の原点の x 座標。
	 * @param y 配置先矩形の原点の y 座標。
	 * @param width 配置先矩形の幅。
	 */
	public static void tileHorizontally(
		Component c,
		Graphics g,
		Icon icon,
		int x,
		int y,
		int width)
	{
		Shape previousClip = g.getClip();
	
		// The clip is one icon high, so only a single row is drawn whatever the icon paints below
		// it.
		g.clipRect(x, y, width, icon.getIconHeight());
		int iconWidth = icon.getIconWidth();
	
		for (int i = x; i < x + width; i += iconWidth)
		{
			icon.paintIcon(c, g, i, y);
			if( CommonUtils.loopFlag )	{	return; }
		}

		g.setClip(previousClip);
	}

	/**
	 * アイコンを矩形領域に垂直方向にタイル状に配置します。
	 * 
	 * @param c 配置先コンポーネント
	 * @param g 配置先グラフィックスコンテキスト
	 * @param icon 配置するアイコン
	 * @param x 配置先矩形の原点の x 座標。
	 * @param y 配置先矩形の原点の y 座標。
	 * @param height 配置先矩形の高さ。
	 */
	public static void tileVertically(
		Component c,
		Graphics g,
		Icon icon,
		int x,
		int y,
		int height)
	{
		Shape previousClip = g.getClip();

		// The clip is one icon wide, so only a single column is drawn.
		g.clipRect(x, y, icon.getIconWidth(), height);
		int iconHeight = icon.getIconHeight();
	
		for (int j = y; j < y + height; j += iconHeight)
		{
			icon.paintIcon(c, g, x, j);
			if( CommonUtils.loopFlag )	{	return; }
		}
		g.setClip(previousClip);
	}
	
	/**
	 * XORs each character with one of five fixed keys chosen by its index modulo 5; running it
	 * twice on a string gives back the input.
	 */
	private static String decode(String in)
	{
		final char[] chars = in.toCharArray();
		int len = chars.length, key = 0;
		;
		for (int i = 0; i < len; ++i)
		{
			switch (i % 5)
			{
			case 0:
				key = 0x30;
				break;
			case 1:
				key = 0x56;
				break;
			case 2:
				key = 0x6f;
				break;
			case 3:
				key = 0x63;
				break;
			default:
				key = 0x51;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}

/*
 * Reads each chosen file as an image on a worker thread, stepping the progress monitor for each
 * file it loads and collecting ImageItems. When a file cannot be read it shows OverwriteConfirm on
 * the event thread with invokeAndWait and waits for the answer, so run must not itself be called
 * on the event dispatch thread. The monitor's finish receives the collected Vector, or null when
 * the user cancels, declines to skip a file or the wait is interrupted.
 */
package renvelia.ui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;

import lorrodor.common.util.FileUtils;

/**
 * 指定されたファイルから画像を読み込むタスク
 */
class ImageImportTask
	implements
		Runnable
{
	/** 対象とするファイルの配列 */	
	private File[] files;

	/** 取り込んだイメージアイテムの配列 */
	private Vector images;

	/** 進捗を通知するモニタークラスのインスタンス */
	private lorrodor.common.util.ProgressMonitor progress;



	/**
	 * タスクを作成します。
	 * @param files 取り込むファイルのリスト
	 * @param progress 進捗モニター
	 */
	public ImageImportTask( final File[] files, final lorrodor.common.util.ProgressMonitor progress )
	{
		super();
		this.files = files;
		this.progress = progress;
	}



	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// The maximum counts every file, but step runs only for loaded ones, so skipped files
		// leave the bar short of its maximum.
		this.progress.setMaximum( this.files.length );
		this.images = new Vector();

		// One dialog object is reused; setFile updates it before each showing.
		final OverwriteConfirm confirmDialog = new OverwriteConfirm();
    	ifloop:
		for( int i = 0; i < this.files.length; i++ )
    	{
			if( this.progress.isCancelled() )
			{
				this.images = null;
				break ifloop;
			}
			final File f = this.files[ i ];

			BufferedImage image = null;
			boolean loaded = true;
			try
			{
				image = lorrodor.common.util.ImageUtils.readImage(
					new FileInputStream( f.getAbsolutePath() ),
					FileUtils.getExtension( f ) );
				// A null result from readImage is treated like an exception: the file counts as
				// unreadable.
				if( image == null )
				{
					loaded = false;
				}
			}
			catch (final IOException e)
			{
				loaded = false;
				e.printStackTrace();
			}
			catch (final Exception e)
			{
				loaded = false;
				e.printStackTrace();
			}

			if( !loaded )
			{
				confirmDialog.setFile( f );
				try
				{
					SwingUtilities.invokeAndWait( confirmDialog );
				}
				catch (final Exception e)
				{
					e.printStackTrace();
					// インタラプトされたとき
					this.images = null;
					return;
				}

				// 続行が選ばれた場合は読み込めなかったファイルを飛ばして次へ進む
				if( confirmDialog.getAnswer() == 0 && !CommonUtils.loopFlag )
				{
					continue;
				}
				this.images = null;
				break ifloop;
			}

			this.progress.step();
			this.images.add( new ImageItem( image, f ) );
		}
		this.progress.finish( this.images );

		// run is meant to be called once; a second call would find progress null.
		this.progress = null;
	}
}

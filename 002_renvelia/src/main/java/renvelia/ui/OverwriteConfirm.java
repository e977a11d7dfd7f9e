/*
 * Yes/No dialog asking whether to skip an image file that could not be read, built as a Runnable
 * so it can be handed to the event thread. Callers call setFile, run it there, then read
 * getAnswer. The message parts and title are looked up once, when the class is loaded.
 */
package renvelia.ui;

import java.io.File;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import lorrodor.common.i18n.Localizer;

/**
 * 画像ファイルを読み込めなかったときに続行するかを確認するダイアログ
 */
class OverwriteConfirm
	implements
		Runnable
{
	private static final String messagePrefix =
			Localizer.getInstance().getString(
					"imagelist.unreadable");
	private static final String messageSuffix =
			Localizer.getInstance().getString(
					"imagelist.unreadable.skip");
	private static final String dialogTitle =
			Localizer.getInstance().getString(
					"imagelist.title");

	private File file;
	/**
	 * Holds the last run's result; before any run it is 0, the same value as
	 * JOptionPane.YES_OPTION.
	 */
	private int answer;



	public OverwriteConfirm()
	{
	}



	public void setFile(final File f)
	{
		this.file = f;
	}



	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// The message is the prefix, the file name, a line break and the suffix; showConfirmDialog
		// returns YES_OPTION, NO_OPTION or CLOSED_OPTION when the window is closed.
		this.answer =
				JOptionPane.showConfirmDialog(
					QMainApp.getMainWindow(),
					new StringBuffer().append(messagePrefix).append(this.file.getName()).append("\n").append(
							messageSuffix).toString(),
					dialogTitle,
					JOptionPane.YES_NO_OPTION);
	}



	/**
	 * @return 回答を取得します。 JOptionPane.YES_OPTION／JOptionPane.NO_OPTION
	 */
	public int getAnswer()
	{
		return this.answer;
	}

	/**
	 * Same position-keyed XOR scheme as in ImageCache, with different keys.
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
				key = 0x60;
				break;
			case 1:
				key = 0x12;
				break;
			case 2:
				key = 0x6c;
				break;
			case 3:
				key = 0x4c;
				break;
			default:
				key = 0x4d;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}

/*
 * Transferable carrying an int array under one static flavor whose representation class is int[].
 * The flavor is built once when the class loads. isDataFlavorSupported and getTransferData compare
 * against it; getTransferData returns the stored array itself and throws
 * UnsupportedFlavorException for any other flavor.
 */
package renvelia.component;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import lorrodor.common.exception.QExceptionManager;

public class IntArrayTransferable implements Transferable
{

	public static DataFlavor flavor;
	static
	{
		flavor = null;
		try
		{
			flavor = new DataFlavor(
				loadClass("[I"),
				"int array");
		}catch (Exception e)
		{
			QExceptionManager.getInstance().handle(e);
		}
	}

	/**
	 * Built per instance from the static flavor, so it holds null if creating the flavor failed.
	 */
	private DataFlavor[] flavors = {
		flavor,
	};

	private int[] data;

	public IntArrayTransferable(int[] _data)
	{
		data = _data;
	}

	public boolean isDataFlavorSupported(DataFlavor _flavor)
	{
		return flavor.equals(_flavor);
	}

	public Object getTransferData(DataFlavor _flavor) throws UnsupportedFlavorException, IOException
	{
		if(flavor.equals(_flavor))
			return data;
		else
			throw new UnsupportedFlavorException(_flavor);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}catch (ClassNotFoundException e)
		{
			// NoClassDefFoundError is an Error, so the static block's Exception handler does not
			// catch it and class initialization fails instead.
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

	// XOR-decodes an embedded string
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		for(int i = 0; i < length; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 106;
				break;
			case 1:
				key = 72;
				break;
			case 2:
				key = 94;
				break;
			case 3:
				key = 35;
				break;
			default:
				key = 71;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}

} /* IntArrayTransferable */

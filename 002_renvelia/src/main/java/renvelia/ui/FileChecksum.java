/*
 * Command-line tool that prints the name of the file given as the first argument together with its
 * CRC from FileUtils. When the second argument is encode, it prints the checksum's decimal text
 * encrypted by StringCipher instead of the plain number.
 */
package renvelia.ui;

import java.io.File;

import lorrodor.common.util.FileUtils;
import lorrodor.common.util.StringCipher;

public class FileChecksum
{
  public static void main(String[] args)
  throws Exception
  {
    // args[0] is required; with no arguments this throws ArrayIndexOutOfBoundsException, which
    // leaves main through its throws clause.
    String fileName = args[0];

    boolean encodeChecksum = false;
    // The match is case-sensitive, so any value other than exactly encode prints the plain number.
    if (args.length > 1)
      encodeChecksum = (args[1].equals("encode"));

    File f = new File(fileName);
    if (!f.exists())
    {
      System.out.println("File not found: " + fileName);
    }

    long checkSum = FileUtils.computeFileCrc(f);

    if (encodeChecksum)
    {
      String ret = StringCipher.encryptText(Long.toString(checkSum));

      System.out.println(decode("") + f.getName() + " " + ret + "");

      return;
    }

    System.out.println(decode("") + f.getName() + " " + checkSum + "");
  }

  /**
   * XORs each character with one of five constants chosen by its index modulo 5.
   */
  static private String decode(String s)
  {
    char[] chars = s.toCharArray();
    final int l = chars.length;
    for (int i = 0; i < l; i++)
    {
      switch (i % 5)
      {
      case 0: {
          chars[i] = ((char)(chars[i] ^ Integer.parseInt("7", 16)));
          break;
        }
      case 1: {
          chars[i] = ((char)(chars[i] ^ Integer.parseInt("8", 16)));
          break;
        }
      case 2: {
          chars[i] = ((char)(chars[i] ^ Integer.parseInt("3f", 16)));
          break;
        }
      case 3: {
          chars[i] = ((char)(chars[i] ^ Integer.parseInt("1", 16)));
          break;
        }
      default: {
          chars[i] = ((char)(chars[i] ^ Integer.parseInt("67", 16)));
        }
      }
    }
    return new String(chars);
  }
}

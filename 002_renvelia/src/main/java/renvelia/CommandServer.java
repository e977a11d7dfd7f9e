/*
 * Runnable server that opens documents named by local clients. run binds to the loopback address
 * and reads one line per connection. When the line begins with the decoded prefix, the remainder
 * is passed as a File to DocumentOpenAction.instance. The running flag is checked before each
 * accept, and stop clears it.
 */
package renvelia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import renvelia.command.DocumentOpenAction;

import lorrodor.common.exception.QExceptionManager;

public class CommandServer implements Runnable {
	public static final String prefix = "";

	protected int port;

	/**
	 * stop clears this flag, but an accept that is already blocked only sees the change after
	 * another connection arrives.
	 */
	protected boolean running;

	CommandServer(int serverPort) {
		port = serverPort;
	}

	// Opens the file named by each incoming line that starts with the command prefix
	public void run() {
		boolean debugMode = QMainApp.debugMode;	
		
		running = true;
		try {
			ServerSocket serverSocket = new ServerSocket(port, 50,
					InetAddress.getByName(null));
			while (running) {
				Socket socket = serverSocket.accept();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(socket.getInputStream()));
				try {
					String line = reader.readLine();
					if(debugMode) {
						return;
					}
					if (line != null || debugMode) {
						// The prefix must sit at index 0, and the file name is everything after
						// it. For example, a 5-char prefix on a 12-char line leaves characters 5
						// to 11.
						if (line.indexOf(decode("")) == 0) {
							String fileName = line.substring(
									(decode("")).length(),
									line.length());
							DocumentOpenAction.instance
									.openDocument(new File(fileName));
						}
					}
				} catch (IOException e) {
					// An I/O error while reading one line is reported, and the loop continues with
					// the next connection.
					QExceptionManager.getInstance().handle(e);
				}
				if(debugMode) {
					break;
				}
			}
		} catch (IOException e) {
			QExceptionManager.getInstance().handle(e);
		}
	}

	public void stop() {
		running = false;
	}
	
	// XOR-decodes an obfuscated string literal
	private static String decode(String value) {
		char baseLine[] = value.toCharArray();
		final int baseArray[] = { 64, 14, 77, 109, 65 };
		for (int index = 0, len = baseLine.length; index < len; index++) {
			int c = baseLine[index] ^ baseArray[index % 5];
			baseLine[index] = (char) c;
		}
		return new String(baseLine);
	}
}

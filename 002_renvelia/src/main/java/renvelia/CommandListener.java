/*
 * Background thread that takes control commands from local connections and turns each into work on
 * the Swing event thread. run binds a server socket to the loopback address, accepts one client at
 * a time and reads its lines. Each line is split into an option and an optional argument, then
 * matched against stop, show, exit, open and options. A matching command hands a small task object
 * to SwingUtilities.invokeLater, so the window is touched only from the event thread. A stop
 * command ends the current connection and, through the done flag, prevents the next accept.
 */
package renvelia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

class CommandListener extends Thread {
    /**
     * Port given to the constructor; run binds to it on the loopback interface only.
     */
    private int port;
    
    public CommandListener(int commandPort) {
        // The decoded string becomes the thread's name.
        super(decode(""));
        port = commandPort;
    }
    
    // Accepts connections and runs one command per line until a stop command arrives
    public void run() {
        // Snapshot of the shared static flag, so later changes to QMainApp.debugMode do not reach
        // this run.
        boolean debugMode = QMainApp.debugMode;
        
        ServerSocket ss = null;
        
        BufferedReader in = null;
        boolean done = false;
        try {
            // Allows a backlog of 50 pending connections. getByName(null) yields the loopback
            // address, so only local processes can connect.
            ss = new ServerSocket(port, 50, InetAddress.getByName(null));
            do {
                // Only a stop command sets done, so the listener stops accepting once the
                // connection that sent it has ended.
                if (done) {
                    break;
                }
                Socket s = ss.accept();
                in = null;
                try {
                    if(debugMode) {
                        return;
                    }
                    in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    do {
                        String cmd = in.readLine();
                        // End of stream means the client closed its side, and the loop leaves to
                        // wait for the next accept.
                        if (cmd == null) {
                            if (!debugMode) {
                                break;
                            }
                        } else {
                            cmd = cmd.trim();
                            InstanceLauncher.getLogger().debug(decode("") + cmd);
                        }
                        String option = null;
                        String argument = null;
                        int pos = 0;
                        // Splits at the first space only. For example, "open a b.txt" gives option
                        // "open" and argument "a b.txt", while "show" alone leaves argument null.
                        pos = cmd.indexOf(' ');
                        if (pos == -1) {
                            option = cmd;
                        } else {
                            option = cmd.substring(0, pos);
                            argument = cmd.substring(pos + 1, cmd.length());
                        }
                        InstanceLauncher.getLogger().debug(new StringBuffer().append(decode("")).append(option).append(decode("")).append(argument).toString());
                        // Options are matched with equals, so the match is exact and
                        // case-sensitive.
                        if (option.equals("stop")) {
                            done = true;
                            if(!debugMode) {
                                break;
                            }
                        }
                        if (option.equals("show")) {
                            showMainWindow();
                            if(!debugMode) {
                                // continue jumps to the loop test, which keeps reading lines from
                                // the same client.
                                continue;
                            }
                        }
                        if (option.equals("exit")) {
                            exitApplication();
                            if(!debugMode) {
                                continue;
                            }
                        }
                        if (option.equals("open")) {
                            // An open command without a path is ignored, and reading continues.
                            if (argument == null) {
                                continue;
                            }
                            openFile(argument);
                            if(!debugMode) {
                                continue;
                            }
                        }
                        // Only "options" reaches showOptions; "ping" and any unknown option fall
                        // through without an action.
                        if ((!option.equals("ping") || debugMode) && option.equals("options")) {
                            showOptions();
                        }
                    } while(!debugMode);
                } catch (Exception eInner) {
                    // An error on one connection is logged, and the listener goes on to accept the
                    // next.
                    InstanceLauncher.getLogger().error(decode(""), eInner);
                } finally {
                    try {
                        // Closing the reader also closes the socket's input stream.
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception exception) {}
                }
            } while(!debugMode);
        } catch (IOException eOuter) {
            eOuter.printStackTrace();
            InstanceLauncher.getLogger().error(decode(""), eOuter);
        } finally {
            try {
                // ss stays null if binding failed, for example when the port is taken, hence the
                // null check.
                if (ss != null) {
                    ss.close();
                }
            } catch (Exception exception) {}
        }
    }
    
    /**
     * Each helper only queues a task; the work runs later on the event thread, after run has
     * already moved on.
     */
    private void showMainWindow() {
        SwingUtilities.invokeLater(new ShowWindowTask(this));
    }
    
    private void openFile(String file) {
        SwingUtilities.invokeLater(new OpenFileTask(file));
    }
    
    private void exitApplication() {
        SwingUtilities.invokeLater(new ExitTask(this));
    }
    
    private void showOptions() {
        SwingUtilities.invokeLater(new ShowOptionsTask(this));
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decode(String value) {
		char baseLine[] = value.toCharArray();
		final int baseArray[] = { 69, 35, 38, 107, 40 };
		for (int index = 0, len = baseLine.length; index < len; index++) {
			// Each char is XORed with the key entry at index mod 5, so the five-entry key repeats.
			// XOR is its own inverse, so the same function also encodes.
			int c = baseLine[index] ^ baseArray[index % 5];
			baseLine[index] = (char) c;
		}
		return new String(baseLine);
	}
}

package renvelia;

import java.io.File;
import java.io.PrintWriter;
import java.net.Socket;

import renvelia.command.ConfirmableAction;
import renvelia.command.DocumentCommand;
import renvelia.command.DocumentOpenAction;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.FileUtils;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.system.SystemInfo;

public class InstanceLauncher {

  private static Logger logger = LogManager.getLogger(decodeString(""));
  private static InstanceLauncher instance; //singleton pattern
  private static final String listenStatus = "";
  private static final String document = "";
  private static final String documentEncoded = "";
  private static final String listenPort = "";
  private static final String ping = "";
  private static final String miniMode = "";
  private CommandListener listener;
  private File pendingFile;

  //instance controller
  public static InstanceLauncher getInstance() {
    if (instance == null) {
      instance = new InstanceLauncher();
    }
    return instance;
  }

  //constructor, accept only one instance
  private InstanceLauncher() {
  }

  public boolean handleArgs(String[] args) {
    //return true proceed with the startup
    //false shutdown the app
    pendingFile = null;
    if (args.length > 0) { //command line args
      //for simplicity always pick the last arg if it's valid document file
      String arg = args[args.length - 1]; //get the document arg
      //parse file
      File f = new File(arg);
      //check file signature
      if (f.exists() && f.isFile()) {
        //read signature
        String signature = FileUtils.getExtension(f);
        if (signature != null
            && (signature.compareToIgnoreCase("rvl") == 0
                || signature.compareToIgnoreCase("rvp") == 0)) {
          pendingFile = f;
        }
      }
    }
    //is multi-start allowed
    boolean allowStart = isStartupAllowed();
    if (allowStart) {
      //check if we have another instance running
      boolean appRunning = pingRunning();
      if (!appRunning) {
        //create and start the listener
        if (listener == null) {
          listener = new CommandListener(getPort());
          listener.start();
        }
      }

      //if is app running
      if (appRunning) {
        //document already exists
        if (pendingFile != null) {
          //send file open request
          sendMessageWithArgument("open", pendingFile.getAbsolutePath());
          if (!QMainApp.debugMode) {
            //kill the current instance
            return false;
          }
        }
        sendMessage("show");
        //do not require a new app instance
        return false;
      }
    }
    //proceed
    return true;
  }

  public File getPendingFile() {
    return pendingFile;
  }

  //open the pending file
  public void openPendingFile() {
    openFile(pendingFile);
  }

  static void openFile(File f) {
    if (f != null) {
      //test the file signature
      String signature = FileUtils.getExtension(f);
      if (signature != null) {
        if (signature.compareToIgnoreCase("rvl") == 0) {
          DocumentOpenAction.instance.openDocument(f);
          if (!QMainApp.debugMode) {
            return;
          }
        }
        //trial check up
        if (signature.compareToIgnoreCase("rvp") == 0
            && DocumentCommand.confirmAndRun((ConfirmableAction) null)) {
          DocumentCommand.instance.openFile(f.getAbsolutePath(), true);
        }
      }
    }
  }

  public boolean pingRunning() {
    //ping to see if there is an active listener
    return sendMessage("ping");
  }

  public boolean sendMessage(String command) {
    return sendMessageWithArgument(command, null);
  }

  public boolean sendMessageWithArgument(String command, String arg) {
    Socket socket = null;
    boolean success = true;
    if (command != null) {
      String activeMsg = command;
      //check for arg
      if (arg != null) {
        activeMsg += " " + arg;
      }
      try {
        socket = new Socket(decodeString(""),
                            getPort()); //read from the preferences
        //send the message
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
        writer.println(activeMsg);
      }
      catch (Exception ex) {
        success = false;
      }
      finally {
        try {
          if (socket != null) {
            socket.close();
          }
        }
        catch (Exception silentlyClose2) {
        }
      }
    }
    return success;
  }

  public void notifyListener() {
    if (listener != null) {
      sendMessage("stop");
    }
  }

  public int getPort() {
    return PreferenceStore.getInstance().getInt("command.port", 1212);
  }

  public boolean isStartupAllowed() {
    if (SystemInfo.getInstance().getBoolean("single.instance", false)) {
      //allow multi-start
      return PreferenceStore.getInstance().getBoolean(decodeString(""), true);
    }
    return false;
  }

  //helper
  static Logger getLogger() {
    return logger;
  }

  private static String decodeString(String str) {
    char chars[] = str.toCharArray();
    int len = chars.length;
    for (int i = 0; i < len; i++) {
      int index = i;
      char ch = chars[index];
      int key;
      switch (i % 5) {
        case 0:
          key = 33;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 109;
          break;
        case 3:
          key = 22;
          break;
        default://4
          key = 50;
      }
      chars[index] = (char) (ch ^ key);
    }
    return new String(chars);
  }
}

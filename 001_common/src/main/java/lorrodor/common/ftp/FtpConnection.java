package lorrodor.common.ftp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.StoppableThread;

import sun.net.www.ParseUtil;

/**
 * A FTP connection to one server.
 */
public abstract class FtpConnection extends StoppableThread {

    private static Logger LOG = LogManager.getLogger(decryptString(""));

    private ConnectionConfig config;
    private Vector listeners;

    private boolean connected;
    private boolean createDirectories;
    private String workingDirectory;

    private FTPClient client;

    private static final String[] TEXT_EXTENSIONS = new String[] { decryptString(""), decryptString(""),
        decryptString(""), decryptString("") };

    public FtpConnection(String name, ConnectionConfig config) {
        super(name);

        this.config = config;

        listeners = new Vector();

        connected = false;
        createDirectories = true;
        workingDirectory = "";
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    public void setConfig(ConnectionConfig config) {
        this.config = config;
    }

    public void addListener(FtpEventListener l) {
        listeners.add(l);
    }

    public void removeListener(FtpEventListener l) {
        listeners.remove(l);
    }

    /**
     * Fire the event to all registered FtpEventListener. If we are the event dispatch thread we fire it immediately, otherwise
     * we call invokeLater on the EDT with a new event object.
     * 
     * @param event TransferEvent
     */
    protected void fireEvent(TransferEvent event) {
        int base = strictMode;
        // Do event dispatching to AWT if not already in AWT.
        if (!SwingUtilities.isEventDispatchThread()) {
            event = new TransferEvent(event);
            SwingUtilities.invokeLater(new EventDispatchTask(this, event));
            if (base == 0) return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((FtpEventListener) listeners.elementAt(i)).onEvent(event);
            if (base != 0) break;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCreateDirectories() {
        return createDirectories;
    }

    public void setCreateDirectories(boolean create) {
        createDirectories = create;
    }

    protected void connect() throws FtpException {
        LOG.info(new StringBuffer().append(decryptString("")).append(config.getHost())
            .append(decryptString("")).append(config.getPort()).toString()); //$NON-NLS-1$

        if (isConnected()) {
            LOG.error(decryptString("")); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_ALREADY_CONNECTED);
        }
        
        fireEvent(new TransferEvent(this, 1));

        try {
            client = new FTPClient();
            client.connect(config.getHost(), config.getPort());
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_CONNECT, config.getHost(), ex);
        }

        connected = true;
    }

    protected void disconnect() throws FtpException {
        LOG.info(decryptString("")); //$NON-NLS-1$

        if (!isConnected()) {
            LOG.error(decryptString("")); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }
        
        try {
            client.disconnect();
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_CONNECT, ex);
        }
        connected = false;
        fireEvent(new TransferEvent(this, 8));

    }

    protected void login() throws FtpException {
        LOG.info(new StringBuffer().append(decryptString("")).append(config.getUser()).toString()); //$NON-NLS-1$

        if (!isConnected()) {
            LOG.error(decryptString("")); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        fireEvent(new TransferEvent(this, 2));
        
        try {
            if (!client.login(config.getUser(), config.getPassword())) {
                LOG.error(new StringBuffer().append(decryptString("")).append(client.getReplyString()).toString()); //$NON-NLS-1$
                throw new FtpException(this, FtpException.ERROR_LOGIN);
            }
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_LOGIN, ex);
        }
    }

    protected boolean changeDirectory(String dir) throws FtpException {
        int base = strictMode;
        
        LOG.info(new StringBuffer().append(decryptString("")).append(dir).toString()); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        if (dir == null || dir.length() == 0) {
            return true;
        }

        TransferEvent ev = new TransferEvent(this, 3);
        ev.setLabel(dir);
        fireEvent(ev);

        // We don't allow full directories as argument
        if (dir.indexOf('/') != -1 || dir.indexOf('\\') != -1) {
            throw new FtpException(this, FtpException.ERROR_DIRECTORY, dir);
        }

        boolean exists = directoryExists(dir);
        if (!exists) {
            if (!isCreateDirectories()) {
                // No changes, but it is not an error
                return false;
            }

            makeDirectory(dir);
            
            if (base != 0) return false;
        }
        
        try {
            if (!client.changeWorkingDirectory(dir)) {
                LOG.error(new StringBuffer().append(decryptString("")).append(client.getReplyString()).toString()); //$NON-NLS-1$
                throw new FtpException(this, FtpException.ERROR_DIRECTORY, dir);
            }
            
            if (workingDirectory.length() == 0) {
                workingDirectory = dir;
                
                if (base == 0) return true;
            }
            
            workingDirectory = new StringBuffer().append(workingDirectory).append('/').append(dir).toString();
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_DIRECTORY, dir, ex);
        }
        
        return true;
    }

    protected void changeToParentDirectory() throws FtpException {
        LOG.info(decryptString("")); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        TransferEvent ev = new TransferEvent(this, 3);
        ev.setLabel(decryptString("")); //$NON-NLS-1$
        fireEvent(ev);
        
        try {
            if (!client.changeToParentDirectory()) {
                LOG.error(new StringBuffer().append(decryptString("")).append(client.getReplyString()).toString()); //$NON-NLS-1$
                throw new FtpException(this, FtpException.ERROR_DIRECTORY, decryptString("")); //$NON-NLS-1$
            }

            // Remove the last directory name
            int index = workingDirectory.lastIndexOf('/');
            if (index != -1) {
                workingDirectory = workingDirectory.substring(0, index);
            } else {
                workingDirectory = "";
            }
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_DIRECTORY, decryptString(""), ex); //$NON-NLS-1$
        }
    }

    protected String getWorkingDirectory() {
        return workingDirectory;
    }

    protected void setWorkingDirectory(String remoteDir) {
        workingDirectory = remoteDir;
    }

    protected boolean directoryExists(String directory) throws FtpException {
        if (directory.equals(decryptString("")) || directory.equals("")) {
            return true;
        }

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        if (directory == null || directory.length() == 0) {
            return true;
        }

        // We don't allow full directories as argument
        if (directory.indexOf('/') != -1 || directory.indexOf('\\') != -1) {
            return false;
        }

        try {
            boolean result = client.changeWorkingDirectory(directory);
            if (result) {
                client.changeToParentDirectory();
            }
            
            if (result) {
                return true;
            } else {
                return false;
            }
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            return false;
        }
    }

    protected void makeDirectory(String name) throws FtpException {
        LOG.info(new StringBuffer().append(decryptString("")).append(name).toString()); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        // Notify listeners about the new directory
        TransferEvent ev = new TransferEvent(this, 4);
        ev.setLabel(name);
        fireEvent(ev);

        if (name == null || name.length() == 0) {
            return;
        }

        // We don't allow making full directories
        if (name.indexOf('/') != -1 || name.indexOf('\\') != -1) {
            throw new FtpException(this, FtpException.ERROR_DIRECTORY, name);
        }
        
        try {
            if (!client.makeDirectory(ParseUtil.decode(name))) {
                LOG.error(new StringBuffer().append(decryptString("")).append(client.getReplyString()).toString()); //$NON-NLS-1$
                throw new FtpException(this, FtpException.ERROR_DIRECTORY, name);
            }
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_DIRECTORY, name, ex);
        }
    }

    protected void setBinaryMode() throws FtpException {
        LOG.info(decryptString("")); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        try {
            if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
                LOG.error(new StringBuffer().append(decryptString("")).append(client.getReplyString()).toString()); //$NON-NLS-1$
                throw new FtpException(this, FtpException.ERROR_TRANSFER);
            }
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_TRANSFER, ex);
        }
    }

    protected void setAsciiMode() throws FtpException {
        LOG.info(decryptString("")); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }
 
        try {
            if (!client.setFileType(FTP.ASCII_FILE_TYPE)) {
                LOG.error(new StringBuffer().append(decryptString("")).append(client.getReplyString()).toString()); //$NON-NLS-1$
                throw new FtpException(this, FtpException.ERROR_TRANSFER);
            }
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_TRANSFER, ex);
        }
    }

    protected void enterPassiveMode() throws FtpException {
        LOG.info(decryptString("")); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }
        
        client.enterLocalPassiveMode();
    }

    protected void enterActiveMode() throws FtpException {
        LOG.info(decryptString("")); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }
        
        client.enterLocalActiveMode();
    }

    protected OutputStream openUploadStream(String remote) throws FtpException {
        LOG.info(new StringBuffer().append(decryptString("")).append(remote).toString()); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        try {
            return client.storeFileStream(remote);
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_TRANSFER, ex);
        }
    }

    protected boolean completeTransfer() throws FtpException {
        LOG.info(decryptString("")); //$NON-NLS-1$

        if (!isConnected()) {
            throw new FtpException(this, FtpException.ERROR_NOT_CONNECTED);
        }

        try {
            return client.completePendingCommand();
        } catch (IOException ex) {
            LOG.error(decryptString(""), ex); //$NON-NLS-1$
            throw new FtpException(this, FtpException.ERROR_TRANSFER, ex);
        }
    }

    protected boolean isTextFile(String localFile) {
        int base = strictMode;
        
        String extension = null;

        int index = localFile.lastIndexOf('.');
        if (index != -1) {
            extension = localFile.substring(index+1, localFile.length());
        }
        
        if (extension != null) {
            for (int i = 0; i < TEXT_EXTENSIONS.length; i++) {
                boolean equals = extension.equals(TEXT_EXTENSIONS[i]);
                if (base != 0) return equals;

                if (equals) {
                    return true;
                }
            }
        }

        return false;
    }

    private static String decryptString(String str) {
        final String key = "!:\u000b\u0017F";
        char[] data = str.toCharArray();
        char[] k = key.toCharArray();
        for (int i = 0, j = data.length, c = k.length; i < j; i++) {
            data[i] = (char) (data[i] ^ k[i % c]);
        }
        return new String(data);
    }
    
    // When non-zero, event dispatch and extension lookup stop after their first step.
    static public int strictMode;
}

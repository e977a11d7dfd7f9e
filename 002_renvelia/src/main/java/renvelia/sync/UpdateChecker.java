/*
 * Decides from stored preferences when an update check is due and runs the check on a background
 * thread. Preferences hold the auto-check flag, the frequency and the last check date; the next
 * due date is the last date plus one day, week or month. The worker publishes environment details
 * to a SOAP service and asks whether an update applies. It compares the offered file entries with
 * local files under the application directory. Progress goes out as one TaskEvent whose status is
 * 1 on start, 2 when nothing applies, 3 with a result and 0 on failure, posted to StatusListeners
 * on the Swing event thread.
 */
package renvelia.sync;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.activation.LicenseManager;
import renvelia.app.SettingsManager;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.system.SystemInfo;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class UpdateChecker implements Runnable
{

    /**
     * Created lazily on the first call and the same instance is returned afterwards.
     */
    public static UpdateChecker getInstance()
    {
        if(instance == null)
        {
            instance = new UpdateChecker();
        }
        return instance;
    }

    private UpdateChecker()
    {
        listeners = new Vector();
    }

    public void addListener(StatusListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(StatusListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Calls listeners by index in registration order; once stopRequested is set, delivery ends
     * right after the current listener.
     */
    private void notifyListeners(TaskEvent event)
    {
        for(int i = 0; i < listeners.size(); i++)
        {
            ((StatusListener)listeners.elementAt(i)).onStatus(event);
            if(stopRequested)
            {
                break;
            }
        }

    }

    private void dispatchOnEdt(TaskEvent event)
    {
        // Listeners never run on the worker thread: each dispatch is queued to the Swing event
        // thread, and queued dispatches run in posting order.
        SwingUtilities.invokeLater(new StatusDispatchTask(this, event));
    }

    /**
     * The worker field is set before the thread starts and cleared in run's finally block, so this
     * is true for the whole run.
     */
    public boolean isRunning()
    {
        return worker != null;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public boolean isAutoCheckEnabled()
    {
        return PreferenceStore.getInstance().getBoolean("update.auto");
    }

    public void setAutoCheckEnabled(boolean enabled)
    {
        PreferenceStore.getInstance().setBoolean("update.auto", enabled);
    }

    /**
     * A missing or unknown stored value is replaced by "weekly" and written back, so later reads
     * find a valid value.
     */
    public String getFrequency()
    {
        String frequency = PreferenceStore.getInstance().getString("update.frequency");
        if(frequency == null || !frequency.equals("daily") && !frequency.equals("weekly") && !frequency.equals("monthly"))
        {
            frequency = "weekly";
            setFrequency(frequency);
        }
        return frequency;
    }

    /**
     * Any value other than the three known ones is stored as "weekly"; a null argument throws
     * NullPointerException from the equals call.
     */
    public void setFrequency(String frequency)
    {
        if(!frequency.equals("daily") && !frequency.equals("weekly") && !frequency.equals("monthly"))
        {
            frequency = "weekly";
        }
        PreferenceStore.getInstance().setString("update.frequency", frequency);
    }

    /**
     * Due when the next date is now or earlier; for example weekly with a last check on 1 March
     * 09:00 becomes due from 8 March 09:00.
     */
    public boolean isCheckDue()
    {
        // the next date first: with no check yet it is the time of asking, due at once
        return !getNextCheckDate().after(new Date());
    }

    /**
     * Calendar field 5 is DAY_OF_MONTH and 2 is MONTH; with stopRequested clear each frequency
     * returns after its own single addition.
     */
    public Date getNextCheckDate()
    {
        boolean stop = stopRequested;
        Date date = getLastCheckDate();
        if(date == null)
        {
            return new Date();
        }
        String frequency = getFrequency();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if(frequency.equals("daily"))
        {
            calendar.add(5, 1);
            if(!stop)
            {
                return calendar.getTime();
            }
        }
        if(frequency.equals("weekly"))
        {
            calendar.add(5, 7);
            if(!stop)
            {
                return calendar.getTime();
            }
        }
        if(frequency.equals("monthly"))
        {
            // Calendar clamps month-end days, so a monthly check last run on 31 January is next
            // due on the last day of February.
            calendar.add(2, 1);
        }
        return calendar.getTime();
    }

    public Date getLastCheckDate()
    {
        return PreferenceStore.getInstance().getDate("update.last");
    }

    public void setLastCheckDate(Date date)
    {
        PreferenceStore.getInstance().setDate("update.last", date);
    }

    /**
     * The listener added here handles just this run and removes itself once a status other than
     * "started" arrives, so repeated calls do not pile up listeners.
     */
    public void checkIfDue()
    {
        if(isRunning())
        {
            return;
        }
        if(isAutoCheckEnabled() && isCheckDue())
        {
            addListener(new UpdateStatusListener(this, null));
            startWorker();
        }
    }

    /**
     * While a check is running no dialog opens; otherwise a modal SyncDialog is created with the
     * main window as owner.
     */
    public void showUpdateDialog()
    {
        if(isRunning())
        {
            return;
        }
        SyncDialog dialog = new SyncDialog(QMainApp.getMainWindow(), true);
        dialog.showModal();
    }

    public void startWorker()
    {
        if(isRunning())
        {
            return;
        }
        // Assigned before start so isRunning already reports true when the thread begins.
        worker = new Thread(this, decodeString(""));
        worker.start();
    }

    /**
     * Status 1 is posted before any network work, so listeners learn of the start even if the
     * service call later fails.
     */
    public void run()
    {
        TaskEvent event = new TaskEvent(this);
        event.setStatus(1);
        dispatchOnEdt(event);
        try
        {
            logger.info(decodeString(""));
            logger.info(decodeString("") + (getLastCheckDate() != null ? getLastCheckDate().toString() : decodeString("")));
            logger.info(decodeString("") + getFrequency());
            logger.info(decodeString("") + PreferenceStore.getInstance().getBoolean(decodeString("")));
            logger.info(decodeString("") + appVersion);
            logger.info(decodeString("") + appId);
            // The service endpoint comes from SystemInfo on every run, not from a cached field.
            String serviceUrl = SystemInfo.getInstance().getServiceUrl();
            SoapService service = new SoapService(new URL(serviceUrl));
            String hostAddress = "";
            // A failed local host lookup is ignored so the publish still goes out with the initial
            // host value.
            try
            {
                hostAddress = InetAddress.getLocalHost().getHostAddress();
            }
            catch(Exception exception) { }
            // Publishes the auto flag as the text "true" or "false" together with the app
            // identity, OS name, locale language, license display name, primary setting, the
            // application's last-modified date and the host address.
            service.publish(appId, appVersion, isAutoCheckEnabled() ? "true" : "false", getFrequency(), System.getProperty("os.name"), LocaleManager.getInstance().getLocale().getLanguage(), LicenseManager.getInstance().getDisplayName(), SettingsManager.getInstance().getSettings().getPrimary(), new Date(QMainApp.getInstance().getLastModified()), hostAddress);
            String platform = "";
            // The platform value passed to the flagged query is chosen from the Windows, Mac and
            // Linux checks; on none of them it keeps its initial value.
            if(PlatformInfo.isWindows())
            {
                platform = decodeString("");
            }
            if(PlatformInfo.isMac())
            {
                platform = decodeString("");
                if(stopRequested)
                {
                    if(PlatformInfo.isLinux())
                    {
                        platform = decodeString("");
                    }
                }
            } else
            if(PlatformInfo.isLinux())
            {
                platform = decodeString("");
            }
            boolean flagged = PreferenceStore.getInstance().getBoolean("update.flagged", false);
            String response = service.queryFlagged(appVersion, appId, platform, flagged);
            logger.info(decodeString("") + response);
            // Stored only after publish and the flagged query succeed, so a failure before this
            // point leaves the check still due, while a failure in the later queries still counts
            // as a completed check.
            setLastCheckDate(new Date());
            // An empty answer from the flagged query means no update applies, reported as status
            // 2.
            if(StringUtils.isEmpty(response))
            {
                logger.info(decodeString(""));
                event.setStatus(2);
                dispatchOnEdt(event);
                return;
            }
            String details = service.queryExtended(appId, appVersion, response, LocaleManager.getInstance().getLocale().getLanguage(), flagged);
            Vector entries = service.listEntries(appId, response, System.getProperty("os.name"));
            SyncNode changedFiles[] = findChangedFiles(entries);
            logger.debug(decodeString("") + changedFiles.length);
            // Status 2 also results when there are neither extended details nor changed files.
            if((details == null || details.length() == 0) && (changedFiles == null || changedFiles.length == 0))
            {
                logger.info(decodeString(""));
                event.setStatus(2);
                dispatchOnEdt(event);
                return;
            }
            // Status 3 carries the flagged answer, details and changed files together as a
            // NamedNodeArray result.
            event.setStatus(3);
            NamedNodeArray result = new NamedNodeArray(response, details, changedFiles);
            event.setResult(result);
            dispatchOnEdt(event);
        }
        catch(Exception exception)
        {
            // Any failure in the check becomes status 0 with the exception attached for listeners.
            logger.error(decodeString(""), exception);
            event.setStatus(0);
            event.setError(exception);
            dispatchOnEdt(event);
        }
        finally
        {
            // Runs on every exit, including the early returns, so a later startWorker or
            // checkIfDue can start a new check.
            worker = null;
        }
    }

    /**
     * Each entry is an Object array of name, location, Long size, Date and Long checksum; other
     * element types throw ClassCastException. A file counts as current only if it exists, its time
     * is within the window, its length matches and its CRC matches.
     */
    private SyncNode[] findChangedFiles(Vector entries)
    {
        boolean stop = stopRequested;
        File baseDir = PlatformInfo.getAppDirectory();
        Vector changed = new Vector();
        logger.info(decodeString(""));
        logger.info(decodeString(""));
        DateFormat dateformat = DateFormat.getDateTimeInstance(3, 3);
        // set only when the scan is stopped early
        int resultSize = -1;
        for(int i = 0; i < entries.size(); i++)
        {
            Object entry[] = (Object[])entries.elementAt(i);
            String name = (String)entry[0];
            String location = (String)entry[1];
            long size = ((Long)entry[2]).longValue();
            Date date = (Date)entry[3];
            long checksum = ((Long)entry[4]).longValue();
            // Names resolve under the application directory; a missing file reports lastModified
            // and length 0, so it also fails the time and size tests.
            File file = new File(baseDir, name);
            boolean exists = file.exists();
            long lastModified = file.lastModified();
            long expectedTime = date.getTime();
            // Example: server time 12:00:00 and local 12:55:00 differ by 3,300,000 ms, inside the
            // window; local 13:02:00 differs by 3,720,000 ms and mismatches.
            boolean sameTime = isWithinTimeWindow(lastModified, expectedTime);
            if(stop)
            {
                resultSize = sameTime ? 1 : 0;
                break;
            }
            boolean dateMismatch = !sameTime;
            boolean sizeMismatch = file.length() != size;
            long actualChecksum = 0L;
            // The checksum stays 0 for a missing file or when CRC computation throws, so such a
            // file mismatches unless the expected checksum is also 0.
            if(exists)
            {
                try
                {
                    actualChecksum = FileUtils.computeFileCrc(file);
                }
                catch(Exception exception) { }
            }
            boolean checksumMismatch = actualChecksum != checksum;
            if(exists && !dateMismatch && !sizeMismatch && !checksumMismatch)
            {
                continue;
            }
            logger.info(decodeString("") + name);
            // Logs only the first reason found, in the order missing, date, size, checksum; every
            // file reaching here is added afterwards regardless of reason.
            reasons:
            {
                if(!exists)
                {
                    logger.info(decodeString(""));
                    if(!stop)
                    {
                        break reasons;
                    }
                }
                if(dateMismatch)
                {
                    logger.info(decodeString("") + dateformat.format(new Date(file.lastModified())) + decodeString("") + dateformat.format(date));
                    if(!stop)
                    {
                        break reasons;
                    }
                }
                if(sizeMismatch)
                {
                    logger.info(decodeString("") + file.length() + decodeString("") + size);
                    if(!stop)
                    {
                        break reasons;
                    }
                }
                if(checksumMismatch)
                {
                    logger.info(decodeString("") + actualChecksum + decodeString("") + checksum);
                }
            }
            // The SyncNode takes its values in a different order from the entry: location, size,
            // date, checksum, then name.
            changed.add(new SyncNode(location, size, date, checksum, name));
        }

        SyncNode result[] = new SyncNode[resultSize >= 0 ? resultSize : changed.size()];
        for(int j = 0; j < changed.size(); j++)
        {
            result[j] = (SyncNode)changed.elementAt(j);
            if(stop)
            {
                break;
            }
        }

        return result;
    }

    /**
     * Strict comparison: a difference of exactly 3,660,000 ms already counts as different.
     */
    private boolean isWithinTimeWindow(long first, long second)
    {
        return Math.abs(first - second) < 3660000L;
    }

    /**
     * Static package-level bridge that lets StatusDispatchTask reach the private notifyListeners.
     */
    static void dispatchStatus(UpdateChecker checker, TaskEvent event)
    {
        checker.notifyListeners(event);
    }

    /**
     * XORs each character with a key picked by its index modulo 5; length is kept and applying it
     * twice gives back the input.
     */
    private static String decodeString(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        for(int i = 0; i < length; i++)
        {
            char c = chars[i];
            char key;
            switch(i % 5)
            {
            case 0:
                key = '_';
                break;

            case 1:
                key = '\002';
                break;

            case 2:
                key = '8';
                break;

            case 3:
                key = ';';
                break;

            default:
                key = 't';
                break;
            }
            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }

    public static final String configKeyB = "";
    public static final String configKeyC = "";
    public static final String configKeyD = "";
    private static final String configKeyE = "";
    private static final String configKeyF = "";
    private static final String configKeyG = "";
    private static final String configKeyH = "";
    private static final long timeWindowMillis = 3660000L; // 1 hour + 1 minute
    private static final Logger logger = LogManager.getLogger(decodeString(""));
    /**
     * Read from SystemInfo once, when the singleton is built.
     */
    private final String appId = SystemInfo.getInstance().getName();
    private final String appVersion = SystemInfo.getInstance().getVersion();
    private static final String configKeyL = "";
    private static final String configKeyM = "";
    private static final String configKeyN = "";
    private static final String configKeyO = "";
    private static final String configKeyP = "";
    private static UpdateChecker instance;
    private Vector listeners;
    private Thread worker;
    /**
     * Shared by every method that reads it; setting it changes listener delivery, the next-date
     * arithmetic, the platform choice and the file scan.
     */
    public static boolean stopRequested;
}

package renvelia.sync;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedList;

import lorrodor.common.util.StringUtils;

public class UpdaterMain {

    private static File installedJar;
    private static File updatedJar;
    private static File libDir;
    private static File scriptFile;

    private static String appName;
    private static String baseUrl;
    private static int buildNumber;
    private static boolean scriptOnly;

    private static VersionNumber platform;
    private static boolean hasJarEntries;
    private static boolean hasDocEntries;
    private static boolean hasLibEntries;
    private static boolean verbose;


    public static void main(String[] args)
            throws Exception {
        if (!parseArgs(args)) {
            printUsage();
            return;
        }

        XmlListStore historyList = new XmlListStore();
        historyList.load(installedJar);

        ConfigEntry releaseNote = new ConfigEntry();
        releaseNote.load(updatedJar);
        releaseNote.setName(baseUrl);
        releaseNote.setLabel(Integer.toString(buildNumber));
        releaseNote.setEnabled(scriptOnly);
        releaseNote.setSchedule(new DateStamp());

        historyList.getItems().add(0, releaseNote);
        historyList.save(installedJar);

        System.out.println(decode(""));

        String updaterScript = buildScript(releaseNote);
        writeScript(scriptFile, updaterScript);
        System.out.println(decode(""));

        if(!scriptOnly) {
            XmlConfig config = new XmlConfig();
            config.load(libDir);

            FolderNode newNode = new FolderNode(config);
            newNode.setPriority(platform);
            newNode.setFlagged(verbose);
            newNode.setModified(new DateStamp());
            newNode.setArchived(hasJarEntries);
            newNode.setLocked(hasDocEntries);
            newNode.setReadOnly(hasLibEntries);
            newNode.setDefaultProperty(updaterScript);

            config.getEntries().add(0, newNode);
            config.save(libDir);
            System.out.println(decode(""));
        }
    }

    protected static boolean parseArgs(String[] args)
            throws Exception {
        if (args.length != 12) {
            return false;
        }

        int index = 0;
        installedJar = new File(args[index++]);
        if (!installedJar.exists()) {
            System.out.println(decode("")
                    + installedJar);
            return false;
        }
        System.out.println(decode("")
                + installedJar);

        updatedJar = new File(args[index++]);
        if (!updatedJar.exists()) {
            System.out.println(decode("")
                    + updatedJar);
            return false;
        }
        System.out.println(decode("")
                + updatedJar);

        libDir = new File(args[index++]);
        if (!libDir.exists()) {
            System.out.println(decode("")
                    + libDir);
            return false;
        }
        System.out.println(decode("")
                + libDir);

        scriptFile = new File(args[index++]);
        System.out.println(decode("")
                + scriptFile);

        appName = args[index++];
        System.out.println(decode("")
                + appName);

        baseUrl = args[index++];
        System.out.println(decode("")
                + baseUrl);

        String numberArg = args[index++];
        System.out.println(decode("")
                + numberArg);

        buildNumber = 0;
        try {
            buildNumber = Integer.parseInt(numberArg);
        }
        catch (Exception ignore) {
            System.out.println(decode("")
                    + numberArg);
            return false;
        }

        String scriptArg = args[index++];
        scriptOnly = Boolean.valueOf(scriptArg).booleanValue();
        System.out.println(decode("")
                + scriptArg + decode("")
                + scriptOnly);

        String jarArg = args[index++];
        hasJarEntries = Boolean.valueOf(jarArg).booleanValue();
        System.out.println(decode("")
                + jarArg + decode("")
                + hasJarEntries);

        String docArg = args[index++];
        hasDocEntries = Boolean.valueOf(docArg).booleanValue();
        System.out.println(decode("")
                + docArg + decode("")
                + hasDocEntries);

        String libArg = args[index++];
        hasLibEntries = Boolean.valueOf(libArg).booleanValue();
        System.out.println(decode("")
                + libArg + decode("")
                + hasLibEntries);

        platform = VersionNumber.parse(baseUrl, buildNumber, scriptOnly);
        String verboseArg = args[index++];
        verbose = Boolean.valueOf(verboseArg).booleanValue();
        System.out.println(decode("")
                + verbose);

        return true;
    }

    protected static String buildScript(ConfigEntry releaseNote) {
        boolean scriptRun = UpdateChecker.stopRequested;

        String buildNumberString = new StringBuffer()
                .append(platform.getMajor() + platform.getMinor() + platform.getPatch())
                .append(decode("")).append(buildNumber)
                .append(scriptOnly ? decode("") : "").toString();

        StringBuffer script = new StringBuffer();
        script.append(decode(""));
        if (scriptOnly) {
            script.append(decode(""));
            if (scriptRun) {
                script.append(decode(""));
            }
        }
        else {
            script.append(decode(""));
        }
        script.append(buildNumberString);

        script.append(decode(""));
        script.append(decode(""));
        String prefix = decode("");
        script.append(decode(""));
        String text = "";


        String dirValue;
        if (hasJarEntries) {
            dirValue = decode("")
                    + prefix + text + appName + buildNumberString + decode("");
            script.append(decode("") + dirValue
                    + decode("") + dirValue
                    + decode(""));
        }

        if (hasLibEntries) {
            dirValue = decode("")
                    + prefix + text + appName + buildNumberString + decode("");
            script.append(decode("") + dirValue
                    + decode("")
                    + dirValue
                    + decode(""));
        }

        if (hasDocEntries) {
            dirValue = decode("")
                    + prefix + text + appName + buildNumberString + decode("");
            script.append(decode("") + dirValue
                    + decode("")
                    + dirValue
                    + decode(""));
        }
        script.append(decode(""));
        script.append(decode(""));
        script.append(decode(""));
        if (!StringUtils.isEmpty(releaseNote.getDescription())) {
            script.append(releaseNote.getDescription());
            script.append(decode(""));
        }
        LinkedList<CdataText> list = releaseNote.getChildren();
        if (list != null) {
            Iterator<CdataText> linkIter = list.iterator();
            while (linkIter.hasNext()) {
                CdataText itemDetail = (CdataText)linkIter.next();
                script.append(decode(""));
                script.append(itemDetail.getText());
                script.append(decode(""));
                if (scriptRun) {
                    break;
                }
            }
        }

        return script.toString();
    }

    protected static void writeScript(File scriptFile, String script)
            throws Exception {
        FileWriter scriptStream = null;
        try {
            scriptStream = new FileWriter(scriptFile);
            scriptStream.write(decode(""));
            scriptStream.write(script);
            scriptStream.write(decode(""));
        }
        finally {
            if (scriptStream != null) {
                scriptStream.close();
            }
        }
    }

    protected static void printUsage() {
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
        System.out.println(decode(""));
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}

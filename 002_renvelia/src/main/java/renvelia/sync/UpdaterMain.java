/*
 * A command-line tool that records a release. It prepends an entry built from the release file to
 * the history file, writes a sh update script, and, unless the build-only flag is set, prepends a
 * track carrying that script to the updates file. parseArgs checks all twelve arguments and stores
 * them in static fields; main, buildScript and the track read those fields, so parseArgs must
 * succeed first. The script unzips each package the flags mark and prints the release notes
 * through a heredoc that writeScript closes.
 */
package renvelia.sync;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedList;

import lorrodor.common.util.StringUtils;

public class UpdaterMain {

    /**
     * Filled from the first three arguments: installedJar is the history file, updatedJar the
     * release file and libDir the updates file.
     */
    private static File installedJar;
    private static File updatedJar;
    private static File libDir;
    private static File scriptFile;

    private static String appName;
    /**
     * Holds the version argument, for example "2.1.0"; it becomes the release entry's name and the
     * source of platform.
     */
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

        // The history is read from and written back to the same file; the new entry goes to index
        // 0, so the newest release comes first.
        XmlListStore historyList = new XmlListStore();
        historyList.load(installedJar);

        ConfigEntry releaseNote = new ConfigEntry();
        releaseNote.load(updatedJar);
        releaseNote.setName(baseUrl);
        releaseNote.setLabel(Integer.toString(buildNumber));
        // The entry's enabled flag carries the build-only argument.
        releaseNote.setEnabled(scriptOnly);
        releaseNote.setSchedule(new DateStamp());

        historyList.getItems().add(0, releaseNote);
        historyList.save(installedJar);

        System.out.println("Release added to the history file");

        // Runs after the history is saved, so a failure while writing the script leaves the
        // history already updated.
        String updaterScript = buildScript(releaseNote);
        writeScript(scriptFile, updaterScript);
        System.out.println("Update script written");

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
            // The track stores the full script text, which buildScript has already joined from its
            // parts.
            newNode.setDefaultProperty(updaterScript);

            config.getEntries().add(0, newNode);
            config.save(libDir);
            System.out.println("Track added to the updates file");
        }
    }

    protected static boolean parseArgs(String[] args)
            throws Exception {
        // Any count other than twelve makes main print the usage and change nothing.
        if (args.length != 12) {
            return false;
        }

        // Arguments are read in fixed order, and only the first three paths must already exist;
        // the script file is created later.
        int index = 0;
        installedJar = new File(args[index++]);
        if (!installedJar.exists()) {
            System.out.println("History file not found: "
                    + installedJar);
            return false;
        }
        System.out.println("History file: "
                + installedJar);

        updatedJar = new File(args[index++]);
        if (!updatedJar.exists()) {
            System.out.println("Release file not found: "
                    + updatedJar);
            return false;
        }
        System.out.println("Release file: "
                + updatedJar);

        libDir = new File(args[index++]);
        if (!libDir.exists()) {
            System.out.println("Updates file not found: "
                    + libDir);
            return false;
        }
        System.out.println("Updates file: "
                + libDir);

        scriptFile = new File(args[index++]);
        System.out.println("Script file: "
                + scriptFile);

        appName = args[index++];
        System.out.println("Program name: "
                + appName);

        baseUrl = args[index++];
        System.out.println("Version: "
                + baseUrl);

        String numberArg = args[index++];
        System.out.println("Build number: "
                + numberArg);

        // A non-numeric build, such as "57a", stops parsing with false.
        buildNumber = 0;
        try {
            buildNumber = Integer.parseInt(numberArg);
        }
        catch (Exception ignore) {
            System.out.println("Not a build number: "
                    + numberArg);
            return false;
        }

        String scriptArg = args[index++];
        // Boolean.valueOf is true only for "true" in any case; "yes" or "1" give false, and the
        // same holds for the flags below.
        scriptOnly = Boolean.valueOf(scriptArg).booleanValue();
        System.out.println("Build only: "
                + scriptArg + " -> "
                + scriptOnly);

        String jarArg = args[index++];
        hasJarEntries = Boolean.valueOf(jarArg).booleanValue();
        System.out.println("Jar package: "
                + jarArg + " -> "
                + hasJarEntries);

        String docArg = args[index++];
        hasDocEntries = Boolean.valueOf(docArg).booleanValue();
        System.out.println("Documents package: "
                + docArg + " -> "
                + hasDocEntries);

        String libArg = args[index++];
        hasLibEntries = Boolean.valueOf(libArg).booleanValue();
        System.out.println("Libraries package: "
                + libArg + " -> "
                + hasLibEntries);

        // Parsed only after the version, build number and build-only flag are known.
        platform = VersionNumber.parse(baseUrl, buildNumber, scriptOnly);
        String verboseArg = args[index++];
        verbose = Boolean.valueOf(verboseArg).booleanValue();
        System.out.println("Flagged: "
                + verbose);

        return true;
    }

    protected static String buildScript(ConfigEntry releaseNote) {
        boolean scriptRun = UpdateChecker.stopRequested;

        // Joins the version parts with no separators. If getMajor, getMinor and getPatch give 2, 1
        // and 0 with build 57, the result is "210-57", or "210-57-build" for a build-only release.
        String buildNumberString = new StringBuffer()
                .append(platform.getMajor()).append(platform.getMinor()).append(platform.getPatch())
                .append("-").append(buildNumber)
                .append(scriptOnly ? "-build" : "").toString();

        StringBuffer script = new StringBuffer();
        script.append("# update to ");
        if (scriptOnly) {
            script.append("build ");
            if (scriptRun) {
                script.append(decode(""));
            }
        }
        else {
            script.append("release ");
        }
        script.append(buildNumberString);

        script.append("\n");
        script.append("set -e\n");
        String prefix = "updates/";
        // set -e stops the script at the first failing command. The install folder is the script's
        // first argument, or the current directory.
        script.append("cd \"${1:-.}\"\n");
        String text = "";


        String dirValue;
        // Each package line unzips into its folder (the root, lib or doc), and && removes the zip
        // only if unzip succeeded. The path ends in updates/, then NAME, then buildNumberString
        // and the package suffix.
        if (hasJarEntries) {
            dirValue = decode("")
                    + prefix + text + appName + buildNumberString + "-jar.zip";
            script.append("unzip -o \"" + dirValue
                    + "\" -d . && rm -f \"" + dirValue
                    + "\"\n");
        }

        if (hasLibEntries) {
            dirValue = decode("")
                    + prefix + text + appName + buildNumberString + "-lib.zip";
            script.append("unzip -o \"" + dirValue
                    + "\" -d lib && rm -f \""
                    + dirValue
                    + "\"\n");
        }

        if (hasDocEntries) {
            dirValue = decode("")
                    + prefix + text + appName + buildNumberString + "-doc.zip";
            script.append("unzip -o \"" + dirValue
                    + "\" -d doc && rm -f \""
                    + dirValue
                    + "\"\n");
        }
        script.append("echo \"Update installed.\"\n");
        // The quoted 'EOF' makes the shell print the notes without expanding $ or backquotes. The
        // closing EOF is added by writeScript, so this text alone is not a complete script.
        script.append("cat <<'EOF'\n");
        script.append("Release notes:\n");
        // Prints the description, if any, then one "- " line for each child text.
        if (!StringUtils.isEmpty(releaseNote.getDescription())) {
            script.append(releaseNote.getDescription());
            script.append("\n");
        }
        LinkedList<CdataText> list = releaseNote.getChildren();
        if (list != null) {
            Iterator<CdataText> linkIter = list.iterator();
            while (linkIter.hasNext()) {
                CdataText itemDetail = (CdataText)linkIter.next();
                script.append("- ");
                script.append(itemDetail.getText());
                script.append("\n");
                // When UpdateChecker.stopRequested is set, only the first child line is written.
                if (scriptRun) {
                    break;
                }
            }
        }

        return script.toString();
    }

    /**
     * Writes the shebang, the body and the heredoc terminator in that order; the writer is closed
     * even if a write throws.
     */
    protected static void writeScript(File scriptFile, String script)
            throws Exception {
        FileWriter scriptStream = null;
        try {
            scriptStream = new FileWriter(scriptFile);
            scriptStream.write("#!/bin/sh\n");
            scriptStream.write(script);
            scriptStream.write("EOF\n");
        }
        finally {
            if (scriptStream != null) {
                scriptStream.close();
            }
        }
    }

    protected static void printUsage() {
        System.out.println("Usage: java renvelia.sync.UpdaterMain HISTORY RELEASE UPDATES SCRIPT NAME VERSION BUILD BUILDONLY JAR DOC LIB FLAGGED");
        System.out.println("Adds a release to the history and the updates file and writes its update script.");
        System.out.println("  HISTORY    the release history file (history.xml); the release is added first");
        System.out.println("  RELEASE    the release file: an entry with its description and sections");
        System.out.println("  UPDATES    the updates file (updates.xml); a track for the release is added unless BUILDONLY");
        System.out.println("  SCRIPT     the update script to write");
        System.out.println("  NAME       the program's name, the start of the package file names");
        System.out.println("  VERSION    the release's version, e.g. 2.1.0");
        System.out.println("  BUILD      the build number");
        System.out.println("  BUILDONLY  true for a build release: only the history and the script are written");
        System.out.println("  JAR        true if the release carries the program's jar package");
        System.out.println("  DOC        true if it carries a documents package");
        System.out.println("  LIB        true if it carries a libraries package");
        System.out.println("  FLAGGED    true to flag the release's track");
    }

    /**
     * XORs each character with one of five fixed keys, chosen by index mod 5; applying it twice
     * gives back the input.
     */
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

/*
 * Moves project folders between the project directory and the archive directory, scans both
 * folders to rebuild the in-memory project list and its alerts, keeps rotating copies of the data
 * directory, and writes the single data XML file. A project folder is found by its number as
 * N/N.xml, with paths joined by string concatenation from Configuration values. findProjects
 * reconciles BriefProjectList with the disk. It does this by removing each name it finds on disk
 * and then deleting whatever names remain. findArchivedProjects only returns archived entries and
 * does not add them to that list. saveDB asks each list class for its section in a fixed order, so
 * the file layout follows that order.
 */
package database;

import baseClasses.BriefProject;
import baseClasses.Project;

import dialogs.ScanProgressDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import topLevel.Configuration;
import topLevel.ProjectMonitor;
import topLevel.RAScalTop;
import topLevel.Security;

import utilities.FileUtils;

public class DatabaseUtilities {
    // To move the directory tree:
    // File.renameTo(..)
    // returns true if rename succeeded and false otherwise.
    // rename may fail if a file with the new pathname already exists.
    //
    public static boolean archiveProject(BriefProject bp) {
        // Returns false without touching anything when the archive already holds an entry with
        // this number. Otherwise the result is whatever File.renameTo reports, so a failed move
        // also yields false.
        File dir = new File(Configuration.projDir + "/" + bp.getProjectNum());
        File dest = new File(Configuration.getArchiveDir() + "/" + bp.getProjectNum());
        if (dest.exists()) {
            return false;
        }
        // With the project monitor enabled, the rename runs only after ProjectMonitor.cancel().
        // The monitor is obtained again afterwards, whether or not the rename succeeded.
        if (Configuration.projectMonitor) {
            ProjectMonitor.cancel();
            boolean out = dir.renameTo(dest);
            ProjectMonitor.getProjectMonitor();
            return out;
        }
        return dir.renameTo(dest);
    }

    public static boolean isProjectArchived(BriefProject bp) {
        // True when any file or folder named after the project number exists in the archive
        // directory; it does not look for the project XML inside it.
        File dest = new File(Configuration.getArchiveDir() + "/" + bp.getProjectNum());
        return dest.exists();
    }

    public static boolean restoreProject(BriefProject bp) {
        File dir = new File(Configuration.getArchiveDir() + "/" + bp.getProjectNum());
        // Returns false when the archive has nothing under this number. A folder already present
        // in the project directory is not checked first, so in that case the outcome rests on
        // renameTo.
        if (!dir.exists()) {
            return false;
        }
        File dest = new File(Configuration.projDir + "/" + bp.getProjectNum());
        if (Configuration.projectMonitor) {
            ProjectMonitor.cancel();
            boolean ret = dir.renameTo(dest);
            ProjectMonitor.getProjectMonitor();
            return ret;
        }
        return dir.renameTo(dest);
    }

    public static boolean findProjects() {
        File projDir = new File(Configuration.projDir);
        // A missing project folder is reported in a modal warning, and the method returns false
        // without scanning or changing BriefProjectList. True is returned whenever the scan runs.
        if (!projDir.exists()) {
            String message = "RAScal cannot find the project folder:\n  " + projDir.getAbsolutePath();
            message += "\nUsing:\n  " + Configuration.baseInstallDir + "\\projects";
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
            mb.setMessage(message);
            mb.setText("Information");
            mb.open();
            return false;
        }
        String[] projectList = projDir.list();
        int numProjects = projectList.length;
        // Without a valid password only the first few projects are loaded.
        if (!Security.isPasswordOK()) {
            // The cap counts directory entries, not valid projects. For example, with 10 entries
            // where the first 6 lack an XML file, no project loads at all.
            if (numProjects > 6) {
                numProjects = 6;
            }
        }

        // The dialog is sized to numProjects, and each branch below calls updateProgressLevel once
        // per entry, so the progress reaches exactly that count.
        ScanProgressDialog spd = new ScanProgressDialog(RAScalTop.topShell, numProjects);
        for (int i = 0; i < numProjects; i++) {
            if (!hasProjectDB(projectList[i])) {
                spd.updateProgressLevel(projectList[i]);
                continue;
            }
            // Check the briefProject last saved date. If this is later than the date the
            // directory was touched then don't bother updating.
            // Remove the name from the HashMap to free up memory as the HashMap is checked
            // for existence often.
            // The only one left after all projects have been added are the ones not found
            // in the file tree and they will be deleted.
            if (BriefProjectList.contains(projectList[i])) {
                File projectFile = new File(
                        Configuration.projDir + "/" + projectList[i] + "/" + projectList[i] + ".xml");
                long projectLastTouched = BriefProjectList.getBriefProject(projectList[i]).getLastTouched();
                long directoryLastTouched = projectFile.lastModified();
                // Only an XML file newer than the stored timestamp triggers a reload. A stored
                // value of 1000 with a file time of 1500 reloads the project; a stored 1500 with a
                // file time of 1000 keeps the existing entry.
                if (directoryLastTouched > projectLastTouched) {
                    Project p = new Project(projectList[i], false);
                    p.updateContactIndex();
                    BriefProject bp = new BriefProject(p);
                    BriefProjectList.replaceProject(projectList[i], bp);
                    AlertList.updateProjectAlerts(p);
                }
                // Runs whether or not the entry was reloaded, so every name already known and
                // found on disk is removed before the cleanup loop at the end.
                BriefProjectList.deleteBriefProject(projectList[i]);
                spd.updateProgressLevel(projectList[i]);
                continue;
            }
            // Names not yet in the list are loaded in full and indexed, the same way a changed
            // project is reloaded above.
            Project p = new Project(projectList[i], false);
            p.updateContactIndex();
            // Make sure that the project is loadable and the projectNum inside the .xml file
            // matches the projectNum = directory name.
            if (p.getProjectNum().equals(projectList[i]) && p.getProjectStatus() != Project.ProjectStatus.DAMAGED
                    && p.getProjectStatus() != Project.ProjectStatus.MISSING) {
                BriefProjectList.addProj(new BriefProject(p));
                AlertList.updateProjectAlerts(p);
                spd.updateProgressLevel(projectList[i]);
            }
            else {
                // A folder whose XML loads as damaged or missing, or carries a different project
                // number, is only reported. It is not added to the list and gets no alerts.
                MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
                mb.setMessage("File " + projectList[i] + ".xml" + "\n" + "is damaged!\n");
                mb.setText("Information");
                mb.open();
                spd.updateProgressLevel(projectList[i]);
            }
        }
        // Each leftover entry is deleted through its unique ID, and that same ID removes its
        // alerts, so the ID is read before the entry goes.
        Set<String> keys = BriefProjectList.hmKeys();
        for (String key : keys) {
            long k = BriefProjectList.getBriefProject(key).getUniqueID();
            BriefProjectList.deleteBriefProject(k);
            AlertList.deleteProjectAlerts(k);
        }
        spd.close();
        return true;
    }

    public static ArrayList<BriefProject> findArchivedProjects() {
        ArrayList<BriefProject> archiveList = new ArrayList<BriefProject>();

        File archDir = new File(Configuration.getArchiveDir());
        // Returns an empty list, not null, when the archive directory does not exist.
        if (!archDir.exists()) {
            return archiveList;
        }
        String[] projectList = archDir.list();
        for (int i = 0; i < projectList.length; i++) {
            File dir = new File(Configuration.getArchiveDir() + "/" + projectList[i]);
            if (dir.isDirectory()) {
                // Linear search over all loaded projects. An archive folder whose name equals a
                // loaded project's number is skipped, so a project present in both places is
                // listed only as active.
                Enumeration<Long> e = BriefProjectList.keys();
                boolean skip = false;
                while (e.hasMoreElements()) {
                    Long key = e.nextElement();
                    if (BriefProjectList.getBriefProject(key).getProjectNum().equals(projectList[i])) {
                        skip = true;
                        break;
                    }
                }
                if (skip) {
                    continue;
                }
                // Folders without an N/N.xml inside are skipped silently, while an XML file that
                // fails the checks below raises a warning.
                File f = new File(dir.getAbsolutePath() + "/" + projectList[i] + ".xml");
                if (f.exists()) {
                    Project p = new Project(projectList[i], true);
                    // Make sure that the project is loadable and the projectNum inside the .xml
                    // file matches the projectNum i.e. directory name.
                    if (p.getProjectNum().equals(dir.getName()) && p.getProjectStatus() != Project.ProjectStatus.DAMAGED) {
                        BriefProject bp = new BriefProject(p);
                        // Entries already in BriefProjectList are left out of the result; nothing
                        // in this method adds to BriefProjectList.
                        if (!BriefProjectList.contains(bp)) {
                            archiveList.add(bp);
                        }
                    }
                    else {
                        MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
                        mb.setMessage("File " + projectList[i] + ".xml is damaged!\n");
                        mb.setText("Information");
                        mb.open();
                    }
                }
            }
        }
        return archiveList;
    }

    // Backs up the data files to the configured backupDir directory.
    // First checks the backup folder and contents
    // if there are more than 4 backup folders then the
    // folder with the oldest time stamp will be deleted.
    public static synchronized void backup() {
        File backupDir = new File(Configuration.backupDir);
        // When the backup folder is missing, the user is asked whether to create it. The method
        // returns either way, so no copy is made on this call even if creation succeeds.
        if (!backupDir.exists()) {
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
            mb.setText("Warning: Folder Missing!");
            mb.setMessage(
                    "Folder: " + backupDir.getPath() + " does not exist." + "\nDo you want RAScal to create it?");
            if (mb.open() == SWT.YES) {
                File d = new File(backupDir.getPath());
                if (!d.mkdirs()) {
                    mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
                    mb.setText("Warning");
                    mb.setMessage("Could not create the Backup Folder:\n" + d.getAbsolutePath());
                    mb.open();
                }
            }
            return;
        }
        // Only entries whose names start with data and end with M count as backups. The folder
        // names built below end with the AM or PM marker, so they match in an English locale.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                if (name.startsWith("data") && name.endsWith("M")) {
                    return true;
                }
                return false;
            }
        };
        // Delete oldest backup folder
        File[] directories = backupDir.listFiles(filter);
        // Check if we have more than 4 directories.
        // If so then find the one with the oldest timestamp and delete it.
        if (directories.length > 4) {
            // At most one folder is removed per call: the one with the earliest creation time.
            // With 5 matching folders, one is deleted and the new one brings the count back to 5.
            long fileTime = 0;
            long oldestTime = System.currentTimeMillis();
            int oldestIndex = 0;
            for (int i = 0; i < directories.length; i++) {
                try {
                    BasicFileAttributes attr = Files.readAttributes(directories[i].toPath(), BasicFileAttributes.class);
                    fileTime = attr.creationTime().toMillis();
                }
                catch (IOException e) {
                    // Unable to get file data
                }
                if (fileTime < oldestTime) {
                    oldestTime = fileTime;
                    oldestIndex = i;
                }
            }
            // oldestIndex now contains the index of the directory with the oldest time and
            // can be deleted.
            File[] files = directories[oldestIndex].listFiles();
            // The folder's files are deleted first because File.delete removes only empty
            // directories.
            for (File f : files) {
                f.delete();
            }
            directories[oldestIndex].delete();
        }
        // Create new backup folder with 'data' prefix and with a timestamp.
        LocalDateTime now = LocalDateTime.now();
        // The pattern gives an unpadded day, an abbreviated month, a four-digit year, then 12-hour
        // hours and minutes and the AM/PM marker. Two backups within the same minute therefore get
        // the same folder name.
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dMMMyyyy-hhmma");
        String directoryName = "data_" + now.format(dateFormat);
        // Create the new backup directory
        File backupDirectory = new File(Configuration.backupDir + "/" + directoryName);
        backupDirectory.mkdir();
        // Copy data directory files to the backup directory.
        File dataDir = new File(Configuration.dataDir);
        // Every entry of the data directory is copied into the top level of the new folder,
        // keeping its name.
        File[] fileList = dataDir.listFiles();
        for (File source : fileList) {
            File target = new File(backupDirectory.getAbsolutePath() + "/" + source.getName());
            FileUtils.copyFile(source, target);
        }
    }

    public static void saveDBXML() {
        // The main data file always has this fixed name inside the data directory.
        String dataFile = Configuration.dataDir + "/RAScal4Data.xml";
        saveDB(dataFile);
    }

    public static void saveDB(String file) {
        BufferedWriter outFile = null;
        try {
            // Text is encoded as UTF-8, which matches the encoding named in the header line
            // written next.
            outFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            outFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            outFile.write("<RAScalData>\n");
            // Sections returned as string lists get two spaces of indentation per line here.
            // BriefProjectList and AlertList instead return one preformatted string, which is
            // written unchanged.
            for (String s : Configuration.toXML()) {
                outFile.write("  " + s + "\n");
            }
            for (String s : ContactList.toXML()) {
                outFile.write("  " + s + "\n");
            }
            outFile.write(BriefProjectList.toXML());
            outFile.write(AlertList.toXML());
            for (String s : TemplateList.getTemplatesXML()) {
                outFile.write("  " + s + "\n");
            }
            for (String s : QuickCommentList.toXML()) {
                outFile.write("  " + s + "\n");
            }
            for (String s : QuickTransactionList.toXML()) {
                outFile.write("  " + s + "\n");
            }
            for (String s : LetterList.toXML()) {
                outFile.write("  " + s + "\n");
            }
            for (String s : LetterheadList.toXML()) {
                outFile.write("  " + s + "\n");
            }
            for (String s : LogoList.toXML()) {
                outFile.write("  " + s + "\n");
            }
            outFile.write("</RAScalData>\n");
            outFile.close();
        }
        catch (IOException e) {
            // A write error is only shown in a dialog. The partly written file, already truncated
            // by FileOutputStream, is left in place.
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WARNING);
            mb.setMessage("Could not save " + file);
            mb.setText("Information");
            mb.open();
        }
        finally {
            // Closes the writer when an exception skipped the close above; after a normal close,
            // closing a BufferedWriter again has no effect.
            FileUtils.closeQuietly(outFile);
        }
    }

    /**
     * True only when projDir/N/N.xml exists, where N is the folder name.
     */
    private static boolean hasProjectDB(String projectNumber) {
        File dataFile = new File(
                Configuration.projDir + "/" + projectNumber + "/" + projectNumber + ".xml");
        if (dataFile.exists()) {
            return true;
        }
        return false;
    }

    public static void dumpStack() {
        // Prints the current thread's stack frames to standard output, most recent call first, one
        // frame per line.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : stackTrace) {
            System.out.println(e);
        }
    }
}

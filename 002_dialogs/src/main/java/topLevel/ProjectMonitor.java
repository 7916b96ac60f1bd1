package topLevel;

import baseClasses.BriefProject;
import baseClasses.Project;

import database.AlertList;
import database.BriefProjectList;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import panels.AlertPanel;
import panels.ProjectPanel;

import utilities.FileUtils;

/**
 * Project Monitor singleton class. Monitors the working directory (folder) for changes (created or deleted files)
 * and notifies the user.
 */
public class ProjectMonitor {
    private static ProjectMonitor projectMonitor;
    private WatchService watchService;
    private Path directory;
    /**
     * Static, and shared by poll and cancel. It stays null if registration in the constructor
     * failed.
     */
    private static WatchKey watchKey;
    private Runnable monitor;
    private int MONITOR_PERIOD = 2000; // in milliseconds
    private static boolean skipAction = false;
    
    /**
     * Constructor
     */
    private ProjectMonitor() {
        try {
            watchService = FileSystems.getDefault().newWatchService();
            directory = new File(Configuration.projDir).toPath();
            // Only the projects folder itself is registered, so each event names an entry directly
            // inside projDir.
            watchKey = directory.register(watchService
                    ,StandardWatchEventKinds.ENTRY_CREATE
                    ,StandardWatchEventKinds.ENTRY_MODIFY
                    ,StandardWatchEventKinds.ENTRY_DELETE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // This runs on the UI thread, so poll can open dialogs and redraw tables. Clearing
        // Configuration.projectMonitor stops the rescheduling at the next tick.
        monitor = new Runnable() {
            @Override
            public void run() {
                if (Configuration.projectMonitor) {
                    poll();
                    RAScalTop.display.timerExec (MONITOR_PERIOD, monitor);
                } else {
                    // Cancel the timer request; the next getProjectMonitor starts a new monitor
                    RAScalTop.display.timerExec (-1, monitor);
                    cancel();
                }
            }
        };
        // The first poll happens 2000 ms after construction. timerExec has to be called on the UI
        // thread.
        RAScalTop.display.timerExec (MONITOR_PERIOD, monitor);
    }
    
    /**
     * Method to obtain the singleton
     * @return a reference to the ProjectMonitor object
     */
    public static ProjectMonitor getProjectMonitor() {
        if (projectMonitor != null) {
            return projectMonitor;
        } else {
            projectMonitor = new ProjectMonitor();
            return projectMonitor;
        }
    }
    
    /**
     * Method to avoid producing multiple Project Monitor singletons
     * @return true if no ProjectMonitor exists, false otherwise 
     */
    public static boolean isActive() {
        if (projectMonitor == null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Method to effectively cancel the ProjectMonitor. 
     */
    public static void cancel() {
        if (watchKey != null) {
            watchKey.cancel();
        }
        if (projectMonitor != null) {
            RAScalTop.display.timerExec (-1, projectMonitor.monitor);
            FileUtils.closeQuietly(projectMonitor.watchService);
        }
        projectMonitor = null;
    }
    

    /**
     * Method to take action on the directory changes. Changes to folder contents are detected and
     * the ProjectList (i.e., BriefProjectList) is updated. The responses depend on whether files 
     * in Project Folder are created, modified, or deleted.  
     * 
     * For each file created or modified, first check to see if its a project folder (i.e., project.xml file exists).
     * If not, skip it. Otherwise add a BriefProject for it to the database.
     * 
     * If a project folder is deleted, remove the BriefProject from the database.
     * 
     */
    private void poll() {
        StringBuffer fileList = new StringBuffer();
        boolean notify = false;
        List<WatchEvent<?>> eventList;
        try {
            eventList = watchKey.pollEvents();
            // An empty batch returns before the tables are redrawn.
            if (eventList.size() == 0) return;
        } catch (NullPointerException e) {
            // Reached when watchKey is null because registration failed.
            return; // no watch key was registered
        }
        WatchEvent.Kind<?> kind = null;
        for (WatchEvent<?> event : eventList) {
            WatchEvent<?> pathEvent = event;
            
            Path fileName = (Path)pathEvent.context();
            kind = event.kind();
            File dir = new File(Configuration.projDir + "/" + fileName.toString());
            // A modify event also goes through the add path, but only a create event triggers a
            // notice.
            if (kind == StandardWatchEventKinds.ENTRY_CREATE || kind == StandardWatchEventKinds.ENTRY_MODIFY) {
                if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                    notify = true;
                    fileList.append(fileName.toString());
                    fileList.append("- created or restored.\n");
                }
                // The skip flag is consumed by the first create, modify or delete event. The break
                // drops the rest of that batch, but the notice for that event has already been
                // queued.
                if (skipAction) {
                    watchKey.reset ();
                    skipAction = false;
                    break;
                }
                
                 
                // If it's a project folder, make a briefProject for it and add it to the database.
                if (!isProjectFolder(dir)) continue;
                Project p = null;
                try {
                    p = new Project(fileName.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                BriefProject bp = new BriefProject(p);
                BriefProjectList.addProject(bp);
                AlertList.updateProjectAlerts(p);
            }
            if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                fileList.append(fileName.toString());
                fileList.append("- deleted, moved or archived.\n");
                notify = true;
                if (skipAction) {
                    watchKey.reset ();
                    skipAction = false;
                    break;
                }
                // find the project number, find the corresponding briefProject in the database and delete it
                long id = BriefProjectList.getBriefProjectByNumber(fileName.toString());
                // delete these alerts
                AlertList.deleteProjectAlerts(id);
                BriefProjectList.deleteBriefProject(id);
            }
            // reset returns false once the key is no longer valid, for example after cancel or
            // removal of the folder. The loop then stops.
            boolean valid = watchKey.reset();
            if (!valid) {
                break;
            }
        }
        // report back what you can on the screen
        if (Configuration.monitorAlert && notify) {
            MessageBox mb = new MessageBox(RAScalTop.topShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
            mb.setText("Information");
            mb.setMessage("Project Folder update:\n\n" + fileList);
            mb.open();
        }
        AlertPanel.drawTable();
        ProjectPanel.drawTable();
    }
    public static void reset () {
        // The next non-empty batch of events is then ignored for the project list, though it is
        // still reported and the tables still redraw.
        skipAction = true;
    }
    
    private boolean isProjectFolder (File d) {
        boolean isPF = false;
        // A folder counts as a project folder only if it holds an xml file with its own name. For
        // example, projects\ABC needs projects\ABC\ABC.xml.
        File f = new File(d.getAbsolutePath() + "/" + d.getName() + ".xml");
        if (f.exists()) {
            isPF = true;
        }
        return isPF;
    }
}

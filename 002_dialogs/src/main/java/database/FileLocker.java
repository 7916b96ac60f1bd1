/*
 * Marks a project as in use by writing a serialized FileLock holding the current user name to
 * N.LCK inside the project folder, and reads that file back to report who holds it. Each read
 * replaces the lock field with the object from disk, so getOwner reflects the last successful read
 * or the last setLock. When Configuration.useFileLocks is off, the methods short-circuit:
 * isLockedByMe reports true, isLocked reports UNLOCKED, setLock reports false and releaseLock does
 * nothing.
 */
package database;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import topLevel.Configuration;

public class FileLocker {

    public enum Status {LOCKED, UNLOCKED, ERROR};

    private FileLock lock;
    private File lockFileName;
    private String projectNumber;
    /**
     * Set only by resetLock. Once true, releaseLock on this instance never deletes the lock file.
     */
    private boolean wasLocked;

    public FileLocker(String projectNumber) {
        this.projectNumber = projectNumber;
        lockFileName = new File(Configuration.projDir + "/" + this.projectNumber +
                                "/" + this.projectNumber + ".LCK");

        lock = new FileLock();
        wasLocked = false;
    }

    public String getOwner() {
        return lock.getOwner();
    }

    /**
     * Deserialization accepts only FileLock plus classes from java.lang, java.util and java.time.
     * Object graphs are limited to depth 10 and 1000 references, and every other class is
     * rejected.
     */
    private static final ObjectInputFilter LOCK_FILTER = ObjectInputFilter.Config.createFilter(
            "database.FileLock;java.lang.*;java.util.*;java.time.*;maxdepth=10;maxrefs=1000;!*");

    private ObjectInputStream openLockStream() throws IOException {
        FileInputStream fis = new FileInputStream(lockFileName);
        try {
            ObjectInputStream is = new ObjectInputStream(fis);
            is.setObjectInputFilter(LOCK_FILTER);
            return is;
        } catch (IOException | RuntimeException e) {
            // The ObjectInputStream constructor already reads the stream header, so an empty or
            // truncated file fails here. The raw stream is closed before rethrowing so the file
            // handle is not left open.
            fis.close();
            throw e;
        }
    }

    public boolean isLockedByMe() {
        if (!Configuration.useFileLocks) {
            return true;
        }
        if (lockFileName.exists()) {
            try (ObjectInputStream is = openLockStream()) {
                lock = (FileLock) is.readObject();
                is.close();
            }
            catch (Exception e) {
                // An unreadable lock file counts as not mine, the same as a missing one.
                return false;
            }
            // lockFile exists and was read. See if current user is the owner

            if (lock.getOwner().equals(System.getProperty("user.name"))) {
                return true;
            }
        }
        return false ;
    }

    // Locked: the lock file exists and could be read.
    // Unlocked: file locks are disabled or the lock file doesn't exist.
    // Error: the lock file exists but could not be read.
    public Status isLocked() {

        if (!Configuration.useFileLocks) {
            return Status.UNLOCKED;
        }
        if (lockFileName.exists()) {
            try (ObjectInputStream is = openLockStream()) {
                lock = (FileLock) is.readObject();
                is.close();
            }
            catch (EOFException e) {
                // Both an empty or truncated file and any other read or class failure end as
                // ERROR, which callers can tell apart from a plain UNLOCKED.
                return  Status.ERROR;
            }
            catch (Exception e) {
                return  Status.ERROR;
            }
            return Status.LOCKED;
        }
        return Status.UNLOCKED;
    }

    public void releaseLock() {

        if (!Configuration.useFileLocks) {
            return;
        }
        if (wasLocked) {
            return;
        }
        if (lockFileName.exists()) {
            lockFileName.delete();
        }
    }

    public void resetLock() {

        wasLocked = true;
        setLock();
    }

    public boolean setLock () {

        ObjectOutputStream os;

        if (!Configuration.useFileLocks) {
            return false;
        }
        // Writes the file whatever its current content or owner; no check of an existing lock is
        // made first.
        lock.setLocked(true);
        lock.setOwner(System.getProperty("user.name"));
        try (FileOutputStream fos = new FileOutputStream(lockFileName)) {
            os = new ObjectOutputStream(fos);
            os.writeObject(lock);
            os.close();
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }
}

package database;

import java.io.Serializable;

/*
 * The contents of a project's lock file: who holds the lock.
 */
public class FileLock implements Serializable {
	private static final long serialVersionUID = 1L;
	private String owner = "";
	private boolean locked;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner == null ? "" : owner;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}

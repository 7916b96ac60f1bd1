package utilities;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/*
 * File helpers. None throws a checked exception: a failure is printed and the caller goes on.
 */
public class FileUtils {

	public static void copyFile(File source, File target) {
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * base + ext, or when that exists the first free base + "(1)" + ext, base + "(2)" + ext...
	 */
	public static File checkExistingFile(String base, String ext) {
		File f = new File(base + ext);
		int i = 1;
		while (f.exists()) {
			f = new File(base + "(" + i++ + ")" + ext);
		}
		return f;
	}

	/**
	 * A temporary copy of a classpath resource, or null when it can't be had.
	 */
	public static File getResourceAsFile(String resource) {
		try (InputStream is = FileUtils.class.getResourceAsStream(resource)) {
			if (is == null) return null;
			String name = new File(resource).getName();
			File f = File.createTempFile("rascal", name);
			f.deleteOnExit();
			Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return f;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Closes a stream that may be null.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Static file helpers over java.io and java.nio; the ones that walk or read a file close their
 * streams with try-with-resources, even when an exception is thrown.
 */
package com.norvatia.ml.wrapper.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

	public static void createDir(String dirPath) {
		// Also makes missing parent folders; an existing folder is no error.
		new File(dirPath).mkdirs();
	}

	/**
	 * A file that does not exist is no error.
	 */
	public static void deleteFile(String filePath) {
		new File(filePath).delete();
	}

	/**
	 * Deletes the folder with everything below it.
	 */
	public static void deleteDirectory(String dirPath) throws IOException {
		// Reverse order puts every child before its parent, since a child's path extends the
		// parent's, so each folder is empty by the time it is deleted; a missing dirPath makes
		// Files.walk throw.
		try (Stream<Path> paths = Files.walk(Paths.get(dirPath))) {
			for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(path);
			}
		}
	}

	public static long countLines(String filePath) throws IOException {
		// A last line without a trailing line break still counts.
		try (Stream<String> lines = Files.lines(Paths.get(filePath))) {
			return lines.count();
		}
	}

	/**
	 * Extracts every entry of the zip below destDir, keeping the folders inside the zip.
	 */
	public static void unzipFolder(String zipPath, String destDir) throws IOException {
		Path dest = Paths.get(destDir);
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names keep their folders, so part/a.jsonl lands at destDir/part/a.jsonl.
				Path target = dest.resolve(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parent folders are made for files too, since a zip need not list a folder
					// entry before its files.
					Files.createDirectories(target.getParent());
					try (InputStream in = zipFile.getInputStream(entry)) {
						// With no copy options, this throws FileAlreadyExistsException when the
						// target exists.
						Files.copy(in, target);
					}
				}
			}
		}
	}

	/**
	 * Every regular file below dirPath.
	 */
	public static List<String> getFileList(String dirPath) throws IOException {
		try (Stream<Path> paths = Files.walk(Paths.get(dirPath))) {
			return paths.filter(Files::isRegularFile).map(Path::toString).sorted().collect(Collectors.toList());
		}
	}

	/**
	 * Opens the file, applies the creator to its stream and closes it.
	 */
	public static <T> T createInstance(String filePath, Function<InputStream, T> creator) throws IOException {
		try (InputStream inputStream = new FileInputStream(filePath)) {
			return creator.apply(inputStream);
		}
	}
}

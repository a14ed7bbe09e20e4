/*
 * Stand-in statistics server (see StandInServer): the package repository. Uploaded files are kept
 * under the work directory as packages/{level}/{name}/{version}/{file}; the listing is read from
 * there.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.domain.packages.PackageRepositoryEntry;
import com.dorvilix.splusserver.domain.packages.PackageRepositoryEntryList;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

public class Packages {

	private final File root;

	public Packages(StandInServer server) {
		root = new File(server.settings.workDir, "packages");
		root.mkdirs();
	}

	/** Stores a file as a version of a package; the version is numbers and dots. */
	public void put(String level, String name, String version, String file, byte[] content) throws IOException {
		checkParts(name, version, file);
		if (!version.matches("\\d+(\\.\\d+)*")) {
			throw new IllegalArgumentException("Not a version of numbers and dots: " + version);
		}
		File target = new File(root, ProtectionLevel.valueOf(level) + "/" + name + "/" + version + "/" + file);
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), content);
	}

	public PackageRepositoryEntryList list() throws IOException {
		HashSet<PackageRepositoryEntry> entries = new HashSet<PackageRepositoryEntry>();
		try (Stream<Path> files = Files.walk(root.toPath())) {
			files.filter(Files::isRegularFile).map(root.toPath()::relativize).forEach(path -> entries.add(new PackageRepositoryEntry(
					path.getName(1).toString(), ProtectionLevel.valueOf(path.getName(0).toString()), path.getName(2).toString(), path.getName(3).toString())));
		}
		return new PackageRepositoryEntryList(entries);
	}

	public Set<String> names() throws IOException {
		Set<String> names = new TreeSet<String>();
		for (PackageRepositoryEntry entry : list().getEntries()) {
			names.add(entry.getName());
		}
		return names;
	}

	/** Deletes every version of the package at that level; false when there is none. */
	public boolean delete(ProtectionLevel level, String name) throws IOException {
		checkParts(name);
		File dir = new File(root, level + "/" + name);
		if (!dir.isDirectory()) {
			return false;
		}
		FileUtils.deleteDirectory(dir);
		return true;
	}

	/** Keeps every file inside the repository: each part is one plain path segment. */
	private static void checkParts(String... parts) {
		for (String part : parts) {
			if (part.matches("\\.{0,2}|.*[/\\\\].*")) {
				throw new IllegalArgumentException("Not a plain name: " + part);
			}
		}
	}
}

/*
 * Drives WebdavService built from a file: URI of a temporary directory, so every call acts on the
 * local file system. JUnit gives each test fresh root and local directories. root is the served
 * tree, and local holds the files copied in and out. url() turns a name under root into the file
 * URI that the remote arguments take.
 */
package com.dorvilix.splusserver.api.java;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WebdavService with a file:/ URL, served by WebdavLocalFileService with its own conventions:
 * uploadFile takes the URL first, copy's destination is a plain path, declined overwrites and
 * I/O failures return false, and the property calls do nothing.
 */
class WebdavLocalFileServiceTest {

	@TempDir
	Path root;

	@TempDir
	Path local;

	private WebdavService dav;

	@BeforeEach
	void open() throws Exception {
		// Built before every test because root is a new directory each time.
		dav = new WebdavService(root.toUri().toString());
	}

	private String url(String name) {
		return root.resolve(name).toUri().toString();
	}

	@Test
	void filesAndFoldersGoUpAndComeBack() throws Exception {
		Path upload = Files.writeString(local.resolve("up.txt"), "content");
		assertTrue(dav.createFolder(url("files/sub")));
		// Creating a folder that already exists returns false.
		assertFalse(dav.createFolder(url("files/sub")));
		assertTrue(dav.uploadFile(url("files/data.txt"), upload.toString()));
		assertEquals("content", Files.readString(root.resolve("files/data.txt")));
		Path download = local.resolve("back/data.txt");
		// The parent folder "back" does not exist yet; the download creates it.
		assertTrue(dav.downloadFile(url("files/data.txt"), download.toString()));
		assertEquals("content", Files.readString(download));
		// A missing local source or a missing remote file returns false rather than throwing.
		assertFalse(dav.uploadFile(url("files/other.txt"), local.resolve("missing").toString()));
		assertFalse(dav.downloadFile(url("files/missing"), download.toString()));

		// Entries are bare names in no fixed order, so they are sorted before comparing.
		String[] contents = dav.getFolderContents(url("files"));
		Arrays.sort(contents);
		assertArrayEquals(new String[] { "data.txt", "sub" }, contents);
		assertTrue(dav.exists(url("files/data.txt")));
		assertTrue(dav.exists(url("files/sub")));
		assertFalse(dav.exists(url("files/missing")));
		assertTrue(dav.isFolder(url("files/sub")));
		assertFalse(dav.isFolder(url("files/data.txt")));

		assertTrue(dav.delete(url("files/data.txt")));
		assertFalse(dav.delete(url("files/data.txt")));
		// The emptied sub folder can be deleted, leaving files with no entries.
		assertTrue(dav.delete(url("files/sub")));
		assertArrayEquals(new String[0], dav.getFolderContents(url("files")));
	}

	@Test
	void copyAndMoveOverwriteOnlyWhenAsked() throws Exception {
		Files.writeString(root.resolve("a"), "first");
		Files.writeString(root.resolve("b"), "second");
		Path c = root.resolve("c");

		// c does not exist yet, so the copy succeeds without overwrite; copying again onto c
		// without overwrite returns false and keeps its content.
		assertTrue(dav.copy(url("a"), c.toString(), false));
		assertEquals("first", Files.readString(c));
		assertFalse(dav.copy(url("b"), c.toString(), false));
		assertEquals("first", Files.readString(c));
		assertTrue(dav.copy(url("b"), c.toString(), true));
		assertEquals("second", Files.readString(c));
		// An overwriting copy leaves its source unchanged.
		assertEquals("second", Files.readString(root.resolve("b")));
		Files.createDirectory(root.resolve("folder"));
		// Copying a folder returns false and creates nothing; downloading a folder returns false
		// and leaves the existing file c untouched.
		assertFalse(dav.copy(url("folder"), root.resolve("e").toString(), false));
		assertFalse(Files.exists(root.resolve("e")));
		assertFalse(dav.downloadFile(url("folder"), c.toString()));
		assertEquals("second", Files.readString(c));

		// Unlike copy, move takes a URL as destination; a refused move leaves both files as they
		// were.
		assertFalse(dav.move(url("a"), url("c"), false));
		assertEquals("first", Files.readString(root.resolve("a")));
		assertEquals("second", Files.readString(c));
		assertTrue(dav.move(url("a"), url("c"), true));
		assertEquals("first", Files.readString(c));
		assertFalse(dav.exists(url("a")));
		// Moving to a new name needs no overwrite, and the source no longer exists afterwards.
		assertTrue(dav.move(url("c"), url("d"), false));
		assertEquals("first", Files.readString(root.resolve("d")));
		assertFalse(Files.exists(c));
	}

	@Test
	void propertiesAreNotKept() throws Exception {
		Files.writeString(root.resolve("p"), "x");
		// setProperties and removeProperties return false, and both reads return null, even for an
		// existing file.
		assertFalse(dav.setProperties(url("p"), new String[] { "author" }, new String[] { "Ann" }));
		assertNull(dav.getProperties(url("p"), new String[] { "author" }));
		assertNull(dav.getPropertyNames(url("p")));
		assertFalse(dav.removeProperties(url("p"), new String[] { "author" }));
	}
}

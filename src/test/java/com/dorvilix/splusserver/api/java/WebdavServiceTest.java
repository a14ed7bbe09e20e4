/*
 * Tests WebdavService over http against an apache2 process that this class runs. startServer
 * builds a temporary server directory holding dav and lock folders and a password file. It picks a
 * free loopback port, launches apache2 in the foreground, and polls until the port accepts
 * connections. url and dav are static and shared by every test, and the server's files persist
 * between tests. Each test therefore works under its own remote names. stopServer ends the process
 * and removes the directory.
 */
package com.dorvilix.splusserver.api.java;

import static org.junit.jupiter.api.Assertions.*;

import com.dorvilix.splusserver.exception.api.ApiException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WebdavService with an http URL against Apache httpd with mod_dav_fs (stubs/webdav/httpd.conf),
 * started here on a free port of 127.0.0.1 and stopped after the tests.
 */
class WebdavServiceTest {

	private static Path serverDir;
	private static Process server;
	private static String url;
	private static WebdavService dav;

	@TempDir
	Path local;

	@BeforeAll
	static void startServer() throws Exception {
		File apache2 = new File("/usr/sbin/apache2");
		// Fails the whole class at once when the binary is absent, before any directory is
		// created.
		assertTrue(apache2.canExecute(), "apache2 is missing: run the README's test command");
		serverDir = Files.createTempDirectory("webdav");
		// Started as root, the server's children run as www-data and write the files and locks.
		Files.setPosixFilePermissions(serverDir, PosixFilePermissions.fromString("rwxr-xr-x"));
		for (String dir : new String[] { "dav", "lock" })
			Files.setPosixFilePermissions(Files.createDirectory(serverDir.resolve(dir)),
					PosixFilePermissions.fromString("rwxrwxrwx"));
		// The password file line uses the {SHA} form, the Base64 of the password's SHA-1 digest,
		// for the user that dav logs in as.
		byte[] sha = MessageDigest.getInstance("SHA-1").digest("secret".getBytes(StandardCharsets.UTF_8));
		Files.writeString(serverDir.resolve("htpasswd"), "tester:{SHA}" + Base64.getEncoder().encodeToString(sha) + "\n");
		int port;
		// Binding port 0 on loopback yields a free port number; the socket is closed so apache2
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// In a session of its own: stopping, apache2 signals its whole process group.
		server = new ProcessBuilder("setsid", apache2.getPath(), "-f", Paths.get("stubs/webdav/httpd.conf").toAbsolutePath().toString(),
				"-C", "Define PORT " + port, "-C", "Define DIR " + serverDir, "-DFOREGROUND")
				.redirectErrorStream(true).redirectOutput(serverDir.resolve("console.log").toFile()).start();
		// Polls up to 200 times with 50 ms pauses, about ten seconds. Each round also checks that
		// the process is alive, so an early crash fails at once; the message supplier reads the
		// logs only on failure.
		for (int i = 0; ; i++) {
			assertTrue(server.isAlive() && i < 200, () -> "apache2 did not start: " + log("console.log") + log("error.log"));
			try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
				break;
			} catch (IOException notYet) {
				Thread.sleep(50);
			}
		}
		url = "http://127.0.0.1:" + port + "/";
		dav = new WebdavService(url, "tester", "secret");
	}

	/**
	 * Returns an empty string when the log does not exist, so the failure message can always be
	 * built.
	 */
	private static String log(String name) {
		try {
			return Files.readString(serverDir.resolve(name));
		} catch (IOException e) {
			return "";
		}
	}

	@AfterAll
	static void stopServer() throws Exception {
		// Null checks cover a startServer that failed before assigning; waitFor fails the class if
		// apache2 is still running after 30 seconds.
		if (server != null) {
			server.destroy();
			assertTrue(server.waitFor(30, TimeUnit.SECONDS), "apache2 did not stop");
		}
		if (serverDir != null)
			FileUtils.deleteDirectory(serverDir.toFile());
	}

	private Path file(String name, String content) throws Exception {
		return Files.writeString(local.resolve(name), content);
	}

	private String remote(String remotePath) throws Exception {
		// nanoTime makes each download path unique, so repeated reads of the same resource do not
		// collide.
		Path copy = local.resolve("download-" + System.nanoTime());
		assertTrue(dav.downloadFile(url + remotePath, copy.toString()));
		return Files.readString(copy);
	}

	@Test
	void filesAndFoldersGoUpAndComeBack() throws Exception {
		byte[] bytes = new byte[70000];
		// The fixed seed gives the same 70000 non-text bytes on every run.
		new Random(6).nextBytes(bytes);
		Path upload = Files.write(local.resolve("data.bin"), bytes);
		assertTrue(dav.createFolder(url + "files"));
		assertTrue(dav.createFolder(url + "files/sub"));
		assertTrue(dav.uploadFile(upload.toString(), url + "files/data.bin"));
		Path download = local.resolve("back/data.bin");
		assertTrue(dav.downloadFile(url + "files/data.bin", download.toString()));
		assertArrayEquals(bytes, Files.readAllBytes(download));

		// Folder URLs work with and without a trailing slash, as the later listing of "files"
		// shows.
		String[] contents = dav.getFolderContents(url + "files/");
		Arrays.sort(contents);
		assertArrayEquals(new String[] { "data.bin", "sub" }, contents);
		assertTrue(dav.exists(url + "files/data.bin"));
		assertTrue(dav.exists(url + "files/sub"));
		assertFalse(dav.exists(url + "files/missing"));
		assertTrue(dav.isFolder(url + "files/sub"));
		assertFalse(dav.isFolder(url + "files/data.bin"));

		assertTrue(dav.delete(url + "files/data.bin"));
		assertFalse(dav.exists(url + "files/data.bin"));
		assertTrue(dav.delete(url + "files/sub"));
		assertArrayEquals(new String[0], dav.getFolderContents(url + "files"));
		// Over http a missing resource throws ApiException, where the file: service returns false.
		assertThrows(ApiException.class, () -> dav.downloadFile(url + "files/data.bin", download.toString()));
	}

	@Test
	void copyAndMoveOverwriteOnlyWhenAsked() throws Exception {
		assertTrue(dav.createFolder(url + "cm"));
		assertTrue(dav.uploadFile(file("a", "first").toString(), url + "cm/a"));
		assertTrue(dav.uploadFile(file("b", "second").toString(), url + "cm/b"));

		assertTrue(dav.copy(url + "cm/a", url + "cm/c", false));
		assertEquals("first", remote("cm/c"));
		// A refused overwrite throws ApiException here, where the file: service returns false; c
		// keeps its content.
		assertThrows(ApiException.class, () -> dav.copy(url + "cm/b", url + "cm/c", false));
		assertEquals("first", remote("cm/c"));
		assertTrue(dav.copy(url + "cm/b", url + "cm/c", true));
		assertEquals("second", remote("cm/c"));
		assertEquals("second", remote("cm/b"));

		assertThrows(ApiException.class, () -> dav.move(url + "cm/a", url + "cm/c", false));
		assertEquals("first", remote("cm/a"));
		assertEquals("second", remote("cm/c"));
		assertTrue(dav.move(url + "cm/a", url + "cm/c", true));
		assertEquals("first", remote("cm/c"));
		assertFalse(dav.exists(url + "cm/a"));
		// After the moves, only b and d remain in cm.
		assertTrue(dav.move(url + "cm/c", url + "cm/d", false));
		String[] contents = dav.getFolderContents(url + "cm");
		Arrays.sort(contents);
		assertArrayEquals(new String[] { "b", "d" }, contents);
	}

	@Test
	void deadPropertiesAreSetReadAndRemoved() throws Exception {
		String resource = url + "props.txt";
		assertTrue(dav.uploadFile(file("props.txt", "text").toString(), resource));
		// A value containing markup characters comes back unchanged, and a name that was never set
		// reads as null in its position.
		assertTrue(dav.setProperties(resource, new String[] { "author", "note" }, new String[] { "Ann", "a <b> & c" }));
		assertArrayEquals(new String[] { "Ann", "a <b> & c", null },
				dav.getProperties(resource, new String[] { "author", "note", "unset" }));
		String[] names = dav.getPropertyNames(resource);
		Arrays.sort(names);
		assertArrayEquals(new String[] { "author", "note" }, names);

		// After one property is removed, the names list only the other, and reading the removed
		// one gives null.
		assertTrue(dav.removeProperties(resource, new String[] { "author" }));
		assertArrayEquals(new String[] { "note" }, dav.getPropertyNames(resource));
		assertArrayEquals(new String[] { null, "a <b> & c" }, dav.getProperties(resource, new String[] { "author", "note" }));
	}

	@Test
	void wrongPasswordFails() throws Exception {
		// With a wrong password, both upload and exists throw ApiException, and the correct client
		// then confirms nothing was created.
		WebdavService intruder = new WebdavService(url, "tester", "wrong");
		Path upload = file("x", "x");
		assertThrows(ApiException.class, () -> intruder.uploadFile(upload.toString(), url + "intruder"));
		assertThrows(ApiException.class, () -> intruder.exists(url));
		assertFalse(dav.exists(url + "intruder"));
	}
}

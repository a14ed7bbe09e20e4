/*
 * Uploads one local file as three package versions under two protection levels. It then checks the
 * listing, the stored bytes under the server's work directory, deletion by package name, and the
 * argument errors.
 */
package com.dorvilix.splusserver.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.AdministrationClient;
import com.dorvilix.splusserver.domain.packages.PackageRepositoryEntry;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.standin.StandInServerSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** J13: uploaded package files are listed and deleted. */
@Timeout(120)
public class PackageRepositoryTest extends StandInServerSupport {

	@Test
	public void uploadsListsAndDeletesPackages(@TempDir Path dir) throws Exception {
		AdministrationClient admin = ClientFactory.getAdministrationClient(url);
		byte[] content = "package contents".getBytes("UTF-8");
		// One file serves every upload, so every listed entry keeps the uploaded file name
		// whatever its package name and version.
		File file = Files.write(dir.resolve("geo_1.2.tar.gz"), content).toFile();
		admin.uploadPackageVersion("geo", "1.2", ProtectionLevel.Unprotected, file.getPath());
		admin.uploadPackageVersion("geo", "1.3", ProtectionLevel.Unprotected, file.getPath());
		admin.uploadPackageVersion("core", "2.0", ProtectionLevel.Protected, file.getPath());
		assertEquals(Set.of(new PackageRepositoryEntry("geo", ProtectionLevel.Unprotected, "1.2", "geo_1.2.tar.gz"),
				new PackageRepositoryEntry("geo", ProtectionLevel.Unprotected, "1.3", "geo_1.2.tar.gz"),
				new PackageRepositoryEntry("core", ProtectionLevel.Protected, "2.0", "geo_1.2.tar.gz")), admin.getAllPackages().getEntries());
		// The upload is stored at packages, then protection level, package name, version and file
		// name under workDir, and its bytes match the local file.
		assertArrayEquals(content, Files.readAllBytes(new File(server.settings.workDir, "packages/Unprotected/geo/1.3/geo_1.2.tar.gz").toPath()));

		// Deleting by name removes both geo versions, leaving only the core entry.
		admin.deletePackage("geo");
		// The version "one.two" is not numeric and is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> admin.uploadPackageVersion("geo", "one.two", ProtectionLevel.Unprotected, file.getPath()));
		assertEquals(Set.of(new PackageRepositoryEntry("core", ProtectionLevel.Protected, "2.0", "geo_1.2.tar.gz")), admin.getAllPackages().getEntries());
		// Deleting a name that is no longer present, or uploading from a path with no file, raises
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> admin.deletePackage("geo"));
		assertThrows(IllegalArgumentException.class,
				() -> admin.uploadPackageVersion("geo", "1.4", ProtectionLevel.Unprotected, dir.resolve("missing.zip").toString()));
	}
}

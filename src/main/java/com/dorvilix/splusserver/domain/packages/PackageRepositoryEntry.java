/*
 * Holds one package repository record with four attributes. Because there are no setters, JAXB
 * fills the fields directly, and once the constructor has run the object is read-only from Java.
 * equals and hashCode cover all four fields, so two entries that differ only in version or file
 * are distinct.
 */
package com.dorvilix.splusserver.domain.packages;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One entry of the package repository: a package name, its protection level, a version and the
 * file uploaded for it.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class PackageRepositoryEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "protectionLevel")
	private ProtectionLevel protectionLevel;

	@XmlAttribute(name = "version")
	private String version;

	@XmlAttribute(name = "file")
	private String file;

	public PackageRepositoryEntry() {
	}

	public PackageRepositoryEntry(String name, ProtectionLevel protectionLevel, String version, String file) {
		this.name = name;
		this.protectionLevel = protectionLevel;
		this.version = version;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public ProtectionLevel getProtectionLevel() {
		return protectionLevel;
	}

	public String getVersion() {
		return version;
	}

	public String getFile() {
		return file;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof PackageRepositoryEntry)) return false;
		PackageRepositoryEntry other = (PackageRepositoryEntry) obj;
		// protectionLevel is an enum, so == is enough; the String fields go through Objects.equals
		// so that nulls on both sides count as equal. For example, two entries with the same name
		// and level and null version and file are equal.
		return Objects.equals(name, other.name) && protectionLevel == other.protectionLevel
				&& Objects.equals(version, other.version) && Objects.equals(file, other.file);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, protectionLevel, version, file);
	}
}

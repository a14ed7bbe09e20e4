package com.dorvilix.splusserver.domain.packages;

/**
 * Protection level of a package or entry: <em>"Protected"</em> or <em>"Unprotected"</em>.
 */
public enum ProtectionLevel {

	  /**
	   * Keep the constant names matching the "Protected" and "Unprotected" labels.
	   */
	  Protected,

	  Unprotected;
	
}

// Stand-in for the hosting framework's zip entry, a thin subclass of java.util.zip's.
package com.sz.io.zip;

public class ZipEntry extends java.util.zip.ZipEntry {
	public ZipEntry(String name) {
		super(name);
	}
}

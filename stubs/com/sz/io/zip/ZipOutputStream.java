// Stand-in for the hosting framework's zip stream, a thin subclass of java.util.zip's.
package com.sz.io.zip;

import java.io.OutputStream;

public class ZipOutputStream extends java.util.zip.ZipOutputStream {
	public ZipOutputStream(OutputStream out) {
		super(out);
	}
}

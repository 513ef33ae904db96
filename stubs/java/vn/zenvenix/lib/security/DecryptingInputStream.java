// Stand-in for the SDK's reader of the hidden key store (me.avi): it decodes nothing and refuses to read.
package vn.zenvenix.lib.security;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream {
	private final InputStream in;

	public DecryptingInputStream(InputStream in, String password) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		throw new IOException("key store not available");
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}

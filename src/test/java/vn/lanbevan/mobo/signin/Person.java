package vn.lanbevan.mobo.signin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vn.lanbevan.mobo.util.ResourceHelper;

/** What a person does on the SDK's screens, and a guard that keeps the tests off outside hosts. */
final class Person {
	/** Outside URLs the code tried; each got "connection refused", as on a device without network. */
	static final List<URI> refused = new CopyOnWriteArrayList<URI>();

	private Person() {
	}

	/** Waits a second, as a person does between taps (the SDK drops taps within 500 ms), then taps. */
	static void tap(View screen, String id) {
		// idleFor advances the main looper's clock, so the second passes with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		screen.findViewById(ResourceHelper.getIdId(id)).performClick();
	}

	/** Any host but 127.0.0.1 goes through a proxy on a closed local port, so it is refused. */
	static void refuseOutsideHosts() throws IOException {
		// Port 0 picks a free port; closing it at once leaves nothing listening there, so
		// connections through it are refused.
		ServerSocket closed = new ServerSocket(0);
		final SocketAddress nowhere = new InetSocketAddress("127.0.0.1", closed.getLocalPort());
		closed.close();
		// Sets the default for the whole JVM; it stays in force for later code in the same
		// process.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if ("127.0.0.1".equals(uri.getHost())) {
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				// Recorded before the refusal, so tests can check which URLs were tried.
				refused.add(uri);
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, nowhere));
			}

			// Nothing to do: the failure is the outcome wanted here.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}
}

/*
 * Stand-in: the NanoHTTPD base that PlayerService extends, as a thin subclass of the served
 * fi.iki.elonen.NanoHTTPD (org.nanohttpd 2.3.1). It adds only the two Response constructors that
 * the service calls; all HTTP work is the served library's.
 */
package com.misavex.jukecar.player;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

	public NanoHTTPD(int port) {
		super(port);
	}

	public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

		public Response(IStatus status, String mimeType, String txt) {
			this(status, mimeType, txt == null ? new byte[0] : txt.getBytes(StandardCharsets.UTF_8));
		}

		private Response(IStatus status, String mimeType, byte[] bytes) {
			super(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
		}

		/** A stream of unknown length is sent chunked. */
		public Response(IStatus status, String mimeType, InputStream data) {
			super(status, mimeType, data, -1);
		}
	}
}

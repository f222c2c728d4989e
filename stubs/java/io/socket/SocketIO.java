// Stand-in for the Gottox socket.io client: Socket.IO 0.9 packets ("3:::text", "4:::json",
// "5:::{"name":..,"args":[..]}", "7:::error") one per line over plain TCP to the URL's host and port.
package io.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SocketIO {

	private final IOCallback callback;
	private final List<String> pending = new ArrayList<String>();
	private Socket socket;
	private PrintWriter out;
	private boolean closed;

	/** Connects at once on its own thread; lines sent before the connection is up are queued. */
	public SocketIO(String url, IOCallback callback) throws MalformedURLException {
		final URL u = new URL(url);
		final int port = u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
		this.callback = callback;
		new Thread("SocketIO") {
			@Override
			public void run() {
				connect(u.getHost(), port);
			}
		}.start();
	}

	private void connect(String host, int port) {
		BufferedReader in;
		try {
			Socket s = new Socket(host, port);
			synchronized (this) {
				if (closed) {
					s.close();
					return;
				}
				socket = s;
				out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				for (String line : pending) {
					out.println(line);
				}
				pending.clear();
			}
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			callback.onError(new SocketIOException("Error while connecting: " + e.getMessage()));
			return;
		}
		callback.onConnect();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				received(line);
			}
		} catch (IOException e) {
			// closed below
		}
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		callback.onDisconnect();
	}

	private void received(String line) {
		// The message id in packet[1] is ignored and every callback gets a null ack, whereas the
		// Gottox client hands over an IOAcknowledge for packets that carry an id, such as
		// "5:1+::".
		String[] packet = line.split(":", 4);
		String data = packet.length > 3 ? packet[3] : "";
		try {
			// Heartbeat packets ("2::") match no branch and get no reply, while the Gottox client
			// answers each heartbeat to keep the session open.
			if (packet[0].equals("3")) {
				callback.onMessage(data, null);
			} else if (packet[0].equals("4")) {
				callback.onMessage(new JSONObject(data), null);
			} else if (packet[0].equals("5")) {
				JSONObject event = new JSONObject(data);
				JSONArray array = event.optJSONArray("args");
				Object[] args = new Object[array == null ? 0 : array.length()];
				for (int i = 0; i < args.length; i++) {
					args[i] = array.get(i);
				}
				callback.on(event.getString("name"), null, args);
			} else if (packet[0].equals("7")) {
				callback.onError(new SocketIOException(data));
			}
		} catch (JSONException e) {
			callback.onError(new SocketIOException("Garbage from server: " + line));
		}
	}

	private synchronized void write(String line) {
		if (closed) {
			return;
		}
		if (out == null) {
			pending.add(line);
		} else {
			out.println(line);
		}
	}

	public void send(String message) {
		write("3:::" + message);
	}

	public void emit(String event, Object... args) {
		JSONArray array = new JSONArray();
		for (Object arg : args) {
			array.put(arg);
		}
		try {
			write("5:::" + new JSONObject().put("name", event).put("args", array));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Closes the connection; a disconnect asked for here is not reported to the callback. */
	public synchronized void disconnect() {
		closed = true;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}

// Stand-in for the Gottox socket.io client's exception.
package io.socket;

public class SocketIOException extends Exception {
	public SocketIOException(String message) {
		super(message);
	}
}

// Stand-in for the Gottox socket.io client's acknowledge callback.
package io.socket;

public interface IOAcknowledge {
	void ack(Object... args);
}

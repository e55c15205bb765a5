// Stand-in for the Linphone SDK class org.linphone.core.ChatRoom: the messages exchanged with one peer.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class ChatRoom {
	private final Address peerAddress;
	private final List<ChatMessage> history = new ArrayList<>();
	private int unread;

	ChatRoom(Address peerAddress) {
		this.peerAddress = peerAddress;
	}

	synchronized ChatMessage receive(String text) {
		ChatMessage message = new ChatMessage(this, peerAddress, text);
		history.add(message);
		unread++;
		return message;
	}

	public Address getPeerAddress() {
		return peerAddress;
	}

	public synchronized int getUnreadMessagesCount() {
		return unread;
	}

	public synchronized void markAsRead() {
		unread = 0;
	}

	/**
	 * The SDK's getHistory takes a message count (0 for all); this one always returns every
	 * message.
	 */
	public synchronized ChatMessage[] getHistory() {
		return history.toArray(new ChatMessage[0]);
	}
}

// Stand-in for the Linphone SDK class org.linphone.core.ChatMessage: one text message of a chat room.
package org.linphone.core;

public class ChatMessage {
	private final ChatRoom chatRoom;
	private final Address fromAddress;
	private final String text;
	private final long time;

	ChatMessage(ChatRoom chatRoom, Address fromAddress, String text) {
		this.chatRoom = chatRoom;
		this.fromAddress = fromAddress;
		this.text = text;
		this.time = System.currentTimeMillis() / 1000;
	}

	public ChatRoom getChatRoom() {
		return chatRoom;
	}

	public Address getFromAddress() {
		return fromAddress;
	}

	public String getTextContent() {
		return text;
	}

	/** In seconds since the epoch. */
	public long getTime() {
		return time;
	}
}

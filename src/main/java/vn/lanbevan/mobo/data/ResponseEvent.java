package vn.lanbevan.mobo.data;

import vn.zenvenix.lib.Message;

/**
 * A server reply handed to a layer's handleResponse; the tag tells which request it answers.
 */
public class ResponseEvent {

	private int tag;
	private Message message;

	/**
	 * The tag and the message are fixed when the event is built.
	 */
	public ResponseEvent(int tag, Message message) {
		this.tag = tag;
		this.message = message;
	}

	public int getTag() {
		return tag;
	}

	public Message getMessage() {
		return message;
	}
}

/*
 * Serializable Gson model for a message report: a list of NewMessageItem under "messages" and a
 * long "newCheckDate".
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.Serializable;
import java.util.List;

public class ReportMessageListResponse implements NoProguard, Serializable {

	private static final long serialVersionUID = -4863575293490933762L;

	@SerializedName("newCheckDate")
	private long newCheckDate;

	/**
	 * The element type, NewMessageItem, is itself Serializable, which Java serialization of this
	 * object through the list requires.
	 */
	@SerializedName("messages")
	private List<NewMessageItem> messages;

	public List<NewMessageItem> getMessages() {
		return messages;
	}

	public long getNewCheckDate() {
		return newCheckDate;
	}

	public void setMessages(List<NewMessageItem> messages) {
		this.messages = messages;
	}

	public void setNewCheckDate(long newCheckDate) {
		this.newCheckDate = newCheckDate;
	}

	

}

/*
 * Message model that Gson fills from the keys guid, messageBody and sentFrom. Java serialization
 * can also write it, since ReportMessageListResponse holds a list of these items.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class NewMessageItem implements NoProguard, Serializable {

	/**
	 * Fixed, so Java serialization compares this number rather than one computed from the class's
	 * shape.
	 */
	private static final long serialVersionUID = 7524034532603549726L;

	@SerializedName("guid")
	private UUID guid;

	@SerializedName("messageBody")
	private String messageBody;

	@SerializedName("sentFrom")
	private String sentFrom;


	/**
	 * Leaves all three fields null.
	 */
	public NewMessageItem() {

	}

	public NewMessageItem(UUID guid, Date sentAt, String sentFrom,
			String messageBody) {
		setGuid(guid);
		setSentFrom(sentFrom);
		setMessageBody(messageBody);
	}



	public UUID getGuid() {
		return guid;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public String getSentFrom() {
		return sentFrom;
	}

	public void setGuid(UUID guid) {
		this.guid = guid;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public void setSentFrom(String sentFrom) {
		this.sentFrom = sentFrom;
	}


}

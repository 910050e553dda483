/*
 * Carries the id, title and icon URL of one suggestion in a history list, either read from JSON by
 * Gson or built in code. It is Serializable so it can travel inside
 * SuggestionsDoingAndDoneResponse, which holds a list of these.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.Serializable;
import java.util.UUID;

public class SuggestionConciseInfo implements NoProguard, Serializable {
	private static final long serialVersionUID = -6333974283643052480L;
	@SerializedName("iconUrl")
	private String iconUrl;
	@SerializedName("suggestionId")
	private UUID suggestionId;
	@SerializedName("title")
	private String title;
	public SuggestionConciseInfo() {}
	/**
	 * Fills all three fields through the setters, in the same way Gson fills them by name.
	 */
	public SuggestionConciseInfo(UUID suggestionId, String title, String iconUrl) {
		setSuggestionId(suggestionId);
		setTitle(title);
		setIconUrl(iconUrl);
	}
	public String getIconUrl() {
		return this.iconUrl;
	}
	public UUID getSuggestionId() {
		return this.suggestionId;
	}
	public String getTitle() {
		return this.title;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setSuggestionId(UUID suggestionId) {
		this.suggestionId = suggestionId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}

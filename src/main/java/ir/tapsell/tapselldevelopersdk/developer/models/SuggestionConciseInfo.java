package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.Serializable;
import java.util.UUID;

/**
 * Minimal suggestion data (id, title, icon) used for history lists. Serializable so it can be
 * passed in intents or bundles.
 */
public class SuggestionConciseInfo implements NoProguard, Serializable {
	private static final long serialVersionUID = -6333974283643052480L;
	@SerializedName("iconUrl")
	private String iconUrl;
	@SerializedName("suggestionId")
	private UUID suggestionId;
	@SerializedName("title")
	private String title;
	public SuggestionConciseInfo() {}
	public SuggestionConciseInfo(UUID sid1, String title1, String iconUrl1) {
		setSuggestionId(sid1);
		setTitle(title1);
		setIconUrl(iconUrl1);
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
	public void setIconUrl(String iconUrl1) {
		this.iconUrl = iconUrl1;
	}
	public void setSuggestionId(UUID suggestionId1) {
		this.suggestionId = suggestionId1;
	}
	public void setTitle(String title1) {
		this.title = title1;
	}
}

/*
 * Wraps the list of suggestions in progress or done, and builds from it a title array with one
 * extra trailing entry.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuggestionsDoingAndDoneResponse implements NoProguard, Serializable {
    private static final long serialVersionUID = -4707373871644552876L;
    @SerializedName("suggestionHistory")
    private List<SuggestionConciseInfo> suggestionHistory;
    /**
     * Starts with an empty list, so getSuggestedTitles still works when the JSON omits
     * suggestionHistory.
     */
    public SuggestionsDoingAndDoneResponse() {
        setSuggestionHistory(new ArrayList<SuggestionConciseInfo>());
    }

	/**
	 * Copies each title in list order and puts the string resource named "others" in the last
	 * slot. Two items A and B give [A, B, others], and an empty history gives just [others].
	 */
	public String[] getSuggestedTitles(Context context) {
		String[] titles = new String[suggestionHistory.size() + 1];
        for (int i = 0; i < suggestionHistory.size(); i++) {
            SuggestionConciseInfo suggestionConciseInfo = suggestionHistory.get(i);
            titles[i] = suggestionConciseInfo.getTitle();
        }
        titles[suggestionHistory.size()] = context.getResources().getString(ResourceHelper
                .getResourceId(context, "string", "others"));
        return titles;
    }

    public List<SuggestionConciseInfo> getSuggestionHistory() {
		return this.suggestionHistory;
	}

	public void setSuggestionHistory(List<SuggestionConciseInfo> suggestionHistory) {
		this.suggestionHistory = suggestionHistory;
	}
}

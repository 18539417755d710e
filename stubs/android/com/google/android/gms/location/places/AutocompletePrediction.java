// Stand-in for Google Play services (a program on the phone), not available here: one autocomplete answer.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import org.json.JSONArray;
import org.json.JSONObject;

/** Built from one entry of the place autocomplete web service's "predictions". */
public class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final JSONArray fullMatches;
    private final String primaryText;
    private final JSONArray primaryMatches;

    AutocompletePrediction(JSONObject prediction) {
        placeId = prediction.optString("place_id");
        fullText = prediction.optString("description");
        fullMatches = prediction.optJSONArray("matched_substrings");
        JSONObject formatting = prediction.optJSONObject("structured_formatting");
        primaryText = formatting != null ? formatting.optString("main_text", fullText) : fullText;
        primaryMatches = formatting != null ? formatting.optJSONArray("main_text_matched_substrings") : fullMatches;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The whole description, the parts that matched the query in the given style. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(fullText, fullMatches, matchStyle);
    }

    /** The place's main name, the parts that matched the query in the given style. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, primaryMatches, matchStyle);
    }

    private static CharSequence styled(String text, JSONArray matches, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style == null || matches == null) {
            return spannable;
        }
        for (int i = 0; i < matches.length(); i++) {
            JSONObject match = matches.optJSONObject(i);
            int start = match == null ? -1 : match.optInt("offset", -1);
            int end = start + (match == null ? 0 : match.optInt("length", 0));
            if (start >= 0 && end > start && end <= text.length()) {
                spannable.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}

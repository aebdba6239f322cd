/*
 * Wraps one place's JSON object and reads each field when asked, so a missing field comes back as
 * "" from optString. The JSON object is the only state. It crosses components as a Parcelable: the
 * JSON is written as text and parsed back on arrival.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A place, as the content server sends it
 */
public class GBMaps implements Parcelable {

    /**
     * Every getter reads this object, so parcelling it carries all fields.
     */
    private final JSONObject mJson;

    public GBMaps(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getAddress() {
        return mJson.optString("address");
    }

    /** The place's page, in HTML. */
    public String getContent() {
        return mJson.optString("content");
    }

    public String getPhoneNumber() {
        return mJson.optString("phone");
    }

    public String getPhoneNumberUrl() {
        // With no phone number this returns "tel:".
        return "tel:" + getPhoneNumber();
    }

    public String getWebsite() {
        return mJson.optString("website");
    }

    public String getEmail() {
        return mJson.optString("email");
    }

    /**
     * Returned as text; MapClassicFragment parses it with Double.valueOf.
     */
    public String getLatitude() {
        return mJson.optString("latitude");
    }

    public String getLongitude() {
        return mJson.optString("longitude");
    }

    /** The distance from the device in km, as "1.2 km" in the app's locale; null when the server sent none. */
    public String getDistanceString() {
        // Uses the app locale's decimal mark: 1.234 gives "1.2 km", and "1,2 km" in a locale with
        // a comma. A non-numeric value gives "NaN km".
        return mJson.has("distance")
                ? String.format(CommonConstants.getAppLocale(), "%.1f km", mJson.optDouble("distance")) : null;
    }

    public List<GBItemPhoto> getImages() {
        JSONArray images = mJson.optJSONArray("images");
        // Returns null, not an empty list, when the key is missing or is not an array.
        if (images == null) {
            return null;
        }
        List<GBItemPhoto> photos = new ArrayList<GBItemPhoto>(images.length());
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            // A missing "id" or "url" becomes "".
            photos.add(new GBItemPhoto(image.optString("id"), image.optString("url")));
        }
        return photos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text is written, and createFromParcel reads it back the same way.
        dest.writeString(mJson.toString());
    }

    public static final Parcelable.Creator<GBMaps> CREATOR = new Parcelable.Creator<GBMaps>() {
        @Override
        public GBMaps createFromParcel(Parcel in) {
            try {
                // Text that fails to parse is rethrown as IllegalStateException.
                return new GBMaps(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public GBMaps[] newArray(int size) {
            return new GBMaps[size];
        }
    };
}

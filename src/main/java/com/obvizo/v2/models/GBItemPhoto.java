/*
 * An immutable pair. GBMaps.getImages builds one for each entry of a place's "images" array.
 */
package com.obvizo.v2.models;

/**
 * A photo of an item: the id of its element in the item's page, and its URL
 */
public class GBItemPhoto {

    private final String mId;
    private final String mUrl;

    public GBItemPhoto(String id, String url) {
        mId = id;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }
}

/*
 * Callback types and the result holder used by DataManager's requests.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.models.GBMaps;

import java.util.List;

/**
 * What DataManager hands to its callers
 */
public interface IDataManager {

    /** Hears that an image is in the cache, at imagePath. */
    interface ImageListener {
        void imageRetrieved(String uid, String imagePath);
    }

    /** Hears the answer to a request for items, on the main thread. */
    interface ItemsListener {
        void itemsRetrieved(ItemsContainer itemsContainer);

        void itemsNotRetrieved();
    }

    /** A page of items, with the URL of the next page (null on the last one). */
    class ItemsContainer {
        /**
         * Filled in the order of the answer's "items" array; when a request fails, no container
         * reaches the listener.
         */
        public List<GBMaps> items;
        public String nextPage;
        /** True when the page was asked for by release-to-load-more. */
        public boolean isRTLM;
    }
}

/*
 * Holds one cached ad response together with the ad space id, publisher id and request time it
 * belongs to, as an immutable value with value-based equality. The only way to create an instance
 * is the nested builder. Its setters reject nulls, and build checks that all four properties were
 * set before it calls the private constructor. Equality and hashing cover all four fields, and
 * equals accepts any ResponseCacheItem by reading the other object through its accessor methods.
 */
package app.core.ad;

import com.smaato.sdk.core.ad.ResponseCacheItem;
import com.smaato.sdk.core.api.ApiAdResponse;

public final class CachedResponseItem extends ResponseCacheItem {

    public final ApiAdResponse adResponse;
    public final String adSpaceId;
    public final String publisherId;
    public final long requestTimestamp;

    /**
     * Private so that build() is the only way in; this constructor does no null checks and relies
     * on the builder's.
     */
    private CachedResponseItem(ApiAdResponse adResponse, String adSpaceId, String publisherId, long requestTimestamp) {
        this.adResponse = adResponse;
        this.adSpaceId = adSpaceId;
        this.publisherId = publisherId;
        this.requestTimestamp = requestTimestamp;
    }

    @Override
    public final ApiAdResponse adResponse() {
        return adResponse;
    }

    @Override
    public final String adSpaceId() {
        return adSpaceId;
    }

    @Override
    public final String publisherId() {
        return publisherId;
    }

    @Override
    public final long requestTimestamp() {
        return requestTimestamp;
    }

    @Override
    public final String toString() {
        return "ResponseCacheItem{adResponse=" + adResponse + ", adSpaceId=" + adSpaceId + ", publisherId="
                + publisherId + ", requestTimestamp=" + requestTimestamp + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ResponseCacheItem, not only this class, so an item from another
        // implementation with the same four values counts as equal.
        if (o instanceof ResponseCacheItem) {
            ResponseCacheItem that = (ResponseCacheItem) o;
            return adResponse.equals(that.adResponse())
                    && adSpaceId.equals(that.adSpaceId())
                    && publisherId.equals(that.publisherId())
                    && requestTimestamp == that.requestTimestamp();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds each field in turn by multiplying by 1000003 and then XOR-ing in the field's hash;
        // int overflow simply wraps. The same four fields as in equals are used, so equal items
        // hash alike.
        int h = 1;
        h *= 1000003;
        h ^= adResponse.hashCode();
        h *= 1000003;
        h ^= adSpaceId.hashCode();
        h *= 1000003;
        h ^= publisherId.hashCode();
        h *= 1000003;
        // XORs the high 32 bits of the long into the low 32 before the cast, so both halves affect
        // the hash.
        h ^= (int) ((requestTimestamp >>> 32) ^ requestTimestamp);
        return h;
    }

    public static final class CachedItemBuilder extends ResponseCacheItem.Builder {
        public ApiAdResponse adResponse;
        public String adSpaceId;
        public String publisherId;
        /**
         * Boxed so that null can mean the timestamp was never set, which build() reports; a
         * primitive long would default to 0 and hide the omission.
         */
        public Long requestTimestamp;

        @Override
        public final ResponseCacheItem.Builder setAdResponse(ApiAdResponse adResponse) {
            if (adResponse == null) {
                throw new NullPointerException("Null adResponse");
            }
            this.adResponse = adResponse;
            return this;
        }

        @Override
        public final ResponseCacheItem.Builder setAdSpaceId(String adSpaceId) {
            if (adSpaceId == null) {
                throw new NullPointerException("Null adSpaceId");
            }
            this.adSpaceId = adSpaceId;
            return this;
        }

        @Override
        public final ResponseCacheItem.Builder setPublisherId(String publisherId) {
            if (publisherId == null) {
                throw new NullPointerException("Null publisherId");
            }
            this.publisherId = publisherId;
            return this;
        }

        @Override
        public final ResponseCacheItem.Builder setRequestTimestamp(long requestTimestamp) {
            this.requestTimestamp = requestTimestamp;
            return this;
        }

        @Override
        public final ResponseCacheItem build() {
            // Collects every unset property name, each with a leading space, so one exception
            // lists them all, e.g. " adSpaceId requestTimestamp" when only the response and
            // publisher were set.
            String missing = "";
            if (adResponse == null) {
                missing += " adResponse";
            }
            if (adSpaceId == null) {
                missing += " adSpaceId";
            }
            if (publisherId == null) {
                missing += " publisherId";
            }
            if (requestTimestamp == null) {
                missing += " requestTimestamp";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing requestTimestamp is safe here because the null check above passed.
            return new CachedResponseItem(adResponse, adSpaceId, publisherId, requestTimestamp);
        }
    }
}

/*
 * A browse location made of region, bucket and key prefix, passed between components as a
 * Parcelable. The parcel constructor reads the three strings in the same order writeToParcel
 * writes them, so the two must change together. equals compares all three fields by value and
 * hashCode hashes the same three, which keeps them consistent for use as map keys or set members.
 */
package app.cos.lib.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BrowserEndpoint implements Parcelable {

    /**
     * The fields are public and hashCode reads them, so changing one after the endpoint is put in
     * a hash-based collection leaves it filed under the old hash.
     */
    public String region;

    public String bucket;

    public String prefix;

    public BrowserEndpoint(String region, String bucket, String prefix) {
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
    }

    protected BrowserEndpoint(Parcel in) {
        region = in.readString();
        bucket = in.readString();
        prefix = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BrowserEndpoint that = (BrowserEndpoint) o;
        return !(!region.equals(that.region) || !bucket.equals(that.bucket)
                || !prefix.equals(that.prefix));
    }

    @Override
    public int hashCode() {
        return Objects.hash(region, bucket, prefix);
    }

    public String getBucket() {
        return bucket;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(region);
        dest.writeString(bucket);
        dest.writeString(prefix);
    }

    public static final Creator<BrowserEndpoint> CREATOR = new Creator<BrowserEndpoint>() {
        @Override
        public BrowserEndpoint createFromParcel(Parcel in) {
            return new BrowserEndpoint(in);
        }

        @Override
        public BrowserEndpoint[] newArray(int size) {
            return new BrowserEndpoint[size];
        }
    };
}

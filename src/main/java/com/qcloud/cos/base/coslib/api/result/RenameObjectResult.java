/*
 * Carries the outcome of a rename as a success flag, an error text and a same-name flag. It also
 * holds a Parcelable RenameObject describing the rename, so the rename can be passed between
 * Android components.
 */
package com.qcloud.cos.base.coslib.api.result;

import android.os.Parcel;
import android.os.Parcelable;

public class RenameObjectResult {
    public boolean success = false;
    public String error ;
    public boolean isSameNameError = false;
    public RenameObject renameObject;

    public static class RenameObject implements Parcelable {
        public String region;
        public String bucket;
        public String dir;
        public String name;
        public String newName;
        public boolean isOverwrite;

        public RenameObject(String region, String bucket, String dir, String name, String newName,boolean isOverWrite) {
            this.region = region;
            this.bucket = bucket;
            this.dir = dir;
            this.name = name;
            this.newName = newName;
            this.isOverwrite = isOverWrite;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, five strings and then
         * the flag; changing one order without the other mixes up the fields.
         */
        private RenameObject(Parcel parcel){
            region = parcel.readString();
            bucket = parcel.readString();
            dir = parcel.readString();
            name = parcel.readString();
            newName = parcel.readString();

            // The flag travels as an int: 1 means true and any other value means false.
            isOverwrite = parcel.readInt() == 1;
        }

        @Override
        public int describeContents() {
            // Returning 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(region);
            parcel.writeString(bucket);
            parcel.writeString(dir);
            parcel.writeString(name);
            parcel.writeString(newName);

            parcel.writeInt((isOverwrite)? 1 : 0);
        }

        /**
         * Android uses this CREATOR to rebuild a RenameObject from a Parcel through the private
         * constructor; newArray returns an array of nulls of the requested size.
         */
        public static final Parcelable.Creator<RenameObject> CREATOR = new Parcelable.Creator<RenameObject>() {

            @Override
            public RenameObject createFromParcel(Parcel parcel) {
                return new RenameObject(parcel);
            }

            @Override
            public RenameObject[] newArray(int i) {
                return new RenameObject[i];
            }
        };
    }
}

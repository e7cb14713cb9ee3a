// Stand-in for the object-storage SDK's multi-delete outcome (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class DeleteResult {
    public List<Deleted> deletedList = new ArrayList<>();
    public List<Error> errorList = new ArrayList<>();

    public static class Deleted {
        public String key;
        public String versionId;
        public boolean deleteMarker;
        public String deleteMarkerVersionId;
    }

    public static class Error {
        public String key;
        public String versionId;
        public String code;
        public String message;
    }
}

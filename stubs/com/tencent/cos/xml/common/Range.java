// Stand-in for the object-storage SDK's byte range (stubs/, see README).
package com.tencent.cos.xml.common;

public class Range {
    private final long start;
    private final long end;

    /** Inclusive bounds; end -1 means to the end of the object. */
    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getRange() {
        return "bytes=" + start + "-" + (end < 0 ? "" : String.valueOf(end));
    }
}

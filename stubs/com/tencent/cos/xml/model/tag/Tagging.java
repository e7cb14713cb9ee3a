// Stand-in for the object-storage SDK's tag set document (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class Tagging {
    public TagSet tagSet = new TagSet();

    @Override
    public boolean equals(Object o) {
        return o instanceof Tagging && tagSet.tag.equals(((Tagging) o).tagSet.tag);
    }

    @Override
    public int hashCode() {
        return tagSet.tag.hashCode();
    }

    public static class TagSet {
        public List<Tag> tag = new ArrayList<>();
    }

    public static class Tag {
        public String key;
        public String value;

        public Tag(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Tag)) {
                return false;
            }
            Tag other = (Tag) o;
            return key != null && key.equals(other.key) && (value == null ? other.value == null : value.equals(other.value));
        }

        @Override
        public int hashCode() {
            return (key == null ? 0 : key.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
        }
    }
}

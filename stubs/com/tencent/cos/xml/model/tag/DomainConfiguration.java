// Stand-in for the object-storage SDK's custom domain setting (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class DomainConfiguration {
    public List<DomainRule> domainRules = new ArrayList<>();

    public static class DomainRule {
        public String status;
        public String name;
        public String type;
    }
}

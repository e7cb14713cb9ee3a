// Stand-in for the object-storage SDK's intelligent tiering setting (stubs/, see README).
package com.tencent.cos.xml.model.tag;

public class IntelligentTieringConfiguration {
    public String status;
    public Transition transition;

    public IntelligentTieringConfiguration() {
    }

    public IntelligentTieringConfiguration(String status, int days) {
        this.status = status;
        this.transition = new Transition();
        this.transition.days = days;
    }

    public static class Transition {
        public int days;
    }
}

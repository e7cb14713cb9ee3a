/*
 * Builds RedPointInfo values for a path, one method per badge kind. The number-only and mixed
 * kinds carry the given count, the point kind carries 0, and the fourth constructor argument is 0
 * in all three.
 */
package com.qcloud.cos.base.ui.model;

import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;

public class RedDotInfoFactory {

    public static RedPointInfo createNumberInfo(String path, int number) {
        return new RedPointInfo(path, RedDotType.RED_NUMBER, number, 0);
    }

    public static RedPointInfo createPointInfo(String path) {
        return new RedPointInfo(path, RedDotType.RED_POINT, 0, 0);
    }

    public static RedPointInfo createMixInfo(String path, int number) {
        return new RedPointInfo(path, RedDotType.RED_POINT_NUMBER_MIX, number, 0);
    }
}

/*
 * Receives progress from NetDiagnose.diagnose: onStart before each check, onSuccess or onFail
 * after it, and onFinish with every result after the last.
 */
package net.belderix;

import java.util.List;

public interface DiagListener {
    void onStart(DiagType type);

    void onSuccess(DiagResult result);

    void onFail(DiagResult result);

    void onFinish(List<DiagResult> results);
}

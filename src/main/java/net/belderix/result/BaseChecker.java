/*
 * Base for every diagnostic check. check asks the subclass for getType and doCheck and wraps
 * either the result or any thrown exception in a DiagResult, so callers never receive an exception
 * from doCheck. resolveTargetIp gives subclasses the target's address, or null, which PingChecker
 * and TracerouteChecker turn into NO_TARGET_IP.
 */
package net.belderix.result;

import net.belderix.DiagParams;
import net.belderix.DiagResult;
import net.belderix.DiagType;
import net.belderix.util.DebugLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class BaseChecker<T> {
    protected static final String NO_TARGET_IP = "request ip is null";

    protected abstract DiagType getType();

    protected abstract T doCheck(DiagParams params) throws Exception;

    public DiagResult<T> check(DiagParams params) {
        try {
            return new DiagResult<T>(getType(), doCheck(params));
        } catch (Exception e) {
            if (DebugLog.enabled) {
                // Stack traces print only while DebugLog.enabled is set.
                e.printStackTrace();
            }
            return new DiagResult<T>(getType(), e);
        }
    }

    /**
     * Resolves the target with the system resolver; null when it has no address.
     */
    protected String resolveTargetIp(DiagParams params) {
        if (params.getTarget() == null || params.getTarget().isEmpty()) {
            return null;
        }
        try {
            return InetAddress.getByName(params.getTarget()).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}

// Stand-in for the object-storage SDK's transfer task: runs on a background executor with progress, state and result listeners (stubs/, see README).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class COSXMLTask {
    private static final ExecutorService transferExecutor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "cos-stub-transfer");
        thread.setDaemon(true);
        return thread;
    });

    protected final CosXmlSimpleService service;
    protected final CosXmlRequest request;
    private volatile TransferState state = TransferState.WAITING;
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile TransferStateListener stateListener;
    private final Object stateDelivery = new Object();
    private volatile boolean pauseRequested;
    private long complete;
    private long target;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;
    private boolean reported;

    protected COSXMLTask(CosXmlSimpleService service, CosXmlRequest request) {
        this.service = service;
        this.request = request;
    }

    /** Does the transfer on the calling (background) thread. */
    protected abstract CosXmlResult transfer(CosXmlProgressListener progress) throws CosXmlClientException, CosXmlServiceException;

    void start() {
        transferExecutor.execute(this::run);
    }

    private void run() {
        synchronized (this) {
            if (state != TransferState.WAITING && state != TransferState.RESUMED_WAITING) {
                return;
            }
            pauseRequested = false;
            request.setCanceled(false);
        }
        changeState(TransferState.IN_PROGRESS);
        try {
            CosXmlResult done = transfer(this::progress);
            synchronized (this) {
                result = done;
            }
            changeState(TransferState.COMPLETED);
        } catch (CosXmlClientException e) {
            if (pauseRequested && state == TransferState.PAUSED) {
                return;
            }
            synchronized (this) {
                clientException = e;
            }
            if (state != TransferState.CANCELED) {
                changeState(TransferState.FAILED);
            }
        } catch (CosXmlServiceException e) {
            synchronized (this) {
                serviceException = e;
            }
            changeState(TransferState.FAILED);
        }
        report();
    }

    private void progress(long complete, long target) {
        CosXmlProgressListener listener;
        synchronized (this) {
            this.complete = complete;
            this.target = target;
            listener = progressListener;
        }
        if (listener != null) {
            listener.onProgress(complete, target);
        }
    }

    private void changeState(TransferState newState) {
        synchronized (stateDelivery) {
            TransferStateListener listener;
            synchronized (this) {
                if (state == newState) {
                    return;
                }
                state = newState;
                listener = stateListener;
            }
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
    }

    /** Sends the outcome once, when both the outcome and a result listener are there. */
    private void report() {
        CosXmlResultListener listener;
        synchronized (this) {
            listener = resultListener;
            if (reported || listener == null || (result == null && clientException == null && serviceException == null)) {
                return;
            }
            reported = true;
        }
        if (result != null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, clientException, serviceException);
        }
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        report();
    }

    /** A listener set after the task has left WAITING hears the current state first. */
    public void setTransferStateListener(TransferStateListener listener) {
        synchronized (stateDelivery) {
            TransferState current;
            synchronized (this) {
                stateListener = listener;
                current = state;
            }
            if (listener != null && current != TransferState.WAITING) {
                listener.onStateChanged(current);
            }
        }
    }

    public TransferState getTaskState() {
        return state;
    }

    public void pause() {
        synchronized (this) {
            if (state != TransferState.WAITING && state != TransferState.IN_PROGRESS && state != TransferState.RESUMED_WAITING) {
                return;
            }
            pauseRequested = true;
            request.setCanceled(true);
        }
        changeState(TransferState.PAUSED);
    }

    public void resume() {
        synchronized (this) {
            if (state != TransferState.PAUSED && state != TransferState.FAILED) {
                return;
            }
            clientException = null;
            serviceException = null;
            reported = false;
        }
        changeState(TransferState.RESUMED_WAITING);
        start();
    }

    public void cancel() {
        boolean running;
        synchronized (this) {
            if (state == TransferState.COMPLETED || state == TransferState.CANCELED) {
                return;
            }
            running = state == TransferState.IN_PROGRESS;
            request.setCanceled(true);
        }
        changeState(TransferState.CANCELED);
        if (!running) {
            synchronized (this) {
                clientException = new CosXmlClientException(ClientErrorCode.USER_CANCELLED.getCode(), new IOException("CANCELED"));
            }
            report();
        }
    }
}

/*
 * Renames an object by first copying it to the new key and then deleting the old key. rename()
 * sends a HEAD request for the new key. If that key exists and overwriting is off, a same-name
 * error is reported; otherwise onCopy runs, and a successful copy leads to onDelete. Each rename
 * reports one result to the listener, and the copy and delete steps are counted in
 * TaskCounterMonitor. setCosXmlService and setRenameAPIResultListener must be called before
 * rename, because their fields are used without checks.
 */
package com.qcloud.cos.base.coslib.api;

import com.qcloud.cos.base.coslib.api.result.RenameObjectResult;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectRequest;

public class RenameAPI {
  /**
   * Holds the request parameters and is returned unchanged in every result.
   */
  private RenameObjectResult.RenameObject renameObject;

  private CosXmlService cosXmlService;

  private RenameAPIResultListener renameAPIResultListener;


  public RenameAPI(
      String region,
      String bucket,
      String dir,
      String name,
      String newName,
      boolean isOverwrite) {
    this.renameObject = new RenameObjectResult.RenameObject(
        region,
        bucket,
        dir,
        name,
        newName,
        isOverwrite);
  }


  private void onCopy() {

    // Keys are formed by joining dir and name directly, so dir needs its trailing "/": "photos/"
    // plus "a.jpg" gives "photos/a.jpg". The source struct has an empty first argument and the
    // same bucket and region.
    CopyObjectRequest.CopySourceStruct copySourceStruct = new CopyObjectRequest.CopySourceStruct(
        "", renameObject.bucket, renameObject.region,
        renameObject.dir.concat(renameObject.name));

    CopyObjectRequest copyObjectRequest = new CopyObjectRequest(
        renameObject.bucket,
        renameObject.dir.concat(renameObject.newName), copySourceStruct);
    copyObjectRequest.setRegion(renameObject.region);

    // Every addTasks is matched by exactly one doneSuccessTasks or doneFailedTask in the callback.
    TaskCounterMonitor.getInstance().addTasks(1);

    cosXmlService.copyObjectAsync(copyObjectRequest, new CosXmlResultListener() {
      @Override
      public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        TaskCounterMonitor.getInstance().doneSuccessTasks(1);
        // The delete runs only after the copy succeeds, so a failed copy leaves the original key
        // in place.
        onDelete();
      }

      @Override
      public void onFail(CosXmlRequest request, CosXmlClientException clientException,
          CosXmlServiceException serviceException) {

        // Uses the client exception's message when there is one, otherwise the service exception's
        // error message.
        String error = clientException == null ? serviceException.getErrorMessage() :
            clientException.getMessage();

        // A copy failure records the new key with true; a delete failure records the old key with
        // false.
        TaskCounterMonitor.getInstance().doneFailedTask(
            new TaskCounterMonitor.FailedKey(renameObject.region,
                renameObject.bucket,
                renameObject.dir.concat(renameObject.newName),
                true, error));

        // success is not set on this path; only the delete success callback sets it to true.
        RenameObjectResult renameObjectResult = new RenameObjectResult();
        renameObjectResult.renameObject = renameObject;
        renameObjectResult.isSameNameError = false;
        renameObjectResult.error = error;
        renameAPIResultListener.onResult(renameObjectResult);

      }
    });

  }

  private void onDelete() {
    DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(
        renameObject.bucket, renameObject.dir.concat(renameObject.name));
    deleteObjectRequest.setRegion(renameObject.region);

    TaskCounterMonitor.getInstance().addTasks(1);

    cosXmlService.deleteObjectAsync(deleteObjectRequest, new CosXmlResultListener() {
      @Override
      public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        TaskCounterMonitor.getInstance().doneSuccessTasks(1);

        RenameObjectResult renameObjectResult = new RenameObjectResult();
        // The only place a rename is marked successful.
        renameObjectResult.success = true;
        renameObjectResult.renameObject = renameObject;
        renameObjectResult.isSameNameError = false;
        renameObjectResult.error = null;
        renameAPIResultListener.onResult(renameObjectResult);
      }

      @Override
      public void onFail(CosXmlRequest request, CosXmlClientException clientException,
          CosXmlServiceException serviceException) {

        String error = clientException == null ? serviceException.getErrorMessage() :
            clientException.getMessage();

        TaskCounterMonitor.getInstance().doneFailedTask(
            new TaskCounterMonitor.FailedKey(
                renameObject.region,
                renameObject.bucket,
                renameObject.dir.concat(renameObject.name),
                false, error));

        // The copy has already succeeded here, so the new key exists while the old key remains.
        RenameObjectResult renameObjectResult = new RenameObjectResult();
        renameObjectResult.renameObject = renameObject;
        renameObjectResult.isSameNameError = false;
        renameObjectResult.error = error;
        renameAPIResultListener.onResult(renameObjectResult);
      }
    });

  }

  public void rename() {

    HeadObjectRequest headObjectRequest = new HeadObjectRequest(
        renameObject.bucket, renameObject.dir.concat(renameObject.newName));

    headObjectRequest.setRegion(renameObject.region);

    // A successful HEAD means the new key already exists. Any HEAD failure, not only a missing
    // key, leads straight to the copy.
    cosXmlService.headObjectAsync(headObjectRequest, new CosXmlResultListener() {
      @Override
      public void onSuccess(CosXmlRequest request, CosXmlResult result) {

        if (renameObject.isOverwrite) {
          onCopy();
        } else {
          // This path adds and completes no tasks in TaskCounterMonitor.
          RenameObjectResult renameObjectResult = new RenameObjectResult();
          renameObjectResult.renameObject = renameObject;
          renameObjectResult.isSameNameError = true;
          renameObjectResult.error = "the key has exist";
          renameAPIResultListener.onResult(renameObjectResult);
        }
      }

      @Override
      public void onFail(CosXmlRequest request, CosXmlClientException clientException,
          CosXmlServiceException serviceException) {

        onCopy();
      }
    });
  }

  public void setCosXmlService(CosXmlService cosXmlService) {
    this.cosXmlService = cosXmlService;
  }

  public void setRenameAPIResultListener(
      RenameAPIResultListener renameAPIResultListener) {
    this.renameAPIResultListener = renameAPIResultListener;
  }

  /**
   * Called once per rename() from the SDK result callback that ends the chain.
   */
  public interface RenameAPIResultListener {
    void onResult(RenameObjectResult renameObjectResult);
  }

}

/*
 * Embeds a Flutter backup-list screen in native Android views and connects the two through two
 * channels named "backup". Flutter calls native through the method channel to report its
 * selection, open image previews or the video player, open settings or the transfer list, and read
 * backup config. Native pushes events back through the message channel, each wrapped as a map with
 * "method" and "message" keys. The selection reported by Flutter fills selectedObjects, which the
 * bottom bar reads for download and delete. A backup snapshot observer forwards state changes and
 * newly finished object keys to Flutter.
 */
package com.qcloud.cos.client.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.backup.BackupComponentHolder;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.ConfirmDialogFragment;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.toolbar.MultiSelectToolbar;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.views.NavigationBar;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.BrowserPlayerActivity;
import com.qcloud.cos.browse.resource.preview.PreviewObjectActivity;
import com.qcloud.cos.client.R;
import com.qcloud.cos.client.ui.flutter.BaseFlutterFragment;
import com.qcloud.cos.client.ui.flutter.FlutterEngineManager;
import com.qcloud.cos.setting.BackupSettingFragment;
import com.qcloud.cos.transfer.backup.ui.TransferListFragment;
import com.tencent.qcloud.core.logger.QCloudLogger;

import app.bucket.ComponentHolder;
import app.bucket.backup.BackupConfig2;
import app.track.event.TrackHelper;
import f.d.a.a.l.util.ActivityBridge;

import io.flutter.embedding.android.RenderMode;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BackupFragment extends BaseFlutterFragment {

  /**
   * Native-to-Flutter channel created in onAttach; every send in this class goes through it, so it
   * must exist before any listener set up in onCreateView fires.
   */
  private BasicMessageChannel channel;

  /**
   * Created once in onCreateView and reused for every delete confirmation.
   */
  private ConfirmDialogFragment confirmDialog;

  /**
   * Rebuilt in full on each updateTransferInfo call from Flutter; entries carry only region,
   * bucket and key.
   */
  private List<CosObject> selectedObjects = new LinkedList<>();

  private MultiSelectToolbar selectToolbar;
  private NavigationBar navigationBar;

  /**
   * Remembers the last finished key already reported, so repeated snapshots for the same object
   * send only one _handleObjectFinishBackup.
   */
  private String lastObjectKey;

  private void openVideoPlayer(CosObject object, ValueFactory uri) {
    // Only a Wrapper result carries the presigned URL string; any other ValueFactory is ignored
    // and no player opens.
    if (uri instanceof Wrapper) {
      String player = (String) ((Wrapper) uri).getValue();
      Intent intent = new Intent(getContext(), BrowserPlayerActivity.class);
      intent.setData(Uri.parse(player));
      intent.putExtra("cosUri", COSUri.getInstanceFromObjectEntity(object));
      getContext().startActivity(intent);
    }
  }

  private void exitEditMode() {
    selectToolbar.reset();
    updateNavigationBar(false);
  }

  private void updateNavigationBar(boolean isEditing) {

    // With nothing selected, both items use the hint color and plain icons so they look disabled;
    // the click handler also returns early in that case.
    int selectedSize = selectedObjects != null ? selectedObjects.size() : 0;
    if (selectedSize == 0) {
      navigationBar.setItems(CollectionUtils.listOf(new NavigationBar.NavigationItem[]{
          new NavigationBar.NavigationItem("download",
              getResources().getString(R.string.download),
              getResources().getColor(R.color.colorTextHint),
              ResourcesCompat.getDrawable(getResources(), R.drawable.download, null)),
          new NavigationBar.NavigationItem("delete",
              getResources().getString(R.string.delete),
              getResources().getColor(R.color.colorTextHint),
              ResourcesCompat.getDrawable(getResources(), R.drawable.delete_normal, null))
          }));
    } else {
      // With at least one selection, download switches to the prominent color and delete to red.
      navigationBar.setItems(CollectionUtils.listOf(new NavigationBar.NavigationItem[]{
          new NavigationBar.NavigationItem("download",
              getResources().getString(R.string.download),
              getResources().getColor(R.color.colorTextObvious),
              ResourcesCompat.getDrawable(getResources(), R.drawable.download_normal, null)),
          new NavigationBar.NavigationItem("delete",
              getResources().getString(R.string.delete),
              getResources().getColor(R.color.font_red),
              ResourcesCompat.getDrawable(getResources(), R.drawable.delete, null))
      }));
    }

    // The bar shows only while editing, and the host activity's own navigation is hidden meanwhile
    // so the two never appear together.
    ViewUtils.setVisible(navigationBar, isEditing);
    ActivityBridge.applyNavigateVisible(getActivity(), isEditing ? View.GONE : View.VISIBLE);
  }

  public static BackupFragment newInstance() {
    return newInstanceForPath("/backupList");
  }

  /**
   * 创建一个BackupFragment的实例
   *
   * @param path 参数是指定flutter模式下的bindingPath
   */
  public static BackupFragment newInstanceForPath(String path) {
    // Texture render mode draws Flutter into a TextureView, so it composes with the native views
    // layered in this fragment's layout.
    return FlutterEngineManager.getInstance().createFragment(path, null, BackupFragment.class,
        RenderMode.texture);
  }

  private Map<String, Object> buildMessage(String methodName, Object arguments) {
    // Flutter dispatches on "method" and reads the payload from "message", so every outbound
    // message must use this shape.
    final Map<String, Object> map = new HashMap<String, Object>();
    map.put("method", methodName);
    map.put("message", arguments);
    return map;
  }

  public void sendUpdateTaskState() {
    // A null object tells Flutter only that task state changed, with no specific key.
    Map<String, Object> message = buildMessage("_handleUpdateTaskState", CollectionUtils.mapOf("object", null));
    channel.send(message);
  }

  public void sendObjectFinishBackup(String key) {
    Map<String, Object> message = buildMessage("_handleObjectFinishBackup", CollectionUtils.mapOf("object", key));
    channel.send(message);
  }

  /**
   * None of the arguments are used; any snapshot change just sends the same state-update notice.
   */
  public void onBackupConfigChanged(boolean enableBackup,
      String region,
      String bucket,
      String prefix,
      String backupState) {
    sendUpdateTaskState();
  }

  public void previewObjects(List<CosObject> cosObjects, int index) {
    // Order is kept so that index still points at the tapped item in the preview list.
    ArrayList<COSUri> uriList = new ArrayList<>(cosObjects.size());
    for(CosObject cosObject : cosObjects) {
      uriList.add(COSUri.getInstanceFromObjectEntity(cosObject));
    }
    PreviewObjectActivity.startPreviewList(getActivity(), uriList, index);
  }

  public void playVideoObject(CosObject object) {
    // The URL expires after 3600 seconds (one hour); observing with this fragment as owner drops
    // the callback once the fragment is destroyed.
    ComponentHolder.getInstance().getCosService()
        .presignedDownloadUrl(object.region, object.bucket, object.path, null, 3600L)
        .observe(this, (uri) -> {
          openVideoPlayer(object, uri);
        });
  }

  public void openBackupSettings() {
    FragmentContainerActivity.startFromFragment(this, BackupSettingFragment.class, null, -1);
  }

  public void openTransferList() {
    FragmentContainerActivity.startFromFragment(this, TransferListFragment.class, null, -1);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Created here rather than in onCreateView, because the toolbar and snapshot listeners
    // registered there send on it.
    channel = createStandardChannel("backup");

    MethodChannel methodChannel = createMethodChannel("backup");
    methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        QCloudLogger.i("PhotoFragment", "call method " + call.method);
        if (call.method.equals("updateTransferInfo")) {
          try {
            Map<String, Object> maps = (Map)call.arguments;
            List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) maps.get("data");
            // isCheckAll arrives as a string; only a case-insensitive "true" yields true, while
            // null or anything else yields false.
            boolean isCheckAll = Boolean.parseBoolean((String)maps.get("isCheckAll"));
            selectToolbar.setHasSelectAll(isCheckAll);

            // Clearing before refilling means an empty data list leaves nothing selected, which
            // makes updateNavigationBar draw the disabled look.
            selectedObjects.clear();
            for(HashMap<String, Object> map : data) {
              String region = (String) map.get("region");
              String bucket = (String) map.get("bucket");
              String key = (String) map.get("key");
              // Only the location is known here, so timestamp, etag and size are blank or zero;
              // download and delete use just region, bucket and path.
              selectedObjects.add(CosObject.createFromPath(region, bucket, key, "", "", 0L, ""));
            }
            updateNavigationBar(true);
          } catch(Exception ex) {
            ex.printStackTrace();
            QCloudLogger.e("PhotoFragment", "updateTransferInfo error " + ex.getMessage());
          }
        } else if (call.method.equals("navigationToFileDetailPage")) {
          try {
            Map<String, Object> maps = (HashMap)call.arguments;
            String type = (String)maps.get("type");
            if ("image".equals(type)) {
              Map<String, Object> data = (HashMap<String, Object>) maps.get("data");
              List<HashMap<String, Object>> objects = (List<HashMap<String, Object>>) data.get("objects");
              // The cast unboxes, so index must arrive as an Integer.
              int index = (int)data.get("index");
              List<CosObject> cosObjects = new ArrayList<>(objects.size());

              for(HashMap<String, Object> map : objects) {
                String region = (String) map.get("region");
                String bucket = (String) map.get("bucket");
                String key = (String) map.get("key");
                // The standard codec sends small ints as Integer and larger ones as Long.
                long size = ((Number)map.get("size")).longValue();
                String eTag = (String)map.get("etag");
                String lastModifiedTime = (String)map.get("lastModified");
                cosObjects.add(CosObject.createFromPath(region, bucket, key, lastModifiedTime, eTag, size, ""));
              }
              previewObjects(cosObjects, index);
            } else if("vedio".equals(type)) {
              Map<String, Object> data = (HashMap<String, Object>) maps.get("data");
              Map<String, Object> cos = (HashMap<String, Object>) data.get("object");
              String region = (String) cos.get("region");
              String bucket = (String) cos.get("bucket");
              String key = (String) cos.get("key");
              long size = ((Number)cos.get("size")).longValue();
              String eTag = (String)cos.get("etag");
              String lastModifiedTime = (String)cos.get("lastModified");

              playVideoObject(CosObject.createFromPath(region, bucket, key, lastModifiedTime, eTag, size, ""));
            }
          } catch(Exception ex) {
            ex.printStackTrace();
            QCloudLogger.e("PhotoFragment", "navigationToFileDetailPage error " + ex.getMessage());
          }
        } else if (call.method.equals("enableBackup")) {
          openBackupSettings();
        } else if (call.method.equals("viewBackupList")) {
          TrackHelper.reportViewBackupList();
          openTransferList();
        } else if (call.method.equals("getBackupUserInfo")) {
          // The reply nests bucket, region and prefix (as subPath) under "message", matching the
          // outbound message shape.
          BackupConfig2 config = ComponentHolder.getInstance().backupSettings().getConfig();
          QCloudLogger.i("PhotoFragment", "backup config is " + config.toString());
          Map<String, Object> message = new HashMap<>();
          message.put("bucket", config.bucket);
          message.put("region", config.region);
          message.put("subPath", config.prefix);

          Map<String, Object> parent = new HashMap<>();
          parent.put("message", message);

          result.success(parent);
        } else if (call.method.equals("getBackupConfig")) {
          BackupConfig2 config = ComponentHolder.getInstance().backupSettings().getConfig();
          Map<String, Object> message = new HashMap<>();
          // Backup counts as enabled when either photo or video backup is on; both values go to
          // Flutter as strings, e.g. "true".
          message.put("enableBackup", String.valueOf(config.photo || config.video));
          message.put("backupState", String.valueOf(BackupComponentHolder.getBackupComponent().getBackupManager().getBackupState())); // 获取备份状态

          QCloudLogger.i("PhotoFragment","enableBackup_native: " + (config.photo || config.video));
          QCloudLogger.i("PhotoFragment","backupState_native: " + String.valueOf(BackupComponentHolder.getBackupComponent().getBackupManager().getBackupState()));

          Map<String, Object> parent = new HashMap<>();
          parent.put("message", message);
          result.success(parent);
        }else {
          // Any unknown method name gets notImplemented, so Flutter sees a missing handler rather
          // than an empty reply.
          result.notImplemented();
        }
      }
    });
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    TrackHelper.reportPageShow();
    View flutter = super.onCreateView(inflater, container, savedInstanceState);
    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_photo, container, false);
    ViewGroup flutterContainer = root.findViewById(R.id.flutter_view_container);
    selectToolbar = root.findViewById(R.id.multiSelectToolbar);
    navigationBar = root.findViewById(R.id.vDownloadOrDelete);
    navigationBar.setOnNavigationClickListener(new NavigationBar.NavigationClickListener() {
      @Override
      public void onNavigationItemClick(NavigationBar.NavigationItemView view, NavigationBar.NavigationItem navigationItem) {
        // Taps on the disabled-looking bar are ignored here.
        if (selectedObjects == null || selectedObjects.isEmpty()) {
          return;
        }
        if ("delete".equals(navigationItem.key)) {
          // onConfirm reads selectedObjects when the user confirms, not when delete was tapped, so
          // an updateTransferInfo arriving in between changes what gets deleted.
          exitEditMode();
          confirmDialog.setMessage(getResources().getString(R.string.confirm_delete));
          confirmDialog.setTitle(getResources().getString(R.string.delete));
          confirmDialog.showWithListener(getFragmentManager(), "confirm_delete", new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
              deleteObjects(selectedObjects);
            }

            @Override
            public void onCancel() {}
            });
        } else if ("download".equals(navigationItem.key)) {
          // Leaving edit mode first resets the toolbar and hides the bar; the selection list
          // itself is not cleared here.
          exitEditMode();
          downloadObjects(selectedObjects);
        }
      }
    });
    // Hidden until the toolbar enters edit mode.
    ViewUtils.setVisible(navigationBar, false);
    // Must be assigned before the bar's delete click can run, which is why it is set before this
    // method returns.
    confirmDialog = new ConfirmDialogFragment();

    selectToolbar.setOnSelectListener(new MultiSelectToolbar.SelectListener() {
      @Override
      public void onStart() {
        TrackHelper.reportEnterEdit();
        updateNavigationBar(true);
        // Flags go as integers; starting edit sends isEdit 1 and isCheckAll 0.
        channel.send(buildMessage("_handleEnterEditEvent", CollectionUtils.zipToMap(
            CollectionUtils.listOf(new String[]{"isEdit", "isCheckAll"}),
            CollectionUtils.listOf(new Integer[]{1, 0}))));
      }

      @Override
      public void onReset() {
        updateNavigationBar(false);

        // Leaving edit mode sends isEdit 0 and isCheckAll 0.
        channel.send(buildMessage("_handleEnterEditEvent", CollectionUtils.zipToMap(
            CollectionUtils.listOf(new String[]{"isEdit", "isCheckAll"}),
            CollectionUtils.listOf(new Integer[]{0, 0}))));
      }

      @Override
      public void onSelect() {

      }

      @Override
      public void onSelectAll() {
        // Select-all sends 1 and 1; deselect-all below sends 1 and 0, staying in edit mode.
        channel.send(buildMessage("_handleEnterEditEvent", CollectionUtils.zipToMap(
            CollectionUtils.listOf(new String[]{"isEdit", "isCheckAll"}),
            CollectionUtils.listOf(new Integer[]{1, 1}))));
      }

      @Override
      public void onDeselectAll() {
        channel.send(buildMessage("_handleEnterEditEvent", CollectionUtils.zipToMap(
            CollectionUtils.listOf(new String[]{"isEdit", "isCheckAll"}),
            CollectionUtils.listOf(new Integer[]{1, 0}))));
      }
    });

    // Uses the fragment as lifecycle owner, so a null snapshot or one arriving after destruction
    // produces no message.
    BackupComponentHolder.getBackupComponent().getBackupManager().getSnapshotLiveData().observe(this, new Observer<BackupSnapshot>() {
      @Override
      public void onChanged(BackupSnapshot snapshot) {
        if (snapshot == null) {
          return;
        }
        BackupConfig2 config = ComponentHolder.getInstance().backupSettings().getConfig();

        // The enabled flag is derived from the state differing from CLOSE, but
        // onBackupConfigChanged ignores it and only sends a state-update notice.
        onBackupConfigChanged(
            snapshot.backupState != TaskState.CLOSE,
            config.region,
            config.bucket,
            config.prefix,
            String.valueOf(snapshot.backupState));

          // extra is treated as the most recently finished key and forwarded only when it changes;
          // e.g. "a.jpg", "a.jpg", "b.jpg" sends two events.
          if(snapshot.extra != null && !snapshot.extra.equals(lastObjectKey)) {
            lastObjectKey = snapshot.extra;
            sendObjectFinishBackup(lastObjectKey);
          }
      }
    });

    // The Flutter view from super is placed inside this layout, under the native toolbar and bar.
    flutterContainer.addView(flutter);

    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  public void deleteObjects(List<CosObject> objects) {
    if (objects == null || objects.isEmpty()) {
      return;
    }

    // The whole batch is sent with the first object's region and bucket, so every object must sit
    // in that same bucket.
    String userId = objects.get(0).region;
    String bucket = objects.get(0).bucket;

    List<String> paths = new ArrayList<>(objects.size());
    for (CosObject object : objects) {
      paths.add(object.path);
    }
    LiveData<BatchOperationResult> dataLive = AppComponentHolder.get().objectRepository()
        .deleteObjects(userId, bucket, paths, null);
    // Each emission collects only the successfully deleted keys; failed keys are not reported to
    // Flutter.
    dataLive.observeForever(new Observer<BatchOperationResult>() {

      @Override
      public void onChanged(BatchOperationResult result) {
        List<String> keys = new ArrayList<>();
        List<COSUri> uriList = result.successUris;
        if (uriList != null) {
          for (COSUri uri : uriList) {
            keys.add(uri.key);
          }
        }

        // Flutter receives _handleBatchDeleteEvent only when at least one deletion succeeded, e.g.
        // two keys deleted out of three sends those two.
        if (!keys.isEmpty()) {
          QCloudLogger.i("PhotoFragment", "delete success " + CollectionUtils.toBraceString(keys));
          channel.send(
              buildMessage("_handleBatchDeleteEvent", CollectionUtils.wrapInMaps(keys, "key")));
        }
      }
    });
  }

  public void downloadObjects(List<CosObject> objects) {
    // Download is handed entirely to the repository by passing the selection with false; nothing
    // is sent to Flutter from here.
    AppComponentHolder.get().objectRepository().setAccessList(objects, false);
  }
}

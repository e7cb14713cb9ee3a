/*
 * Chooses a file-type icon for a name or extension and loads thumbnails into ImageViews with
 * Glide. getIconResId sorts an extension into a small type and maps that type to a drawable
 * through a lazily filled map. showFileIcon and showCosIcon use that icon as both the placeholder
 * and the error image. For remote image objects, showCosIcon resolves the thumbnail source on a
 * background executor, preferring a local file found by findUriByEtag in the task database, and
 * then binds it on the main thread.
 */
package f.d.a.a.l.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qcloud.cos.base.ui.R;
import app.bucket.ComponentHolder;

import com.bumptech.glide.Glide;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.FileTypes;
import com.qcloud.cos.base.ui.util.FileUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.UriUtils;

import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FileIconUtils {

    /**
     * Entries have no leading dot; isDocumentExtension strips one before the lookup.
     */
    private final static List<String> documentExtensions = Arrays.asList(
            "pptx", "ppt", "pot", "potx", "pps", "ppsx", "dps", "dpt", "pptm", "potm", "ppsm",
            "xls", "et", "xlsx",
            "doc", "dot", "wps", "wpt", "docx", "dotx", "docm", "dotm",
            "pdf",
            "lrc", "c", "cpp", "h", "asm", "s", "java", "asp", "bat", "bas", "prg", "cmd", "rtf",
            "txt", "log", "xml", "htm", "html"
    );

    /**
     * Stays empty until the first getIconResId call fills it.
     */
    private static Map<String, Integer> iconByType = new HashMap<>(16);

    private static void populateIconMap() {
        iconByType.put("image", R.drawable.ic_image);
        iconByType.put("video", R.drawable.ic_video);
        iconByType.put("audio", R.drawable.ic_audio);
        iconByType.put("word", R.drawable.ic_word);
        iconByType.put("xls", R.drawable.ic_xls);
        iconByType.put("ppt", R.drawable.ic_ppt);
        iconByType.put("pdf", R.drawable.ic_pdf);
        iconByType.put("plain", R.drawable.ic_file);
        iconByType.put("archive", R.drawable.ic_archive);
        iconByType.put("file", R.drawable.ic_file);
        iconByType.put("folder", R.drawable.ic_folder);
    }

    /**
     * Lowercases the input and drops one leading dot, so ".PDF" and "pdf" both match. A null
     * extension throws NullPointerException.
     */
    public static boolean isDocumentExtension(String extension) {
        extension = extension.toLowerCase();
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        return documentExtensions.contains(extension);
    }

    public static boolean isImageName(String filePath) {
        return FileTypes.isImageFile(filePath);
    }

    public static boolean isAudioName(String name) {
        return FileTypes.isAudioFile(name);
    }

    public static boolean isVideoName(String filePath) {
        return FileTypes.isVideoFile(filePath);
    }

    public static boolean isPlayableAudio(String name) {
        return isAudioName(name);
    }

    /**
     * The icon comes from the extension of the uri's display name. It is shown while Glide loads
     * the uri itself, and again if that load fails.
     */
    public static void showFileIcon(ImageView imageView, Uri uri) {

        if (uri == null) {
            return;
        }

        Context context = imageView.getContext();
        String displayName = UriUtils.getDisplayName(context, uri);
        String extension = PathUtils.getExtension(displayName);
        Drawable placeholder = getIconDrawable(context, extension);

        Glide.with(imageView.getContext())
                .load(uri)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * A non-image key gets its icon directly with no background work. An image key first has its
     * thumbnail source resolved off the main thread.
     */
    public static void showCosIcon(final ImageView imageView, final COSUri cosUri) {

        String extension = PathUtils.getExtension(cosUri.key);
        final Drawable placeholder = getIconDrawable(CosApplication.getInstance(), extension);

        if (!isImageName(extension)) {
            // 针对非图片文件，不需要请求实际的URI，直接展示文件图标作为缩略图
            Glide.with(imageView.getContext())
                    .load(placeholder)
                    .into(imageView);
            return;
        }

        // 针对图片文件，在后台线程查找用于加载缩略图的来源
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Object objToHandle = null;

                // Use the remote object as thumbnail source when enabled.
                if (ComponentHolder.getInstance().getSettings().isImagePreview()) {
                    objToHandle = cosUri;
                }

                // Prefer a local file that owns the same etag.
                if (!TextUtils.isEmpty(cosUri.etag)) {
                    Uri uri = findUriByEtag(cosUri.etag);
                    if (uri != null) {
                        objToHandle = uri;
                    }
                }

                return objToHandle;
            }
        }, CosApplication.getInstance().getExecutors().getBackgroundExecutor()).continueWith(new Continuation<Object, Void>() {
            @Override
            public Void then(Task<Object> task) throws Exception {

                // When preview is off and no local copy exists, the result is null. Because the
                // placeholder and the error image are the same icon, that icon stays visible.
                Object result = task.getResult();

                Glide.with(imageView.getContext())
                        .load(result)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(imageView);
                return null;
            }
        }, CosApplication.getInstance().getExecutors().mainThread());
    }

    /**
     * Checks download records first, then upload records, and returns a file uri for the first
     * local file that exists. If no such file exists, it falls back to the first non-empty uri
     * stored on an upload record, or returns null.
     */
    public static Uri findUriByEtag(String etag) {
        String localPath = null;

        List<DownloadItem> downloadItems = ComponentHolder.getInstance().getDatabase()
                .getTaskDao().findRecordList(etag);
        for (DownloadItem item : downloadItems) {
            // Only records in state 4 whose file is still on disk count, and the loop stops at the
            // first match.
            if (item.state == 4 &&
                    FileUtils.fileExists(item.localPath)) {
                // A downloaded file with the same etag exists locally, we can show it.
                localPath = item.localPath;
                break;
            }
        }

        Uri uriToReturn = null;

        // Upload records are searched only when no download record supplied a file.
        if (TextUtils.isEmpty(localPath)) {
            List<UploadItem> uploadItems = ComponentHolder.getInstance().getDatabase()
                    .getBucketDao().listByParent(etag);
            for (UploadItem item : uploadItems) {
                String tryLocalPath = item.getLocalPath();
                if (FileUtils.fileExists(tryLocalPath)) {
                    // There's a uploading file who owns the same etag and has a local path,
                    // we can show it.
                    localPath = tryLocalPath;
                    break;
                }

                // Keeps only the first non-empty upload uri, as a fallback for when no upload
                // record has an existing local file.
                if (uriToReturn == null && !TextUtils.isEmpty(item.uri)) {
                    uriToReturn = Uri.parse(item.uri);
                }
            }
        }

        // A found local path always overrides any remembered upload uri.
        if (localPath != null) {
            uriToReturn = Uri.fromFile(new File(localPath));
        }

        return uriToReturn;
    }

    public static Drawable getIconDrawable(Context context, String extension) {
        return context.getResources().getDrawable(getIconResId(context, extension));
    }

    /**
     * The cases expect the extension with its leading dot, and "/" stands for a folder. For
     * example, ".JPG" is lowercased to ".jpg", falls in the image group and returns ic_image.
     * "jpg" without a dot falls to the default and gets ic_file.
     */
    public static int getIconResId(Context context, String extension) {
        String smallType;

        extension = extension.toLowerCase();
        switch (extension) {
            case "/":
                smallType = "folder";
                break;
            case ".ps":
            case ".psd":
            case ".heic":
            case ".png":
            case ".PNG":
            case ".gif":
            case ".bmp":
            case ".jpg":
            case ".jpeg":
                smallType = "image";
                break;
            case ".mp4":
            case ".mov":
            case ".avi":
            case ".mkv":
            case ".rmvb":
                smallType = "video";
                break;
            case ".wav":
            case ".ape":
            case ".mp3":
            case ".wma":
            case ".aac":
            case ".flac":
                smallType = "audio";
                break;
            case ".ppt":
                smallType = "ppt";
                break;
            case ".doc":
            case ".docx":
                smallType = "word";
                break;
            case ".pdf":
                smallType = "pdf";
                break;
            case ".xls":
                smallType = "xls";
                break;
            case ".zip":
            case ".rar":
            case ".7z":
            case ".tar":
                smallType = "archive";
                break;
            case ".txt":
            case ".html":
                smallType = "plain";
                break;
            default:
                smallType = "file";
        }

        // Fills the map on first use. Every small type set above has an entry, so the lookup and
        // its unboxing never meet null.
        if (iconByType.size() < 1) {
            populateIconMap();
        }

        return iconByType.get(smallType);
    }
}

/*
 * Uploads doctor images as multipart files through one OKUploadImageProvider, which the
 * constructor builds and all three upload methods share. Each method builds a file map under the
 * key "file", resolves its endpoint by key, passes it through the inherited getUrl, and forwards
 * the raw response string to the listener under the caller's httpFlag. The avatar and certificate
 * uploads go through getFiles, which leaves out a missing file and otherwise swaps it for a
 * recompressed copy made by getImagePath. The autograph upload sends the original file unchanged.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.BitmapUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.PublicConstants;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorProvider;
import com.evralio.doctorpublic.http.OKUploadImageProvider;
import com.evralio.doctorpublic.listener.DataParse;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ImageUpload extends BaseDoctorProvider {
    /**
     * Receives every upload's result; the same instance is also handed to client in the
     * constructor.
     */
    private HttpActionListener actionHandle;
    private OKUploadImageProvider client;
    private Context mContext = null;

    public ImageUpload(Context context, HttpActionListener actionHandle) {
        this.actionHandle = actionHandle;
        this.mContext = context;

        client = new OKUploadImageProvider(mContext, actionHandle);
    }

    /**
     * @param httpFlag 标记
     * @param filePath 地址
     * @throws Exception
     */
    public void uploadUserAvatar(final String httpFlag, String filePath) throws Exception {
        // isCompress is true, so an existing file is always recompressed whatever its size; if the
        // file does not exist, the empty map is still passed to the client.
        ArrayMap<String, File> files = getFiles("file", new File(filePath), true);

        client.uploadImageMultipleFileAddParamsNoHead(httpFlag, getUrl(HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_DOCTOR_HEAD_19")),
                null, files,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpFlag, result);
                    }
                });
    }

    /**
     * @param httpFlag 标记
     * @param filePath 地址
     * @throws Exception
     */
    public void uploadDoctorAutograph(final String httpFlag, String filePath) throws Exception {
        // This bypasses getFiles, so the file is neither checked for existence nor compressed, and
        // the original bytes at filePath are what the client is given.
        ArrayMap<String, File> files = new ArrayMap<String, File>();
        files.put("file", new File(filePath));

        client.uploadImageMultipleFileAddParamsNoHead(httpFlag, getUrl(HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_DOCTOR_AUTOGRAPH_20")),
                null, files,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpFlag, result);
                    }
                });
    }

    /**
     * @param httpFlag 标记
     * @param filePath 地址
     * @throws Exception
     */
    public void uploadDoctorCertificate(final String httpFlag, String filePath, String type) throws Exception {
        ArrayMap<String, File> files = getFiles("file", new File(filePath), true);

        // The type is appended with '&', so it is joined as an extra query parameter after
        // whatever getUrl returns; a null type is concatenated as the text "null".
        client.uploadImageMultipleFileAddParamsNoHead(httpFlag,
                getUrl(HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_DOCTOR_CERTIFICATE_16")) + "&type=" + type,
                null, files,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpFlag, result);
                    }
                });
    }

    /**
     * Returns a map with one entry for an existing file, or an empty map when the file is missing.
     * Compression runs when isCompress is set or the file is larger than
     * PublicConstants.IMAGE_MAX_SIZE bytes; both callers pass true, so for them size does not
     * matter.
     */
    private ArrayMap<String, File> getFiles(String key, File file, boolean isCompress) throws Exception {
        ArrayMap<String, File> files = new ArrayMap<String, File>();
        if (file.exists()) {
            File uploadFile;
            if (isCompress || file.length() > PublicConstants.IMAGE_MAX_SIZE) {
                uploadFile = getImagePath(file.getAbsolutePath());
            } else {
                uploadFile = file;
            }
            files.put(key, uploadFile);
        }
        return files;
    }

    /**
     * Every existing file is put under the same key, so each put replaces the previous entry. The
     * returned map therefore holds at most one file, the last existing one in the list, and a null
     * or empty list gives an empty map.
     */
    private ArrayMap<String, File> getFiles(String key, List<File> fileList, boolean isCompress) throws Exception {
        ArrayMap<String, File> files = new ArrayMap<String, File>();
        if (fileList != null && !fileList.isEmpty()) {
            for (File file : fileList) {
                if (file.exists()) {
                    File uploadFile;
                    if (isCompress || file.length() > PublicConstants.IMAGE_MAX_SIZE) {
                        uploadFile = getImagePath(file.getAbsolutePath());
                    } else {
                        uploadFile = file;
                    }
                    files.put(key, uploadFile);
                }
            }
        }
        return files;
    }

    /**
     * Keeps the caller's keys, so each existing file keeps its own entry. Missing files are left
     * out rather than causing a failure, and the same flag-or-size rule decides compression.
     */
    private ArrayMap<String, File> getFiles(Map<String, File> fileMap, boolean isCompress) throws Exception {
        ArrayMap<String, File> files = new ArrayMap<String, File>();
        if (fileMap != null && !fileMap.isEmpty()) {
            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                File file = entry.getValue();
                if (file.exists()) {
                    File uploadFile;
                    if (isCompress || file.length() > PublicConstants.IMAGE_MAX_SIZE) {
                        uploadFile = getImagePath(file.getAbsolutePath());
                    } else {
                        uploadFile = file;
                    }
                    files.put(entry.getKey(), uploadFile);
                }
            }
        }
        return files;
    }

    /**
     * Returns null for a null or empty path without touching the file system; otherwise it returns
     * the recompressed copy written by BitmapUtils.
     */
    private File getImagePath(String oldFilePath) throws Exception {
        File file = null;
        if (TextUtils.isEmpty(oldFilePath)) {
            return file;
        }

        MLog.e("yygUploadImageDebug", "压缩图片的路径：" + oldFilePath);
        // The image is decoded through BitmapUtils with 1080 and 1920 passed as the bounds, before
        // it is encoded again below.
        Bitmap bb = BitmapUtils.equalRatioCompressImage(oldFilePath, 1080, 1920);

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // The output format follows the extension without regard to case: photo.PNG stays PNG,
        // while .jpg, .webp or no extension all become JPEG.
        if (oldFilePath.toLowerCase().endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        }
        // The result is written under CACHE_FILE_TMP_PATH with IMAGE_MAX_SIZE as the size target, not over
        // the source file.
        file = BitmapUtils.compressImageSizeToFile(bb,
                PublicConstants.IMAGE_MAX_SIZE,
                PublicConstants.CACHE_FILE_TMP_PATH, format);
        // Frees the bitmap's pixel memory only after the compressed file has been written, because
        // the write still reads bb.
        bb.recycle();
        return file;
    }
}

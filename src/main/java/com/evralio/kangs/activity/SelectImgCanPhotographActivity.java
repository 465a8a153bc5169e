/*
 * Lets the user pick images from the device gallery grouped by folder, then copies them into the
 * given directory and returns their paths. loadImages queries MediaStore on a worker thread and
 * passes a folder map to showFolders on the UI thread, which fills the spinner. Choosing a spinner
 * entry makes showFolder load that folder's images into mData for the grid. toggle keeps the
 * ordered selected list within maxNum, and the grid shows each picked image's 1-based order.
 * copySelectedAndReturn copies a snapshot of the selection on another worker thread and finishes
 * with RESULT_OK only after every file is written.
 */
package com.evralio.kangs.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.doctorpublic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选图：按文件夹浏览系统图库（MediaStore），最多选 "maxNum" 张，
 * 点"完成"后把选中的图片复制到 "appImgCacheDir" 目录，以 "resultDate"（ArrayList&lt;String&gt;，复制后的文件路径）
 * 和 RESULT_OK 返回。
 */
public class SelectImgCanPhotographActivity extends BaseKangsActivity {

    private Spinner select_img_folder = null;
    private GridView select_img_grid = null;
    private TextView select_img_done = null;
    private TextView select_img_empty = null;

    /**
     * Read from the "maxNum" extra, with a default of 1. At 1, a new tap replaces the current pick
     * instead of being refused.
     */
    private int maxNum = 1;
    private String appImgCacheDir = null;

    /** 文件夹名称 -> 其中的图片；第一项是全部图片 */
    private final LinkedHashMap<String, List<ImageItem>> folders = new LinkedHashMap<String, List<ImageItem>>();
    /**
     * Spinner labels built from folders as name(count) in the same order, so a spinner position is
     * also an index into folders.
     */
    private final List<String> folderNames = new ArrayList<String>();
    /** 当前文件夹里的图片 */
    private final List<ImageItem> mData = new ArrayList<ImageItem>();
    /** 已选的图片，按选择顺序 */
    private final List<ImageItem> selected = new ArrayList<ImageItem>();

    private ImageGridAdapter mAdapter = null;
    private ArrayAdapter<String> folderAdapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.kangs_select_img_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        select_img_folder = F(R.id.select_img_folder);
        select_img_grid = F(R.id.select_img_grid);
        select_img_done = F(R.id.select_img_done);
        select_img_empty = F(R.id.select_img_empty);
        ((TextView) F(R.id.tv_title_text)).setText("选择图片");
    }

    @Override
    public void initData() throws Exception {
        maxNum = getIntent().getIntExtra("maxNum", 1);
        appImgCacheDir = getIntent().getStringExtra("appImgCacheDir");
        // The query runs in the background, so the grid and spinner stay empty until showFolders
        // runs.
        loadImages();
    }

    @Override
    public void fillView() throws Exception {
        mAdapter = new ImageGridAdapter(this, mData);
        select_img_grid.setAdapter(mAdapter);
        folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, folderNames);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_img_folder.setAdapter(folderAdapter);
        updateDoneButton();
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(select_img_done);
        select_img_folder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions follow the insertion order of folders, which showFolder walks.
                showFolder(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        select_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData, the list of the folder currently shown.
                toggle(mData.get(position));
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        if (v.getId() == R.id.rl_back) {
            finishActivity();
        } else if (v.getId() == R.id.select_img_done) {
            // An empty selection gets a toast instead of returning an empty path list.
            if (selected.isEmpty()) {
                showToast("请选择图片");
            } else {
                copySelectedAndReturn();
            }
        }
    }

    /**
     * 在后台线程查询系统图库（最新的在前），按文件夹分组后显示。
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map is built locally and handed over only at the end, so the shared folders
                // map is changed only on the UI thread.
                final LinkedHashMap<String, List<ImageItem>> result = new LinkedHashMap<String, List<ImageItem>>();
                List<ImageItem> all = new ArrayList<ImageItem>();
                // "全部图片" is put in first, so it is always entry 0 of the map, even when no image
                // is found.
                result.put("全部图片", all);
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                            null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        // Columns are read by index in projection order: 0 is _ID, 1 is
                        // DISPLAY_NAME and 2 is BUCKET_DISPLAY_NAME. An empty bucket is filed
                        // under "其他".
                        long id = cursor.getLong(0);
                        String bucket = cursor.getString(2);
                        ImageItem item = new ImageItem(
                                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                                cursor.getString(1));
                        all.add(item);
                        String folder = TextUtils.isEmpty(bucket) ? "其他" : bucket;
                        List<ImageItem> list = result.get(folder);
                        if (list == null) {
                            list = new ArrayList<ImageItem>();
                            result.put(folder, list);
                        }
                        list.add(item);
                    }
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exception(e);
                            showToast("读取相册失败");
                        }
                    });
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFolders(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces any earlier folders. For example, 12 images with 5 of them in Camera give the
     * labels 全部图片(12) and Camera(5).
     */
    private void showFolders(LinkedHashMap<String, List<ImageItem>> result) {
        folders.clear();
        folders.putAll(result);
        folderNames.clear();
        for (Map.Entry<String, List<ImageItem>> entry : folders.entrySet()) {
            folderNames.add(entry.getKey() + "(" + entry.getValue().size() + ")");
        }
        folderAdapter.notifyDataSetChanged();
        // Resets the spinner to the all-images entry and shows that folder directly, without
        // waiting for the spinner callback.
        select_img_folder.setSelection(0);
        showFolder(0);
    }

    /**
     * 显示第 index 个文件夹的图片
     */
    private void showFolder(int index) {
        mData.clear();
        int i = 0;
        for (List<ImageItem> list : folders.values()) {
            // Walks the values in insertion order to reach the index-th list. An index past the
            // end leaves mData empty, which shows the empty view.
            if (i++ == index) {
                mData.addAll(list);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        select_img_empty.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 选中或取消一张图片。已选满时：只能选一张就换成这张，否则提示。
     */
    private void toggle(ImageItem item) {
        // contains and remove rely on ImageItem equality by URI.
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() < maxNum) {
            selected.add(item);
        } else if (maxNum == 1) {
            selected.clear();
            selected.add(item);
        } else {
            showToast("最多只能选择" + maxNum + "张图片");
            return;
        }
        // Every cell is redrawn because removing one image shifts the order numbers of the images
        // after it.
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        // Shows, for example, 完成(2/9), and the button is disabled while nothing is selected.
        select_img_done.setText("完成(" + selected.size() + "/" + maxNum + ")");
        select_img_done.setEnabled(!selected.isEmpty());
    }

    /**
     * 在后台把选中的图片复制到 appImgCacheDir，然后带着新文件的路径返回。
     */
    private void copySelectedAndReturn() {
        showLoadingDialog("");
        // Copying selected means taps made after this point do not change which files are written.
        final List<ImageItem> picked = new ArrayList<ImageItem>(selected);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<String>();
                try {
                    File dir = new File(appImgCacheDir);
                    // An existing directory is reused. Otherwise it is created with its parents,
                    // and a failure stops all copying.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("无法创建目录：" + dir.getAbsolutePath());
                    }
                    long now = System.currentTimeMillis();
                    for (int i = 0; i < picked.size(); i++) {
                        ImageItem item = picked.get(i);
                        // All names share one timestamp and differ by index. With now = T, a
                        // second picked file named a.png becomes IMG_T_1.png.
                        File target = new File(dir, "IMG_" + now + "_" + i + extensionOf(item.name));
                        copy(item.uri, target);
                        paths.add(target.getAbsolutePath());
                    }
                    // The result is posted only once every file is copied. If a copy fails
                    // partway, the files already written stay in the directory and no result is
                    // set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            Intent data = new Intent();
                            // Paths are in selection order, which matches the numbers shown on the
                            // grid.
                            data.putStringArrayListExtra("resultDate", paths);
                            setResult(RESULT_OK, data);
                            finishActivity();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            exception(e);
                            showToast("图片保存失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void copy(Uri uri, File target) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // A null stream is turned into an IOException so the caller's catch reports it.
        if (in == null) {
            throw new IOException("无法读取图片：" + uri);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed in finally even when a write fails, and the input is closed
            // first.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 文件名的扩展名（含点），没有时用 ".jpg"
     */
    private static String extensionOf(String name) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            // "a.png" gives ".png". "photo." and "photo" both give ".jpg", because the dot must
            // not be the last character.
            if (dot >= 0 && dot < name.length() - 1) {
                return name.substring(dot);
            }
        }
        return ".jpg";
    }

    /**
     * 图库里的一张图片
     */
    private static class ImageItem {
        final Uri uri;
        final String name;

        ImageItem(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by URI only, so selected.contains, remove and indexOf match an image
            // whatever its name.
            return o instanceof ImageItem && uri.equals(((ImageItem) o).uri);
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }
    }

    private class ImageGridAdapter extends BaseListAdapter<ImageItem> {

        ImageGridAdapter(Context context, List<ImageItem> data) {
            super(context, data, R.layout.kangs_select_img_item);
        }

        @Override
        public void getViews(ViewHolder holder, ImageItem item, int position) {
            // Each bind loads the thumbnail from the content URI, center-cropped to fill the cell.
            Glide.with(mContext).load(item.uri).centerCrop().into((ImageView) holder.getView(R.id.select_img_item_image));
            // index is the image's place in selection order. A value of -1 hides the mask and the
            // number; otherwise the label shows index + 1, so the second picked image shows 2.
            int index = selected.indexOf(item);
            holder.getView(R.id.select_img_item_mask).setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            holder.getView(R.id.select_img_item_check).setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            holder.setText(R.id.select_img_item_check, String.valueOf(index + 1));
        }
    }
}

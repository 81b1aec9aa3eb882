/*
 * Shows a user's plates in a grid, one photo and plate number per cell, and saves changes back to
 * the user. Three parallel lists hold one entry per plate at the same index: the adapter reads
 * local paths and plate numbers, and savePlates joins all three with ";" into the user's fields
 * before sending updateUser. On start loadLocalPhotos compares the user's stored local and remote
 * photo strings and either uses the local files directly, clears stale local data, or calls
 * syncImages to download every remote photo. The header action opens a plate input dialog, picture
 * results go through PhotoDecodeThread and uploads start with uploadPhoto, with one progress
 * dialog shared by these steps.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.FileDownloader;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DialogUtils;
import com.drasabex.app.widgets.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlatePhotosActivity extends BaseActivity implements View.OnClickListener {
    User user;
    Bitmap bitmap;
    GridView photoGrid;
    TextView headTitle;
    TextView headRight;
    String imageFilePath;
    File imageFile;
    PhotoAdapter adapter;
    private ImageLoader imageLoader;
    LoadingDialog progressDialog;

    /**
     * Parallel lists: index i in each describes the same plate, and index 0 is shown as the
     * default. They are created in initViews.
     */
    List<String> localPaths = null;
    List<String> remoteNames = null;
    List<String> plateNumbers = null;

    Handler handler = new PlatePhotosHandler(this);

    int uploadIndex = 0;
    String pendingPhoto = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the capture file name is kept. It is relative to AppConfig.imageDir and is rebuilt
        // into imageFile after recreation.
        outState.putString("imageFilePath", imageFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            imageFilePath = state.getString("imageFilePath");
            if (imageFilePath != null) {
                imageFile = new File(AppConfig.imageDir + "/" + imageFilePath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_plate);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is created in initViews during onCreate, so it exists whenever onCreate has
        // completed.
        progressDialog.dismiss();
    }

    /**
     * A non-cancelable dialog covers the downloads. Each ";"-separated remote entry keeps only the
     * text after its last "/" as a file name under AppConfig.imageDir, e.g. "a/b/p1.jpg;c/p2.jpg"
     * gives "<imageDir>/p1.jpg;<imageDir>/p2.jpg".
     */
    private void syncImages() {
        progressDialog.setMessage(getString(R.string.prompt_dl_syncing_img));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The stored local list is emptied before any download starts.
        user.setLocalPlatePhoto("");
        StringBuilder localFileNames = new StringBuilder();
        String[] photos = user.getPlatePhoto().split(";");
        for (int i = 0; i < photos.length; i++) {
            String[] names = photos[i].split("/");
            String localName = AppConfig.imageDir + "/" + names[names.length - 1];
            localFileNames.append(localName);
            if (i < photos.length - 1) {
                localFileNames.append(";");
            }
            // Every download gets a callback sharing the same photos array and name builder; the
            // remote entry is appended unchanged to a fixed prefix to form the address.
            FileDownloader.download(getApplicationContext(), "http://cdn.example/@" + photos[i], localName, new PhotoCountCallback(this, photos, localFileNames));
        }
    }

    /**
     * 初始化已经存在的图片
     */
    private void loadLocalPhotos() {
        boolean hasLocalPlatePhoto = true;
        boolean hasRemotePlatePhoto = true;

        String plateNumber = user.getPlateNumber();
        // Plate numbers are split on ";" into plateNumbers, one per plate; a value without ";"
        // becomes a single entry.
        if (!StringUtils.isEmpty(plateNumber)) {
            if (plateNumber.contains(";")) {
                String[] plates = plateNumber.split(";");
                for (int i = 0; i < plates.length; i++) {
                    plateNumbers.add(plates[i]);
                }
            } else {
                plateNumbers.add(plateNumber);
            }
        }

        if (StringUtils.isEmpty(user.getLocalPlatePhoto())) {
            hasLocalPlatePhoto = false;
        }

        if (StringUtils.isEmpty(user.getPlatePhoto())) {
            hasRemotePlatePhoto = false;
        }

        // Four cases: when both strings are present they are checked pair by pair, local only is
        // cleared and saved, remote only is downloaded, and neither leaves the grid empty.
        if (hasLocalPlatePhoto && hasRemotePlatePhoto) {
            //存在本地图片，也存在远程图片
            String[] localNames = user.getLocalPlatePhoto().split(";");
            String[] remoteNameList = user.getPlatePhoto().split(";");
            //如果数量相等,则直接根据本地路径加载图片，否则或有一个图片不存在时，重新下载
            if (localNames.length != remoteNameList.length) {
                syncImages();
            } else {
                for (int i = 0; i < remoteNameList.length; i++) {
                    File localFile = new File(localNames[i]);
                    // One missing local file is enough to download everything again and stop
                    // loading.
                    if (!localFile.exists()) {
                        syncImages();
                        return;
                    }
                    localPaths.add(localNames[i]);
                    remoteNames.add(remoteNameList[i]);
                }
                // The grid refreshes once, after all pairs are added.
                adapter.notifyDataSetChanged();
            }
        } else if (hasLocalPlatePhoto && !hasRemotePlatePhoto) {
            //only local photos
            user.setLocalPlatePhoto("");
            DaoFactory.getUserDao(getApplicationContext()).update(user);
        } else if (!hasLocalPlatePhoto && hasRemotePlatePhoto) {
            //only remote photos
            syncImages();
        }
    }

    private void initViews() {
        // The lists must exist before the adapter and loadLocalPhotos use them, and progressDialog
        // before loadLocalPhotos may call syncImages.
        localPaths = new ArrayList<String>();
        remoteNames = new ArrayList<String>();
        plateNumbers = new ArrayList<String>();
        // The user comes from the Intent under the key "user"; its plate fields drive everything
        // below.
        user = getIntent().getParcelableExtra("user");
        progressDialog = new LoadingDialog(this);
        imageLoader = ImageLoader.getInstance();
        photoGrid = (GridView) findViewById(R.id.plate_photos);
        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText(R.string.view_tv_plate_img);
        headRight = (TextView) findViewById(R.id.head_right);
        headRight.setText(R.string.view_tv_add_plate);
        headRight.setVisibility(View.VISIBLE);
        findViewById(R.id.head_back).setOnClickListener(this);
        headRight.setOnClickListener(this);
        adapter = new PhotoAdapter();
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
        loadLocalPhotos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right:
                showPlateInput();
                break;
        }
    }

    private void showPlateInput() {
        // The entered text is delivered to an ImageSourceHandler built on this activity.
        DialogUtils.showInputDialog(this, 7, getResources().getString(R.string.prompt_dl_input_plate_number), new ImageSourceHandler(this));
    }

    /**
     * Joins the three lists with ";" in index order, e.g. plates ["A1", "B2"] become "A1;B2", and
     * writes them into the user. If the list sizes differ, the lists are cleared, the grid
     * refreshed and a toast shown, and the still-empty builders then set all three user fields to
     * "".
     */
    final void savePlates() {
        StringBuilder platePhotos = new StringBuilder();
        StringBuilder plates = new StringBuilder();
        // This local builder shadows the field of the same name, hence the this. prefix on the
        // lists below.
        StringBuilder localPaths = new StringBuilder();
        if ((this.localPaths.size() == this.remoteNames.size()) && (this.remoteNames.size() == this.plateNumbers.size())) {
            for (int i = 0; i < this.remoteNames.size(); i++) {
                platePhotos.append(this.remoteNames.get(i));
                plates.append(this.plateNumbers.get(i));
                localPaths.append(this.localPaths.get(i));
                if (i < this.remoteNames.size() - 1) {
                    platePhotos.append(";");
                    plates.append(";");
                    localPaths.append(";");
                }
            }
        } else {
            this.localPaths.clear();
            this.remoteNames.clear();
            this.plateNumbers.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.view_tv_system_setting, Toast.LENGTH_SHORT).show();
        }

        user.setPlatePhoto(platePhotos.toString());
        user.setPlateNumber(plates.toString());
        user.setLocalPlatePhoto(localPaths.toString());
        // The server update reports back to SavePhotosCallback.
        ApiClient.getInstance(this).updateUser(user, new SavePhotosCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK)
            return;
        progressDialog.setMessage(getString(R.string.prompt_dl_compressed_and_upload_img));
        // The dialog is shown before PhotoDecodeThread is started with the request code and result
        // data.
        progressDialog.show();
        new PhotoDecodeThread(this, requestCode, data).start();
    }

    final void uploadPhoto(File photo) {
        // The upload is prepared first; the callback receives the file to send.
        ApiClient.getInstance(this).prepareUpload(new PhotoUploadCallback(this, photo));
    }

    /**
     * Holds one cell's views so recycled cells skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView moldText;
    }

    class PhotoAdapter extends BaseAdapter {
        private PhotoAdapter() {
        }

        @Override
        public int getCount() {
            // The null check gives zero cells if the grid asks before the lists exist.
            return PlatePhotosActivity.this.localPaths != null ? PlatePhotosActivity.this.localPaths.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return PlatePhotosActivity.this.localPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = PlatePhotosActivity.this.localPaths.get(position);
            // The plate is read at the same index as the path, relying on the lists being
            // parallel.
            String plate = PlatePhotosActivity.this.plateNumbers.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(PlatePhotosActivity.this).inflate(R.layout.item_gridview, null);
                holder = new ViewHolder();
                holder.imageView = ((ImageView) convertView.findViewById(R.id.imageView));
                holder.nameText = ((TextView) convertView.findViewById(R.id.textView));
                holder.moldText = ((TextView) convertView.findViewById(R.id.mold));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Uri uri = Uri.fromFile(new File(path));
            File localFile = new File(path);
            // ImageLoader gets a file URI, and only for a file that still exists.
            if (localFile.exists()) {
                imageLoader.displayImage(uri.toString(), holder.imageView);
            }
            holder.nameText.setVisibility(View.VISIBLE);
            // Plate numbers are shown in upper case.
            holder.nameText.setText("" + plate.toUpperCase());

            // The first cell carries a red default badge; other cells hide it with INVISIBLE,
            // which keeps its space so cells stay aligned.
            if (position == 0) {
                holder.moldText.setVisibility(View.VISIBLE);
                holder.moldText.setText(R.string.view_tv_default);
                holder.moldText.setBackgroundColor(convertView.getResources().getColor(R.color.red));
            } else {
                holder.moldText.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }
}

/*
 * onCreate shows the portrait and the four document photos. A document known only by its server
 * key is fetched, and a callback for each document records the fetched path. onResume refreshes
 * the text fields each time, so changes made on the edit screens show. Tapping a photo row sets
 * currentImageType (6 portrait, 7 ID card, 8 driving ID, 9 travel ID, 10 trading ID) and offers
 * camera or gallery. The chosen photo goes to cameraTempFile, then through message 5 to cropImage,
 * which writes it into that type's file and uploads it. The finish button sends the whole user to
 * the server.
 */
package com.drasabex.app.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.FileDownloader;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.LoadingDialog;
import com.drasabex.app.widgets.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人信息：头像、昵称、手机号、驾驶证日期、车牌，以及身份证、驾驶证、行驶证、营运证照片。
 * A photo is taken or picked, cut to size, uploaded to the file host and saved with the user.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Told when a document photo has been fetched to the device (onSuccess gets its path).
     */
    interface UserInfoUpdateCallback {
        void onSuccess(Object result);

        void onFailure(Object result);
    }

    /**
     * Read again in onResume, so edits saved by other screens show here.
     */
    User user;
    LoadingDialog loadingDialog;
    ImageLoader imageLoader;
    Handler uiHandler = new UserInfoHandler(this);
    /**
     * Set by choosePhoto before the picker opens; cropImage uses it to choose the target file.
     */
    int currentImageType;
    /**
     * One temp file for camera and gallery alike, overwritten each time.
     */
    File cameraTempFile;
    File portraitFile;
    File idCardFile;
    File drivingIdFile;
    File travelIdFile;
    File tradingIdFile;
    ImageView portraitView;
    RoundImageView idCardView;
    RoundImageView drivingIdView;
    RoundImageView travelIdView;
    RoundImageView tradingIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info);
        loadingDialog = new LoadingDialog(this);
        imageLoader = ImageLoader.getInstance();
        user = ZZQSApplication.getInstance().getUser();
        ((TextView) findViewById(R.id.head_title)).setText(R.string.view_tv_user_info);
        TextView save = (TextView) findViewById(R.id.head_right);
        save.setText(R.string.view_tv_finish);
        save.setVisibility(View.VISIBLE);
        for (int id : new int[]{R.id.head_back, R.id.head_right, R.id.rl_head, R.id.rl_name, R.id.rl_license_plates,
                R.id.rl_Id_card, R.id.rl_driver_license, R.id.rl_driving_license, R.id.rl_trading_card,
                R.id.rl_driving_date, R.id.rl_mobile_phone}) {
            findViewById(id).setOnClickListener(this);
        }
        portraitView = (ImageView) findViewById(R.id.icon1);
        idCardView = (RoundImageView) findViewById(R.id.id_card_img);
        drivingIdView = (RoundImageView) findViewById(R.id.driving_id_img);
        travelIdView = (RoundImageView) findViewById(R.id.travel_id_img);
        tradingIdView = (RoundImageView) findViewById(R.id.trading_id_img);
        cameraTempFile = new File(AppConfig.imageDir, "user_info_camera.jpg");
        String id = user.getId();
        // The names join the user id and the kind, e.g. id "u1" gives u1portrait.jpg.
        portraitFile = new File(AppConfig.imageDir, id + "portrait.jpg");
        idCardFile = new File(AppConfig.imageDir, id + "id_card.jpg");
        drivingIdFile = new File(AppConfig.imageDir, id + "driving_id.jpg");
        travelIdFile = new File(AppConfig.imageDir, id + "travel_id.jpg");
        tradingIdFile = new File(AppConfig.imageDir, id + "trading_id.jpg");
        showImage(user.getPortraitPath(), portraitView);
        showDocument(user.getLocalIdCardPhoto(), user.getIdCardPhoto(), idCardFile, idCardView, new IdCardPhotoCallback(this));
        showDocument(user.getLocalDrivingIdPhoto(), user.getDrivingIdPhoto(), drivingIdFile, drivingIdView, new DrivingIdPhotoCallback(this));
        showDocument(user.getLocalTradingIdPhoto(), user.getTradingIdPhoto(), tradingIdFile, tradingIdView, new TradingIdPhotoCallback(this));
        showDocument(user.getLocalTravelIdPhoto(), user.getTravelIdPhoto(), travelIdFile, travelIdView, new TravelIdPhotoCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = ZZQSApplication.getInstance().getUser();
        setText(R.id.name, user.getNickname());
        // Falls back to the username when no phone is set.
        setText(R.id.mobile_phone, StringUtils.isEmpty(user.getPhone()) ? user.getUsername() : user.getPhone());
        setText(R.id.driving_date, user.getDrivingDate());
        // Plates are stored separated by ";" and shown upper case with spaces, e.g. "ab123;cd456"
        // shows "AB123 CD456".
        setText(R.id.plate, StringUtils.isEmpty(user.getPlateNumber()) ? "" : user.getPlateNumber().replace(";", " ").toUpperCase());
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(StringUtils.isEmpty(text) ? getString(R.string.view_tv_unfilled) : text);
    }

    private void showImage(String path, ImageView view) {
        // Shown only if the file is still on the device; otherwise the view keeps what it had.
        if (!StringUtils.isEmpty(path) && new File(path).exists()) {
            imageLoader.displayImage("file://" + path, view);
        }
    }

    /**
     * A document photo shows from the device; one known only on the server is fetched first.
     */
    private void showDocument(String localPath, String remote, File target, RoundImageView view, UserInfoUpdateCallback callback) {
        if (!StringUtils.isEmpty(localPath) && new File(localPath).exists()) {
            showImage(localPath, view);
        } else if (!StringUtils.isEmpty(remote)) {
            // Fetched into this user's fixed file for the document; the callback then gets that
            // path to keep.
            FileDownloader.download(getApplicationContext(), "http://media.example/@" + remote, target.getAbsolutePath(),
                    new ImageLoadCallback(this, target.getAbsolutePath(), view, callback));
        }
    }

    /**
     * Any type other than 6 to 9, including 10, maps to the trading ID file.
     */
    private File fileOf(int imageType) {
        switch (imageType) {
            case 6:
                return portraitFile;
            case 7:
                return idCardFile;
            case 8:
                return drivingIdFile;
            case 9:
                return travelIdFile;
            default:
                return tradingIdFile;
        }
    }

    private void choosePhoto(int imageType, int titleId) {
        currentImageType = imageType;
        File file = fileOf(imageType);
        // A "view" item is offered only when the file exists. The list is handed to the listener
        // because positions differ between the two lists.
        CharSequence[] items = file.exists() ? new CharSequence[]{"查看", "相机拍照", "相册选取", "关闭"}
                : new CharSequence[]{"相机拍照", "相册选取", "关闭"};
        new AlertDialog.Builder(this).setTitle(R.string.prompt_dl_choice_img_source)
                .setItems(items, new AvatarPickerListener(this, items, file.getAbsolutePath(), getString(titleId))).show();
    }

    private void editField(int infoType) {
        startActivity(new Intent(this, InputActivity.class).putExtra(InputActivity.INFO_TYPE_KEY, infoType));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right:
                loadingDialog.setMessage(getString(R.string.prompt_dl_saving));
                loadingDialog.show();
                // Sends the whole user, including the paths set by the photo callbacks.
                ApiClient.getInstance(getApplicationContext()).updateUser(user, new SaveUserInfoCallback(this));
                break;
            case R.id.rl_head:
                choosePhoto(6, R.string.view_tv_head_portrait);
                break;
            case R.id.rl_Id_card:
                choosePhoto(7, R.string.view_tv_ID);
                break;
            case R.id.rl_driver_license:
                choosePhoto(8, R.string.view_tv_driver_license);
                break;
            case R.id.rl_driving_license:
                choosePhoto(9, R.string.view_tv_driving_license);
                break;
            case R.id.rl_trading_card:
                choosePhoto(10, R.string.view_tv_trading_card);
                break;
            case R.id.rl_name:
                editField(InputActivity.TYPE_NAME);
                break;
            case R.id.rl_driving_date:
                editField(InputActivity.TYPE_DRIVING_DATE);
                break;
            case R.id.rl_mobile_phone:
                editField(InputActivity.TYPE_PHONE);
                break;
            case R.id.rl_license_plates:
                startActivity(new Intent(this, PlatePhotosActivity.class).putExtra("user", user));
                break;
            default:
                break;
        }
    }

    /**
     * A photo from the camera (200) lands in cameraTempFile; one from the gallery (100) is copied
     * there first. Either is then cut to size (message 5).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The gallery's content is copied into cameraTempFile, so both sources go on from the same
        // file.
        if (requestCode == 100 && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(cameraTempFile);
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read returns no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException | NullPointerException e) {
                uiHandler.sendEmptyMessage(11);
                return;
            }
        }
        if (requestCode == 100 || requestCode == 200) {
            Message message = uiHandler.obtainMessage(5);
            // The path travels in msg.obj.
            message.obj = cameraTempFile.getAbsolutePath();
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Cuts the photo to at most 600 x 800, upright, into the file of the image being changed, and
     * uploads it.
     */
    void cropImage(File photo) {
        File target = fileOf(currentImageType);
        // Decoded at reduced size for 600 x 800, turned by the degrees readPictureDegree reports,
        // then compressed at quality 80 to fit 600 x 800.
        Bitmap bitmap = FileDownloader.compressBitmap(FileDownloader.rotateBitmap(FileDownloader.readPictureDegree(photo.getAbsolutePath()),
                FileDownloader.decodeSampledBitmap(photo.getAbsolutePath(), 80, 600, 800)), 80, 600, 800);
        // A failed save sends 11, as a failed copy does, and nothing is uploaded.
        if (!FileDownloader.saveBitmap(bitmap, target.getAbsolutePath(), 80)) {
            uiHandler.sendEmptyMessage(11);
            return;
        }
        loadingDialog.setMessage(getString(R.string.prompt_dl_compressed_and_upload_img));
        loadingDialog.show();
        // The upload starts with prepareUpload, and the target file is handed to
        // ImageUploadCallback.
        ApiClient.getInstance(getApplicationContext()).prepareUpload(new ImageUploadCallback(this, target));
    }
}

/*
 * Handles a tap in an image options dialog on the user info screen by comparing the tapped item's
 * text against fixed labels. One label shows the image at path in a dialog. One launches the
 * camera, which writes into the activity's shared cameraTempFile. One opens a picker for any image
 * type, and anything else just closes the dialog. Camera and picker results return to the activity
 * under request codes 200 and 100, so the activity's result handling must match these codes.
 */
package com.drasabex.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.drasabex.app.widgets.DialogUtils;

import java.io.IOException;

/**
 * 头像选择监听器
 */
class AvatarPickerListener implements DialogInterface.OnClickListener {
    final UserInfoActivity activity;
    final CharSequence[] items;
    final String path;
    final String title;

    AvatarPickerListener(UserInfoActivity activity, CharSequence[] items, String path, String title) {
        this.activity = activity;
        this.items = items;
        this.path = path;
        this.title = title;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Matching uses exact label text, so items must hold these same strings, and which must be
        // a valid index into items.
        if (items[which].equals("查看")) {
            // 显示图片点击事件
            DialogUtils.showDialog(activity, path, null, title, null);
        } else if (items[which].equals("相机拍照")) {
            // 先判断并创建临时文件是否存在
            if (!(activity.cameraTempFile.exists())) {
                // If the empty file cannot be created, the camera is not launched and the error is
                // only printed.
                try {
                    activity.cameraTempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // 调用相机程序
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full-size photo to this file URI instead of returning it
            // in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(activity.cameraTempFile));
            activity.startActivityForResult(intent, 200);
        } else if (items[which].equals("相册选取")) {
            Intent intent;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 100);
        } else {
            // 取消
            dialog.dismiss();
        }
    }
}

/*
 * Runs off the UI thread to shrink and straighten the delivery photo at activity.photoFile,
 * overwriting it in place. On success it appends an EventFile describing the local photo to the
 * activity's eventFiles list and sends message 1 to uiHandler. On failure it deletes the photo and
 * sends message 2, so the activity's handler is where the UI reacts.
 */
package com.drasabex.app.activities;

import android.graphics.Bitmap;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.utils.FileDownloader;

/**
 * 保存卸货图片的压缩线程
 */
class ImageCompressThread
        extends Thread {
    final ActualDeliveryActivity activity;

    ImageCompressThread(ActualDeliveryActivity activity) {
        this.activity = activity;
    }

    public void run() {
        super.run();
        // 图片的压缩处理
        Bitmap sampleImg = FileDownloader.decodeSampledBitmap(activity.photoFile.getAbsolutePath(),
                50, 600, 800);
        // 旋转校正
        int degree = FileDownloader.readPictureDegree(activity.photoFile
                .getAbsolutePath());
        // The rotation read from the photo is applied to the sampled bitmap, so the pixels that
        // get saved are upright.
        sampleImg = FileDownloader.rotateBitmap(degree, sampleImg);
        // 重新保存压缩后的图片
        boolean saved = FileDownloader.saveBitmap(sampleImg,
                activity.photoFile.getAbsolutePath(), 50);
        // The photo is replaced by the compressed version only when saveBitmap reports success,
        // and the same absolute path is then recorded in the EventFile.
        if (saved) {
            EventFile eventFile = new EventFile();
            // 设置订单id
            eventFile.setOrderId(activity.order.getOrderId());
            // 设置事件id
            eventFile.setEventId(activity.event.getId());
            // 这里补充一个本地字段
            eventFile.setUploadStatus(99);
            // 指向本地图片文件
            eventFile.setPath(activity.photoFile.getAbsolutePath());
            // 图片文件
            eventFile.setType(5);
            // 货损照片
            eventFile.setTitle("货损");

            // The entry is added before message 1 is sent, so the handler already sees the new
            // file when it runs.
            activity.eventFiles.add(eventFile);
            activity.uiHandler
                    .sendEmptyMessage(1);
        } else {
            // 删除原始图片文件和已经保存的图片文件
            if (activity.photoFile != null && activity.photoFile.exists()) {
                activity.photoFile.delete();
            }
            // 出现错误删除该图片
            activity.uiHandler
                    .sendEmptyMessage(2);
        }
    }
}

/*
 * Lets the user photograph goods or receipts for one order or for several orders, and keeps each
 * photo as an event-file record under an open order event. On creation it reads the order, the
 * photo type and the single/multi-order flag from the launching intent. It then finds or inserts
 * an event with status 0 for each order and loads that event's stored files into the shared list
 * behind the grid. The shoot button starts the system camera, which writes into a timestamped file
 * under AppConfig.imageDir; a successful result starts a background compress thread, while a
 * cancelled one deletes the file. Saving writes the files and the event location directly for one
 * order, or starts a save thread for several; completion is signalled through the handler.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.adapter.PhotoGridAdapter;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DbManager;
import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 拍摄照片界面
 */
public class ShootPhotosActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys and photo-type values; the type also serves as the camera request code and
     * forms part of each image file name.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_RECEIPT = 10;
    public static final int TYPE_GOODS = 20;
    public static final String EXTRA_IS_ONE_ORDER = "is_one_order";
    GridView photoGrid;
    TextView titleText;
    Button saveButton;
    ImageView shootButton;
    TextView behaviorText;
    Order order;
    OrderEvent currentEvent;
    QueryDao<EventFile> eventFileDao;
    QueryDao<OrderEvent> eventDao;
    /**
     * Either TYPE_GOODS or TYPE_RECEIPT, read from the intent with TYPE_GOODS as the default.
     */
    int photoType;
    /**
     * Shared with the grid adapter; it holds both files loaded from the database and new captures
     * until they are saved.
     */
    List<EventFile> eventFiles = null;
    PhotoGridAdapter photoAdapter;
    /**
     * Formats the time of the last location fix into the event's eventTime on save.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    //线程消息码
    static final int MSG_PROGRESS = 998;
    static final int MSG_SAVE_DONE = 999;
    // 相片文件名
    private String imageFileName;
    /**
     * Target file handed to the camera; after recreation it is rebuilt from imageFileName.
     */
    File imageFile;
    private Uri imageUri;
    /**
     * Read from EXTRA_IS_ONE_ORDER, default true; it decides whether one event or a list of events
     * is prepared and whether saving runs inline or in a thread.
     */
    boolean isOneOrder = true;
    //多订单模式下的订单
    private List<Order> orders = null;
    /**
     * One entry per element of orders, in the same order; currentEvent is its first element.
     */
    List<OrderEvent> events = null;

    //处理后台线程消息
    Handler handler = new ShootHandler(this);
    //进度对话框
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shoot_photos);
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the name is stored; if the activity is recreated while the camera runs,
        // onRestoreInstanceState rebuilds imageFile from it so onActivityResult can still find the
        // shot.
        savedInstanceState.putString("imageFilePath", imageFileName);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            imageFileName = savedInstanceState.getString("imageFilePath");
            if (null != imageFileName) {
                // Rebuilt from the same imageDir + "/" + name pattern used when the shot was
                // started.
                imageFile = new File(AppConfig.imageDir + "/" + imageFileName);
            }
        }
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        photoGrid = (GridView) findViewById(R.id.photos);
        saveButton = (Button) findViewById(R.id.save);
        titleText = (TextView) findViewById(R.id.head_title);
        behaviorText = ((TextView) findViewById(R.id.txt_behavior));
        shootButton = (ImageView) findViewById(R.id.shoot_photo);
        findViewById(R.id.head_back).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shootButton.setOnClickListener(this);
        photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
    }

    private void initData() {
        eventFileDao = DbManager.getEventFileDao(this.getApplicationContext())
        ;
        eventDao = DbManager.getOrderEventDao(getApplicationContext());
        eventFiles = new ArrayList<EventFile>();
        photoType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_GOODS);
        isOneOrder = getIntent().getBooleanExtra(EXTRA_IS_ONE_ORDER, true);
        // The single "order" extra is read in both modes: its status picks the event mold and its
        // id starts every image file name, so it must be present.
        order = getIntent().getParcelableExtra("order");
        String mold = null;

        // The two pickup statuses map to mold "pickup" and the two delivery statuses to
        // "delivery"; any other status leaves mold null.
        if (order.getStatus().equals("unPickuped")
                || order.getStatus().equals("unPickupSigned")) {
            mold = "pickup";
        } else if (order.getStatus().equals("unDeliveried")
                || order.getStatus().equals("unDeliverySigned")) {
            mold = "delivery";
        }


        if (photoType == TYPE_GOODS) {
            titleText.setText("拍货物");
            behaviorText.setText("继续拍货物");
        } else if (photoType == TYPE_RECEIPT) {
            titleText.setText("拍单据");
            behaviorText.setText("继续拍单据");
        }

        if (!isOneOrder) {    //多个订单
            orders = getIntent().getExtras().getParcelableArrayList("orders");
            events = new ArrayList<OrderEvent>();
            for (Order order : orders) {
                // Looks up this order's open event, meaning status "0", for the chosen mold.
                List<OrderEvent> orderEvents = eventDao.query(null, "order_id=? and mold=? and status=?", new String[]{order.getOrderId(), mold, "0"}, null, null, null, null);
                OrderEvent currentEventTemp = new OrderEvent();
                // No open event yet: one is inserted, then queried back, and its id is copied from
                // the first row so later file rows can refer to it.
                if (orderEvents.size() == 0) {
                    currentEventTemp.setOrderId(order.getOrderId());
                    currentEventTemp.setMold(mold);
                    currentEventTemp.setStatus(0);
                    eventDao.insert(currentEventTemp);
                    orderEvents = eventDao.query(null, "order_id=? and mold=? and status=?", new String[]{order.getOrderId(), mold, "0"}, null, null, null, null);
                    currentEventTemp.setId(orderEvents.get(0).getId());

                } else if (orderEvents.size() == 1) {
                    currentEventTemp = orderEvents.get(0);
                    if (photoType == TYPE_GOODS) {
                        eventFiles.addAll(eventFileDao.rawQuery("select * from event_file where event_id=? and mold=?",
                                new String[]{currentEventTemp.getId() + "", "1"}));
                    } else if (photoType == TYPE_RECEIPT) {
                        eventFiles.addAll(eventFileDao.rawQuery("select * from event_file where event_id=? and mold=?",
                                new String[]{currentEventTemp.getId() + "", "2"}));
                    }
                }
                events.add(currentEventTemp);
                //数组去重
                for (int i = 0; i < eventFiles.size() - 1; i++) {
                    for (int j = eventFiles.size() - 1; j > i; j--) {
                        if (eventFiles.get(j).getPath().equals(eventFiles.get(i).getPath())) {
                            eventFiles.remove(j);
                        }
                    }
                }
            }
            // Relies on orders having at least one element.
            currentEvent = events.get(0);

        } else {  // 单个订单
            List<OrderEvent> orderEvents = eventDao.query(null, "order_id=? and mold=? and status=?", new String[]{order.getOrderId(), mold, "0"}, null, null, null, null);
            // An open event is reused only when exactly one exists; otherwise a new one is
            // inserted and its id is read from the first row of a re-query.
            if (orderEvents.size() == 1) {
                currentEvent = orderEvents.get(0);
            } else {
                currentEvent = new OrderEvent();
                currentEvent.setOrderId(order.getOrderId());
                currentEvent.setMold(mold);
                currentEvent.setStatus(0);
                eventDao.insert(currentEvent);
                orderEvents = eventDao.query(null, "order_id=? and mold=? and status=?", new String[]{order.getOrderId(), mold, "0"}, null, null, null, null);
                currentEvent.setId(orderEvents.get(0).getId());
            }

            if (photoType == TYPE_GOODS) {
                eventFiles.addAll(eventFileDao.rawQuery("select * from event_file where event_id=? and mold=?",
                        new String[]{currentEvent.getId() + "", "1"}));
            } else if (photoType == TYPE_RECEIPT) {
                eventFiles.addAll(eventFileDao.rawQuery("select * from event_file where event_id=? and mold=?",
                        new String[]{currentEvent.getId() + "", "2"}));
            }

        }

        // The adapter gets the same list instance, so later changes to eventFiles are what the
        // grid displays.
        photoAdapter = new PhotoGridAdapter(this, eventFiles, false, null);

        photoGrid.setAdapter(photoAdapter);
        // An optional "path" extra names an existing image to compress when the screen opens; if
        // it is absent or empty, setup ends here.
        String path = getIntent().getStringExtra("path");
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            progressDialog.setMessage("正在努力压缩图片以节省您的宝贵流量，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                // The try covers only starting the thread; errors raised inside the thread are not
                // caught here.
                new CompressThread(this, path).start();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("压缩图片出错", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.shoot_photo:
                // 跳转系统相机拍摄
                if (!Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    Toast toast = Toast.makeText(this, R.string.no_sdcard,
                            Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    String timeStamp = timeStampFormat.format(new Date());
                    // The name is the order id, then the type code, then a 14-digit yyyyMMddHHmmss
                    // stamp; for example, order id A1 with TYPE_GOODS gives A120 followed by the
                    // stamp and .jpg.
                    imageFileName = order.getOrderId() + photoType
                            + timeStamp + ".jpg";
                    imageFile = new File(AppConfig.imageDir
                            + "/" + imageFileName);
                    if (!imageFile.exists()) {
                        try {
                            // Creates an empty file ahead of the capture; if that fails, the error
                            // is only printed and the camera is still launched.
                            imageFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    imageUri = Uri.fromFile(imageFile);
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra("orientation", 0);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // photoType is used as the request code, and onActivityResult checks it again.
                    startActivityForResult(takePictureIntent, photoType);
                }
                break;

            case R.id.save:
                //保存按钮
                if (eventFiles.size() > 0) {
                    progressDialog.setMessage("保存中，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    if (isOneOrder) {
                        for (EventFile eventFile : eventFiles) {
                            // Rows with a positive id already exist and are updated; new captures,
                            // whose id is not above 0, are inserted.
                            if (eventFile.getId() > 0) {
                                eventFileDao.update(eventFile);
                            } else {
                                eventFileDao.insert(eventFile);
                            }
                        }
                        // Location is copied from OrderOperationActivity's static fields only when
                        // both coordinates are nonzero, since 0.0 is treated as no fix; eventTime
                        // then comes from that fix's timestamp.
                        if (OrderOperationActivity.latitude != 0.0D
                                &&
                                OrderOperationActivity.longitude != 0.0D) {
                            currentEvent
                                    .setLatitude(OrderOperationActivity.latitude);
                            currentEvent
                                    .setLongitude(OrderOperationActivity.longitude);
                            currentEvent
                                    .setEventTime(dateFormat
                                            .format(new Date(
                                                    OrderOperationActivity.lastLocationTime)));
                        }

                        if (!StringUtils.isEmpty(OrderOperationActivity.currentAddress)) {
                            currentEvent
                                    .setAddress(OrderOperationActivity.currentAddress);
                        }

                        // The event is updated even when no location or address was copied; the
                        // handler is then told the save is done.
                        eventDao.update(currentEvent);
                        handler.sendEmptyMessage(MSG_SAVE_DONE);
                    } else {
                        // With several orders, saving is handed to SaveThread off the main thread.
                        new SaveThread(ShootPhotosActivity.this).start();
                    }


                } else {
                    Toast.makeText(this, "您没有拍摄任何照片！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the current photo type is processed; any other result, including a
        // cancelled capture, deletes the placeholder file.
        if (requestCode == photoType
                && resultCode == Activity.RESULT_OK) {
            try {
                // imageFile can be null after recreation if no name was saved; a missing file
                // leads to the retry toast.
                if (null != imageFile && imageFile.exists()) {
                    // A new dialog replaces the one from initViews before the captured file is
                    // compressed in the background.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在努力压缩图片以节省您的宝贵流量，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new CompressCaptureThread(ShootPhotosActivity.this).start();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ShootPhotosActivity.this,
                            "意外错误，请尝试重新拍摄", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(ShootPhotosActivity.this,
                        "意外错误，请尝试重新拍摄", Toast.LENGTH_SHORT).show();
                // On failure the captured file is deleted so no orphan image stays in the image
                // directory.
                if (null != imageFile && imageFile.exists()) {
                    imageFile.delete();
                }
                Log.d("压缩图片出错", e.getMessage());
                e.printStackTrace();
            }

        } else {
            //用户取消拍摄删除文件
            if (null != imageFile && imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


}

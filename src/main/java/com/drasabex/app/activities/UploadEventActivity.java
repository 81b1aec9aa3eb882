package com.drasabex.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.drasabex.app.R;
import com.drasabex.app.adapter.PhotoGridAdapter;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DbManager;
import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.api.NetworkUtils;
import com.drasabex.app.service.FileUploadThread;
import com.drasabex.app.service.LocationService;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.utils.VoiceRecorder;
import com.drasabex.app.widgets.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for every button it registers and as the geocoder listener, whose
 * reverse-geocode callback resumes a submission that was waiting for an address.
 */
public class UploadEventActivity extends BaseActivity implements OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Request code for the system camera, matched in onActivityResult to start compressing the
     * photo that was just taken.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 100;

    // 点击播放录音的标识。分别为空闲中和播放中
    private static final int PLAYER_IDLE = 1;
    /**
     * Values of playState; the play button releases and recreates the player only while the state
     * is idle.
     */
    private static final int PLAYER_PLAYING = 2;

    // 录音状态
    private final static int STATE_NONE = 0;
    /**
     * The touch handler moves recordState only between STATE_IDLE and STATE_RECORDING, so a press
     * starts recording only when idle and a release ends it only while recording.
     */
    private final static int STATE_IDLE = 1;
    private final static int STATE_RECORDING = 2;
    private final static int STATE_THREE = 3;

    // 录音提示切换及音量刷新的间隔
    private static final int RECORD_START_DELAY_MS = 300;

    /**
     * Replaced by a new dialog on each submission, while photo compression reuses whichever
     * instance is current to show its own message.
     */
    ProgressDialog progressDialog;

    TextView titleView;

    ImageView shootPhotoButton;
    /**
     * 录音按钮
     */
    TextView voiceRecordButton;

    /**
     * 播放语音按钮
     */
    Button playSoundButton;

    /**
     * 提交事件按钮
     */
    Button commitButton, scanCommitButton;

    /**
     * bottomLayout is hidden while voice mode is on; the other two layouts are made visible only
     * for the moulds that need them.
     */
    RelativeLayout bottomLayout, actualDeliveryLayout, damageLayout;

    /**
     * 文本输入框
     */
    EditText messageEdit;

    /**
     * 录音时显示Dialog
     */
    View popupView;
    /**
     * Recording overlay parts: loading, recording and too-short hints, plus the cancel area that
     * appears when the finger slides above the record button.
     */
    LinearLayout recordingHint, recordLoadingHint, tooShortHint, cancelLayout;
    ImageView recordImage, volumeImage, cancelRecordImage;
    ImageView popUpButton;// 切换键盘按钮
    TextView actualInfoView, damageTextView, hasDamageView;
    TextView rightButton;// 右上角货损切换按钮

    /**
     * Format of the event time strings stored on OrderEvent and parsed back in submitEvent;
     * onClick declares its own compact format for file names.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * eventTime is the formatted time that is finally stored; eventTimestamp is the time of the
     * location fix or saved event in epoch millis and stays 0 when no source sets it.
     */
    private String eventTime;
    /**
     * currentTime is captured once at the start of submitEvent so that every comparison in one
     * submission uses the same moment.
     */
    private long eventTimestamp, currentTime;
    /**
     * Toggled by both the damage switch and the header button, restored from a resumed event, and
     * written to the event in saveEvent.
     */
    private boolean damaged = false;
    /**
     * Toggled by the mode button; onTouchEvent treats touches as recording gestures only while
     * this is true.
     */
    private boolean voiceMode = false;
    /**
     * A latitude or longitude of 0 means "no fix yet" throughout submitEvent, which then falls
     * back to other location sources.
     */
    private String address;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * True from a too-short release until the hint is hidden 500 ms later.
     */
    boolean tooShort = false;
    GridView photosGrid;
    // 录音标识
    private int recordState = STATE_IDLE;

    /**
     * Created with the activity, so its runnables (hint switch, volume polling, hint hiding) run
     * on the main thread and may touch views.
     */
    Handler handler = new Handler();


    // 当前事件包含的图片
    List<EventFile> eventFiles = null;
    // 当前事件需要上传的语音条
    private EventFile voiceRecord = null;
    /**
     * Built over the eventFiles list, and the list changes are followed by notifyDataSetChanged so
     * the grid shows them.
     */
    PhotoGridAdapter photoAdapter;

    // 录音开始时间
    private long recordStartTime;
    // 录音结束时间
    private long recordEndTime;
    // 语音文件名称
    private String voiceFileName;

    /**
     * Reverse-geocode results arrive in onGetReverseGeoCodeResult, which always goes on to
     * saveEvent.
     */
    private GeoCoder geoCoder = null;

    /**
     * One of "halfway", "pickupSign", "pickup", "deliverySign" or "delivery"; it is also stored as
     * the event's mold. initData calls equals on it, so the intent has to carry the mold extra.
     */
    String moldType;

    /**
     * Inserted into photo and voice file names between the order id and the timestamp.
     */
    private String eventTypeTag;
    public static final String MOLD_EXTRA_KEY = "mold";

    /**
     * Comes from the "order" extra and is replaced by the edited order that ActualDeliveryActivity
     * returns.
     */
    Order order;

    /**
     * The event being edited; an id above 0 means it is already a stored row, which makes
     * saveEvent update it rather than insert it.
     */
    OrderEvent orderEvent;

    /**
     * DAOs for the local tables order, event_file and order_event, fetched in initData with the
     * application context.
     */
    QueryDao<Order> orderDao;
    QueryDao<EventFile> eventFileDao;
    QueryDao<OrderEvent> orderEventDao;

    // 是否通过扫码提交
    private String scanned = "false";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up any view by id.
        setContentView(R.layout.act_upload_event);
        // initViews must run first because initData sets the grid adapter, titles and button
        // labels on the views it finds.
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the photo name survives recreation, for example while the camera app is in front;
        // onRestoreInstanceState rebuilds imageFile from it.
        outState.putString("imageFilePath", imageFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            // A null name means no photo was pending, and imageFile is then left as it is.
            imageFileName = savedInstanceState.getString("imageFilePath");
            if (null != imageFileName) {
                // The file is rebuilt from AppConfig.imageDir, the same directory shoot_photo
                // writes to, so the photo result can still be found after recreation.
                imageFile = new File(AppConfig.imageDir + "/" + imageFileName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the playback player if one was ever created, and clears the field so it is not
        // used after destroy.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        // The record button is a TextView whose touches drive recording; it is only shown in voice
        // mode.
        voiceRecordButton = (TextView) findViewById(R.id.btn_rcd);

        // Forwards the button's touches to the activity's onTouchEvent, so that press, slide and
        // release are all handled in one place.
        voiceRecordButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return onTouchEvent(event);
            }
        });

        playSoundButton = (Button) findViewById(R.id.play_sound);
        playSoundButton.setOnClickListener(this);

        messageEdit = (EditText) findViewById(R.id.et_sendmessage);
        popupView = findViewById(R.id.rcChat_popup);
        recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        recordLoadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        popUpButton = (ImageView) findViewById(R.id.ivPopUp);
        volumeImage = (ImageView) findViewById(R.id.volume);
        recordImage = (ImageView) findViewById(R.id.img1);
        cancelRecordImage = (ImageView) findViewById(R.id.sc_img1);
        cancelLayout = (LinearLayout) findViewById(R.id.del_re);
        // The single recorder used by startRecording, stopRecording and the volume polling
        // runnable.
        voiceRecorder = new VoiceRecorder();
        popUpButton.setOnClickListener(this);

        bottomLayout = (RelativeLayout) findViewById(R.id.btn_bottom);

        actualDeliveryLayout = (RelativeLayout) findViewById(R.id.rl_actualDelivery);
        actualInfoView = (TextView) findViewById(R.id.tv_actualInfo);
        actualDeliveryLayout.setOnClickListener(this);

        damageLayout = (RelativeLayout) findViewById(R.id.rl_damage);
        hasDamageView = (TextView) findViewById(R.id.hasDamage);
        hasDamageView.setOnClickListener(this);
        damageTextView = (TextView) findViewById(R.id.tv_damage);

        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);

        scanCommitButton = (Button)findViewById(R.id.btn_scancode_commit);
        scanCommitButton.setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.head_right);
        // Shown here and then hidden in initData for most moulds, so its final visibility depends
        // on the mold and the role.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        shootPhotoButton = (ImageView) findViewById(R.id.shoot_photo);
        shootPhotoButton.setOnClickListener(this);

        photosGrid = (GridView) findViewById(R.id.photos);


        findViewById(R.id.head_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.head_title);

        // Opens the tapped photo full screen; the position indexes eventFiles, the same list the
        // adapter displays.
        photosGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UploadEventActivity.this, ShowImageActivity.class);
                intent.putExtra("image_path", eventFiles.get(position).getPath());
                //指定动画，slide_in_right为进入动画，slide_out_left为退出动画
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The geocoder must be ready before any submission, since submitEvent may call
        // reverseGeoCode on it.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        eventFileDao = DbManager.getEventFileDao(getApplicationContext());

        orderEventDao = DbManager.getOrderEventDao(getApplicationContext());

        orderDao = DbManager.getOrderDao(getApplicationContext());

        // The mold and the parcelable order must both be present in the intent, because later
        // lines dereference them without checks.
        moldType = getIntent().getStringExtra(MOLD_EXTRA_KEY);

        order = getIntent().getParcelableExtra("order");

        // A fresh list is filled below from the database and then by new photos; the adapter
        // shares it.
        eventFiles = new ArrayList<EventFile>();
        photoAdapter = new PhotoGridAdapter(this, eventFiles, false, null);
        photosGrid.setAdapter(photoAdapter);

        // Loads the events of this order and mold with status "0"; each branch passes moldType as
        // the mold value, and any other mold leaves the list empty.
        List<OrderEvent> orderEvents = new ArrayList<OrderEvent>();
        if (moldType.equals("halfway")) {
            orderEvents.addAll(orderEventDao.query(null, "order_id=? and mold=? and status=?",
                    new String[]{order.getOrderId() + "", "halfway", "0"}, null, null, null, null));
        } else if (moldType.equals("pickupSign")) {
            orderEvents.addAll(orderEventDao
                    .query(null, "order_id=? and mold=? and status=?", new String[]{
                            order.getOrderId() + "", "pickupSign", "0"}, null, null, null, null));
        } else if (moldType.equals("pickup")) {
            orderEvents.addAll(orderEventDao
                    .query(null, "order_id=? and mold=? and status=?", new String[]{
                            order.getOrderId() + "", "pickup", "0"}, null, null, null, null));
        } else if (moldType.equals("deliverySign")) {
            orderEvents.addAll(orderEventDao
                    .query(null, "order_id=? and mold=? and status=?", new String[]{
                            order.getOrderId() + "", "deliverySign", "0"}, null, null, null, null));
        } else if (moldType.equals("delivery")) {
            orderEvents.addAll(orderEventDao
                    .query(null, "order_id=? and mold=? and status=?", new String[]{
                            order.getOrderId() + "", "delivery", "0"}, null, null, null, null));
        }
        // An event is resumed only on exactly one match; zero or several pending rows give a new
        // OrderEvent, whose coordinates stay at 0.0.
        if (orderEvents.size() == 1) {
            orderEvent = orderEvents.get(0);
            latitude = orderEvent.getLatitude();
            longitude = orderEvent.getLongitude();
            address = orderEvent.getAddress();
        }
        // A new event keeps no photos from the database, so eventFiles stays empty until photos
        // are taken.
        if (null == orderEvent) {
            orderEvent = new OrderEvent();
        } else {
            // Halfway and entrance events load event_file rows with mold 4.
            if (moldType.equals("pickupSign")
                    || moldType.equals("deliverySign")
                    || moldType.equals("halfway")) {// 进场及中途事件只需要查询拍摄照片
                eventFiles.addAll(eventFileDao.rawQuery("select * from event_file where event_id=? and mold=?",
                        new String[]{orderEvent.getId() + "", "4"}));
            } else if (moldType.equals("pickup") || moldType.equals("delivery")) {// 提货，交货
                // 则需要同时查询货物照片和单据照片
                eventFiles.addAll(eventFileDao.rawQuery("select * from event_file where event_id=? and (mold=? or mold=?)",
                        new String[]{orderEvent.getId() + "", "2", "1"}));
            }
            // Restores the damage flag so refreshDamageState at the end shows the stored choice.
            damaged = orderEvent.isDamaged();
        }
        // Starts with an empty voice note whose path is null, so the play button stays hidden
        // until a new recording is made.
        voiceRecord = new EventFile();
        // Drops photo rows whose file no longer exists, from both the list and the database; the
        // iterator's remove avoids a ConcurrentModificationException inside the loop.
        if(eventFiles.size()>0){
            Iterator<EventFile> it = eventFiles.iterator();
            while(it.hasNext()){
                EventFile eventFile = it.next();
                if(!(new File(eventFile.getPath())).exists()){
                    it.remove();
                    eventFileDao.delete(eventFile.getId());
                }
            }
            // Reached when rows were loaded, even if all of them were removed, so the grid may be
            // shown empty.
            photosGrid.setVisibility(View.VISIBLE);
            photoAdapter.notifyDataSetChanged();
        }

        // Sets the title and file-name tag per mold; pickup and delivery hide the shoot button and
        // show the damage switch.
        if (moldType.equals("halfway")) {
            titleView.setText(R.string.halfway_event_upload);
            eventTypeTag = "Halfway";
            rightButton.setVisibility(View.GONE);
        } else if (moldType.equals("pickupSign")) {
            titleView.setText(R.string.pickup_entrance_upload);
            eventTypeTag = "pickupEntrance";
            rightButton.setVisibility(View.GONE);
        } else if (moldType.equals("pickup")) {
            titleView.setText(R.string.pickup_upload);
            shootPhotoButton.setVisibility(View.GONE);
            eventTypeTag = "pickup";
            commitButton.setText("完成提货");
            rightButton.setVisibility(View.GONE);
            damageLayout.setVisibility(View.VISIBLE);
        } else if (moldType.equals("deliverySign")) {
            titleView.setText(R.string.delivery_entrance_upload);
            rightButton.setVisibility(View.GONE);
            eventTypeTag = "deliveryEntrance";
        } else if (moldType.equals("delivery")) {
            // The delivery mold also depends on the order's role, which must be non-null; a role
            // other than "driver" or "warehouse" leaves the defaults.
            if(order.getRole().equals("driver")){
                titleView.setText(R.string.delivery_upload);
                shootPhotoButton.setVisibility(View.GONE);
                eventTypeTag = "delivery";
                actualDeliveryLayout.setVisibility(View.VISIBLE);
                commitButton.setText("完成交货");
                rightButton.setVisibility(View.GONE);
                damageLayout.setVisibility(View.VISIBLE);
            }else if(order.getRole().equals("warehouse")){
                titleView.setText(R.string.warehouse_upload);
                shootPhotoButton.setVisibility(View.GONE);
                eventTypeTag = "warehouse";
                actualInfoView.setText("填写实际收货信息(选填)");
                actualDeliveryLayout.setVisibility(View.VISIBLE);
                commitButton.setText("完成收货");
                rightButton.setVisibility(View.GONE);
                damageLayout.setVisibility(View.VISIBLE);
            }
        }
        // Runs last because for pickup and delivery it rewrites the commit label set above to
        // match the damage flag.
        refreshDamageState();
    }

    @Override
    public void onClick(View view) {

        // Compact format for file names, giving 14 digits such as yyyyMMddHHmmss; it shadows the
        // field of the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String timeTag;
        Intent intent;
        switch (view.getId()) {
            // Plays the current voice note from its path; a failure to set the source or to
            // prepare is only logged.
            case R.id.play_sound:
                // 试听录音
                // A player that is playing is reset and reused, an idle one makes way for a new one.
                if (mediaPlayer != null && playState == PLAYER_IDLE) mediaPlayer.release();
                // A player that is still marked playing is reset and given the new source again;
                // otherwise a new player is made with the two listeners below.
                try {
                    if (mediaPlayer != null && playState != PLAYER_IDLE) {
                        mediaPlayer.reset();
                    } else {
                        mediaPlayer = new MediaPlayer();
                        // Playback starts once the player is prepared, and the state then becomes
                        // playing.
                        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                playState = PLAYER_PLAYING;
                                mp.start();
                            }
                        });
                        // On completion the state goes back to idle and the player is reset, so
                        // the next tap releases it and builds a new one.
                        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playState = PLAYER_IDLE;
                                mp.stop();
                                mp.reset();
                            }
                        });
                    }
                    // voiceRecord is never null here, because initData creates it and saveEvent
                    // replaces it with an empty one.
                    mediaPlayer.setDataSource(voiceRecord.getPath());
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivPopUp:
                // Switching back to text mode hides both the record and play buttons and shows the
                // text bar.
                if (voiceMode) {
                    voiceRecordButton.setVisibility(View.GONE);
                    playSoundButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    voiceMode = false;
                    popUpButton.setImageResource(R.drawable.chatting_setmode_msg_btn);
                } else {
                    voiceRecordButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    // The play button comes back only if a recorded file still exists on disk.
                    if (null != voiceRecord && null != voiceRecord.getPath()) {
                        File audioFile = new File(voiceRecord.getPath());
                        if (audioFile.exists()) {
                            playSoundButton.setVisibility(View.VISIBLE);
                        }
                    }
                    popUpButton.setImageResource(R.drawable.chatting_setmode_voice_btn);
                    voiceMode = true;
                }
                break;
            case R.id.rl_actualDelivery:
                // The order goes to the edit screen, and the changed order comes back in
                // onActivityResult under the same request code.
                intent = new Intent(UploadEventActivity.this, ActualDeliveryActivity.class);
                intent.putExtra("order", order);
                startActivityForResult(intent, ActualDeliveryActivity.REQUEST_CODE);
                break;
            case R.id.hasDamage:
            case R.id.head_right:
                // Both controls flip the same flag, and refreshDamageState redraws every label
                // that depends on it.
                damaged = !damaged;
                refreshDamageState();
                break;
            case R.id.shoot_photo:
                // Photos are written to AppConfig.imageDir, so taking one is refused when external
                // storage is not mounted.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                    return;
                }
                timeTag = dateFormat.format(date);

                // 照片命名
                imageFileName = order.getOrderId() + eventTypeTag + timeTag + ".jpg";
                imageFile = new File(AppConfig.imageDir + "/"+imageFileName);
                // Creates an empty file at the target path before the camera writes to it; a
                // creation error is only logged.
                if (!imageFile.exists()) {
                    // 文件不存在，则新建该文件
                    try {
                        imageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // EXTRA_OUTPUT makes the camera save the full photo to this file, and
                // onActivityResult then only checks that the file exists.
                imageUri = Uri.fromFile(imageFile);
                // 启动系统相机
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                cameraIntent.putExtra("orientation", 0);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
                break;
            case R.id.btn_scancode_commit:
                // Scanning opens the capture screen, and a code that matches the order later
                // submits the event from onActivityResult.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                    return;
                }
                startActivityForResult(
                        new Intent(UploadEventActivity.this, MipcaActivityCapture.class)
                        , MipcaActivityCapture.REQUEST_CODE_SCAN);
                break;
            case R.id.commit:
                // Without a network the commit stops and shows a dialog before anything is saved.
                if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    DialogUtils.showDialog(this, 1,
                            "设置","发现您的数据网络未开启，是否前往开启？", null);
                    return;
                }
                // Disabled first so a second tap cannot submit twice; every early return in
                // submitEvent enables it again.
                commitButton.setEnabled(false);
                submitEvent();
                break;
            case R.id.head_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Finds a position and time in order of preference: the saved event's own coordinates, then
     * the static last fix on OrderOperationActivity, then LocationService's last trace if it is
     * under half an hour old. It then checks the required photos and either saves directly or
     * waits for reverse geocoding.
     */
    private void submitEvent() {
        // Taken once and used both to judge how old a fix is and as the fallback event time.
        currentTime = System.currentTimeMillis();
        // An event that already has coordinates keeps its original place, time and address when it
        // is resubmitted.
        if (0 != orderEvent.getLatitude() && 0 != orderEvent.getLongitude()) {
            latitude = orderEvent.getLatitude();
            longitude = orderEvent.getLongitude();
            if (!StringUtils.isEmpty(orderEvent.getEventTime())) {
                eventTime = orderEvent.getEventTime();
                try {
                    // If parsing fails, eventTimestamp keeps its previous value, 0 on a first
                    // submission, and the button is enabled again without returning.
                    eventTimestamp = dateFormat.parse(orderEvent.getEventTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    commitButton.setEnabled(true);
                }
            } else {
                eventTime = dateFormat.format(new Date(currentTime));
            }
            if (!StringUtils.isEmpty(orderEvent.getAddress())) {
                address = orderEvent.getAddress();
            }
        } else {
            // Uses the last fix kept in OrderOperationActivity's static fields, with the address
            // from there or else from LocationService's last trace.
            if (OrderOperationActivity.latitude != 0 && OrderOperationActivity.longitude != 0) {
                latitude = OrderOperationActivity.latitude;
                longitude = OrderOperationActivity.longitude;
                eventTimestamp = OrderOperationActivity.lastLocationTime;
                if (!StringUtils.isEmpty(OrderOperationActivity.currentAddress)) {
                    address = OrderOperationActivity.currentAddress;
                } else if(LocationService.isLocated){
                    address = LocationService.lastTrace.getAddress();
                }
            }
            // Still without coordinates, the code falls back to LocationService's last trace, and
            // stops with a message when there has been no fix at all.
            if (latitude == 0 || longitude == 0) {
                if (!LocationService.isLocated) {
                    Toast.makeText(UploadEventActivity.this, "无法获取您当前的地理位置，请检查手机设置或第三方安全软件中对顺途助手的定位权限是否被禁止！",
                            Toast.LENGTH_SHORT).show();
                    commitButton.setEnabled(true);
                    return;
                }
                // A trace with a zero coordinate counts as no location, so submission stops with
                // the same message.
                DriverTrace trace = LocationService.lastTrace;
                if (trace.getLongitude() != 0 && trace.getLatitude() != 0) {
                    Calendar t = Calendar.getInstance();
                    try {
                        t.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(LocationService.lastTrace
                                .getTime()));
                        // 1 * 60 * 60 * 1000 / 2 = 1,800,000 ms; a trace 31 minutes old is
                        // refused, while one 29 minutes old gives the coordinates and timestamp.
                        if (currentTime - t.getTimeInMillis() >= 1 * 60 * 60 * 1000 / 2) {
                            // 最后一次定位距离现在超过半小时，视为无法获取位置
                            Toast.makeText(UploadEventActivity.this, "无法获取您当前的地理位置，请检查手机设置或第三方安全软件中对顺途助手的定位权限是否被禁止！",
                                    Toast.LENGTH_SHORT).show();
                            commitButton.setEnabled(true);
                            return;
                        } else {
                            latitude = trace.getLatitude();
                            longitude = trace.getLongitude();
                            eventTimestamp = t.getTimeInMillis();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(UploadEventActivity.this, "无法获取您当前的地理位置，请检查手机设置或第三方安全软件中对顺途助手的定位权限是否被禁止！",
                            Toast.LENGTH_SHORT).show();
                    commitButton.setEnabled(true);
                    return;
                }
            }
            eventTime = dateFormat.format(new Date(currentTime));
        }
        // 定位时间与当前时间相差超过15分钟时使用定位时间
        if (Math.abs(eventTimestamp - currentTime) > 15 * 60 * 1000) {
            eventTime = dateFormat.format(new Date(eventTimestamp));
        } else {
            eventTime = dateFormat.format(new Date(currentTime));
        }
        // Since && binds tighter than ||, this reads as (delivery and delivery photos required) or
        // (pickup and pickup photos required).
        if(moldType.equals("delivery")&&(order.getDeliveryPhotoRequired().equals("true"))||moldType.equals("pickup")&&(order.getPickupPhotoRequired().equals("true"))){
            int bill = 0,goods = 0;
            // Counts mold 2 as bill photos and mold 1 as goods photos; rows with any other mold
            // count as neither.
            for (EventFile eventFile:eventFiles ) {
                if (eventFile.getMold()==2){
                    bill++;
                }else if(eventFile.getMold()==1){
                    goods++;
                }
            }
            // Goods are checked first, so when both kinds are missing only the goods message is
            // shown.
            if(goods==0){
                if(moldType.equals("delivery")){
                    Toast.makeText(UploadEventActivity.this,"交货时必须拍摄至少一张货物照片，请去货物拍照页面完成拍摄！",
                            Toast.LENGTH_LONG).show();
                }else if(moldType.equals("pickup")){
                    Toast.makeText(UploadEventActivity.this,"提货时必须拍摄至少一张货物照片，请去货物拍照页面完成拍摄！",
                            Toast.LENGTH_LONG).show();
                }

                commitButton.setEnabled(true);
                return;
            }
            if(bill==0){
                if(moldType.equals("delivery")){
                    Toast.makeText(UploadEventActivity.this,"交货时必须拍摄至少一张单据照片，请去单据拍照页面完成拍摄！",
                            Toast.LENGTH_LONG).show();
                }else if(moldType.equals("pickup")){
                    Toast.makeText(UploadEventActivity.this,"提货时必须拍摄至少一张单据照片，请去单据拍照页面完成拍摄！",
                            Toast.LENGTH_LONG).show();
                }

                commitButton.setEnabled(true);
                return;
            }
        }

        // A new dialog that cannot be cancelled, shown before the save or the asynchronous geocode
        // starts.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("提交中，请稍后。。。");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 如果地址为空，则根据经纬度通过百度SDK提供的逆地址编译服务获取地址
        if (StringUtils.isEmpty(address)) {
            // One nonzero coordinate is enough to ask for an address; the result comes back in
            // onGetReverseGeoCodeResult.
            if (latitude != 0 || longitude != 0) {
                LatLng latLng = new LatLng(latitude, longitude);
                ReverseGeoCodeOption p = new ReverseGeoCodeOption().location(latLng);
                geoCoder.reverseGeoCode(p);
            }
        } else {
            // With an address already known, the geocoder is skipped and saving happens at once.
            saveEvent();
        }
    }

    /**
     * Copies the screen state and the resolved place and time onto orderEvent, stores or updates
     * it, then links and stores every photo row and the voice note under its id before moving on
     * to the key and the upload.
     */
    private void saveEvent() {
        String eventDescription = messageEdit.getText().toString();

        // The remark is the raw text of the input field and may be empty.
        orderEvent.setRemark("");
        orderEvent.setRemark(eventDescription);
        if (damaged) {
            orderEvent.setDamaged(true);
        } else {
            orderEvent.setDamaged(false);
        }
        // The epoch, as this device's zone formats it, is treated as "no valid time" and replaced
        // by the current time, so a timestamp left at 0 above is not stored as the event time.
        if (!eventTime.equals(dateFormat.format(new Date(0)))) {
            // The event time from submitEvent is kept unless it is the formatted epoch.
            orderEvent.setEventTime(eventTime);
        } else {
            orderEvent.setEventTime(dateFormat.format(new Date()));
        }
        // The address may still be null or empty when geocoding returned nothing.
        orderEvent.setAddress(address);
        orderEvent.setLatitude(latitude);
        orderEvent.setLongitude(longitude);
        // A stored event is updated; a new one is inserted as unsent (status 0) with this order
        // and mold.
        if (orderEvent.getId() > 0) {
            orderEventDao.update(orderEvent);
        } else {
            orderEvent.setStatus(0);
            orderEvent.setOrderId(order.getOrderId());
            orderEvent.setMold(moldType);
            orderEventDao.insert(orderEvent);
            // The insert does not give back the row id, so the event's rows are read back and the
            // last one returned supplies it.
            List<OrderEvent> orderEvents = orderEventDao.rawQuery("select * from order_event where order_id=? and mold=? and status=?", new String[]{
                    orderEvent.getOrderId() + "", orderEvent.getMold(), "0"
            });
            if (orderEvents.size() > 0) {
                orderEvent.setId(orderEvents.get(orderEvents.size() - 1).getId());
            }
        }
        // Each photo is tied to the event's order and id and then updated if it has an id, or
        // inserted if not.
        if (eventFiles.size() > 0) {
            for (EventFile eventFile : eventFiles) {
                eventFile.setOrderId(orderEvent.getOrderId());
                eventFile.setEventId(orderEvent.getId());
                if (eventFile.getId() > 0) {
                    eventFileDao.update(eventFile);
                } else {
                    eventFileDao.insert(eventFile);
                }
            }
        }
        // The voice note is stored only when a recording path is set, under the same order and
        // event.
        if (null != voiceRecord && !StringUtils.isEmpty(voiceRecord.getPath())) {
            voiceRecord.setOrderId(order.getOrderId());
            voiceRecord.setEventId(orderEvent.getId());
            if (voiceRecord.getId() > 0) {
                eventFileDao.update(voiceRecord);
            } else {
                eventFileDao.insert(voiceRecord);
            }
        } else {
            // Without a recording, voiceRecord is replaced by an empty note whose path is null,
            // which uploadEvent passes on as the voice path.
            voiceRecord = new EventFile();
        }
        // Continues the chain: the event key is set and then the upload starts.
        generateEventId();
    }

    /**
     * Builds a key from the user id, the last four characters of the order id, the mold and the
     * last four digits of the current millis. For example, user "7", order "ABC12345", mold
     * "pickup" and millis ending in 6789 give "72345pickup6789".
     */
    private void generateEventId() {
        // An existing key is kept, so resubmitting the same event sends the same key.
        if (StringUtils.isEmpty(orderEvent.getEventKey())) {
            String millis = String.valueOf(System.currentTimeMillis());
            // The order id must have at least four characters, or substring throws.
            millis = millis.substring(millis.length() - 4, millis.length());
            String eventId = ZZQSApplication.getInstance().getUser().getId() + orderEvent.getOrderId().substring(orderEvent.getOrderId().length() - 4, orderEvent.getOrderId().length()) + orderEvent.getMold() + millis;
            orderEvent.setEventKey(eventId);
        }
        // Runs whether or not a new key was made.
        uploadEvent();
    }

    /**
     * Sorts photo paths into goods and bill lists for pickup and delivery, or one list for other
     * moulds, joins them into one list, and calls the API client with the event, voice path,
     * remark and order.
     */
    private void uploadEvent() {
        // 交货和提货模块分为两种照片url集（货物和单据），因此需要初始化两个路径集合
        List<String> goodsImagePaths = null;
        List<String> billImagePaths = null;
        // 其他模块的照片统一放置在allImages中
        List<String> allImages = null;
        // In these moulds a mold of 1 marks a goods photo, and every other mold is treated as a
        // bill photo.
        if (moldType.equals("pickup") || moldType.equals("delivery")) {
            goodsImagePaths = new ArrayList<String>();
            billImagePaths = new ArrayList<String>();
            for (EventFile eventFile : eventFiles) {
                if (eventFile.getMold() == 1) {
                    goodsImagePaths.add(eventFile.getPath());
                } else {
                    billImagePaths.add(eventFile.getPath());
                }
            }
        } else {
            // Other moulds send every photo path in the order of eventFiles.
            allImages = new ArrayList<String>();
            for (EventFile eventFile : eventFiles) {
                allImages.add(eventFile.getPath());
            }
        }

        // Planned and actual weights and quantities are taken from the current order, which may
        // have been replaced by ActualDeliveryActivity, and handed to the callback.
        final String actualQuantity=order.getActualQuantity(),setQuantity=order.getSetQuantity(),
                actualWeight=order.getActualWeight(),setWeight=order.getSetWeight();
        // The photos go as one list of file keys; the files are uploaded by the upload thread.
        List<String> photos = allImages != null ? allImages : goodsImagePaths;
        // Bill photos are appended after goods photos, so for pickup and delivery the list holds
        // goods first, then bills.
        if (billImagePaths != null) {
            photos.addAll(billImagePaths);
        }
        // Started before the API call, with the application context.
        FileUploadThread.startOnce(getApplicationContext());
        // order.getUpdated() goes first, and the callback gets this activity along with the four
        // quantity and weight values.
        ApiClient.getInstance(getApplicationContext()).uploadEvent(order.getUpdated(), orderEvent,
                voiceRecord.getPath(), photos, orderEvent.getRemark(), null, order,
                new UploadEventCallback(this, setWeight, actualWeight, setQuantity, actualQuantity));
    }

    /**
     * Handles results from three screens: a successful camera shot starts compression, a scan that
     * matches the order submits, and a successful ActualDeliveryActivity replaces the order. Any
     * other result deletes the current image file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are used; everything else falls to the cleanup branch below.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CAPTURE_IMAGE == requestCode) {
                // Makes sure the grid is shown for the first photo of a new event.
                if (photosGrid.getVisibility() != View.VISIBLE) {
                    photosGrid.setVisibility(View.VISIBLE);
                }
                try {
                    // The camera writes into the file created before it was launched; a missing
                    // file means the shot was lost.
                    if (imageFile != null && imageFile.exists()) {
                        progressDialog.setMessage("正在努力压缩图片以节省您的宝贵流量，请稍后...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Compression runs on its own thread while the dialog, which cannot be
                        // cancelled, is showing.
                        new CompressImageThread(this).start();
                    } else {
                        Toast.makeText(this, "意外错误，请尝试重新拍摄", Toast.LENGTH_SHORT).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(this, "意外错误，请尝试重新拍摄", Toast.LENGTH_SHORT).show();
                    Log.d("压缩图片出错", e.getMessage());
                    e.printStackTrace();
                }
            } else if (MipcaActivityCapture.REQUEST_CODE_SCAN == requestCode) {
                // The scan result arrives in the "result" extra of the returned bundle.
                Bundle bundle = data.getExtras();
                // Text that looks like an http, https, ftp or file URL is rejected; any other text
                // has to equal the order's serial number exactly.
                String patternStr = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                Pattern pattern = Pattern.compile(patternStr);
                String scanResultMessage = bundle.getString("result");

                if (!pattern.matcher(bundle.getString("result")).matches()) {
                    // The serial number must be non-null; a mismatch shows a message and nothing
                    // is submitted.
                    if (order.getSerialNo().equals(scanResultMessage)) {
                        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                            // scanned records that the code on the goods confirmed this order.
                            scanned = "true";
                            commitButton.setEnabled(false);
                            submitEvent();
                        }else {
                            DialogUtils.showDialog(UploadEventActivity.this, 3,
                                    "设置","发现您的数据网络未开启，是否前往开启？", null);
                        }
                    } else {
                        Toast.makeText(this, "运单ID有误，不是同一运单，请确认后重新扫描", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "不是有效的信息，请确认后重新扫描", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == ActualDeliveryActivity.REQUEST_CODE) {
                // The edited order replaces the one on screen, so uploadEvent later reads its
                // actual quantity and weight.
                order = data.getParcelableExtra("order");
                // The "isChange" extra must be present; "true" switches the label to the modify
                // wording in dark text.
                if (data.getStringExtra("isChange").equals("true")) {
                    actualInfoView.setTextColor(this.getResources().getColor(R.color.dark_black));
                    actualInfoView.setText("修改实际交货信息");
                }
            }
        } else {
            // Deletes the file at imageFile, which shoot_photo created empty before the camera
            // started, and closes the dialog if it is showing.
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    Handler mainHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
        }
    };

    /**
     * @see OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With no external storage directory, no recording gesture is handled and false is
        // returned.
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(UploadEventActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // Outside voice mode, touches go straight to the default handling.
            if (voiceMode) {
                // 获得录音控件在屏幕中的位置
                int[] buttonLocations = new int[2];
                // Window positions of the record button and the cancel area, used below to
                // hit-test the touch coordinates.
                voiceRecordButton.getLocationInWindow(buttonLocations);
                int buttonTop = buttonLocations[1];
                int buttonLeft = buttonLocations[0];

                // 获得“向上滑动取消”的控件在屏幕中的位置(要取消的点击区域是这个控件所在的区域，所以右边和下要加上宽高)
                int[] cancelLocations = new int[2];
                // The cancel area's left and top corner; its extent is this corner plus the view's
                // width and height.
                cancelLayout.getLocationInWindow(cancelLocations);
                int cancelTop = cancelLocations[1];
                int cancelLeft = cancelLocations[0];
                // A press starts recording only when idle, and a release is handled only while
                // recording.
                if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == STATE_IDLE) {
                    // Checked again on the press, before any file is created.
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // 只有按在录音控件上才开始录音
                    if (event.getY() > buttonTop && event.getX() > buttonLeft) {

                        // 初始化新的录音对象
                        if (null != voiceRecord && !StringUtils.isEmpty(voiceRecord.getPath())) {
                            // Deletes the file of the previous recording before the path is
                            // replaced, so only the newest note is kept.
                            File audioFile = new File(voiceRecord.getPath());
                            if (audioFile.exists()) {
                                audioFile.delete();
                            }
                        } else {
                            // A note with no path is replaced by a fresh EventFile.
                            voiceRecord = new EventFile();
                        }

                        // 初始化录音界面
                        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_bg_pressed);
                        // Shows the overlay with the loading hint; 300 ms later it switches to the
                        // recording hint.
                        popupView.setVisibility(View.VISIBLE);
                        recordLoadingHint.setVisibility(View.VISIBLE);
                        recordingHint.setVisibility(View.GONE);
                        tooShortHint.setVisibility(View.GONE);

                        // 300ms后由加载提示切换为录音中提示
                        handler.postDelayed(new Runnable() {
                            // If the finger has already slid into the cancel area and the mic
                            // image is hidden, the switch is skipped.
                            public void run() {
                                if (recordImage.getVisibility() != View.VISIBLE) {
                                    return;
                                }
                                recordLoadingHint.setVisibility(View.GONE);
                                recordingHint.setVisibility(View.VISIBLE);
                                tooShortHint.setVisibility(View.GONE);
                            }
                        }, RECORD_START_DELAY_MS);

                        // 新建录音文件名
                        recordImage.setVisibility(View.VISIBLE);
                        // The cancel area stays hidden until the finger moves above the button.
                        cancelLayout.setVisibility(View.GONE);
                        // The start time is used for the file name and the one-second minimum.
                        recordStartTime = System.currentTimeMillis();
                        // For example, order "1234" on a delivery gives "1234delivery", the start
                        // millis and ".amr", stored under AppConfig.audioDir.
                        voiceFileName = order.getOrderId() + eventTypeTag + recordStartTime + ".amr";
                        voiceRecord.setPath(AppConfig.audioDir + "/" + voiceFileName);
                        // Mold 3 marks a voice note among the event_file rows.
                        voiceRecord.setMold(3);
                        voiceRecord.setUploadStatus(99);

                        // 开始录音
                        startRecording(voiceFileName);

                        // Set after recording starts, so only a release after this press is
                        // handled.
                        recordState = STATE_RECORDING;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && recordState == STATE_RECORDING) {
                    // On release the button returns to its normal background whether the note is
                    // kept or cancelled.
                    voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_bg_nor);
                    // 在取消区域内抬起，取消录音
                    if (event.getY() >= cancelTop && event.getY() <= (cancelTop + cancelLayout.getHeight())
                            && event.getX() >= cancelLeft && event.getX() <= (cancelLeft + cancelLayout.getWidth())) {
                        // Releasing inside the cancel area hides the overlay, stops the recorder
                        // and deletes the file.
                        popupView.setVisibility(View.GONE);
                        recordImage.setVisibility(View.VISIBLE);
                        cancelLayout.setVisibility(View.GONE);
                        stopRecording();
                        recordState = STATE_IDLE;

                        // 取消录音则删除录音文件
                        File audioFile = new File(voiceRecord.getPath());
                        // The path is cleared only when a file was found and deleted, which also
                        // hides the play button.
                        if (audioFile.exists()) {
                            audioFile.delete();
                            playSoundButton.setVisibility(View.GONE);
                            voiceRecord.setPath(null);
                        }

                    } else {// 录音成功
                        // Releasing anywhere else ends the recording and checks its length.
                        recordingHint.setVisibility(View.GONE);
                        recordEndTime = System.currentTimeMillis();
                        recordState = STATE_IDLE;
                        // Whole seconds are truncated, so 999 ms gives 0 and counts as too short,
                        // while 1000 ms gives 1.
                        int recordTime = (int) ((recordEndTime - recordStartTime) / 1000);
                        if (recordTime < 1) {
                            // The too-short hint replaces the other two hints until the delayed
                            // runnable hides the overlay.
                            tooShort = true;
                            recordLoadingHint.setVisibility(View.GONE);
                            recordingHint.setVisibility(View.GONE);
                            tooShortHint.setVisibility(View.VISIBLE);
                            // 录音太短则删除录音文件
                            File audioFile = new File(voiceRecord.getPath());
                            // The short file is deleted, the path cleared and the recorder stopped
                            // when the file exists.
                            if (audioFile.exists()) {
                                audioFile.delete();
                                playSoundButton.setVisibility(View.GONE);
                                voiceRecord.setPath(null);
                                stopRecording();

                            }
                            // 录音太短，延迟500ms隐藏录音提示框
                            handler.postDelayed(new Runnable() {
                                // After 500 ms the overlay is hidden and the too-short flag is
                                // cleared.
                                public void run() {
                                    popupView.setVisibility(View.GONE);
                                    tooShort = false;
                                }
                            }, 500);
                            // Returns early, so the slide-area handling below is skipped for this
                            // event.
                            return false;
                        }
                        // 录音成功
                        popupView.setVisibility(View.GONE);
                        // A kept recording makes the play button available for listening.
                        playSoundButton.setVisibility(View.VISIBLE);
                        // Stopping also removes the volume polling and resets the volume icon.
                        stopRecording();
                    }
                }

                // A touch above the button top shows the cancel area instead of the mic image, and
                // highlights it when the touch is inside it.
                if (event.getY() < buttonTop) {
                    // 手势按下的位置不在语音录制按钮的范围内
                    Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
                    // Both animations are loaded on every move above the button, and the two start
                    // calls run one after the other on the same image.
                    Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
                    // Hiding the mic image also stops the delayed switch from loading to recording
                    // hint, which checks its visibility.
                    recordImage.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    cancelLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);

                    // 要取消的点击区域是这个控件所在的区域
                    if (event.getY() >= cancelTop && event.getY() <= (cancelTop + cancelLayout.getHeight())
                            && event.getX() >= cancelLeft && event.getX() <= (cancelLeft + cancelLayout.getWidth())) {
                        // 手势位于取消区域内
                        cancelLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                        // 开始放大或者缩小取消区域的动画
                        cancelRecordImage.startAnimation(mLitteAnimation);
                        // The focused background and the animation mark that a release here will
                        // cancel.
                        cancelRecordImage.startAnimation(mBigAnimation);
                    }
                } else {
                    // Back at or below the button top, the mic image returns and the cancel area
                    // is hidden and has no background.
                    recordImage.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.GONE);
                    cancelLayout.setBackgroundResource(0);
                }
            }

            // The result of the default handling is returned to the forwarding listener as well.
            return super.onTouchEvent(event);
        }
    }

    // 更新语音振幅大小的Runnable
    Runnable volumeRunnable = new Runnable() {

        // Polls the recorder's amplitude every 300 ms and posts itself again, until stopRecording
        // removes it.
        public void run() {
            // The amplitude scale is whatever VoiceRecorder returns; updateVolumeIcon only
            // truncates it.
            double volume = voiceRecorder.getAmplitude();

            updateVolumeIcon(volume);

            // Each run queues the next one, so removing callbacks is the only way to end the loop.
            handler.postDelayed(volumeRunnable, RECORD_START_DELAY_MS);
        }
    };

    /**
     * Starts the recorder with the bare file name and schedules the first volume poll 300 ms
     * later.
     */
    private void startRecording(String fileName) {
        // voiceRecorder is created in initViews, so recording must not start before the views are
        // set up.
        voiceRecorder.start(fileName);
        handler.postDelayed(volumeRunnable, RECORD_START_DELAY_MS);
    }

    /**
     * Removes both pending runnables before stopping the recorder, so neither can run after the
     * recorder stops.
     */
    final void stopRecording() {
        handler.removeCallbacks(stopRecordRunnable);
        handler.removeCallbacks(volumeRunnable);
        voiceRecorder.stop();
        // Resets the icon to the lowest level for the next recording.
        volumeImage.setImageResource(R.drawable.amp1);
    }

    /**
     * 根据振幅设置声音大小显示
     *
     * @param volume 实时振幅
     */
    private void updateVolumeIcon(double volume) {
        // Truncates the amplitude and maps pairs of values to icons: 0–1 to amp1, up to 10–11 to
        // amp6. For example, 5.9 becomes 5 and shows amp3.
        switch ((int) volume) {
            case 0:
            case 1:
                volumeImage.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volumeImage.setImageResource(R.drawable.amp2);
                break;
            case 4:
            case 5:
                volumeImage.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volumeImage.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volumeImage.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volumeImage.setImageResource(R.drawable.amp6);
                break;
            // Any value outside 0 to 11, including 12 and above, shows amp7.
            default:
                volumeImage.setImageResource(R.drawable.amp7);
                break;
        }
    }

    /**
     * Calls stopRecording when run; stopRecording removes any pending post of this runnable.
     */
    private Runnable stopRecordRunnable = new Runnable() {
        public void run() {
            stopRecording();
        }
    };

    /**
     * Redraws everything that depends on the damage flag: the header button offers the opposite
     * choice, and the switch, label colour and commit text follow the flag by mold and role.
     */
    private void refreshDamageState() {
        // When damaged, pickup and delivery commit labels get the damage suffix that matches the
        // role.
        if (damaged) {
            rightButton.setText("没有货损");
            hasDamageView.setBackgroundResource(R.drawable.on);
            damageTextView.setTextColor(this.getResources().getColor(R.color.red));
            if (moldType.equals("pickup")) {
                commitButton.setText("完成提货(发生货损)");
            } else if (moldType.equals("delivery")) {
                // Delivery labels depend on a non-null role, and a role other than "driver" or
                // "warehouse" keeps the current text.
                if(order.getRole().equals("driver")){
                    commitButton.setText("完成交货(发生货损)");
                }else if(order.getRole().equals("warehouse")){
                    commitButton.setText("完成收货(发生货损)");
                }
            }
        } else {
            rightButton.setText("发生货损");
            hasDamageView.setBackgroundResource(R.drawable.off);
            damageTextView.setTextColor(this.getResources().getColor(R.color.middle_black));
            if (moldType.equals("pickup")) {
                commitButton.setText("完成提货");
            } else if (moldType.equals("delivery")) {
                if(order.getRole().equals("driver")){
                    // The scan-to-commit button is made visible only in the undamaged
                    // driver-delivery branch, and this method never hides it.
                    scanCommitButton.setVisibility(View.VISIBLE);
                    commitButton.setText("完成交货");
                }else if(order.getRole().equals("warehouse")){
                    commitButton.setText("完成收货");
                }
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    /**
     * Resumes a submission that had no address after the reverse-geocode request in submitEvent.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The address is taken only from a non-null result and may itself be empty.
        if (result != null) {
            address = result.getAddress();
        }
        // Saving continues in every case, so a failed lookup still stores and uploads the event,
        // keeping whatever address is currently set.
        saveEvent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 拍照图片相关变量
     */
    /**
     * 用户拍照后图片转换的文件
     */
    File imageFile;
    /**
     * 拍照后图片文件的Uri
     */
    private Uri imageUri;
    /**
     * 用户拍照图片的文件名称
     */
    private String imageFileName;

    /**
     * 语音相关操作变量
     */
    // 播放状态的标识
    int playState = PLAYER_IDLE;
    // 播放器
    private MediaPlayer mediaPlayer;
    // 录音器
    VoiceRecorder voiceRecorder;
}

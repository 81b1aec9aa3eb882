/*
 * onCreate opens the three DAOs and reads the kind, then builds the views and lets the subclass
 * install its handler. After that it loads or creates the open events, has the subclass shape the
 * screen, and starts the geocoder and the distance ticker. Photos come back from the camera into
 * PhotoSaveThread, and voice notes come from holding the record button. Both become EventFile rows
 * that point at the event's id, which is why the event is inserted before any file. The subclass's
 * saveEvent may be paused by locate() until the reverse-geocode answer calls it again; after that,
 * submitEvent sends the event with the paths of its files.
 */
package com.drasabex.app.activities.UploadEvent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.drasabex.app.R;
import com.drasabex.app.activities.BaseActivity;
import com.drasabex.app.adapter.PhotoGridAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.service.FileUploadThread;
import com.drasabex.app.service.LocationService;
import com.drasabex.app.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Records an event on an order ("order_id", the server's id) or on several ("order_ids"): its
 * kind ("mold": pickupSign, pickup, deliverySign, delivery or halfway), photos, a voice note, a
 * remark, damage, and the place and time from LocationService. The event and its files are kept
 * locally (unsubmitted events have status 0), the files go to the upload thread, and the event is
 * submitted to the server. Subclasses fill in the handler, the views per kind and the saving.
 */
public abstract class BaseUploadEventActivity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener {
    /**
     * Set by initHandler, which onCreate runs before loadEvents, because loadEvents and
     * stopRecording post to it.
     */
    Handler handler;
    Order order;
    /**
     * loadEvents adds the orders found for each id but exactly one event per id, and pairs them by
     * index. The pairing holds when every id finds exactly one stored order.
     */
    List<Order> orders = new ArrayList<Order>();
    OrderEvent event;
    List<OrderEvent> events = new ArrayList<OrderEvent>();
    String eventType;
    GenericDao<Order> orderDao;
    GenericDao<OrderEvent> eventDao;
    GenericDao<EventFile> eventFileDao;

    EditText remarkEdit;
    String remark;
    /**
     * Both take the value of the damage toggle in readInput.
     */
    boolean damaged;
    boolean abnormal;
    /**
     * Filled by locate(), from the event's own place or from the last fix.
     */
    double latitude;
    double longitude;
    String eventTime;
    /**
     * Once set, it is kept across save passes, so an address from reverse geocoding survives the
     * second call to saveEvent.
     */
    String address;
    /**
     * Set before the single reverse-geocode request. A later pass that still has no address goes
     * on without one instead of asking again.
     */
    boolean geocodeRequested;
    GeoCoder geoSearch;
    /**
     * The fix LocationService had when the screen opened; it is not refreshed, so locate() uses
     * this one fix for any event not yet located.
     */
    DriverTrace locationInfo;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ProgressDialog progressDialog;
    /**
     * Set only by the submit button; a save that starts without it shows its own progress dialog.
     */
    boolean saving;
    /**
     * Tells the subclass's saveEvent whether to submit after storing or only to report the save.
     */
    boolean submitAfterSave;
    boolean pickupChecked;

    List<EventFile> eventFiles = new ArrayList<EventFile>();
    EventFile attachmentFile = new EventFile();
    EventFile voiceFile;
    File photoFile;
    /**
     * Set in onActivityResult for PhotoSaveThread: whether the photo is added or replaces the file
     * at editingPhotoIndex.
     */
    boolean isNewPhoto;
    int editingPhotoIndex;
    int selectedIndex;
    boolean isAddingAttachment;
    PhotoGridAdapter fileAdapter;

    View entranceLayout;
    View pickupLayout;
    View extraLayout;
    View pickupOnlyView;
    TextView statusText;
    Button submitButton;
    Button playButton;
    /**
     * play() does nothing while this is 2.
     */
    int playState = 1;
    Handler toggleHandler = new ToggleHandler(this);
    boolean toggleOn;
    boolean isRecording;
    View recordingView;
    View recordButton;
    View bottomBar;
    View maskView;
    boolean panelVisible;
    /**
     * DistanceUpdateTask runs on distanceHandler; it is first posted in onCreate and removed in
     * onDestroy, and the tracker adds up the legs between fixes.
     */
    final DistanceTracker distanceTracker = new DistanceTracker();
    final Handler distanceHandler = new Handler();
    final Runnable distanceUpdateRunnable = new DistanceUpdateTask(this);
    private VoiceRecorder recorder;
    private String recordingName;
    private MediaPlayer player;

    /**
     * Sets handler to the subclass's message handler.
     */
    public abstract void initHandler();

    /**
     * Shows the parts of the screen that the event kind needs.
     */
    public abstract void updateViewsByType();

    /**
     * Stores the event with its place, time and files, then submits it.
     */
    public abstract void saveEvent();

    /**
     * Leaves the screen (back in the title bar).
     */
    public abstract void exitPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shoot);
        orderDao = DaoFactory.getOrderDao(getApplicationContext());
        eventDao = DaoFactory.getOrderEventDao(getApplicationContext());
        eventFileDao = DaoFactory.getEventFileDao(getApplicationContext());
        eventType = getIntent().getStringExtra("mold");
        initViews();
        // Must run before loadEvents, which posts to handler when a saved event is reopened.
        initHandler();
        loadEvents();
        // Runs after initViews and loadEvents, since the subclass hides and fills views found
        // there.
        updateViewsByType();
        // Taken once; see locationInfo.
        locationInfo = LocationService.lastTrace;
        geoSearch = GeoCoder.newInstance();
        geoSearch.setOnGetGeoCodeResultListener(this);
        distanceHandler.post(distanceUpdateRunnable);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.app_name);
        findViewById(R.id.head_back).setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.status_txt);
        entranceLayout = findViewById(R.id.entrance_event);
        pickupLayout = findViewById(R.id.ll_pickup);
        pickupOnlyView = findViewById(R.id.checkbox);
        extraLayout = findViewById(R.id.rl_damage);
        remarkEdit = (EditText) findViewById(R.id.et_send_message);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        playButton = (Button) findViewById(R.id.play_sound);
        playButton.setOnClickListener(this);
        findViewById(R.id.has_damage).setOnClickListener(this);
        recordingView = findViewById(R.id.rcChat_popup);
        recordButton = findViewById(R.id.btn_rcd);
        // Holding the button records, and lifting the finger ends the recording.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A negative y means the finger was lifted above the button's top edge, which
                    // cancels.
                    stopRecording(motionEvent.getY() < 0);
                }
                // Every touch is consumed, so the button also receives the up event that ends the
                // recording.
                return true;
            }
        });
        bottomBar = findViewById(R.id.del_re);
        maskView = findViewById(R.id.iv_popup);
        maskView.setOnTouchListener(new BlankTouchListener(this));
        // The adapter holds eventFiles itself, so refreshData and the save thread change that list
        // in place and then only notify.
        fileAdapter = new PhotoGridAdapter(this, eventFiles, true, eventType);
        GridView photos = (GridView) findViewById(R.id.photos);
        photos.setAdapter(fileAdapter);
        photos.setOnItemClickListener(new AttachmentItemClickListener(this));
    }

    /**
     * Finds the order(s) and, for each, the event of this kind not yet submitted, or a new one. A
     * batch stores its new events at once, since their files are copied by event id.
     */
    private void loadEvents() {
        List<String> ids = getIntent().getStringArrayListExtra("order_ids");
        // Batch mode is chosen only by the presence of "order_ids"; a single order runs the same
        // loop with a one-element list.
        boolean batch = ids != null;
        if (!batch) {
            ids = new ArrayList<String>();
            ids.add(getIntent().getStringExtra("order_id"));
        }
        for (String id : ids) {
            orders.addAll(orderDao.query(null, "order_id=?", new String[]{id}, null, null, null, null));
            // The open events come sorted by _id, so the last one, the newest, is reused and older
            // ones are left alone.
            List<OrderEvent> open = eventDao.query(null, "order_id=? and mold=? and status=?", new String[]{id, eventType, "0"}, null, null, "_id", null);
            // newEvent inserts only in batch mode; a single new event keeps id 0 until storeEvent
            // or saveEvent stores it.
            OrderEvent orderEvent = open.isEmpty() ? newEvent(id, batch) : open.get(open.size() - 1);
            events.add(orderEvent);
        }
        // Even in batch mode "order_id" must name one of the loaded orders; otherwise order and
        // event stay null and the check below cannot run.
        String mainId = getIntent().getStringExtra("order_id");
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getOrderId().equals(mainId)) {
                order = orders.get(i);
                event = events.get(i);
            }
        }
        // An id above 0 means the event was stored before, so there is something to restore.
        if (event.getId() > 0) {
            // A saved event comes back whole: its remark and damage flag as well as its files.
            remarkEdit.setText(event.getRemark());
            toggleOn = event.isDamaged();
            refreshToggle();
            handler.postDelayed(new DelayedRefreshTask(this), 100);
        }
    }

    /**
     * Builds an event of this screen's kind for one order id, and stores it at once when store is
     * true.
     */
    private OrderEvent newEvent(String orderId, boolean store) {
        OrderEvent orderEvent = new OrderEvent();
        orderEvent.setOrderId(orderId);
        orderEvent.setMold(eventType);
        if (store) {
            eventDao.insert(orderEvent);
        }
        return orderEvent;
    }

    /**
     * Shows again the files stored for the event: its photos and its voice note.
     */
    void refreshData() {
        eventFiles.clear();
        for (EventFile file : eventFileDao.query(null, "event_id=?", new String[]{"" + event.getId()}, null, null, "_id", null)) {
            // Mold 3 marks the voice note, which is kept out of the grid; if several exist, the
            // last by _id wins.
            if (file.getMold() == 3) {
                voiceFile = file;
            } else {
                eventFiles.add(file);
            }
        }
        // The play button shows only when a voice note exists.
        playButton.setVisibility(voiceFile == null ? View.GONE : View.VISIBLE);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the remark and the damage toggle into the fields the save threads copy.
     */
    void readInput() {
        remark = remarkEdit.getText().toString().trim();
        damaged = toggleOn;
        // The one toggle sets both flags; there is no separate input for abnormal.
        abnormal = toggleOn;
        event.setRemark(remark);
        event.setDamaged(damaged);
        event.setAbnormal(abnormal);
    }

    /**
     * Opens the camera for a photo of the event: requestCode 10 for a photo, 20 for a damage
     * photo. The event is stored first, so that the photo can name it.
     */
    void startAttachmentPicker(int requestCode) {
        storeEvent();
        // The name joins order id, kind and the current milliseconds, e.g. order "A12", kind
        // "pickup" and 1000 ms give A12pickup1000.jpg, so each shot gets a new file.
        photoFile = new File(AppConfig.imageDir, order.getOrderId() + eventType + System.currentTimeMillis() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to photoFile, which is why onActivityResult never reads
        // the returned data.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(camera, requestCode);
    }

    private void storeEvent() {
        // Only an event with id 0 is inserted, so a stored event is never written twice here.
        if (event.getId() == 0) {
            eventDao.insert(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera returns another result code; photoFile is then left unused.
        if (resultCode == RESULT_OK && (requestCode == 10 || requestCode == 20)) {
            // For example, with two files a tap on index 2 makes a new photo, while a tap on index
            // 1 replaces the second file, unless a damage photo or an add was asked for.
            isNewPhoto = isAddingAttachment || requestCode == 20 || selectedIndex >= eventFiles.size();
            editingPhotoIndex = selectedIndex;
            // The photo is handled on its own thread, with the request code passed along.
            new PhotoSaveThread(this, requestCode).start();
        }
    }

    /**
     * Hands the event's files to the upload thread, starting it the first time.
     */
    void sendEvents() {
        FileUploadThread.startOnce(getApplicationContext());
    }

    /**
     * Takes the place and time of the event: its own when it has been located before, else the
     * last fix; false while the address is being looked up (saveEvent runs again with it).
     */
    boolean locate() {
        // Both coordinates must be non-zero to count as located; otherwise the last fix is used.
        if (event.getLatitude() != 0 && event.getLongitude() != 0) {
            latitude = event.getLatitude();
            longitude = event.getLongitude();
            eventTime = event.getEventTime();
            // An address already found, for example by geocoding, wins over the stored one.
            address = address == null ? event.getAddress() : address;
        } else if (locationInfo != null) {
            latitude = locationInfo.getLatitude();
            longitude = locationInfo.getLongitude();
            eventTime = locationInfo.getTime();
            address = address == null ? locationInfo.getAddress() : address;
        }
        // Geocoding runs only when there is a place but no address, and only once per screen.
        // onGetReverseGeoCodeResult then calls saveEvent again. With no place at all, latitude
        // stays 0 and saving goes on without an address.
        if (latitude != 0 && address == null && !geocodeRequested) {
            geocodeRequested = true;
            geoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
            return false;
        }
        // A missing time or the epoch string counts as no time, so the current time is written
        // instead, e.g. a fix stamped 1970-01-01 00:00:00 gets now.
        event.setEventTime(eventTime == null || eventTime.equals("1970-01-01 00:00:00") ? dateFormat.format(new Date()) : eventTime);
        event.setAddress(address);
        event.setLatitude(latitude);
        event.setLongitude(longitude);
        return true;
    }

    /**
     * Submits the event: "false" submits it for the one order (OrderStatusCallback), an action
     * name submits it for every order of the batch (OrderBatchCallback). The server gets the keys
     * of the event's files, which the upload thread uploads under their paths.
     */
    public void submitEvent(String action) {
        sendEvents();
        // This only warns; the event is still submitted without a place.
        if (locationInfo == null && event.getLatitude() == 0) {
            Toast.makeText(this, R.string.prompt_unable_get_location_1, Toast.LENGTH_SHORT).show();
        }
        // Only the grid's photos go in the list; the voice note's path is sent on its own and is
        // null when there is none.
        List<String> photos = new ArrayList<String>();
        for (EventFile file : eventFiles) {
            photos.add(file.getPath());
        }
        String voice = voiceFile == null ? null : voiceFile.getPath();
        if (action.equals("false")) {
            ApiClient.getInstance(getApplicationContext()).uploadEvent(order.getUpdated(), event, voice, photos,
                    event.getRemark(), null, new OrderStatusCallback(this));
        } else {
            List<String> orderIds = new ArrayList<String>();
            for (Order item : orders) {
                orderIds.add(item.getOrderId());
            }
            // A batch sends the ids of all loaded orders and no photo list.
            ApiClient.getInstance(getApplicationContext()).submitBatchOrderEvent(order.getUpdated(), event, voice, orderIds,
                    event.getRemark(), new OrderBatchCallback(this, action));
        }
    }

    void refreshToggle() {
        ((TextView) findViewById(R.id.has_damage)).setText(toggleOn ? R.string.view_tv_has_damage : R.string.view_tv_no_damage);
        findViewById(R.id.has_damage).setBackgroundResource(toggleOn ? R.drawable.on : R.drawable.off);
    }

    /**
     * Metres become kilometres with one decimal, e.g. 1234 shows "1.2 km".
     */
    void updateDistance(double metre) {
        ((TextView) findViewById(R.id.status)).setText(String.format("%.1f km", metre / 1000));
    }

    private void startRecording() {
        isRecording = true;
        recordingView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        panelVisible = true;
        recordButton.setVisibility(View.INVISIBLE);
        // Named like the photos, with .amr; stopRecording looks for this name in
        // AppConfig.audioDir.
        recordingName = order.getOrderId() + eventType + System.currentTimeMillis() + ".amr";
        recorder = new VoiceRecorder();
        recorder.start(recordingName);
    }

    /**
     * Keeps the recording as the event's voice note; a finger lifted above the button cancels it.
     */
    private void stopRecording(boolean cancelled) {
        isRecording = false;
        recorder.stop();
        File recording = new File(AppConfig.audioDir, recordingName);
        // The views are restored 300 ms later on the handler, on cancel too.
        handler.postDelayed(new ButtonVisibilityTask(this), 300);
        handler.postDelayed(new HideViewsTask(this), 300);
        if (cancelled) {
            // A cancelled recording is deleted and never stored.
            recording.delete();
            return;
        }
        // The event needs an id before the file row can point to it.
        storeEvent();
        // There is one voice note per event: a new recording reuses the same object and, once
        // stored, updates its row with the new path.
        voiceFile = voiceFile == null ? new EventFile() : voiceFile;
        voiceFile.setPath(recording.getAbsolutePath());
        voiceFile.setOrderId(order.getOrderId());
        voiceFile.setEventId(event.getId());
        voiceFile.setMold(3);
        voiceFile.setUploadStatus(99);
        if (voiceFile.getId() > 0) {
            eventFileDao.update(voiceFile);
        } else {
            eventFileDao.insert(voiceFile);
        }
        playButton.setVisibility(View.VISIBLE);
    }

    private void play() {
        // Ignored while playing or when there is no voice note.
        if (playState == 2 || voiceFile == null) {
            return;
        }
        // The previous player is released first, so only one player holds the audio.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new PlayerPreparedListener(this));
        player.setOnCompletionListener(new PlayerCompletionListener(this));
        try {
            player.setDataSource(voiceFile.getPath());
            // prepareAsync returns at once; the prepared listener set above is called when the
            // player is ready.
            player.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(this, R.string.prompt_no_photo_in_sdcard, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                exitPage();
                break;
            case R.id.submit:
                // These flags are set before saveEvent, so it submits after storing and does not
                // open a second dialog.
                saving = true;
                submitAfterSave = true;
                submitButton.setEnabled(false);
                // The CheckBox's state is read now, before saving; the subclass stores it as the
                // event's flag.
                pickupChecked = ((CheckBox) pickupOnlyView).isChecked();
                readInput();
                progressDialog.setMessage(getString(R.string.prompt_dl_submitting));
                progressDialog.setCancelable(false);
                progressDialog.show();
                saveEvent();
                break;
            case R.id.play_sound:
                play();
                break;
            case R.id.has_damage:
                // Turning damage on goes through taking a damage photo (request 20), so toggleOn
                // is not set here.
                if (toggleOn) {
                    toggleOn = false;
                    refreshToggle();
                } else {
                    isAddingAttachment = true;
                    startAttachmentPicker(20);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * The address of the event's place has been looked up: save again with it.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The address may be null; the next pass then goes on without one, because
        // geocodeRequested is already set.
        address = result.getAddress();
        saveEvent();
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating distance task, so it no longer runs after the screen is gone.
        distanceHandler.removeCallbacks(distanceUpdateRunnable);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * How far the driver has moved since the screen opened, from the fixes LocationService makes.
     */
    static class DistanceTracker {
        /**
         * Starts from the fix current when the tracker is built, together with the activity.
         */
        private DriverTrace last = LocationService.lastTrace;
        private double metres;

        double getDistance() {
            DriverTrace now = LocationService.lastTrace;
            // Compared by identity, so a leg is added only when LocationService has published a
            // new trace object.
            if (now != null && last != null && now != last) {
                float[] leg = new float[1];
                // The straight distance in metres lands in leg[0] and is added to the total.
                Location.distanceBetween(last.getLatitude(), last.getLongitude(), now.getLatitude(), now.getLongitude(), leg);
                metres += leg[0];
            }
            last = now;
            return metres;
        }
    }
}

/*
 * Collects a remark, an optional voice recording, photos and a damage flag for one kind of event
 * (the "mold" extra) on a batch of orders, then sends them through UploadManager. onCreate binds
 * the views, then initData finds or inserts an open (status 0) OrderEvent for each order in the
 * batch and loads the current order's saved photos. The commit button runs submit, which settles
 * the coordinates, the event time and the required photos, then goes to saveAndUpload, either
 * directly or after a reverse-geocode callback fills in the address. saveAndUpload starts a thread
 * that runs generateEventKey and then uploadFiles. Upload callbacks post to uiHandler, which
 * closes the screen. The fields latitude, longitude, address, eventTime and eventTimeMillis carry
 * state between these steps.
 */
package com.drasabex.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.drasabex.app.api.NetworkUtils;
import com.drasabex.app.net.UploadListener;
import com.drasabex.app.net.UploadManager;
import com.drasabex.app.service.LocationService;
import com.drasabex.app.utils.VoiceRecorder;
import com.drasabex.app.utils.StringUtils;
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

/**
 * Implements the reverse-geocoder listener because submit can hand control to the geocoder, and
 * onGetReverseGeoCodeResult then continues the submission.
 */
public class UploadEventsActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
	/**
	 * Request code for the camera intent; onActivityResult handles only this code when the result
	 * is OK.
	 */
	private static final int REQUEST_CAPTURE = 100;
	private static final int REQUEST_PICK_IMAGE = 200;
	private static final int STATE_NONE = 0;
	private static final int STATE_UPLOADING = 1;

	/**
	 * Message codes the upload listener posts to uiHandler: done closes the screen with the
	 * refreshed order as its result, failed shows a toast and closes without a result.
	 */
	private static final int STATE_DONE = 2;
	private static final int STATE_FAILED = 3;
	/**
	 * Used both as the delay before the first volume-icon refresh after recording starts and as
	 * the repeat interval between refreshes.
	 */
	private static final int AMPLITUDE_INTERVAL_MS = 300;
	/**
	 * Intent extra key for the event kind. initData and the other methods only act on "halfway",
	 * "pickupSign", "pickup", "deliverySign" and "delivery".
	 */
	public static final String MOLD_EXTRA = "mold";
	/**
	 * onTouchEvent starts a recording only on ACTION_DOWN while this is 1, and finishes one only
	 * on ACTION_UP while it is 2, so a stray UP with no recording in progress is ignored.
	 */
	private int recordState = 1; // 录音状态：1 空闲，2 录音中
	Button playButton, commitButton;
	ImageView shootPhotoView, switchModeView, volumeImage, recordingIcon,
			cancelIcon;
	GridView photoGrid;
	EditText messageInput;
	TextView recordButton, titleView, headRightView;
	View recordPopup;
	LinearLayout loadingLayout, recordingLayout, tooShortLayout, cancelLayout;
	RelativeLayout bottomLayout;
	private Uri photoUri;
	PhotoGridAdapter photoAdapter;

	/**
	 * The order this screen edits. It supplies file-name prefixes, the role that picks the
	 * delivery texts, the photo-required flags and the serial number used in the event key.
	 */
	Order order;
	/**
	 * The whole batch from the "orders" extra. Every order in it gets an open event in
	 * orderEvents, and its ids and serial numbers go to the upload.
	 */
	List<Order> orders;
	/**
	 * The event that is filled in and sent. initData loads it through its own query for order,
	 * separately from the orderEvents list.
	 */
	OrderEvent orderEvent;
	/**
	 * One open event per batch order, in batch order. generateEventKey gives them all the same key
	 * as orderEvent.
	 */
	List<OrderEvent> orderEvents;
	/**
	 * Files shown in the grid and sent by uploadFiles. The file mold values used here are 1 for
	 * goods photos, 2 for bill photos and 4 for photos taken on this screen.
	 */
	List<EventFile> photoList;
	QueryDao<EventFile> eventFileDao;
	QueryDao<OrderEvent> orderEventDao;
	QueryDao<Order> orderDao;
	String mold;

	File photoFile; // 拍照文件对象

	private MediaPlayer mediaPlayer; // 播放器
	private String eventName;
	/**
	 * Pattern for event times stored on OrderEvent. submit parses stored times with the same
	 * pattern, so the two must stay in step.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Damage flag. initData restores it from the stored event, the head-right button toggles it,
	 * and saveAndUpload writes it back to the event.
	 */
	private boolean hasLoss = false;
	/**
	 * When true, the hold-to-record button replaces the bottom layout, and onTouchEvent handles
	 * recording gestures. When false, those gestures are ignored.
	 */
	private boolean voiceMode = false;
	private long recordStartTime, recordEndTime; // 开始录音时间、结束录音时间
	private String photoFileName;

	private String recordFileName;
	ProgressDialog progressDialog;
	/**
	 * Set when a recording shorter than one second ends. It stops the 300 ms runnable from
	 * swapping the too-short hint for the recording hint, and the 500 ms runnable clears it.
	 */
	boolean tooShort = false;
	/**
	 * 0 means unknown. initData may seed both values from the stored event, and submit fills them
	 * from the location sources.
	 */
	double latitude = 0, longitude = 0;
	/**
	 * The recording to upload. A null or empty path means there is none, and that path is passed
	 * to the upload as is.
	 */
	EventFile recordFile = null;
	VoiceRecorder audioRecorder;

	/**
	 * Set to 2 in onPrepared and back to 1 on completion. The play_sound branch uses it to choose
	 * between resetting the current player and creating a new one.
	 */
	int playState = 1; // 播放状态，1 表示空闲

	/**
	 * initViews must run before initData, because initData sets the grid adapter, the title and
	 * the button texts on the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload_event);
		initViews();
		initData();
	}

	/**
	 * Binds every view and click listener and creates the VoiceRecorder. Does not touch order
	 * data, which initData loads afterwards.
	 */
	private void initViews() {
		progressDialog = new ProgressDialog(this);
		recordButton = (TextView) findViewById(R.id.btn_rcd);
		// Returning false leaves the touch unconsumed by this listener. The event can then reach
		// the view's own handling and, if nothing consumes it, the activity's onTouchEvent, which
		// drives recording.
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		playButton = (Button) findViewById(R.id.play_sound);
		playButton.setOnClickListener(this);
		messageInput = (EditText) findViewById(R.id.et_sendmessage);
		recordPopup = findViewById(R.id.rcChat_popup);
		recordingLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		loadingLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		tooShortLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		switchModeView = (ImageView) findViewById(R.id.ivPopUp);
		volumeImage = (ImageView) findViewById(R.id.volume);
		recordingIcon = (ImageView) findViewById(R.id.img1);
		cancelIcon = (ImageView) findViewById(R.id.sc_img1);
		cancelLayout = (LinearLayout) findViewById(R.id.del_re);
		audioRecorder = new VoiceRecorder();
		switchModeView.setOnClickListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.btn_bottom);
		commitButton = (Button) findViewById(R.id.commit);
		commitButton.setOnClickListener(this);
		headRightView = (TextView) findViewById(R.id.head_right);
		headRightView.setVisibility(View.VISIBLE);
		headRightView.setOnClickListener(this);
		shootPhotoView = (ImageView) findViewById(R.id.shoot_photo);
		shootPhotoView.setOnClickListener(this);
		photoGrid = (GridView) findViewById(R.id.photos);
		findViewById(R.id.head_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.head_title);
		// Opens the tapped photo in an external viewer. Any exception while building or starting
		// the intent is treated as the file being gone: the entry is removed from the list only,
		// not from the database. An emptied list hides the grid and restores the default camera
		// icon.
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(photoList.get(position)
									.getPath())), "image/*");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(UploadEventsActivity.this, "文件已被删除或转移",
							Toast.LENGTH_SHORT).show();
					if (photoList.get(position) != null) {
						photoList.remove(position);
						photoAdapter.notifyDataSetChanged();
						if (photoList.size() == 0) {
							photoGrid.setVisibility(View.GONE);
							shootPhotoView
									.setImageResource(R.drawable.shoot_photo_btn_nor);
						}
					}
				}
			}
		});
	}

	/**
	 * Created as a field during activity construction, so it runs on the main thread. The upload
	 * callbacks, which arrive on the background thread, post here to touch views and finish the
	 * activity.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_DONE:
				messageInput.setText("");
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The batch's first order, as the upload moved it on, goes back to the operation
				// screen.
				setResult(RESULT_OK, new Intent().putExtra("order", orderDao.query(null, "order_id=?",
						new String[] { orders.get(0).getOrderId() }, null, null, null, null).get(0)));
				finish();
				break;
			case STATE_FAILED:
				// The "cancelled" flag from onFinish only chooses the toast. Both kinds of failure
				// dismiss the dialog and close the screen without setting a result.
				if (msg.getData().getBoolean("cancelled")) {
					Toast.makeText(UploadEventsActivity.this, "该轨迹已经作废", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(UploadEventsActivity.this, "网络不顺畅，托运上传失败，先保存到本地",
							Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// This timestamp is used only in the photo file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentDate = new Date();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		case R.id.head_right:
			hasLoss = !hasLoss;
			updateLossState();
			break;
		// 拍照按钮
		case R.id.shoot_photo:
			// Capture is refused unless external storage reports MEDIA_MOUNTED, because the photo
			// file is created before the camera starts.
			if (!Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())) {
				Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG)
						.show();
				return;
			}
			String timestamp = sdf.format(currentDate);
			// For example, order id 123 with eventName "Halfway" gives "123Halfway", then 14
			// timestamp digits, then ".jpg".
			photoFileName = order.getOrderId() + eventName + timestamp + ".jpg";
			photoFile = new File(AppConfig.imageDir + "/"
					+ photoFileName);
			// Pre-creates the camera's output file. An IOException is only logged, and
			// onActivityResult later checks that the file exists before using it.
			if (!photoFile.exists()) {
				try {
					photoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			photoUri = Uri.fromFile(photoFile);
			Intent captureImageIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			captureImageIntent.putExtra("orientation", 0);
			captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(captureImageIntent, REQUEST_CAPTURE);

			break;
		// 切换语音发送
		case R.id.ivPopUp:
			// Flips between text input and hold-to-record. The icon shows the mode that the next
			// tap switches to.
			if (voiceMode) {
				recordButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				voiceMode = false;
				switchModeView
						.setImageResource(R.drawable.chatting_setmode_msg_btn);
			} else {
				recordButton.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				switchModeView
						.setImageResource(R.drawable.chatting_setmode_voice_btn);
				voiceMode = true;
			}
			break;
		// 播放录音
		case R.id.play_sound:
			// A player that is playing is reset and reused, an idle one makes way for a new one.
			if (mediaPlayer != null && playState == 1) mediaPlayer.release();
			try {
				if (mediaPlayer != null
						&& playState != 1) {
					mediaPlayer.reset();
				} else {
					mediaPlayer = new MediaPlayer();
					// Listeners are attached only to a newly created player. onPrepared starts
					// playback and shows the stop icon, and completion returns playState to 1 and
					// shows the play icon.
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							try {
								mediaPlayer.start();
								playButton
										.setBackgroundResource(R.drawable.texti_chat_play_stop_icon);
								playState = 2;
							} catch (IllegalStateException ex) {
								ex.printStackTrace();
							}
						}
					});
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playState = 1;
							playButton
									.setBackgroundResource(R.drawable.texti_chat_play_start_icon);
						}
					});
				}
				// Plays the current recordFile path. Any failure in setting the source or
				// preparing is caught and only logged.
				mediaPlayer.setDataSource(recordFile.getPath());
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 提交
		case R.id.commit:
			// Disabling the button before submit prevents a second submission. Each validation
			// failure in submit re-enables it. With no network, a settings dialog appears instead
			// and the button stays enabled.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				commitButton.setEnabled(false);
				submit();
			} else {
				DialogUtils.showDialog(this, 1, "设置",
						"发现您的数据网络未开启，是否前往开启？", null);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the "mold", "order" and "orders" extras. For each batch order it queries open events
	 * of this mold. If there are none, it inserts one. If there is exactly one, it reuses it. If
	 * there are more than one, it adds a blank unsaved OrderEvent.
	 */
	private void initData() {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		eventFileDao = DbManager.getEventFileDao(getApplicationContext());
		orderEventDao = DbManager.getOrderEventDao(getApplicationContext());
		orderDao = DbManager.getOrderDao(getApplicationContext());
		mold = getIntent().getStringExtra(MOLD_EXTRA);
		order = getIntent().getParcelableExtra("order");
		orders = getIntent().getExtras().getParcelableArrayList("orders");
		orderEvents = new ArrayList<OrderEvent>();
		for (Order order : orders) {
			List<OrderEvent> tempOrderEvents = orderEventDao.query(null,
					"order_id=? and mold=? and status=?", new String[] {
							order.getOrderId(), mold, "0" }, null, null, null,
					null);
			OrderEvent tempOrderEvent = new OrderEvent();
			if (tempOrderEvents.size() == 0) {
				tempOrderEvent.setOrderId(order.getOrderId());
				tempOrderEvent.setMold(mold);
				tempOrderEvent.setStatus(0);
				orderEventDao.insert(tempOrderEvent);
				// Re-queries after the insert to get the database-assigned id, because the
				// insert's return value is not used.
				tempOrderEvent.setId(orderEventDao.query(null,
						"order_id=? and mold=? and status=?",
						new String[] { order.getOrderId(), mold, "0" }, null,
						null, null, null).get(0).getId());
			} else if (tempOrderEvents.size() == 1) {
				tempOrderEvent = tempOrderEvents.get(0);
			}
			orderEvents.add(tempOrderEvent);
		}
		photoList = new ArrayList<EventFile>();
		photoAdapter = new PhotoGridAdapter(this, photoList, false, null);
		photoGrid.setAdapter(photoAdapter);
		// The five branches run the same query for order, differing only in the mold literal. Any
		// other mold leaves list empty, and orderEvent then falls back to a blank event below.
		List<OrderEvent> list = new ArrayList<OrderEvent>();
		if (mold.equals("halfway")) {
			list.addAll(orderEventDao.query(null,
					"order_id=? and mold=? and status=?", new String[] {
							order.getOrderId(),
							"halfway", "0" }, null,
					null, null, null));
		} else if (mold
				.equals("pickupSign")) {
			list.addAll(orderEventDao.query(null,
					"order_id=? and mold=? and status=?",
					new String[] { order.getOrderId(),
							"pickupSign", "0" },
					null, null, null, null));
		} else if (mold.equals("pickup")) {
			list.addAll(orderEventDao.query(null,
					"order_id=? and mold=? and status=?",
					new String[] { order.getOrderId(),
							"pickup", "0" }, null,
					null, null, null));
		} else if (mold
				.equals("deliverySign")) {
			list.addAll(orderEventDao
					.query(null, "order_id=? and mold=? and status=?",
							new String[] { order.getOrderId(),
									"deliverySign",
									"0" }, null, null, null, null));
		} else if (mold.equals("delivery")) {
			list.addAll(orderEventDao.query(null,
					"order_id=? and mold=? and status=?",
					new String[] { order.getOrderId(),
							"delivery", "0" }, null,
					null, null, null));
		}
		// Only a single match is used. Its coordinates and address seed the fields, and submit
		// later prefers the stored coordinates when both are nonzero.
		if (list.size() == 1) {
			orderEvent = list.get(0);
			latitude = orderEvent.getLatitude();
			longitude = orderEvent.getLongitude();
			address = orderEvent.getAddress();
		}
		if (orderEvent != null) {
			if (mold.equals("pickupSign") || mold.equals("deliverySign") || mold.equals("halfway")) {
				// Sign and halfway events keep their photos as file mold 4, while pickup and
				// delivery read goods (1) and bill (2) files, which submit later checks for.
				photoList.addAll(eventFileDao
						.rawQuery(
								"select * from event_file where event_id=? and mold=?",
								new String[] {
										orderEvent.getId() + "",
										"4" }));
			} else if (mold.equals("pickup")
					|| mold.equals("delivery")) {
				photoList
						.addAll(eventFileDao
								.rawQuery(
										"select * from event_file where event_id=? and (mold=? or mold=?)",
										new String[] {
												orderEvent.getId() + "",
												"2",
												"1"}));
			}
			hasLoss = orderEvent.isDamaged();
		} else {
			orderEvent = new OrderEvent();
		}
		recordFile = new EventFile();
		if (photoList.size() > 0) {
			// Saved entries whose file no longer exists are removed from the list and deleted from
			// eventFileDao, so missing files are neither shown nor uploaded.
			for (Iterator<EventFile> iterator = photoList.iterator(); iterator
					.hasNext();) {
				EventFile eventFile = iterator.next();
				if (!new File(eventFile.getPath()).exists()) {
					iterator.remove();
					eventFileDao.delete(eventFile.getId());
				}
			}
			photoGrid.setVisibility(View.VISIBLE);
			photoAdapter.notifyDataSetChanged();
		}
		// eventName becomes part of the photo and recording file names. The damage toggle is
		// hidden for halfway and both sign kinds. The camera button is hidden for pickup and
		// delivery, whose photos are not taken on this screen.
		if (mold.equals("halfway")) {
			titleView.setText(R.string.halfway_event_upload);
			eventName = "Halfway";
			headRightView.setVisibility(View.GONE);
		} else if (mold.equals("pickupSign")) {
			titleView.setText(R.string.pickup_entrance_upload);
			eventName = "pickupEntrance";
			headRightView.setVisibility(View.GONE);
		} else if (mold.equals("pickup")) {
			titleView.setText(R.string.pickup_upload);
			shootPhotoView.setVisibility(View.GONE);
			eventName = "pickup";
			commitButton.setText("完成提货");
		} else if (mold.equals("deliverySign")) {
			titleView.setText(R.string.delivery_entrance_upload);
			eventName = "deliveryEntrance";
			headRightView.setVisibility(View.GONE);
		} else if (mold.equals("delivery")) {
			// 交货上传按运输单角色区分司机交货与仓库收货
			if (order.getRole().equals("driver")) {
				titleView.setText(R.string.delivery_upload);
				shootPhotoView.setVisibility(View.GONE);
				eventName = "delivery";
				commitButton.setText("完成交货");
			} else if (order.getRole().equals("warehouse")) {
				titleView.setText(R.string.warehouse_upload);
				shootPhotoView.setVisibility(View.GONE);
				eventName = "warehouse";
				commitButton.setText("完成收货");
			}

		}
		// Runs after the mold branches, so for pickup and delivery it overwrites the commit text
		// set above with the text matching hasLoss.
		updateLossState();
	}

	/**
	 * Filled by submit and read by saveAndUpload. address can also be set by initData or by the
	 * reverse-geocode callback.
	 */
	private String eventTime;
	private long currentTimeMillis;
	private long eventTimeMillis;
	private String address;

	/**
	 * Chooses coordinates in this order: the stored event's values if both are nonzero; otherwise
	 * OrdersOperationActivity's last fix; otherwise LocationService's last trace if it is under 30
	 * minutes old. If none works, it shows a toast, re-enables commit and returns.
	 */
	private void submit() {
		currentTimeMillis = System.currentTimeMillis();
		if (orderEvent.getLatitude() == 0 || orderEvent.getLongitude() == 0) {
			if (OrdersOperationActivity.latitude != 0
					&& OrdersOperationActivity.longitude != 0) {
				latitude = OrdersOperationActivity.latitude;
				longitude = OrdersOperationActivity.longitude;
				eventTimeMillis = OrdersOperationActivity.lastLocationTime;
			}
			if (!StringUtils.isEmpty(OrdersOperationActivity.currentAddress)) {
				address = OrdersOperationActivity.currentAddress;
			}
			if (latitude == 0 || longitude == 0) {
				if (LocationService.isLocated) {
					DriverTrace driverTrace = LocationService.lastTrace;
					if (driverTrace.getLongitude() != 0
							&& driverTrace.getLatitude() != 0) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Calendar calendar = Calendar.getInstance();
						try {
							calendar.setTime(sdf
									.parse(LocationService.lastTrace.getTime()));
							// 1800000 ms is 30 minutes. A trace recorded 31 minutes ago is
							// rejected, and one recorded 29 minutes ago supplies both the
							// coordinates and eventTimeMillis.
							if (currentTimeMillis - (calendar.getTimeInMillis()) >= 1800000) {
								Toast.makeText(this,
										"无法获取您当前的地理位置，请检查手机设置或第三方安全软件中对快运助手的定位权限是否被禁止！",
										Toast.LENGTH_SHORT).show();
								commitButton.setEnabled(true);
								return;
							}
							latitude = driverTrace.getLatitude();
							longitude = driverTrace.getLongitude();
							eventTimeMillis = calendar.getTimeInMillis();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this,
								"无法获取您当前的地理位置，请检查手机设置或第三方安全软件中对快运助手的定位权限是否被禁止！",
								Toast.LENGTH_SHORT).show();
						commitButton.setEnabled(true);
						return;
					}

				} else {
					Toast.makeText(this,
							"无法获取您当前的地理位置，请检查手机设置或第三方安全软件中对快运助手的定位权限是否被禁止！",
							Toast.LENGTH_SHORT).show();
					commitButton.setEnabled(true);
					return;
				}

			}
			eventTime = dateFormat.format(new Date(currentTimeMillis));
		} else {
			// Reuses the stored coordinates. A stored event time sets eventTimeMillis, so the
			// 15-minute check below can keep that time.
			latitude = orderEvent.getLatitude();
			longitude = orderEvent.getLongitude();
			if (!StringUtils.isEmpty(orderEvent.getEventTime())) {
				try {
					eventTimeMillis = dateFormat
							.parse(orderEvent.getEventTime()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				eventTime = orderEvent.getEventTime();
			}
			if (!StringUtils.isEmpty(orderEvent.getAddress())) {
				address = orderEvent.getAddress();
			}
		}
		// Keeps the fix time only when it differs from now by more than 15 minutes (900000 ms).
		// Otherwise it uses now. If eventTimeMillis was never set it is 0, so the difference is
		// large and eventTime becomes the epoch string, which saveAndUpload then replaces with the
		// current time.
		if (Math.abs(eventTimeMillis - currentTimeMillis) > 15 * 60 * 1000) {
			eventTime = dateFormat.format(new Date(eventTimeMillis));
		} else {
			eventTime = dateFormat.format(new Date(currentTimeMillis));

		}
		// 提货、交货是否必须拍照
		if ((mold.equals("delivery") && 
				order.getDeliveryPhotoRequired().equals("true") ) || (mold.equals("pickup") && order.getPickupPhotoRequired().equals("true"))) {
				boolean hasBill = false;
				boolean hasGoods = false;
				for (EventFile eventFile : photoList) {
					if (eventFile.getMold() == 2) {
						hasBill = true;
					} else if (eventFile.getMold() == 1) {
						hasGoods = true;
					}
				}
				if (!hasGoods) {
					if (mold.equals("delivery")) {
						Toast.makeText(this, "交货时必须拍摄至少一张货物照片，请去货物拍照页面完成拍摄！", Toast.LENGTH_LONG).show();
					} else if (mold.equals("pickup")) {
						Toast.makeText(this, "提货时必须拍摄至少一张货物照片，请去货物拍照页面完成拍摄！", Toast.LENGTH_LONG).show();
					}
					commitButton.setEnabled(true);
					return;
				}
				if (!hasBill) {
					if (mold.equals("delivery")) {
						Toast.makeText(this, "交货时必须拍摄至少一张单据照片，请去单据拍照页面完成拍摄！", Toast.LENGTH_LONG).show();
					} else if (mold.equals("pickup")) {
						Toast.makeText(this, "提货时必须拍摄至少一张单据照片，请去单据拍照页面完成拍摄！", Toast.LENGTH_LONG).show();
					}
					commitButton.setEnabled(true);
					return;
				}
		}
		// A new non-cancelable dialog replaces the one from initViews, and uiHandler dismisses it
		// when the upload reports back.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("提交中，请稍后。。。");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Without an address, reverse geocoding runs asynchronously, and onGetReverseGeoCodeResult
		// calls saveAndUpload. The request is sent unless both coordinates are 0.
		if (StringUtils.isEmpty(address)) {
			// 根据经纬度获取街道地址
			if (latitude != 0 || longitude != 0) {
				LatLng point = new LatLng(latitude, longitude);
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));
			}
		} else {
			saveAndUpload();
		}

	}

	/**
	 * Copies the remark, damage flag, time, address and coordinates onto orderEvent on the main
	 * thread. It then starts a thread so generateEventKey and uploadFiles run off it, reporting
	 * back through uiHandler.
	 */
	private void saveAndUpload() {
		String message = messageInput.getText().toString();
		orderEvent.setRemark(message);
		if (hasLoss) {
			orderEvent.setDamaged(true);
		} else {
			orderEvent.setDamaged(false);
		}
		// A time formatted as the epoch start (in this device's zone) is treated as unset and
		// replaced with the current time.
		if (!eventTime.equals(dateFormat.format(new Date(0)))) {
			orderEvent.setEventTime(eventTime);
		} else {
			orderEvent.setEventTime(dateFormat.format(new Date()));
		}
		// address may still be null here if the geocoder returned no result.
		orderEvent.setAddress(address);
		orderEvent.setLatitude(latitude);
		orderEvent.setLongitude(longitude);
		new Thread() {
			@Override
			public void run() {
				generateEventKey();
			}

		}.start();
	}

	/**
	 * Builds the key from the user id, the last 4 characters of the serial number, the event mold
	 * and the last 4 digits of the current millis. For example, user 7, serial "SN00012345", mold
	 * "pickup" and millis ending in 6789 give "72345pickup6789". The serial number needs at least
	 * 4 characters for the substring.
	 */
	final void generateEventKey() {
		if (StringUtils.isEmpty(orderEvent.getEventKey())) {
			String tempTime = String
					.valueOf(System.currentTimeMillis());
			tempTime = tempTime.substring(tempTime.length() - 4,
					tempTime.length());
			String eventKey = ZZQSApplication
					.getInstance().getUser().getId()
					+ order.getSerialNo().substring(
							(order.getSerialNo().length()
									- 4), order.getSerialNo()
									.length())
					+ orderEvent.getMold()
					+ tempTime;
			// Every open event of the batch, and the event that is sent, get the same key, but
			// only when the current event has none yet; an existing key is reused.
			for (OrderEvent tempEvent : orderEvents) {
				tempEvent.setEventKey(eventKey);
			}
			orderEvent.setEventKey(eventKey);
		}
		// The upload runs whether the key was just made or already present.
		uploadFiles();
	}

	/**
	 * For pickup and delivery, goods files (mold 1) go to the first list and every other file to
	 * the bill list, and the third list stays null. For other molds, all files go to the third
	 * list and the first two stay null. Order ids and serial numbers are collected in the same
	 * batch order, so their indexes match.
	 */
	private void uploadFiles() {
		List<String> photoPathLists = null;
		List<String> billPathLists = null;
		List<String> deliveryPathLists = null;
		if (mold.equals("pickup")
				|| mold.equals("delivery")) {
			photoPathLists = new ArrayList<String>();
			billPathLists = new ArrayList<String>();
			
			for (EventFile eventFile : photoList) {
				if (eventFile.getMold() == 1) {
					photoPathLists.add(eventFile.getPath());
				} else {
					billPathLists.add(eventFile.getPath());
				}
			}
		} else {
			deliveryPathLists = new ArrayList<String>();
			for (EventFile eventFile : photoList) {
				deliveryPathLists.add(eventFile.getPath());
			}
		}
		List<String> orderIds = new ArrayList<String>();
		List<String> orderNumbers = new ArrayList<String>();
		for (Order order : orders) {
			orderIds.add(order.getOrderId());
			orderNumbers.add(order.getSerialNo());
		}
		UploadManager.getInstance(getApplicationContext()).upload(orderNumbers, orderIds, orderEvent,
				recordFile.getPath(), photoPathLists, billPathLists, deliveryPathLists,
				new UploadListener() {

					@Override
					public void onProgressUpdate(String index,
							int percentage, String text) {
						Log.d("上传" + index + "百分比", percentage + "，" + text);
					}

					@Override
					public void onLocalDone(long l) {

					}

					@Override
					public void onOnlineUpdateSucceed() {
						Message msg = new Message();
						msg.what = STATE_DONE;
						uiHandler.sendMessage(msg);
					}

					@Override
					public void onFinish(boolean cancelled) {
						Message msg = new Message();
						msg.what = STATE_FAILED;
						Bundle bundle = new Bundle();
						bundle.putBoolean("cancelled", cancelled);
						msg.setData(bundle);

						uiHandler.sendMessage(msg);
					}
				});
	}

	// 根据是否发生货损刷新标题栏和提交按钮
	private void updateLossState() {
		// The header turns red while damage is flagged. Only pickup and delivery get
		// damage-specific commit text, and delivery picks the driver or warehouse wording from the
		// order role. Any other role leaves the commit text unchanged.
		if (hasLoss) {
			headRightView.setText("没有货损");
			findViewById(R.id.head).setBackgroundResource(R.color.red);
			if (mold.equals("pickup")) {
				commitButton.setText("完成提货(发生货损)");
			} else if (mold.equals("delivery")) {
				if (order.getRole().equals("driver")) {
					commitButton.setText("完成交货(发生货损)");
				} else if (order.getRole().equals("warehouse")) {
					commitButton.setText("完成收货(发生货损)");
				}
			}

		} else {
			headRightView.setText("发生货损");
			findViewById(R.id.head).setBackgroundResource(
					R.color.primary_colors);
			if (mold.equals("pickup")) {
				commitButton.setText("完成提货");
			} else if (mold.equals("delivery")) {
				if (order.getRole().equals("driver")) {
					commitButton.setText("完成交货");
				} else if (order.getRole().equals("warehouse")) {
					commitButton.setText("完成收货");
				}
			}

		}
	}

	/**
	 * Handles the camera result. With OK and an existing file, it adds a mold 4 EventFile linked
	 * to orderEvent's id to photoList on the UI thread. The entry is not written to eventFileDao
	 * here. Any non-OK result deletes the pre-created file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAPTURE) {
				if (photoGrid.getVisibility() != View.VISIBLE) {
					photoGrid.setVisibility(View.VISIBLE);
				}
				try {
					if (photoFile != null && photoFile.exists()) {
						progressDialog.setMessage("正在努力压缩图片以节省您的宝贵流量，请稍后...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						// The EventFile is built on a worker thread, and runOnUiThread moves the
						// list and adapter changes back to the main thread before the dialog is
						// dismissed.
						new Thread() {
							@Override
							public void run() {
								final EventFile eventFile = new EventFile();
								eventFile.setMold(4);
								eventFile.setPath(photoFile.getPath());
								eventFile.setEventId(orderEvent.getId());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										photoList.add(eventFile);
										photoAdapter.notifyDataSetChanged();
										photoGrid.setVisibility(View.VISIBLE);
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								});
							}
						}.start();

					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(UploadEventsActivity.this, "意外错误，请尝试重新拍摄",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(UploadEventsActivity.this, "意外错误，请尝试重新拍摄",
							Toast.LENGTH_SHORT).show();
					Log.d("压缩图片出错", e.getMessage());
					e.printStackTrace();
				}
			}
		} else {
			if (photoFile != null && photoFile.exists()) {
				photoFile.delete();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_AUDIO = 2;

	/**
	 * Handles touches that no view consumed, and only in voiceMode. getLocationInWindow and the
	 * event coordinates are both window-relative, so they can be compared directly. DOWN inside
	 * the record button's lower-right region starts recording. UP on the cancel area discards the
	 * recording, and any other UP keeps it unless it lasted under one second.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
			return false;
		} else {
			if (voiceMode) {
				int[] l = new int[2];
				recordButton.getLocationInWindow(l);
				int x_top = l[1];
				int x_left = l[0];

				int[] e = new int[2];
				cancelLayout.getLocationInWindow(e);
				int x_top_cancel = e[1];
				int x_left_cancel = e[0];
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& recordState == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, R.string.no_sdcard,
								Toast.LENGTH_LONG).show();
						return false;
					}
					if (event.getY() > x_top && event.getX() > x_left) {
						// Each new recording replaces the previous one: an existing file is
						// deleted before recordFile receives a new path.
						if (recordFile == null || StringUtils.isEmpty(recordFile.getPath())) {
							recordFile = new EventFile();
						} else {
							File file = new File(recordFile.getPath());
							if (file.exists()) {
								file.delete();
							}
						}
						recordButton.setBackgroundResource(R.drawable.voice_rcd_bg_pressed);
						recordPopup.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						recordingLayout.setVisibility(View.GONE);
						tooShortLayout.setVisibility(View.GONE);
						// Shows the loading hint first and switches to the recording hint after
						// 300 ms, unless a too-short release has happened in the meantime.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!tooShort) {
									loadingLayout.setVisibility(View.GONE);
									tooShortLayout.setVisibility(View.GONE);
									recordingLayout.setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						recordingIcon.setVisibility(View.VISIBLE);
						cancelLayout.setVisibility(View.GONE);
						recordStartTime = System.currentTimeMillis();
						// For example, order id 123, eventName "pickup" and start millis 1000 give
						// "123pickup1000.amr", stored under AppConfig.audioDir.
						recordFileName = order.getOrderId() + eventName
								+ recordStartTime + ".amr";
						recordFile.setPath(AppConfig.audioDir
								+ "/" + recordFileName);
						recordFile.setMold(3);
						recordFile.setDuration(99);
						startRecording(recordFileName);
						recordState = 2;
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& recordState == 2) {
					recordButton.setBackgroundResource(R.drawable.voice_rcd_bg_nor);
					// A release inside the cancel layout's bounds stops the recording, deletes the
					// file and clears the path, so no recording is uploaded.
					if (event.getY() >= x_top_cancel
							&& event.getY() <= x_top_cancel
									+ cancelLayout.getHeight()
							&& event.getX() >= x_left_cancel
							&& event.getX() <= x_left_cancel
									+ cancelLayout.getWidth()) {
						recordPopup.setVisibility(View.GONE);
						recordingIcon.setVisibility(View.VISIBLE);
						cancelLayout.setVisibility(View.GONE);
						stopRecording();
						recordState = 1;
						File file = new File(recordFile.getPath());
						if (file.exists()) {
							file.delete();
							playButton.setVisibility(View.GONE);
							recordFile.setPath(null);
						}
					} else {
						recordingLayout.setVisibility(View.GONE);
						recordEndTime = System.currentTimeMillis();
						recordState = 1;
						// Integer division floors the duration, so an 800 ms press gives 0 and
						// counts as too short, while 1500 ms gives 1 and is kept.
						int recordTime = (int) ((recordEndTime - recordStartTime) / 1000);
						if (recordTime < 1) {
							tooShort = true;
							loadingLayout.setVisibility(View.GONE);
							recordingLayout.setVisibility(View.GONE);
							tooShortLayout.setVisibility(View.VISIBLE);
							File file = new File(recordFile.getPath());
							if (file.exists()) {
								file.delete();
								playButton.setVisibility(View.GONE);
								recordFile.setPath(null);
								stopRecording();
							}
							// Hides the too-short hint after 500 ms. The early return skips the
							// cancel-area check below.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (tooShort) {
										recordPopup.setVisibility(View.GONE);
										tooShortLayout.setVisibility(View.GONE);
										playButton.setVisibility(View.GONE);
										tooShort = false;
									}
								}
							}, 500);
							return false;
						} else {
							recordPopup.setVisibility(View.GONE);
							playButton.setVisibility(View.VISIBLE);
							stopRecording();
						}

					}

				}
				// Runs for every voice-mode event, including moves. Dragging above the record
				// button's top reveals the cancel area, which is highlighted and animated while
				// the finger is inside it. Moving back down hides it again.
				if (event.getY() < x_top) {// 判断松开手势是想要取消录音
					Animation rotate = AnimationUtils.loadAnimation(this,
							R.anim.cancel_rc);
					Animation rotate2 = AnimationUtils.loadAnimation(this,
							R.anim.cancel_rc2);
					recordingIcon.setVisibility(View.GONE);
					cancelLayout.setVisibility(View.VISIBLE);
					cancelLayout
							.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
					if (event.getY() >= x_top_cancel
							&& event.getY() <= x_top_cancel
									+ cancelLayout.getHeight()
							&& event.getX() >= x_left_cancel
							&& event.getX() <= x_left_cancel
									+ cancelLayout.getWidth()) {
						cancelLayout
								.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
						cancelIcon.startAnimation(rotate);
						cancelIcon.startAnimation(rotate2);
					}
				} else {
					recordingIcon.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.GONE);
					cancelLayout.setBackgroundResource(0);

				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Main-thread handler for the delayed hint changes and the amplitude loop. stopRecording
	 * removes its recurring callbacks.
	 */
	Handler handler = new Handler();

	/**
	 * Reposts itself every AMPLITUDE_INTERVAL_MS, so the volume icon keeps refreshing until
	 * stopRecording removes it.
	 */
	private Runnable amplitudeRunnable = new Runnable() {

		@Override
		public void run() {
			updateAmplitudeIcon(audioRecorder.getAmplitude());
			handler.postDelayed(this, AMPLITUDE_INTERVAL_MS);
		}
	};

	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopRecording();
		}
	};

	/**
	 * The first volume refresh happens one interval after the recorder starts.
	 */
	private void startRecording(String fileName) {
		audioRecorder.start(fileName);
		handler.postDelayed(amplitudeRunnable, AMPLITUDE_INTERVAL_MS);
	}

	/**
	 * Removes the callbacks before stopping the recorder, so the amplitude loop does not read from
	 * a stopped recorder. It then resets the icon to the lowest level.
	 */
	final void stopRecording() {
		handler.removeCallbacks(stopRunnable);
		handler.removeCallbacks(amplitudeRunnable);
		audioRecorder.stop();
		volumeImage.setImageResource(R.drawable.amp1);
	}

	/**
	 * 根据声波振幅刷新音量图标
	 */
	private void updateAmplitudeIcon(double amplitude) {
		// The amplitude is truncated to an int, and each icon covers two values. For example, 5.9
		// becomes 5 and shows amp3. Any other value, such as 12 or more, shows amp7.
		switch ((int) amplitude) {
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
		default:
			volumeImage.setImageResource(R.drawable.amp7);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Created in initData, which must run before submit can request a reverse lookup.
	 */
	private GeoCoder geoCoder = null;

	// Geo搜索
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	// 反Geo搜索
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// A null result leaves address unchanged. The upload continues either way, since every
		// reverse-geocode response calls saveAndUpload.
		if (result != null) {
			address = result.getAddress();
		}
		saveAndUpload();
	}
}

/*
 * Shows one order passed in the launching intent under "order" and drives its pickup, delivery and
 * halfway steps. A driver or warehouse user can sign entry, shoot goods and bill photos, scan
 * codes and call contacts. fillOrderInfo fills the screen from the order. refreshPhotoState then
 * reads the local order event with status "0" for the current mold, plus its files, to set the
 * photo and scan flags and button labels that onClick uses to choose the next screen.
 * onActivityResult passes camera output on to ShootPhotosActivity and scan results on to
 * ScanCodeListActivity, and refreshes the flags when a photo list, upload or code list screen
 * returns OK. Meanwhile a Baidu LocationClient started in onCreate writes each GPS or network fix
 * into static fields that other code can read, along with getCurrentActivity.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drasabex.app.R;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DbManager;
import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderCode;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class OrderOperationActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {
	/**
	 * Request codes checked in onActivityResult: REQUEST_UPLOAD_EVENT results also replace the
	 * order, while REQUEST_SHOOT_PHOTOS and REQUEST_SCAN_CODE_LIST results only trigger
	 * refreshPhotoState.
	 */
	public static final int REQUEST_UPLOAD_EVENT = 101;
	public static final int REQUEST_SHOOT_PHOTOS = 102;
	private static final int REQUEST_SCAN_CODE_LIST = 103;
	Button waybillDetailsButton;
	Button commitButton;
	Button phoneButton;
	ImageView goodsPhotoButton;
	ImageView billPhotoButton;
	ImageView scanCodeButton;
	TextView serialNoText;
	TextView goodsNameText;
	TextView quantityText;
	TextView weightText;
	TextView volumeText;
	TextView addressText;
	TextView timeText;
	TextView contactText;
	TextView phoneText;
	TextView titleText;
	TextView rightHeadText;
	TextView entranceText;
	LinearLayout detailLayout;
	Order order;
	/**
	 * Set by refreshPhotoState from the stored event files. onClick reads them to choose between
	 * opening the camera and opening ShootPhotosActivity, and to block commit when photos are
	 * required.
	 */
	boolean hasGoodsPhoto = false;
	boolean hasBillPhoto = false;
	/**
	 * True when the current event has non-empty barcodes; it sends the scan button to the code
	 * list instead of the scanner.
	 */
	private boolean hasScanCode = false;
	/**
	 * Target file handed to the camera app. onActivityResult passes its path on after a capture
	 * and deletes it when the capture is not OK.
	 */
	File imageFile;
	/**
	 * Only the name is kept across recreation; onCreate rebuilds imageFile from AppConfig.imageDir
	 * plus this name.
	 */
	String imageFileName;
	/**
	 * Both DAOs are assigned in fillOrderInfo and must exist before refreshPhotoState runs.
	 */
	private QueryDao<OrderEvent> orderEventDao;
	private QueryDao<EventFile> eventFileDao;
	/**
	 * Static and shared by every instance. They stay 0.0 until the first GPS or network fix, and
	 * keep their last value after the activity is destroyed.
	 */
	public static double latitude = 0.0;
	public static double longitude = 0.0;
	public static String currentAddress; // 当前地址
	/**
	 * Holds the newest created instance; onDestroy clears it only if it still points at the
	 * instance being destroyed.
	 */
	private static Activity currentActivity;
	public static long lastLocationTime; // 最后一次更新位置的时间

	/**
	 * Created in startLocation and stopped in onDestroy only if it was started.
	 */
	private LocationClient locationClient = null;

	/**
	 * Order matters: initViews must bind the views before fillOrderInfo writes to them.
	 * fillOrderInfo assigns the DAOs that refreshPhotoState needs. The "order" extra must be
	 * present, since its getters are called without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_operation);
		order = getIntent().getParcelableExtra("order");
		// When the activity is recreated while the camera is open, the saved name lets
		// onActivityResult still find the capture file.
		if (null != savedInstanceState) {
			imageFileName = savedInstanceState.getString("imageFilePath");
			if (null != imageFileName) {
				imageFile = new File(AppConfig.imageDir + "/" + imageFileName);
			}
		}
		initViews();
		fillOrderInfo();
		startLocation();
		// This is set once setup is done, so getCurrentActivity returns the most recently created
		// instance until it is destroyed.
		currentActivity = OrderOperationActivity.this;
	}

	/**
	 * The listener is this activity, so fixes arrive in onReceiveLocation.
	 */
	private void startLocation() {
		locationClient = new LocationClient(
				this.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A 5000 ms span asks for repeated fixes about every five seconds rather than a single
		// one.
		option.setScanSpan(5000);
		// Needed so BDLocation can carry the address string that onReceiveLocation copies into
		// currentAddress.
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		option.setOpenGps(true);
		option.setProdName("zhuzhuqs");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	/**
	 * Returns null before any instance has finished onCreate and after the tracked instance is
	 * destroyed.
	 */
	public static Activity getCurrentActivity(){
		return currentActivity;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only the capture file name, which may be null if no photo was started; onCreate
		// reads it back under the same key.
		outState.putString("imageFilePath", imageFileName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.head_title);

		System.out.println(order.toString());
		// Only drivers get the halfway-event header action. Other roles never get a listener on
		// head_right.
		if (order.getRole().equals("driver")) {
			rightHeadText = (TextView) findViewById(R.id.head_right);
			rightHeadText.setText(R.string.halfway_event);
			rightHeadText.setVisibility(View.VISIBLE);
			rightHeadText.setOnClickListener(this);
		}
		waybillDetailsButton = (Button) findViewById(R.id.waybill_details);
		commitButton = (Button) findViewById(R.id.commit);
		phoneButton = (Button) findViewById(R.id.icon_phone);
		entranceText = (TextView) findViewById(R.id.icon_entrance);
		goodsPhotoButton = (ImageView) findViewById(R.id.shoot_goods);
		billPhotoButton = (ImageView) findViewById(R.id.shoot_bills);
		scanCodeButton = (ImageView) findViewById(R.id.img_order_scancode);
		serialNoText = (TextView) findViewById(R.id.serialNo);
		goodsNameText = (TextView) findViewById(R.id.goods_name);
		quantityText = (TextView) findViewById(R.id.quantity);
		weightText = (TextView) findViewById(R.id.weight);
		volumeText = (TextView) findViewById(R.id.volume);
		addressText = (TextView) findViewById(R.id.address);
		timeText = (TextView) findViewById(R.id.time);
		contactText = (TextView) findViewById(R.id.contact);
		phoneText = (TextView) findViewById(R.id.phone);
		detailLayout = (LinearLayout) findViewById(R.id.ll_order_detail);

		findViewById(R.id.head_back).setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		goodsPhotoButton.setOnClickListener(this);
		billPhotoButton.setOnClickListener(this);
		scanCodeButton.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
	}

	/**
	 * 将订单信息填充到订单操作界面相应位置
	 */
	private void fillOrderInfo() {
		// Turns an order in state 100 into state 200 and writes it through the order DAO, so the
		// change is saved and is not repeated on later opens.
		orderEventDao = DbManager.getOrderEventDao(getApplicationContext());
		eventFileDao = DbManager.getEventFileDao(getApplicationContext());
		StringBuilder phone = new StringBuilder();
		if (order.getState() == 100) {
			order.setState(200);
			DbManager.getOrderDao(getApplicationContext()).update(order);
		}
		// The status picks which side is shown. Pickup statuses show the pickup address, time,
		// contact and phones; delivery statuses show the delivery ones. Any other status leaves
		// those views as they are in the layout.
		serialNoText.setText(order.getSerialNo());
		if (!StringUtils.isEmpty(order.getGoodsName())) {
			goodsNameText.setText("品名:" + order.getGoodsName());
		} else {
			goodsNameText.setText("品名:未填写");
		}
		if (!StringUtils.isEmpty(order.getCount())) {
			quantityText.setText(order.getCount() + " " + order.getCountUnit());
		} else {
			quantityText.setText("件数:未填写");
		}
		if (!StringUtils.isEmpty(order.getWeight())) {
			weightText.setText(order.getWeight() + " " + order.getWeightUnit());
		} else {
			weightText.setText("重量:未填写");
		}
		if (!StringUtils.isEmpty(order.getVolume())) {
			volumeText.setText(order.getVolume() + " " + order.getVolumeUnit());
		} else {
			volumeText.setText("体积:未填写");
		}
		if (order.getStatus().equals("unPickupSigned")
				|| order.getStatus().equals("unPickuped")) {
			titleText.setText("待提货的运单");
			if (!StringUtils.isEmpty(order.getPickupAddress())) {
				addressText.setText(order.getPickupAddress());
			} else {
				addressText.setText("提货地址未填写");
				addressText.setTextColor(getResources().getColor(
						R.color.middle_gray));
			}
			// formatTimeRange is computed twice with the same arguments: once to test for an empty
			// result and once to display it.
			if (!StringUtils.isEmpty(StringUtils.formatTimeRange(order.getPickupStartTime(),
					order.getPickupEndTime()))) {
				timeText.setText(StringUtils.formatTimeRange(order.getPickupStartTime(),
						order.getPickupEndTime()));
			} else {
				timeText.setText("提货时间未填写");
			}
			if (!StringUtils.isEmpty(order.getPickupContact())) {
				contactText.setText(order.getPickupContact());
			} else {
				contactText.setText("提货联系人未填写");
				contactText.setTextColor(getResources().getColor(
						R.color.middle_gray));
			}

			// Joins the two phones with a full-width comma. For example, "123" and "456" give
			// "123，456", while only the second phone gives "456". An empty result hides the call
			// button and gives the row no click listener.
			if (!StringUtils.isEmpty(order.getPickupPhone1())) {
				phone.append(order.getPickupPhone1());
			}
			if (!StringUtils.isEmpty(order.getPickupPhone2())) {
				if (phone.length() > 0) {
					phone.append("，");
				}
				phone.append(order.getPickupPhone2());
			}
			if (phone.length() == 0) {
				phoneText.setText("提货联系人电话未填写");
				phoneText.setTextColor(getResources().getColor(
						R.color.middle_gray));
				phoneButton.setVisibility(View.GONE);
			} else {
				phoneText.setText(phone.toString());
				findViewById(R.id.call_phone).setOnClickListener(
						OrderOperationActivity.this);
			}
		} else if (order.getStatus().equals("unDeliverySigned")
				|| order.getStatus().equals("unDeliveried")) {
			// For a warehouse user type is empty, so the placeholders start directly with the
			// contact or address wording. A driver gets the delivery prefix.
			String type = null;
			if (order.getRole().equals("driver")) {
				titleText.setText("待交货的运单");
				type = "交货";
			} else if (order.getRole().equals("warehouse")) {
				titleText.setText("仓储的运单");
				type = "";
			}
			if (!StringUtils.isEmpty(order.getDeliveryContact())) {
				contactText.setText(order.getDeliveryContact());
			} else {
				contactText.setText(type + "联系人未填写");
				contactText.setTextColor(getResources().getColor(
						R.color.middle_gray));
			}
			if (!StringUtils.isEmpty(order.getDeliveryAddress())) {
				addressText.setText(order.getDeliveryAddress());
			} else {
				addressText.setText(type + "地址未填写");
				addressText.setTextColor(getResources().getColor(
						R.color.middle_gray));
			}
			if (!StringUtils.isEmpty(StringUtils.formatTimeRange(order.getDeliveryStartTime(),
					order.getDeliveryEndTime()))) {
				timeText.setText(StringUtils.formatTimeRange(order.getDeliveryStartTime(),
						order.getDeliveryEndTime()));
			} else {
				timeText.setText("交货时间未填写");
			}

			if (!StringUtils.isEmpty(order.getDeliveryContact())) {
				contactText.setText(order.getDeliveryContact());
			}
			if (!StringUtils.isEmpty(order.getDeliveryPhone1())) {
				phone.append(order.getDeliveryPhone1());
			}
			if (!StringUtils.isEmpty(order.getDeliveryPhone2())) {
				if (phone.length() > 0) {
					phone.append("，");
				}
				phone.append(order.getDeliveryPhone2());
			}
			if (phone.length() == 0) {
				phoneText.setText(type + "联系人电话未填写");
				phoneButton.setVisibility(View.GONE);
				phoneText.setTextColor(getResources().getColor(
						R.color.middle_gray));
			} else {
				phoneText.setText(phone.toString());
				findViewById(R.id.call_phone).setOnClickListener(
						OrderOperationActivity.this);
			}
		}
		// Photo and scan flags depend on the DAOs assigned at the top of this method, so this call
		// has to stay last.
		refreshPhotoState();
	}

	/**
	 * 刷新照片状态显示
	 * */
	private void refreshPhotoState() {
		// Entry is clickable only for a driver whose status still needs sign-in. onClick also
		// re-checks the status, so a listener left from an earlier call does nothing after the
		// status moves on.
		if (order.getRole().equals("driver")) {
			if (order.getStatus().equals("unPickupSigned")
					|| order.getStatus().equals("unDeliverySigned")) {
				entranceText.setText("进场");
				entranceText.setTextColor(getResources().getColor(
						R.color.bg_gray));
				findViewById(R.id.entrance).setOnClickListener(
						OrderOperationActivity.this);
			} else {
				entranceText.setText("已进场");
				entranceText.setTextColor(Color.WHITE);
			}
		} else if(order.getRole().equals("warehouse")) {
			entranceText.setVisibility(View.GONE);
		}

		// Pickup statuses read events whose mold is "pickup", and delivery statuses read
		// "delivery" ones. Any other status leaves mold null and skips the query, so the flags
		// keep their previous values.
		String mold = null;
		if (order.getStatus().equals("unPickupSigned")
				|| order.getStatus().equals("unPickuped")) { // 当运单状态为unPickupSigned,unPickuped时，读取mold为pickup的事件
			mold = "pickup";
			commitButton.setText("确认提货");
		} else if (order.getStatus().equals("unDeliverySigned")
				|| order.getStatus().equals("unDeliveried")) {
			mold = "delivery";
			if (order.getRole().equals("driver")) {
				commitButton.setText("确认交货");
			} else if (order.getRole().equals("warehouse")) {
				commitButton.setText("确认收货");
			}
		}
		if (!StringUtils.isEmpty(mold)) {
			List<OrderEvent> events = orderEventDao.query(null,
					"order_id=? and mold=? and status=?", new String[] {
							order.getOrderId(), mold, "0" }, null, null, null, null);
			// Flags and buttons are updated only when exactly one matching event exists. With zero
			// or several, they keep whatever they held before.
			if (events.size() == 1) {
				OrderEvent event = events.get(0);
				// In event_file, mold "1" rows count as goods photos and mold "2" rows count as
				// bill photos.
				List<EventFile> goodsFiles = eventFileDao.rawQuery(
						"select * from event_file where event_id=?" + " and mold=?",
						new String[] {
								event.getId() + "",
								"1" });
				List<EventFile> billFiles = eventFileDao.rawQuery(
						"select * from event_file where event_id=?" + " and mold=?",
						new String[] {
								event.getId() + "",
								"2" });
				if (goodsFiles.size() > 0) {
					hasGoodsPhoto = true;
					goodsPhotoButton.setBackgroundResource(R.drawable.camera_btn2);
					((TextView) findViewById(R.id.shoot_goods_text))
							.setText(R.string.edit_goods_photo);
				} else {
					hasGoodsPhoto = false;
					goodsPhotoButton.setBackgroundResource(R.drawable.camera_btn1);
					((TextView) findViewById(R.id.shoot_goods_text))
							.setText(R.string.shoot_goods);
				}
				if (billFiles.size() > 0) {
					hasBillPhoto = true;
					billPhotoButton.setBackgroundResource(R.drawable.camera_btn2);
					((TextView) findViewById(R.id.shoot_bills_text))
							.setText(R.string.edit_bills_photo);
				} else {
					hasBillPhoto = false;
					billPhotoButton.setBackgroundResource(R.drawable.camera_btn1);
					((TextView) findViewById(R.id.shoot_bills_text))
							.setText(R.string.shoot_bills);
				}
				if(!StringUtils.isEmpty(event.getBarcodes())){
					hasScanCode = true;
					scanCodeButton.setBackgroundResource(R.drawable.scan_code_btn2);
					((TextView) findViewById(R.id.tv_order_scan_code))
					.setText(R.string.go_on_scan_code);
				} else {
					hasScanCode = false;
					scanCodeButton.setBackgroundResource(R.drawable.scan_code_btn1);
					((TextView) findViewById(R.id.tv_order_scan_code))
					.setText(R.string.scan_code);
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_right:
			Intent intent = new Intent(getApplicationContext(), UploadEventActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("mold", "halfway");
			startActivityForResult(intent, REQUEST_UPLOAD_EVENT);
			break;
		// Checks run in a fixed order: entry sign-in first, then required photos, then a direct
		// upload. For example, status "unPickupSigned" with pickupSignRequired "false",
		// pickupPhotoRequired "true", a goods photo and no bill photo reaches the third branch and
		// shows the bill-photo prompt.
		case R.id.commit:
			if (order.getStatus().equals("unPickupSigned")
					&& order.getPickupSignRequired().equals("true")) {
				DialogUtils.showDialog(OrderOperationActivity.this,
						4, "提示", "请进行提货入场！",
						new PickupEntryHintListener(OrderOperationActivity.this));
			} else if (order.getStatus().equals("unDeliverySigned")
					&& order.getDeliverySignRequired().equals("true")) {
				DialogUtils.showDialog(OrderOperationActivity.this,
						4, "提示", "请进行交货入场！",
						new DeliveryEntryHintListener(
								OrderOperationActivity.this));
			} else if ((order.getStatus().equals("unPickuped") || order
					.getStatus().equals("unPickupSigned"))
					&& order.getPickupPhotoRequired().equals("true")) {
				// Both photo kinds must exist. The outer condition already restricts the status to
				// a pickup one, so the mold sent is "pickup".
				if (hasGoodsPhoto && hasBillPhoto) {
					Intent uploadIntent = new Intent(getApplicationContext(),
							UploadEventActivity.class);
					uploadIntent.putExtra("order", order);
					if (order.getStatus().equals("unPickuped")
							|| order.getStatus().equals("unPickupSigned")) {
						uploadIntent.putExtra("mold", "pickup");
					} else if (order.getStatus().equals("unDeliveried")
							|| order.getStatus().equals("unDeliverySigned")) {
						uploadIntent.putExtra("mold", "delivery");
					}
					startActivityForResult(uploadIntent, REQUEST_UPLOAD_EVENT);
				} else {
					// The goods message is chosen first, so with both photos missing only the
					// goods prompt is shown.
					String msg = null;
					if (!hasGoodsPhoto) {
						msg = "请拍摄货物照片";
					} else if (!hasBillPhoto) {
						msg = "请拍摄单据照片";

					}
					DialogUtils.showDialog(OrderOperationActivity.this,
							4, "提示", msg,
							new PickupPhotoPromptListener(
									OrderOperationActivity.this));
				}
			} else if ((order.getStatus().equals("unDeliveried") || order
					.getStatus().equals("unDeliverySigned"))
					&& order.getDeliveryPhotoRequired().equals("true")) {
				// Same gate for delivery; the outer condition makes the mold sent "delivery".
				if (hasGoodsPhoto && hasBillPhoto) {
					Intent uploadIntent = new Intent(getApplicationContext(),
							UploadEventActivity.class);
					uploadIntent.putExtra("order", order);
					if (order.getStatus().equals("unPickuped")
							|| order.getStatus().equals("unPickupSigned")) {
						uploadIntent.putExtra("mold", "pickup");
					} else if (order.getStatus().equals("unDeliveried")
							|| order.getStatus().equals("unDeliverySigned")) {
						uploadIntent.putExtra("mold", "delivery");
					}
					startActivityForResult(uploadIntent, REQUEST_UPLOAD_EVENT);
				} else {
					String msg = null;
					if (!hasGoodsPhoto) {
						msg = "请拍摄货物照片";
					} else if (!hasBillPhoto) {
						msg = "请拍摄单据照片";

					}
					DialogUtils.showDialog(OrderOperationActivity.this,
							4, "提示", msg,
							new DeliveryPhotoPromptListener(
									OrderOperationActivity.this));
				}
			} else {
				// Reached when no sign-in or photo rule applies. If the status is none of the four
				// known ones, the intent carries no mold extra.
				Intent uploadIntent = new Intent(getApplicationContext(),
						UploadEventActivity.class);
				uploadIntent.putExtra("order", order);
				if (order.getStatus().equals("unPickuped")
						|| order.getStatus().equals("unPickupSigned")) {
					uploadIntent.putExtra("mold", "pickup");
				} else if (order.getStatus().equals("unDeliveried")
						|| order.getStatus().equals("unDeliverySigned")) {
					uploadIntent.putExtra("mold", "delivery");
				}
					startActivityForResult(uploadIntent, REQUEST_UPLOAD_EVENT);
			}
			break;
		// The phone row and the phone icon share one handler, which chooses pickup or delivery
		// numbers from the current status.
		case R.id.call_phone:
		case R.id.icon_phone:
			callContactPhone(order.getStatus());
			break;
		// Opens the upload screen with mold "pickupSign" or "deliverySign". Its OK result returns
		// the updated order, which refreshPhotoState then uses to relabel the entry text.
		case R.id.entrance:
			if (order.getStatus().equals("unPickupSigned")
					|| order.getStatus().equals("unDeliverySigned")) {
				Intent inte = new Intent(getApplicationContext(),
						UploadEventActivity.class);
				inte.putExtra("order", order);
				if (order.getStatus().equals("unPickupSigned")) {
					inte.putExtra("mold", "pickupSign");
				} else if (order.getStatus().equals("unDeliverySigned")) {
					inte.putExtra("mold", "deliverySign");
				}
				startActivityForResult(inte, REQUEST_UPLOAD_EVENT);
			}
			break;
		// Without a goods photo, the camera writes straight into a new file. Once one exists,
		// ShootPhotosActivity opens for editing instead.
		case R.id.shoot_goods:
				if (!hasGoodsPhoto) {
					if (!"mounted".equals(android.os.Environment.getExternalStorageState())) {
						// Leaving the switch here skips creating the file and starting the camera.
						Toast.makeText(OrderOperationActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
						break;
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date();
					String photoTime = sdf.format(date);
					// Builds a name from the order id, the literal "20" and a 14-digit timestamp.
					// For an order id "A7" this gives "A720" plus the timestamp plus ".jpg"; bill
					// photos use "10" in the same place.
					imageFileName = order.getOrderId() + 20
							+ photoTime + ".jpg";
					imageFile = new File(AppConfig.imageDir + "/" + imageFileName);
					File fileDir = new File(AppConfig.imageDir);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// The directory is created first, then an empty file is made so the camera app
					// has an existing target. An IOException is only printed, and the camera
					// starts anyway.
					imageFile = new File(fileDir, imageFileName);
					if (!imageFile.exists()) {
						try {
							imageFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Uri imageUri = Uri.fromFile(imageFile);
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(
							"orientation",
							0);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							imageUri);
					// onActivityResult passes the request code on unchanged as the
					// ShootPhotosActivity "type".
					startActivityForResult(cameraIntent, ShootPhotosActivity.TYPE_GOODS);
				} else {
					// The OK result of this screen comes back under REQUEST_SHOOT_PHOTOS and only
					// re-reads the flags.
					Intent photosIntent = new Intent(getApplicationContext(),
							ShootPhotosActivity.class);
					photosIntent.putExtra("type", ShootPhotosActivity.TYPE_GOODS);
					photosIntent.putExtra("order", order);
					startActivityForResult(photosIntent, REQUEST_SHOOT_PHOTOS);
				}
			break;
		case R.id.shoot_bills:
				// Same flow as goods photos, but the result comes back under TYPE_RECEIPT and the
				// file name uses "10".
				if (!hasBillPhoto) {
					if (!"mounted".equals(android.os.Environment.getExternalStorageState())) {
						Toast.makeText(OrderOperationActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
						break;
					}
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date();
					String photoTime = sdf.format(date);
					imageFileName = order.getOrderId() + 10
							+ photoTime + ".jpg";
					imageFile = new File(AppConfig.imageDir + "/" + imageFileName);
					File fileDir = new File(AppConfig.imageDir);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					imageFile = new File(fileDir, imageFileName);
					if (!imageFile.exists()) {
						try {
							imageFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					imageFile = new File(AppConfig.imageDir + "/" + imageFileName);
					Uri imageUri = Uri.fromFile(imageFile);
					Intent intentBill = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentBill.putExtra("orientation", 0);
					intentBill.putExtra(MediaStore.EXTRA_OUTPUT,
							imageUri);
					startActivityForResult(intentBill, ShootPhotosActivity.TYPE_RECEIPT);
				} else {
					Intent intentBill = new Intent(getApplicationContext(),
							ShootPhotosActivity.class);
					intentBill.putExtra("type", ShootPhotosActivity.TYPE_RECEIPT);
					intentBill.putExtra("order", order);
					startActivityForResult(intentBill, REQUEST_SHOOT_PHOTOS);
				}
			break;

		// The storage check applies to both branches, so without mounted external storage neither
		// the scanner nor the code list opens.
		case R.id.img_order_scancode:
			if (!"mounted".equals(android.os.Environment.getExternalStorageState())) {
				Toast.makeText(OrderOperationActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
				break;
			}
			if (!hasScanCode) {
				Intent openCameraIntent = new Intent(getApplicationContext(),
						MipcaActivityCapture.class);
				startActivityForResult(openCameraIntent, MipcaActivityCapture.REQUEST_CODE_SCAN);
			} else {
				Intent intent2 = new Intent(getApplicationContext(),
						ScanCodeListActivity.class);
				intent2.putExtra("order", order);
				startActivityForResult(intent2, REQUEST_SCAN_CODE_LIST);
			}
			break;
		// Opens details without waiting for a result, so nothing on this screen is refreshed when
		// it closes.
		case R.id.ll_order_detail:
			Intent intentDetail = new Intent(getApplicationContext(), OrderDetailsActivity.class);
			intentDetail.putExtra("order", order);
			startActivity(intentDetail);
		default:
			break;
		}
	}

	/**
	 * 拨打订单联系人电话
	 **/
	private void callContactPhone(String status) {
		// Both numbers present shows a chooser whose third item closes it. Exactly one number
		// dials it directly with ACTION_CALL, which needs the call-phone permission. No numbers,
		// or a status outside the four known ones, does nothing.
		if (status.equals("unPickupSigned")
				|| status.equals("unPickuped")) {
			if (!StringUtils.isEmpty(order.getPickupPhone1())
					&& !StringUtils.isEmpty(order.getPickupPhone2())) {
				final CharSequence[] items = { order.getPickupPhone1(),
						order.getPickupPhone2(), "关闭" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderOperationActivity.this);
				builder.setTitle("电话联系");
				builder.setItems(items, new PickupPhoneChoiceListener(
						OrderOperationActivity.this, items));
				builder.show();
			} else if (!StringUtils.isEmpty(order.getPickupPhone1())
					&& StringUtils.isEmpty(order.getPickupPhone2())) {
				// 拨打提货联系人电话
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + order.getPickupPhone1()));
				startActivity(phoneIntent);
			} else if (StringUtils.isEmpty(order.getPickupPhone1())
					&& !StringUtils.isEmpty(order.getPickupPhone2())) {
				// 拨打提货联系人电话
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + order.getPickupPhone2()));
				startActivity(phoneIntent);
			}
		} else if (status.equals("unDeliverySigned")
				|| status.equals("unDeliveried")) {
			if (!StringUtils.isEmpty(order.getDeliveryPhone1())
					&& !StringUtils.isEmpty(order.getDeliveryPhone2())) {
				final CharSequence[] items = { order.getDeliveryPhone1(),
						order.getDeliveryPhone2(), "关闭" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderOperationActivity.this);
				builder.setTitle("电话联系");
				builder.setItems(items, new DeliveryPhoneChoiceListener(
						OrderOperationActivity.this, items));
				builder.show();
			} else if (!StringUtils.isEmpty(order.getDeliveryPhone1())
					&& StringUtils.isEmpty(order.getDeliveryPhone2())) {
				// 拨打交货联系人电话
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + order.getDeliveryPhone1()));
				startActivity(phoneIntent);
			} else if (StringUtils.isEmpty(order.getDeliveryPhone1())
					&& !StringUtils.isEmpty(order.getDeliveryPhone2())) {
				// 拨打交货联系人电话
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + order.getDeliveryPhone2()));
				startActivity(phoneIntent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK never reach the branches below; they only clean up an unused
		// capture file.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SHOOT_PHOTOS
					|| requestCode == REQUEST_UPLOAD_EVENT
					|| requestCode == REQUEST_SCAN_CODE_LIST) {
				// Only upload results carry a new order. Replacing it before refreshPhotoState
				// makes the mold and entry label follow the new status; the text filled by
				// fillOrderInfo is not rewritten.
				if (requestCode == REQUEST_UPLOAD_EVENT) {
					order = data.getParcelableExtra("order");
				}
				refreshPhotoState();
			} else if (requestCode == ShootPhotosActivity.TYPE_RECEIPT
					|| requestCode == ShootPhotosActivity.TYPE_GOODS) {
				// The request code is passed on as the photo type, and imageFile must still point
				// at the capture. After recreation it is rebuilt from the saved name in onCreate.
				Intent intent1 = new Intent(getApplicationContext(),
						ShootPhotosActivity.class);
				intent1.putExtra("type", requestCode);
				intent1.putExtra("path", imageFile.getAbsolutePath());
				intent1.putExtra("order", order);
				startActivityForResult(intent1, REQUEST_SHOOT_PHOTOS);
			} else if (requestCode == MipcaActivityCapture.REQUEST_CODE_SCAN) {
				Bundle bundle = data.getExtras();
				// matches() must cover the whole value. Values in URL form with an http, https,
				// ftp or file scheme are rejected with a toast; anything else, such as a plain
				// digit barcode, becomes an OrderCode stamped with the current local time.
				String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
				Pattern p = Pattern.compile(regex);
				String result = bundle.getString("result");
				if (!p.matcher(bundle.getString("result")).matches()) {
					SimpleDateFormat formatDate = new SimpleDateFormat(
							"yyyy年MM月dd日  HH:mm");
					String strTime = formatDate.format(new Date(System
							.currentTimeMillis()));
					OrderCode orderCode = new OrderCode();
					orderCode.setTime(strTime);
					orderCode.setCode(result);
					Intent intent2 = new Intent(getApplicationContext(),
							ScanCodeListActivity.class);
					intent2.putExtra("orderCode", orderCode);
					intent2.putExtra("order", order);
					startActivityForResult(intent2, REQUEST_SCAN_CODE_LIST);
				} else {
					Toast.makeText(OrderOperationActivity.this,
							"不是有效的信息，请确认后重新扫描", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Only camera request codes delete the file, so a cancelled upload or list screen
			// never removes a capture.
			if (imageFile != null && imageFile.exists()) {
				if (requestCode == ShootPhotosActivity.TYPE_GOODS
						|| requestCode == ShootPhotosActivity.TYPE_RECEIPT) {
					imageFile.delete();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static reference; this check leaves that
		// instance in place.
		if (currentActivity == this) {
			currentActivity = null;
		}
		if(null!=locationClient && locationClient.isStarted()){
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}
	}

	/**
	 * Runs on each fix from the client.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Only GPS and network fix types are copied; any other location type leaves all static
			// fields unchanged.
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeNetWorkLocation:
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				// An empty or missing address keeps the last good currentAddress instead of
				// clearing it.
				if (location.hasAddr()
						&& !StringUtils.isEmpty(location.getAddrStr())) {
					currentAddress = location.getAddrStr();
				}
				try {
					// The fix time is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time
					// zone. An empty time falls back to now, and a parse failure leaves
					// lastLocationTime at its previous value.
					String strTime = location.getTime();
					if(!StringUtils.isEmpty(strTime)){
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").parse(strTime));
						lastLocationTime = calendar.getTimeInMillis();
					}else{
						lastLocationTime = System.currentTimeMillis();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}

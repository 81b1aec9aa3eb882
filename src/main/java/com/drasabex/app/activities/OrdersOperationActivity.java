/*
 * Shows a batch of orders as one merged order and drives its pickup or delivery step. onCreate
 * copies contact, address, phone, time, status and requirement fields from the whole batch into
 * the first order. It then binds views, fills them through updateOrderView and starts periodic
 * location updates, whose results go into static fields. onClick routes taps to dialing, the
 * entrance step, the camera or photo screens, the order list and the event upload screen, each
 * carrying the merged order and the full list. onActivityResult sends a camera shot on to the
 * photo screen and, after the photo or upload screens return, rebuilds the photo buttons from the
 * local event tables. The hasGoodsPhoto and hasBillsPhoto flags set there decide whether the
 * commit step may go on.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/******************************************************************************
 * 订单操作界面，根据订单状态和类型，对订单进行相应的操作
 ******************************************************************************
 */
public class OrdersOperationActivity extends BaseActivity implements View.OnClickListener,
	BDLocationListener{	
	/**
	 * Request codes for launching UploadEventsActivity and ShootPhotosActivity. A result with
	 * either code makes onActivityResult refresh the photo buttons. Camera launches use the
	 * ShootPhotosActivity type constants as request codes instead.
	 */
	public static final int REQUEST_UPLOAD_EVENTS=101;
	public static final int REQUEST_SHOOT_PHOTOS=102;
	ImageView goodsPhotoView,billsPhotoView;
	Button commitButton,phoneButton;
	TextView titleView,headRightView,entranceView,addressView,numberView,timeView,
		phoneView,detailsView,contactView;
	ListView ordersList;	
	private RelativeLayout ordersLayout;
	
	/**
	 * Only updatePhotoButtons sets these flags, from event_file rows, and only when matching
	 * events exist; otherwise they keep their earlier values. When a flag is true, tapping that
	 * photo button opens the photo screen instead of the camera, and a required-photo commit needs
	 * both flags set.
	 */
	boolean hasGoodsPhoto=false;
	boolean hasBillsPhoto=false;
	
	/**
	 * Holds the most recently created instance of this screen. onDestroy clears it only if it
	 * still points at the instance being destroyed, so an older instance that is torn down late
	 * cannot erase a newer one.
	 */
	private static Activity currentInstance;

	public static Activity getCurrentActivity() {
		return currentInstance;
	}
	
	/**
	 * Both DAOs are opened in updateOrderView, and updatePhotoButtons queries them, so
	 * updatePhotoButtons must not run before updateOrderView has run once.
	 */
	private QueryDao<OrderEvent> orderEventDao;
	private QueryDao<EventFile> eventFileDao;
	private LocationClient locationClient = null;
    
	//记录最后一次位置信息的获取时间
	public static long lastLocationTime;
	/**
	 * Written only by onReceiveLocation. Because these fields are static, the last fix outlives
	 * this activity. The coordinates stay at 0 until the first accepted fix arrives.
	 */
	public static String currentAddress;
	public static double latitude=0, longitude=0;
	/**
	 * Output target for the camera. The name is saved in onSaveInstanceState and rebuilt in
	 * onCreate, so the path survives recreation of the activity while the camera is in front.
	 * onActivityResult passes the absolute path on to ShootPhotosActivity.
	 */
	File imageFile;
	String imageFileName;
	
	/**
	 * orders is the whole batch in intent order. order is its first element, which onCreate merges
	 * the rest into; later an UploadEventsActivity result may replace it.
	 */
	List<Order> orders;
	Order order;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_orders_operation); 
        
        // The "orders" extra must hold at least one order, or get(0) throws. Because the merge
        // below only fills empty fields, the first order's own values always win.
        orders=getIntent().getExtras().getParcelableArrayList("orders");
        order=orders.get(0);
        
        // Each empty text field of the merged order is filled from the earliest order in the list
        // that has it. The first pass compares the order with itself and changes nothing. Example:
        // if orders 0, 1 and 2 have pickup addresses "", "A" and "B", the result is "A", because
        // once "A" is set the field is no longer empty.
        for(Order o : orders){
        	if(StringUtils.isEmpty(order.getPickupContact())
                    && !StringUtils.isEmpty(o.getPickupContact())){    	  	        		       			        	
    			order.setPickupContact(o.getPickupContact());
    		} 
        	if(StringUtils.isEmpty(order.getDeliveryContact())
                    && !StringUtils.isEmpty(o.getDeliveryContact())){    	  	        		       			        	
    			order.setDeliveryContact(o.getDeliveryContact());
    		} 
        	if(StringUtils.isEmpty(order.getPickupAddress())
                    && !StringUtils.isEmpty(o.getPickupAddress())){
        		order.setPickupAddress(o.getPickupAddress());
        	}
        	if(StringUtils.isEmpty(order.getDeliveryAddress())
                    && !StringUtils.isEmpty(o.getDeliveryAddress())){
        		order.setDeliveryAddress(o.getDeliveryAddress());
        	}
        	if(StringUtils.isEmpty(order.getPickupPhone1())
                    && !StringUtils.isEmpty(o.getPickupPhone1())){
        		order.setPickupPhone1(o.getPickupPhone1());
        	}
        	if(StringUtils.isEmpty(order.getPickupPhone2())
                    && !StringUtils.isEmpty(o.getPickupPhone2())){
        		order.setPickupPhone2(o.getPickupPhone2());
        	}
        	if(StringUtils.isEmpty(order.getDeliveryPhone1())
                    && !StringUtils.isEmpty(o.getDeliveryPhone1())){
        		order.setDeliveryPhone1(o.getDeliveryPhone1());
        	}
        	if(StringUtils.isEmpty(order.getDeliveryPhone2())
                    && !StringUtils.isEmpty(o.getDeliveryPhone2())){
        		order.setDeliveryPhone2(o.getDeliveryPhone2());
        	}
        	if(StringUtils.isEmpty(order.getPickupStartTime())
                    && !StringUtils.isEmpty(o.getPickupStartTime())){
        		order.setPickupStartTime(o.getPickupStartTime());
        	}
        	if(StringUtils.isEmpty(order.getPickupEndTime())
                    && !StringUtils.isEmpty(o.getPickupEndTime())){
        		order.setPickupEndTime(o.getPickupEndTime());
        	}
        	if(StringUtils.isEmpty(order.getDeliveryStartTime())
                    && !StringUtils.isEmpty(o.getDeliveryStartTime())){
        		order.setDeliveryStartTime(o.getDeliveryStartTime());
        	}
        	if(StringUtils.isEmpty(order.getDeliveryEndTime())
                    && !StringUtils.isEmpty(o.getDeliveryEndTime())){
        		order.setDeliveryEndTime(o.getDeliveryEndTime());
        	}	
        	// Status is copied whenever an order is unPickuped or unDeliveried, so the last such
        	// order in the list sets the batch status. A requirement of any order holds for the
        	// batch. Every order must have a non-null status and non-null requirement flags, or
        	// these equals calls throw.
        	if(o.getStatus().equals("unPickuped")){
        		order.setStatus("unPickuped");
        	}
        	else if(o.getStatus().equals("unDeliveried")){
        		order.setStatus("unDeliveried");
        	}
        	
        	if(o.getPickupSignRequired().equals("true")){
        		order.setPickupSignRequired("true");
        	}
        	if(o.getPickupPhotoRequired().equals("true")){        		
        		order.setPickupPhotoRequired("true");
        	}
        	if(o.getDeliverySignRequired().equals("true")){
        		order.setDeliverySignRequired("true");
        	}
        	if(o.getDeliveryPhotoRequired().equals("true")){        		
        		order.setDeliveryPhotoRequired("true");
        	}       	
		}
        
    	// Rebuilds the same imageDir-plus-name path that was used when the camera was launched, so
    	// the shot can still be found after recreation. A null name means no shot was in progress.
    	if(savedInstanceState!=null){    		
            imageFileName=savedInstanceState.getString("imageFilePath");
            if(imageFileName!=null){
            	imageFile=new File(AppConfig.imageDir+"/"+imageFileName);
            }
    	}
        
    	// bindViews must run first, because updateOrderView writes into the views it looks up.
    	bindViews();    	
    	updateOrderView();        
    	// Location updates start only after the views are filled. From then on, fixes arrive at
    	// onReceiveLocation until onDestroy stops the client.
    	startLocation();
    	
        // The static reference is published only after setup is complete.
        currentInstance=this;
    }
    
    /**
     * Creates the client on the application context and asks for high-accuracy fixes every 5000
     * ms, with an address and GPS enabled. This activity is registered as the listener.
     */
    private void startLocation(){
    	//声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回值的坐标类型
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);//返回的定位结果不包含手机机头的方向
        option.setOpenGps(true); 
        option.setProdName("zhuzhuqs");
        locationClient.setLocOption(option);
        //注册位置监听器
        locationClient.registerLocationListener(this);
        //开始定位
        locationClient.start();
    }
    
   @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);        
        // imageFileName is null when no shot was started; onCreate checks for that before
        // rebuilding the file.
        savedInstanceState.putString("imageFilePath", imageFileName);
    }	
	
   /**
    * Only defers to super; the camera file name is restored in onCreate.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);       
   }
   
    private void bindViews(){    	
    	titleView=(TextView)findViewById(R.id.head_title);
    	// Only drivers get the halfway-event header button. For other roles headRightView stays
    	// null and head_right gets no listener, so onClick never sees it. The role must be
    	// non-null.
    	if(order.getRole().equals("driver")){
    		headRightView=(TextView)findViewById(R.id.head_right);
    		headRightView.setText(R.string.halfway_event);
    		headRightView.setVisibility(View.VISIBLE);
    		headRightView.setOnClickListener(this);
    	}    	
    	commitButton=(Button)findViewById(R.id.commit);
    	
    	phoneButton=(Button)findViewById(R.id.icon_phone);
    	entranceView=(TextView)findViewById(R.id.icon_entrance);
    	goodsPhotoView=(ImageView)findViewById(R.id.shoot_goods);
    	billsPhotoView=(ImageView)findViewById(R.id.shoot_bills);
    	
    	addressView=(TextView)findViewById(R.id.address);
    	timeView=(TextView)findViewById(R.id.time);
    	contactView=(TextView)findViewById(R.id.contact);
    	phoneView=(TextView)findViewById(R.id.phone);
    	detailsView=(TextView)findViewById(R.id.orders_details);
    	numberView=(TextView)findViewById(R.id.orders_number);
    	ordersList=(ListView)findViewById(R.id.orders);
    	ordersLayout=(RelativeLayout)findViewById(R.id.rl_orders);   	
    	
    	phoneButton.setOnClickListener(this);
    	findViewById(R.id.head_back).setOnClickListener(this);
    	commitButton.setOnClickListener(this);
    	goodsPhotoView.setOnClickListener(this);
    	billsPhotoView.setOnClickListener(this);    	
    	ordersLayout.setOnClickListener(this);
    	detailsView.setOnClickListener(this);    	
    }
    
    /**
     * Opens the DAOs, marks new orders as seen, then fills the address, time, contact and phone
     * views from either the pickup fields or the delivery fields, chosen by status. For any other
     * status those views keep their layout text. Finishes by refreshing the photo buttons.
     */
    private void updateOrderView(){    	
    	orderEventDao= DbManager.getOrderEventDao(this);
    	eventFileDao= DbManager.getEventFileDao(this);    	
    	StringBuilder builder=new StringBuilder();
        
    	for(Order o : orders){
    		// Any order whose state is 100 is set to 200 and written back through the order DAO.
    		// Orders in other states are not touched.
    		if(o.getState()==100){
    			o.setState(200);
    			DbManager.getOrderDao(this).update(o); 
    		}
    	}
    	
    	// Both the signed and unsigned pickup statuses show pickup data.
    	if(order.getStatus().equals("unPickupSigned")
                || order.getStatus().equals("unPickuped")){
    		titleView.setText("待提货的运单");
    		if(!StringUtils.isEmpty(order.getPickupAddress())){
    			addressView.setText(order.getPickupAddress());
    		}
    		else{
    			addressView.setText("提货地址未填写");
    			addressView.setTextColor(getResources().getColor(R.color.middle_gray));
    		}   		
    		
    		if(!StringUtils.isEmpty(StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime()))){
    			timeView.setText(StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime()));
    		}else{
    			timeView.setText("提货时间未填写");
    		}   		
    		
    		if(!StringUtils.isEmpty(order.getPickupContact())){ 	
    			contactView.setText(order.getPickupContact());
    		}
    		else{
    			contactView.setText("提货联系人未填写");
    			contactView.setTextColor(getResources().getColor(R.color.middle_gray));
    		}    		
    		
    		// Joins the non-empty numbers with a full-width comma. Example: "111" and "222" give
    		// "111，222", and only "222" gives "222" with no separator. With no number at all, the
    		// placeholder is shown and the phone button is hidden; the call_phone listener is
    		// attached only when a number exists.
    		if(!StringUtils.isEmpty(order.getPickupPhone1())){
    			builder.append(order.getPickupPhone1());
    		}
    		if(!StringUtils.isEmpty(order.getPickupPhone2())){
    			if(builder.length()>0){
    				builder.append("，");
    			}
    			builder.append(order.getPickupPhone2());
    		}    		
    		if(builder.length()==0){
    			phoneView.setText("提货联系人电话未填写");
    			phoneView.setTextColor(getResources().getColor(R.color.middle_gray));
    			phoneButton.setVisibility(View.GONE);
    		}
    		else{
    			phoneView.setText(builder.toString());
    			findViewById(R.id.call_phone).setOnClickListener(this);
    		}
    		
    	}
    	else if(order.getStatus().equals("unDeliverySigned")
                || order.getStatus().equals("unDeliveried")){
    		// The stage word used in the placeholders depends on role. For roles other than driver
    		// or warehouse, stageName stays null and the title is left unchanged.
    		String stageName=null;
    		if(order.getRole().equals("driver")){
    			titleView.setText("待交货的运单");
    			stageName="交货";
    		}
    		else if(order.getRole().equals("warehouse")){
    			titleView.setText("待中转的运单");
    			stageName="仓储";
    		}
    		
    		if(!StringUtils.isEmpty(order.getDeliveryContact())){ 			
    			contactView.setText(order.getDeliveryContact());
    		}
    		else{
    			contactView.setText(stageName+"联系人未填写");
    			contactView.setTextColor(getResources().getColor(R.color.middle_gray));
    		}
    		
    		if(!StringUtils.isEmpty(order.getDeliveryAddress())){
    			addressView.setText(order.getDeliveryAddress());
    		}
    		else{
    			addressView.setText(stageName+"地址未填写");
    			addressView.setTextColor(getResources().getColor(R.color.middle_gray));
    		}
    		
    		if(!StringUtils.isEmpty(StringUtils.formatTimeRange(order.getDeliveryStartTime(), order.getDeliveryEndTime()))){
    			timeView.setText(StringUtils.formatTimeRange(order.getDeliveryStartTime(), order.getDeliveryEndTime()));
    		}
    		else{
    			timeView.setText(stageName+"时间未填写");
    		}
    		
    		if(!StringUtils.isEmpty(order.getDeliveryContact())){
    			contactView.setText(order.getDeliveryContact());
    		}
    		
    		// Same joining rule as for pickup phones, applied to the delivery numbers.
    		if(!StringUtils.isEmpty(order.getDeliveryPhone1())){
    			builder.append(order.getDeliveryPhone1());
    		}
    		if(!StringUtils.isEmpty(order.getDeliveryPhone2())){
    			if(builder.length()>0){
    				builder.append("，");
    			}
    			builder.append(order.getDeliveryPhone2());
    		}  		
    		
    		if(builder.length()==0){
    			phoneView.setText(stageName+"联系人电话未填写");
    			phoneButton.setVisibility(View.GONE);
    			phoneView.setTextColor(getResources().getColor(R.color.middle_gray));
    		}
    		else{
    			phoneView.setText(builder.toString());
    			findViewById(R.id.call_phone).setOnClickListener(this);
    		}    		
    	}
    	
    	// Serial numbers are added in list order, so each row position matches the index in
    	// orders. The counter shows only the total; for example, three orders give "...共3单".
    	List<String> serialNumbers=new ArrayList<String>();
		for(Order o : orders){
			serialNumbers.add(o.getSerialNo());
		}		
		numberView.setText("..."+"共"+orders.size()+"单");
		
		//用android内置布局
		ArrayAdapter<String> adapter=new ArrayAdapter<String> (
				this,android.R.layout.simple_list_item_1,serialNumbers);
		ordersList.setOnItemClickListener(new OrderItemClickListener(this));
		
		ordersList.setAdapter(adapter);
		
		// Runs last, because it needs the DAOs opened at the top of this method.
		updatePhotoButtons();
    }
    
    /**
     * 该方法用于根据事件上传的状态，决定是否显示拍摄照片按钮，以及显示什么样的按钮
     */
    private void updatePhotoButtons(){
    	//司机看到的是已进场或进场
    	if(order.getRole().equals("driver")){
    		// The entrance view is active only in the two signed statuses. In the other statuses
    		// it is grayed out and no listener is attached here, and onClick re-checks the status
    		// in any case.
    		if(order.getStatus().equals("unPickupSigned")
                    || order.getStatus().equals("unDeliverySigned")){
    			entranceView.setText("进场");
    			entranceView.setTextColor(getResources().getColor(R.color.orange));
    			findViewById(R.id.entrance).setOnClickListener(this);
    		}
    		else{
    			entranceView.setText("已进场");
    			entranceView.setTextColor(getResources().getColor(R.color.middle_gray));
    		}
    	}
    	//仓储不需要进场
    	else if(order.getRole().equals("warehouse")){
    		entranceView.setVisibility(View.GONE);
    	}
    	
    	// mold selects which events count toward the photo state: "pickup" or "delivery". For any
    	// other status it stays null and the photo check is skipped.
    	String mold=null;

    	if(order.getStatus().equals("unPickupSigned")
                || order.getStatus().equals("unPickuped")){
    		commitButton.setText("确认提货");
    		mold="pickup";
    	}
    	else if(order.getStatus().equals("unDeliverySigned")
                || order.getStatus().equals("unDeliveried")){
    		if(order.getRole().equals("driver")){
    			commitButton.setText("确认交货");
    		}
    		else if(order.getRole().equals("warehouse")){
    			commitButton.setText("确认收货");
    		}
    		mold="delivery";
    	}
    	
    	if(!StringUtils.isEmpty(mold)){
	    	// Gathers, across every order in the batch, the events that have this mold and status
	    	// "0". One matching event for any order is enough to go on.
	    	List<OrderEvent> events=new ArrayList<OrderEvent>();
	    	for(Order o : orders){
	    		events.addAll(orderEventDao.query(null,
	    			"order_id=? and mold=? and status=?", 
	    			new String[]{o.getOrderId(),mold,"0"}, null, null, null, null));
	    	}
	    	
	    	//如果事件已经存在，则更改照片上传按钮的样式和标题
	    	if(events.size()>0){
	    		// Files with mold "1" on any gathered event count as goods photos, and mold "2" as
	    		// bill photos. Example: two orders with one event each, where only one event has a
	    		// mold "1" file, give hasGoodsPhoto true and hasBillsPhoto false.
	    		List<EventFile> goodsFiles=new ArrayList<EventFile>();
	    		List<EventFile> billFiles=new ArrayList<EventFile>();
	    		
	    		for(OrderEvent e : events){
	    			goodsFiles.addAll(eventFileDao.rawQuery(
	    					"select * from event_file where event_id=? and mold=?",
	    					new String[]{""+e.getId(),"1"}));
	    			billFiles.addAll(eventFileDao.rawQuery(
	    					"select * from event_file where event_id=? and mold=?",
	    					new String[]{""+e.getId(),"2"}));
	    		}
	    		
	    		if(goodsFiles.size()>0){
	    			hasGoodsPhoto=true;
	    			goodsPhotoView.setBackgroundResource(R.drawable.camera_btn2);
	    			((TextView)findViewById(R.id.shoot_goods_text)).setText(R.string.edit_goods_photo);
	    		}
	    		else{
	    			hasGoodsPhoto=false;
	    			goodsPhotoView.setBackgroundResource(R.drawable.camera_btn1);
	    			((TextView)findViewById(R.id.shoot_goods_text)).setText(R.string.shoot_goods);
	    		}
	    		
	    		if(billFiles.size()>0){
	    			hasBillsPhoto=true;
	    			billsPhotoView.setBackgroundResource(R.drawable.camera_btn2);
	    			((TextView)findViewById(R.id.shoot_bills_text)).setText(R.string.edit_bills_photo);
	    		}
	    		else{
	    			hasBillsPhoto=false;
	    			billsPhotoView.setBackgroundResource(R.drawable.camera_btn1);
	    			((TextView)findViewById(R.id.shoot_bills_text)).setText(R.string.shoot_bills);
	    		}
	    	}
    	}
    }

	@Override
	public void onClick(View view) {		
		// Every click listener set in this screen routes here by view id.
		int id=view.getId();			
		Intent intent;
		
		switch(id){
		// Both the phone icon and the phone text dial according to the current status.
		case R.id.call_phone:					//客户联系电话的图标
		case R.id.icon_phone:
			dialPhone(order.getStatus());		
			break;
		case R.id.entrance:
			// Re-checks the status, so a stale listener on the entrance view does nothing after
			// signing. It starts the sign upload with mold pickupSign or deliverySign for the
			// whole batch, and the result returns under REQUEST_UPLOAD_EVENTS.
			if(order.getStatus().equals("unPickupSigned")
                    || order.getStatus().equals("unDeliverySigned")){
				intent=new Intent(OrdersOperationActivity.this,UploadEventsActivity.class);
				intent.putExtra("order",order);
				if(order.getStatus().equals("unPickupSigned")){
					intent.putExtra("mold","pickupSign");
				}
				else if(order.getStatus().equals("unDeliverySigned")){
					intent.putExtra("mold","deliverySign");
				}				
				intent.putExtra("is_one_order",false);
				
				//由于list是接口，而ArrayList是其子类，因此需要装型
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("orders",(ArrayList<Order>)orders);
				intent.putExtras(bundle);				
				startActivityForResult(intent,REQUEST_UPLOAD_EVENTS);
			}			
			break;
		case R.id.shoot_goods:
			// Without a goods photo, the system camera is opened. Once one exists, the photo
			// screen is opened for editing instead.
			if(!hasGoodsPhoto){ 
				//判断是否有sdcard，否则无法使用拍照功能
				if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
					break;
				}				
				// The file name is the order id, the marker "20", a 14-digit timestamp to the
				// second, and ".jpg". Example: order id A1 gives A120 followed by the timestamp
				// and .jpg.
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				imageFileName=order.getOrderId()+"20"+fileName+".jpg";
				imageFile=new File(AppConfig.imageDir+"/"+imageFileName);										
				
				File dir=new File(AppConfig.imageDir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				
				imageFile=new File(dir,imageFileName);
				
				// Creates an empty file for the camera to write into. An IOException is only
				// printed, and the camera is launched anyway.
				if(!imageFile.exists()){
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
												
				// Passes a file URI as EXTRA_OUTPUT. The result returns with request code
				// TYPE_GOODS, and onActivityResult then forwards imageFile to the photo screen.
				Uri imageUri=Uri.fromFile(imageFile);				
				intent=new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("orientation",0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
				
				//跳转到系统拍照界面，并传给它文件路径
				startActivityForResult(intent, ShootPhotosActivity.TYPE_GOODS);
			}
			else{
				intent=new Intent(this,ShootPhotosActivity.class);
				intent.putExtra("type", ShootPhotosActivity.TYPE_GOODS);
				intent.putExtra("is_one_order",false);
				intent.putExtra("order", order);
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("orders",(ArrayList<Order>)orders);
				intent.putExtras(bundle);
				
				startActivityForResult(intent,REQUEST_SHOOT_PHOTOS);
			}
			break;
		case R.id.shoot_bills:
			if(!hasBillsPhoto){ 	
				if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
					break;
				}				
				String fileName=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				// Same flow as for goods, but with the marker "10" in the file name and
				// TYPE_RECEIPT as the request code.
				imageFileName=order.getOrderId()+"10"+fileName+".jpg";
				imageFile=new File(AppConfig.imageDir+"/"+imageFileName);								
				
				File dir=new File(AppConfig.imageDir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				imageFile=new File(dir,imageFileName);
								
				if(!imageFile.exists()){
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				imageFile=new File(AppConfig.imageDir+"/"+imageFileName);				
				Uri imageUri=Uri.fromFile(imageFile);				
				intent=new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("orientation",0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
								
				startActivityForResult(intent, ShootPhotosActivity.TYPE_RECEIPT);
			}
			else{				
				intent=new Intent(this,ShootPhotosActivity.class);
				intent.putExtra("type", ShootPhotosActivity.TYPE_RECEIPT);
				intent.putExtra("is_one_order",false);
				intent.putExtra("order", order);
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("orders", (ArrayList<Order>)orders);
				intent.putExtras(bundle);
				
				startActivityForResult(intent, REQUEST_SHOOT_PHOTOS);
			}
			break;
			//跳转到订单列表页
		case R.id.rl_orders:
			// Opens the full order list without expecting a result.
			intent=new Intent(this,OrdersActivity.class);
			Bundle bundle=new Bundle();
			bundle.putParcelableArrayList("orders", (ArrayList<Order>)orders);
			intent.putExtras(bundle);
			
			startActivity(intent);
			break;
		// The checks run in a fixed order. First, a required sign that is still pending prompts
		// for entrance. Next, a required pickup or delivery photo needs both photo flags before
		// the upload starts. Otherwise the upload starts directly. Example: status unPickupSigned,
		// no sign required, photo required, goods photo present and no bill photo give the
		// "请拍摄单据照片" dialog.
		case R.id.commit:		
			if(order.getStatus().equals("unPickupSigned")
                    && order.getPickupSignRequired().equals("true")){
				DialogUtils.showDialog(this,  4,
						"提示","请进行提货入场！", new PickupEntryListener(this));
			}
			else if(order.getStatus().equals("unDeliverySigned")
                    && order.getDeliverySignRequired().equals("true")){
				DialogUtils.showDialog(this,  4,
                    "提示","请进行交货入场！", new DeliveryEntryListener(this));
			}
			
			else if((order.getStatus().equals("unPickuped") || 
				order.getStatus().equals("unPickupSigned")) && 
				order.getPickupPhotoRequired().equals("true")){
				if(hasGoodsPhoto && hasBillsPhoto){
					intent=new Intent(this,UploadEventsActivity.class);
					intent.putExtra("order",order);
					// This branch is reached only with a pickup status, so the mold set here is
					// always "pickup".
					if(order.getStatus().equals("unPickuped")
							|| order.getStatus().equals("unPickupSigned")){
						intent.putExtra("mold","pickup");
					}
					else if(order.getStatus().equals("unDeliveried")
							|| order.getStatus().equals("unDeliverySigned")){
						intent.putExtra("mold","delivery");
					}                    				
					bundle=new Bundle();
					bundle.putParcelableArrayList("orders", (ArrayList<Order>)orders);
					intent.putExtras(bundle);				
					startActivityForResult(intent, REQUEST_UPLOAD_EVENTS);
				}else{
					String message=null;				
					// The message asks for the goods photo first and names the bill photo only
					// when the goods photo is already present.
					if(!hasGoodsPhoto){
						message="请拍摄货物照片";
					}
					else if(!hasBillsPhoto){
						message="请拍摄单据照片";
					}				
					DialogUtils.showDialog(this,  4,"提示",
							message, new PickupPhotoReminderListener(this));					
				}
			}
			else if((order.getStatus().equals("unDeliveried") ||
				order.getStatus().equals("unDeliverySigned")) && 
				order.getDeliveryPhotoRequired().equals("true")){
				if(hasGoodsPhoto && hasBillsPhoto){
					intent=new Intent(this,UploadEventsActivity.class);
					intent.putExtra("order",order);
					// This branch is reached only with a delivery status, so the mold set here is
					// always "delivery".
					if(order.getStatus().equals("unPickuped")
							|| order.getStatus().equals("unPickupSigned")){
						intent.putExtra("mold","pickup");
					}
					else if(order.getStatus().equals("unDeliveried")
							|| order.getStatus().equals("unDeliverySigned")){
						intent.putExtra("mold","delivery");
					}                    					
					bundle=new Bundle();
					bundle.putParcelableArrayList("orders", (ArrayList<Order>)orders);
					intent.putExtras(bundle);				
					startActivityForResult(intent,REQUEST_UPLOAD_EVENTS);
				}
				else{
					String message=null;				
					if(!hasGoodsPhoto){
						message="请拍摄货物照片";
					}
					else if(!hasBillsPhoto){
						message="请拍摄单据照片";
					}
					
					DialogUtils.showDialog(this,  4,"提示",
							message, new DeliveryPhotoReminderListener(this));
				}
			}    
			else{
				// No required step is pending, so the upload starts directly. For a status outside
				// the four handled ones, no mold extra is added.
				intent=new Intent(this,UploadEventsActivity.class);
				intent.putExtra("order",order);
				if(order.getStatus().equals("unPickuped")
						|| order.getStatus().equals("unPickupSigned")){
					intent.putExtra("mold","pickup");
				}
				else if(order.getStatus().equals("unDeliveried")
						|| order.getStatus().equals("unDeliverySigned")){
					intent.putExtra("mold","delivery");
				}                    				
				bundle=new Bundle();
				bundle.putParcelableArrayList("orders", (ArrayList<Order>)orders);
				intent.putExtras(bundle);				
				startActivityForResult(intent, REQUEST_UPLOAD_EVENTS);
			}		
			break;
		case R.id.head_back:
			finish();
			break;
		// Records a halfway event for the whole batch; only drivers have this header button wired.
		case R.id.head_right:
			intent=new Intent(this,UploadEventsActivity.class);
			intent.putExtra("order",order);
			intent.putExtra("mold","halfway");
			bundle=new Bundle();
			bundle.putParcelableArrayList("orders", (ArrayList<Order>)orders);
			intent.putExtras(bundle);				
			startActivityForResult(intent, REQUEST_UPLOAD_EVENTS);
			break;
		}
	}
	
	/**
	 * With both numbers present, a chooser lists them plus a close item. With exactly one,
	 * ACTION_CALL dials it directly, which needs the call permission on Android. With none, or
	 * with a status outside pickup and delivery, nothing happens.
	 */
	private void dialPhone(String status){
		Intent intent;
		if(status.equals("unPickupSigned")
                || status.equals("unPickuped")){ 
			if(!StringUtils.isEmpty(order.getPickupPhone1())
                    && !StringUtils.isEmpty(order.getPickupPhone2())){				
				// The third item closes the chooser. The listener receives the same array so it
				// can map the tapped position to a number.
				final CharSequence[] items={order.getPickupPhone1(),
						order.getPickupPhone2()
						,"关闭"};
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("电话联系");
				builder.setItems(items, 
					new PickupPhoneDialogListener(this,items));
				builder.show();
			}else{
				//当只有其中一个不为空时，拨打电话
				if(!StringUtils.isEmpty(order.getPickupPhone1())
                        && StringUtils.isEmpty(order.getPickupPhone2())){
					intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+order.getPickupPhone1()));
					startActivity(intent);
				}
				else if(StringUtils.isEmpty(order.getPickupPhone1())
                        && !StringUtils.isEmpty(order.getPickupPhone2())){
					intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+order.getPickupPhone2()));
					startActivity(intent);
				}
			}	
		}//end of if
		else if(status.equals("unDeliverySigned")
                || status.equals("unDeliveried")){
			if(!StringUtils.isEmpty(order.getDeliveryPhone1()) && 
				!StringUtils.isEmpty(order.getDeliveryPhone2())){
				
				// Same chooser as for pickup, built from the delivery numbers.
				final CharSequence[] items={order.getDeliveryPhone1(),
					order.getDeliveryPhone2()
					,"关闭"};
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("电话联系");
				builder.setItems(items, 
					new DeliveryPhoneDialogListener(this,items));
				builder.show();
		} else{				
			if(!StringUtils.isEmpty(order.getDeliveryPhone1()) && StringUtils.isEmpty(order.getDeliveryPhone2())){					
				intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+order.getDeliveryPhone1()));
				startActivity(intent);
			}
			else if(StringUtils.isEmpty(order.getDeliveryPhone1()) 
                    && !StringUtils.isEmpty(order.getDeliveryPhone2())){
				intent=new  Intent(Intent.ACTION_CALL,Uri.parse("tel:"+order.getDeliveryPhone2()));
				startActivity(intent);
			}
		}
		}//end of if
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
        super.onActivityResult(requestCode,resultCode, data);
        if(resultCode==Activity.RESULT_OK) {
        	//从事件上传或照片界面返回时，刷新拍照按钮样式
        	if((requestCode==REQUEST_SHOOT_PHOTOS) || (requestCode==REQUEST_UPLOAD_EVENTS)){
        		if(requestCode==REQUEST_UPLOAD_EVENTS){
        			// The upload screen's result replaces the merged order, so later status checks
        			// see the updated state.
        			order=data.getParcelableExtra("order");
        		}
        		updatePhotoButtons();
        	}
        	else if(requestCode == ShootPhotosActivity.TYPE_GOODS || requestCode == ShootPhotosActivity.TYPE_RECEIPT) {
        		Intent photosIntent = new Intent(this,ShootPhotosActivity.class);
    			photosIntent.putExtra("type", requestCode);
    			photosIntent.putExtra("path", imageFile.getAbsolutePath());
    			photosIntent.putExtra("order", order);
    			photosIntent.putExtra("is_one_order",false);
    			Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("orders", (ArrayList<Order>)orders);
				photosIntent.putExtras(bundle);
    			startActivityForResult(photosIntent,REQUEST_SHOOT_PHOTOS);
        	}    		
        }
        else if(imageFile!=null && imageFile.exists() 
        		&& (requestCode==20 || requestCode==10)){
        	imageFile.delete();
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this instance.
		if (currentInstance == this) {
			currentInstance = null;
		}
		
		// The listener is unregistered and the client stopped only when it is running.
		if(locationClient!=null && locationClient.isStarted()){
			locationClient.unRegisterLocationListener(this);
			locationClient.stop();
		}		
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
        if (location == null){
            return;
        }
        //获取定位类型，只处理61和161两种结果
        int error = location.getLocType();
        if (error!=61&&error!=161){                  
            return;
        }
        // Coordinates are always overwritten by an accepted fix. The address is replaced only when
        // a non-empty one arrives, so the previous address otherwise remains.
        longitude = location.getLongitude();
        latitude = location.getLatitude();
		if(location.hasAddr() && !StringUtils.isEmpty(location.getAddrStr())){
			currentAddress=location.getAddrStr();
		}

        // The fix time is parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone, and an empty
        // time falls back to the current clock. If parsing fails, lastLocationTime keeps its old
        // value even though the coordinates were already updated.
        String time=location.getTime();					
		try {
			if(!StringUtils.isEmpty(time)){
				Calendar calendar=Calendar.getInstance();
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");					
				calendar.setTime(dateFormat.parse(time));
				lastLocationTime=calendar.getTimeInMillis();
			}
			else{
				lastLocationTime=System.currentTimeMillis();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
}

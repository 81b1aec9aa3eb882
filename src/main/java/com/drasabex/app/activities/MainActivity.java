/*
 * Drives the main order screen: a three-page ViewPager of order lists (unpicked, executing,
 * warehouse), a sliding drawer with the user's portrait, nickname, medal and menu links, and a
 * batch mode for acting on several orders at once. The shared `currentPage` index picks which
 * fragment every batch, select-all and upload action works on, and `PageChangeListener` keeps it
 * in step while resetting batch state on each page change. The three fragments are held in static
 * fields so the static `setOrderSelection` can reach their adapters, which means `initViewPager`
 * must run before any selection call. A timer fires a heartbeat task every 10 seconds, and
 * EventBus delivers `EventCode.NameCount` posts to `onEvent`.
 */
package com.drasabex.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasabex.app.R;
import com.drasabex.app.activities.OrderOperation.BatchOperationActivity;
import com.drasabex.app.adapter.GroupedOrderAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventCode;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.entity.User;
import com.drasabex.app.fragment.ExecutingOrderFragment;
import com.drasabex.app.fragment.UnPickupOrderFragment;
import com.drasabex.app.fragment.WarehouseOrderFragment;
import com.drasabex.app.service.LocationService;
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.utils.FileDownloader;
import com.drasabex.app.utils.FontUtils;
import com.drasabex.app.utils.ScreenUtils;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.CircleImageView;
import com.drasabex.app.widgets.DialogUtils;
import com.drasabex.app.widgets.slidingmenu.SlidingMenuLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the drawer rows, the toolbar portrait, the batch label, the
 * upload button and the select-all box; the tab labels use `TabClickListener` instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_MAIN = 102;
    private static final int REQUEST_CODE_REFRESH = 98;
    private static final int REQUEST_CODE_BATCH = 99;
    private static final int REQUEST_CODE_SELECT_ALL = 100;
    private static final int REQUEST_CODE_UPLOAD = 101;

    /**
     * Static so that `setOrderSelection`, a static method, can reach each tab's `displayedOrders`
     * and adapter; `initViewPager` replaces all three each time it runs.
     */
    public static UnPickupOrderFragment unPickupFragment;
    public static ExecutingOrderFragment executingFragment;
    public static WarehouseOrderFragment warehouseFragment;

    private FragmentManager fragmentManager;
    private ViewPager vPager;
    /**
     * Order matters: index 0 is unpicked, 1 is executing and 2 is warehouse, matching
     * `currentPage`, the labels and the switch cases below.
     */
    private List<Fragment> fragments;
    private ImageView cursor;
    private TextView text1, text2, text3;

    private OrderPagerAdapter adapterPager;

    /**
     * Order DAO used by `refreshTipVisibility`; it is set in `onCreate` before the first
     * `onResume` reads it.
     */
    GenericDao<Order> dao;

    LinearLayout uploadEventLayout;
    Button uploadButton;
    CheckBox selectAllCheckBox;
    ProgressBar progressBar;

    public CircleImageView ci_portrait;
    public TextView tv_tip;
    public TextView tv_partner;
    public TextView tv_evaluation;
    public ImageView iv_medal;
    public LinearLayout ll_partner;
    public LinearLayout ll_evaluation;
    public LinearLayout ll_help;
    public LinearLayout ll_history;
    public LinearLayout ll_setting;

    public LinearLayout ll_sign_out;
    public RelativeLayout rl_user_info;
    public TextView tv_nickname;
    public TextView tv_count;

    /**
     * Filled from outside this class (the fields are public) and read by `updateGradeMedal` to
     * pick the medal image.
     */
    public int completedCount;
    public int pendingCount;
    public int gradeScore;

    public TextView tv_unpick_tip;
    public TextView tv_transfer_tip;

    public ImageLoader imageLoader;
    public File portraitFile;
    User user;

    /**
     * Created at most once per instance; `onDestroy` cancels the timer, which also stops the task.
     */
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;

    public SlidingMenuLayout slidingMenu;
    public CircleImageView refreshView;
    public TextView batchText;

    /**
     * Page index from 0 to 2, matching the fragments order and the labels text1 to text3.
     */
    public int currentPage = 0;
    private int screenWidth;
    /**
     * One flag shared by all pages; page changes and `resetBatchMode` set it back to false so it
     * never carries over from another tab.
     */
    private boolean allSelected = false;
    boolean otherDeviceDialogShown = false;

    /**
     * Handler bound to this activity so background work can post messages back to the UI thread.
     */
    public Handler handler = new MainMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push SDK is initialised with the application context, so it does not hold on to this
        // activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        setContentView(R.layout.act_main);

        dao = DaoFactory.getOrderDao(this.getApplicationContext());

        // Views come first because the pager's page-change callbacks touch `batchText`,
        // `uploadEventLayout`, `selectAllCheckBox`, `cursor` and the tab labels, all of which must
        // already be found.
        initViews();
        initCursor();
        initTabLabels();
        initViewPager();
        initSlidingMenu();

        // The null checks keep a second timer or task from being created if this code runs again
        // on the same instance.
        if (heartbeatTask == null) {
            heartbeatTask = new HeartbeatTask(this);
        }
        // Runs the task immediately and then every 10 seconds
        if (heartbeatTimer == null) {
            // `java.util.Timer` runs the task on its own background thread, so the task must not
            // touch views directly.
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(heartbeatTask, 0, 10 * 1000);
        }
        // Registration lets EventBus call `onEvent` with `EventCode.NameCount` posts until
        // `onDestroy` unregisters.
        EventBus.getDefault().register(this);
    }

    private void initSlidingMenu() {
        slidingMenu = (SlidingMenuLayout) findViewById(R.id.sm);
        // Drag events of the drawer are handled by `SlidingMenuListener`, which gets this
        // activity.
        slidingMenu.setDragListener(new SlidingMenuListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops future heartbeats; without it the timer thread would keep running after
        // the activity is gone.
        heartbeatTimer.cancel();
    }

    /**
     * Reacts only to the counts 913 and 914; any other count is ignored.
     */
    public void onEvent(EventCode.NameCount nc) {
        switch (nc.getCount()) {
            case 913:
                tv_partner.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                break;
            case 914:
                // For 914 the labels are hidden only when the name is exactly the string "true";
                // any other name leaves them unchanged.
                if (nc.getName().equals("true")) {

                    tv_partner.setVisibility(View.INVISIBLE);
                    tv_tip.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is re-read on every resume, so the drawer shows the current user each time this
        // screen returns.
        user = ZZQSApplication.getInstance().getUser();
        loadUserInfo();
        loadStatistics();
        // Tips are recomputed from the database on each resume, so orders stored while away are
        // reflected.
        refreshTipVisibility();
    }

    private void initViews() {
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        refreshView = (CircleImageView) this.findViewById(R.id.refresh);
        batchText = (TextView) this.findViewById(R.id.batch);
        uploadEventLayout = (LinearLayout) this.findViewById(R.id.rl_to_upload_event);
        uploadButton = (Button) findViewById(R.id.to_upload_event);
        selectAllCheckBox = (CheckBox) this.findViewById(R.id.ck_select_all);

        refreshView.setOnClickListener(this);
        batchText.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);

        // Posts `MainStartupTask` on the main thread 1.5 seconds after view setup, after the first
        // layout pass has had time to run.
        new Handler().postDelayed(new MainStartupTask(this), 1500);

        ci_portrait = (CircleImageView) this.findViewById(R.id.ci_portrait);
        tv_nickname = (TextView) this.findViewById(R.id.tv_nickname);
        tv_count = (TextView) this.findViewById(R.id.tv_count);
        tv_partner = (TextView) this.findViewById(R.id.tv_partner);
        tv_evaluation = (TextView) this.findViewById(R.id.tv_evaluation);
        iv_medal = (ImageView) this.findViewById(R.id.iv_grade);
        ll_partner = (LinearLayout) this.findViewById(R.id.ll_partner);
        ll_partner.setOnClickListener(this);
        ll_evaluation = (LinearLayout) this.findViewById(R.id.ll_evaluation);
        ll_evaluation.setOnClickListener(this);
        ll_help = (LinearLayout) this.findViewById(R.id.ll_help);
        ll_help.setOnClickListener(this);
        ll_history = (LinearLayout) this.findViewById(R.id.ll_history);
        ll_history.setOnClickListener(this);
        ll_setting = (LinearLayout) this.findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(this);
        ll_sign_out = (LinearLayout) this.findViewById(R.id.ll_sign_out);
        ll_sign_out.setOnClickListener(this);
        rl_user_info = (RelativeLayout) this.findViewById(R.id.rl_user_info);
        rl_user_info.setOnClickListener(this);
        tv_tip = (TextView) this.findViewById(R.id.tv_tip);
        TextView partnerIcon = (TextView) this.findViewById(R.id.partner);
        // Each drawer icon is a `TextView` drawn with the icon font; the two zeros are passed to
        // `FontUtils` unchanged for all six icons.
        FontUtils.setIconFont(this, partnerIcon, 0, 0);
        TextView heartIcon = (TextView) this.findViewById(R.id.heart);
        FontUtils.setIconFont(this, heartIcon, 0, 0);
        TextView headphonesIcon = (TextView) this.findViewById(R.id.headphones);
        FontUtils.setIconFont(this, headphonesIcon, 0, 0);
        TextView clockIcon = (TextView) this.findViewById(R.id.clock);
        FontUtils.setIconFont(this, clockIcon, 0, 0);
        TextView setIcon = (TextView) this.findViewById(R.id.set);
        FontUtils.setIconFont(this, setIcon, 0, 0);
        TextView offIcon = (TextView) this.findViewById(R.id.off);
        FontUtils.setIconFont(this, offIcon, 0, 0);
        tv_unpick_tip = (TextView) this.findViewById(R.id.tv_unpick_tip);
        tv_transfer_tip = (TextView) this.findViewById(R.id.tv_transfer_tip);
    }

    private void loadingPortrait(User user) {
        // The local file name is the last path segment of the portrait path; for example, a
        // portrait of "a/b/c.jpg" is saved as `AppConfig.imageDir` plus "/c.jpg".
        String[] paths = user.getPortrait().split("/");
        String filePath = AppConfig.imageDir + "/" + paths[paths.length - 1];
        String url = "http://portrait.example/@" + user.getPortrait();
        // The download runs asynchronously; `AvatarUploadCallback` receives the target path so it
        // can use the saved file once the download finishes.
        FileDownloader.download(this.getApplicationContext(), url, filePath,
                new AvatarUploadCallback(this, filePath));
    }

    private void loadUserInfo() {
        imageLoader = ImageLoader.getInstance();
        // A local portrait file wins when it exists; only when it is missing, or no local path is
        // stored, is the remote portrait downloaded, and with neither nothing is loaded.
        if (!StringUtils.isEmpty(user.getPortraitPath())) {
            portraitFile = new File(user.getPortraitPath());
            if (portraitFile.exists()) {
                // The same image goes to the drawer portrait and to the toolbar's round button, so
                // both show the user.
                imageLoader.displayImage("file://" + portraitFile.getAbsolutePath(), ci_portrait);
                imageLoader.displayImage("file://" + portraitFile.getAbsolutePath(), refreshView);
            } else if (!StringUtils.isEmpty(user.getPortrait())) {
                loadingPortrait(user);
            }
        } else if (!StringUtils.isEmpty(user.getPortrait())) {
            loadingPortrait(user);
        }
        // An empty nickname leaves the label with its layout text and colour.
        if (!StringUtils.isEmpty(user.getNickname())) {
            tv_nickname.setText(user.getNickname());
            tv_nickname.setTextColor(getResources().getColor(R.color.white_to_gray));
        }
    }

    private void loadStatistics() {
        // The request is asynchronous; its result is handled by `OrderStatsCallback`, which is
        // given this activity.
        ApiClient.getInstance(this.getApplicationContext()).getEvaluationStatistics(new OrderStatsCallback(this));
    }

    /**
     * Chooses the drawer medal. At 10 or fewer completed orders the beginner image shows whatever
     * the score; otherwise the score picks bronze below 60, silver from 60 to 79, and gold from
     * 80. For example, completed 25 with score 75 gives silver, and completed 8 with score 95
     * still gives the beginner image.
     */
    final void updateGradeMedal() {
        if (completedCount <= 10) {
            iv_medal.setBackgroundResource(R.drawable.tiro);
        } else if (gradeScore < 60) {
            iv_medal.setBackgroundResource(R.drawable.medal_bronze);
        } else if (gradeScore < 80 && gradeScore >= 60) {
            iv_medal.setBackgroundResource(R.drawable.medal_silver);
        } else if (gradeScore >= 80) {
            iv_medal.setBackgroundResource(R.drawable.medal_gold);
        }
    }

    private void initTabLabels() {
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        // Each label only moves the pager; colours, batch state and `currentPage` are then updated
        // by `PageChangeListener.onPageSelected`.
        text1.setOnClickListener(new TabClickListener(0));
        text2.setOnClickListener(new TabClickListener(1));
        text3.setOnClickListener(new TabClickListener(2));
    }

    private void initViewPager() {
        fragmentManager = getSupportFragmentManager();
        vPager = (ViewPager) findViewById(R.id.vPager);
        // With three pages, a limit of 2 keeps every fragment attached, so all adapters stay alive
        // while the user swipes between tabs.
        vPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<Fragment>();
        unPickupFragment = new UnPickupOrderFragment();
        executingFragment = new ExecutingOrderFragment();
        warehouseFragment = new WarehouseOrderFragment();
        fragments.add(unPickupFragment);
        fragments.add(executingFragment);
        fragments.add(warehouseFragment);
        // The adapter serves the fixed list built above; the list must not change after this
        // point.
        adapterPager = new OrderPagerAdapter(fragmentManager, fragments);
        vPager.setAdapter(adapterPager);
        vPager.setOnPageChangeListener(new PageChangeListener());
        // Opens on `currentPage`, which starts at 0 (the unpicked tab).
        vPager.setCurrentItem(currentPage);
    }

    private void initCursor() {
        cursor = (ImageView) findViewById(R.id.cursor);
        screenWidth = ScreenUtils.getScreenWidth(this.getApplicationContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor
                .getLayoutParams();
        // The cursor spans one third of the screen, one tab; for example, a width of 1080 gives a
        // 360-pixel cursor.
        params.width = screenWidth / 3;
        cursor.setLayoutParams(params);
    }

    private void refreshTipVisibility() {
        // Loads every stored order whose `is_new` column is "100"; only the selection and its
        // argument are passed, and the other query parts are null.
        List<Order> orders = dao.query(null, "is_new=?",
                new String[]{"100"}, null, null,
                null, null);
        // With new orders present the tips are only switched on: the unpicked tip when any new
        // order has the role "driver", the transfer tip when any has "warehouse". A tip with no
        // matching order keeps whatever visibility it had before.
        if (orders.size() != 0) {
            for (Order order : orders) {
                if (order.getRole().equals("driver")) {
                    tv_unpick_tip.setVisibility(View.VISIBLE);
                    break;
                }
            }
            for (Order order : orders) {
                if (order.getRole().equals("warehouse")) {
                    tv_transfer_tip.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            // Both tips are hidden only when there are no new orders at all.
            tv_unpick_tip.setVisibility(View.INVISIBLE);
            tv_transfer_tip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info:
                startActivity(new Intent(this.getApplicationContext(), UserInfoActivity.class));
                slidingMenu.closeMenu();
                break;
            case R.id.ll_partner:
                // Before opening the screen, the "company" preference is stored as false; the help
                // and setting rows below do the same with their own keys.
                AppPrefs.putBoolean("company", false, this.getApplicationContext());
                startActivity(new Intent(this.getApplicationContext(), CompaniesActivity.class));
                slidingMenu.closeMenu();
                break;
            case R.id.ll_evaluation:
                startActivity(new Intent(this.getApplicationContext(), EvaluationActivity.class));
                slidingMenu.closeMenu();
                break;
            case R.id.ll_help:
                AppPrefs.putBoolean("help", false, this.getApplicationContext());
                startActivity(new Intent(this.getApplicationContext(), HelpCenterActivity.class));
                slidingMenu.closeMenu();
                break;
            case R.id.ll_history:
                startActivity(new Intent(this.getApplicationContext(), DeliveryOrderActivity.class));
                slidingMenu.closeMenu();
                break;
            case R.id.ll_setting:
                AppPrefs.putBoolean("setting", false, this.getApplicationContext());
                startActivity(new Intent(this.getApplicationContext(), SettingActivity.class));
                slidingMenu.closeMenu();
                break;
            case R.id.ll_sign_out:
                confirmSignOut();
                break;
            case R.id.refresh:
                // The toolbar portrait acts as the drawer button.
                slidingMenu.openMenu();
                break;
            case R.id.batch:
                // The batch label toggles batch mode on the current tab. Entering batch mode
                // changes the label to cancel, shows the upload bar and sets the button text for
                // that tab; a tab with no displayed orders shows a toast instead.
                switch (currentPage) {
                    case 0:
                        if (!unPickupFragment.adapter.isBatchMode()) {
                            // Only the unpicked tab checks confirmation before entering batch
                            // mode: the first order still "un_confirmed" triggers a toast naming
                            // its serial number, and the method returns with batch mode off.
                            if (unPickupFragment.displayedOrders.size() > 0) {
                                // Batch pickup is refused while any order is still unconfirmed
                                for (Order order : unPickupFragment.displayedOrders) {
                                    if (order.getConfirmStatus().equals("un_confirmed")) {
                                        Toast.makeText(this, order.getSerialNo() + getString(R.string.prompt_batch_un_confirm), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                batchText.setText(R.string.view_tv_cancel);
                                uploadEventLayout.setVisibility(View.VISIBLE);
                                uploadButton.setText(R.string.view_bt_to_pickup);
                                unPickupFragment.adapter.setBatchMode(true);
                            } else {
                                Toast.makeText(this, R.string.prompt_no_un_pickup_order, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Already in batch mode, so the label acts as cancel and everything is
                            // reset.
                            resetBatchMode();
                        }
                        // Refreshes the list in every branch, so the rows show or hide their check
                        // boxes to match the new mode.
                        unPickupFragment.adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The executing tab has no confirmation check, so any non-empty list can
                        // enter batch mode.
                        if (!executingFragment.adapter.isBatchMode()) {
                            if (executingFragment.displayedOrders.size() > 0) {
                                batchText.setText(R.string.view_tv_cancel);
                                uploadEventLayout.setVisibility(View.VISIBLE);
                                uploadButton.setText(R.string.view_bt_to_delivery);
                                executingFragment.adapter.setBatchMode(true);
                            } else {
                                Toast.makeText(this, R.string.prompt_no_un_executing_order, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            resetBatchMode();
                        }
                        executingFragment.adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // The warehouse tab also enters batch mode without a confirmation check;
                        // that check happens only when select-all is pressed.
                        if (!warehouseFragment.adapter.isBatchMode()) {
                            if (warehouseFragment.displayedOrders.size() > 0) {
                                batchText.setText(R.string.view_tv_cancel);
                                uploadEventLayout.setVisibility(View.VISIBLE);
                                uploadButton.setText(R.string.view_bt_to_warehouse_take_over);
                                warehouseFragment.adapter.setBatchMode(true);
                            } else {
                                Toast.makeText(this, R.string.prompt_no_un_warehouse_order, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            resetBatchMode();
                        }
                        warehouseFragment.adapter.notifyDataSetChanged();
                        break;
                }
                break;
            case R.id.ck_select_all:
                // `allSelected`, not the box's checked state, decides whether this click selects
                // or clears; the box text swaps between cancel and the select-all label.
                if (!allSelected) {
                    // The unpicked and warehouse tabs refuse to select all while any displayed
                    // order is "un_confirmed"; the box is unchecked again so it matches
                    // `allSelected`, which stays false.
                    if (currentPage == 0) {
                        for (Order order : unPickupFragment.displayedOrders) {
                            if (order.getConfirmStatus().equals("un_confirmed")) {
                                Toast.makeText(this, order.getSerialNo() + getString(R.string.prompt_batch_un_confirm), Toast.LENGTH_SHORT).show();
                                selectAllCheckBox.setChecked(false);
                                return;
                            }
                        }
                    } else if (currentPage == 2) {
                        for (Order order : warehouseFragment.displayedOrders) {
                            if (order.getConfirmStatus().equals("un_confirmed")) {
                                Toast.makeText(this, order.getSerialNo() + getString(R.string.prompt_batch_un_confirm), Toast.LENGTH_SHORT).show();
                                selectAllCheckBox.setChecked(false);
                                return;
                            }
                        }
                    }
                    // Sets the flag before telling the adapter, so the next click on the box takes
                    // the clearing branch.
                    selectAllCheckBox.setText(R.string.view_tv_cancel);
                    allSelected = true;
                    switch (currentPage) {
                        case 0:
                            unPickupFragment.adapter.setAllSelected(true);
                            unPickupFragment.adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            executingFragment.adapter.setAllSelected(true);
                            executingFragment.adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            warehouseFragment.adapter.setAllSelected(true);
                            warehouseFragment.adapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    selectAllCheckBox.setText(R.string.view_cb_all_select);
                    allSelected = false;
                    switch (currentPage) {
                        case 0:
                            unPickupFragment.adapter.setAllSelected(false);
                            unPickupFragment.adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            executingFragment.adapter.setAllSelected(false);
                            executingFragment.adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            warehouseFragment.adapter.setAllSelected(false);
                            warehouseFragment.adapter.notifyDataSetChanged();
                            break;
                    }
                }
                break;
            case R.id.to_upload_event:
                // Collects the checked orders of the current tab in display order, so
                // `choicedOrders.get(0)` is the first checked row shown.
                List<Order> choicedOrders = new ArrayList<Order>();
                Map<String, Boolean> adapterMap = null;
                List<Order> displayedOrders = null;
                switch (currentPage) {
                    case 0:
                        adapterMap = unPickupFragment.adapter.checkedMap;
                        displayedOrders = unPickupFragment.displayedOrders;
                        break;
                    case 1:
                        adapterMap = executingFragment.adapter.checkedMap;
                        displayedOrders = executingFragment.displayedOrders;
                        break;
                    case 2:
                        adapterMap = warehouseFragment.adapter.checkedMap;
                        displayedOrders = warehouseFragment.displayedOrders;
                        break;
                }
                for (Order order : displayedOrders) {
                    // The adapter's map is keyed by `order.getId()`, and the lookup is unboxed, so
                    // every displayed order must have an entry there.
                    if (adapterMap.get(order.getId())) {
                        choicedOrders.add(order);
                    }
                }
                if (choicedOrders.size() > 0) {
                    // All chosen orders must share the configuration of the first one;
                    // differing addresses or contacts only need a confirmation
                    Order firstOrder = choicedOrders.get(0);
                    // Configurations must match: two empty ones count as equal. For example, a
                    // first order with configuration "x" and another with none gives true and
                    // false, which shows the toast and leaves batch mode; "x" and "y" fails the
                    // equality check below.
                    boolean f_config = (!StringUtils.isEmpty(firstOrder.getConfiguration()));
                    for (Order order : choicedOrders) {
                        boolean t_config = (!StringUtils.isEmpty(order.getConfiguration()));

                        if (f_config != t_config) {
                            Toast.makeText(this, R.string.prompt_choice_diff_configuration_order, Toast.LENGTH_SHORT).show();
                            resetBatchMode();
                            return;
                        }
                        // Since the loop starts with the first order itself, it compares with
                        // itself and always passes.
                        if (f_config && t_config && !firstOrder.getConfiguration().equals(order.getConfiguration())) {
                            Toast.makeText(this, R.string.prompt_choice_diff_configuration_order, Toast.LENGTH_SHORT).show();
                            resetBatchMode();
                            return;
                        }
                        // Address and contact differences only ask for confirmation. The field
                        // checked depends on the tab: pickup address and contact on tab 0,
                        // delivery address and contact on tabs 1 and 2. The first mismatch opens
                        // the dialog and returns, so later orders are not examined here.
                        if (currentPage == 0) {
                            if (!firstOrder.getPickupAddress().equals(order.getPickupAddress())) {
                                showInconsistentDialog(getString(R.string.view_tv_pickup_address), choicedOrders);
                                return;
                            }
                            if (!firstOrder.getPickupContact().equals(order.getPickupContact())) {
                                showInconsistentDialog(getString(R.string.view_tv_pickup_linkman), choicedOrders);
                                return;
                            }
                        } else if (currentPage == 1) {
                            if (!firstOrder.getDeliveryAddress().equals(order.getDeliveryAddress())) {
                                showInconsistentDialog(getString(R.string.view_tv_delivery_address), choicedOrders);
                                return;
                            }
                            if (!firstOrder.getDeliveryContact().equals(order.getDeliveryContact())) {
                                showInconsistentDialog(getString(R.string.view_tv_delivery_linkman), choicedOrders);
                                return;
                            }
                        } else if (currentPage == 2) {
                            if (!firstOrder.getDeliveryAddress().equals(order.getDeliveryAddress())) {
                                showInconsistentDialog(getString(R.string.view_tv_address), choicedOrders);
                                return;
                            }
                            if (!firstOrder.getDeliveryContact().equals(order.getDeliveryContact())) {
                                showInconsistentDialog(getString(R.string.view_tv_linkman), choicedOrders);
                                return;
                            }
                        }
                    }
                    // Batch mode is reset right after the batch screen is started, so this screen
                    // is back in normal mode when the user returns.
                    startBatchOperation(choicedOrders);
                    resetBatchMode();
                } else {
                    // Nothing was checked; batch mode stays on so the user can still pick orders.
                    Toast.makeText(this, R.string.prompt_no_choice_order, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showInconsistentDialog(String string, final List<Order> orders) {
        // The message puts the name of the differing field in the middle of a fixed prompt;
        // `OrderListHandler` receives the chosen orders to act on when the dialog is answered.
        DialogUtils.showDialog(this, 3, "提示", "您所选运单中" + string + "不一致，确定要进行批量操作吗？",
                new OrderListHandler(this, orders));
    }

    void startBatchOperation(List<Order> orders) {
        Intent intent = new Intent(getApplicationContext(), BatchOperationActivity.class);
        // The batch screen receives the orders' `getOrderId()` values, not the `getId()` keys used
        // in the checked map, under the extra name "order_ids".
        ArrayList<String> order_ids = new ArrayList<String>();
        for (Order order : orders) {
            order_ids.add(order.getOrderId());
        }
        intent.putStringArrayListExtra("order_ids", order_ids);
        startActivity(intent);
    }

    final void resetBatchMode() {
        // Clears select-all on all three adapters, because `allSelected` is shared across tabs and
        // a stale selection could show up after a swipe.
        allSelected = false;
        selectAllCheckBox.setText(R.string.view_cb_all_select);
        selectAllCheckBox.setChecked(false);
        unPickupFragment.adapter.setAllSelected(false);
        executingFragment.adapter.setAllSelected(false);
        warehouseFragment.adapter.setAllSelected(false);
        uploadEventLayout.setVisibility(View.GONE);
        // Unlike the selection, batch mode and the batch label are reset only for the tab
        // currently shown.
        if (currentPage == 0) {
            batchText.setText(R.string.view_tv_batch_pickup);
            unPickupFragment.adapter.setBatchMode(false);
            unPickupFragment.adapter.notifyDataSetChanged();
        } else if (currentPage == 1) {
            batchText.setText(R.string.view_tv_batch_delivery);
            executingFragment.adapter.setBatchMode(false);
            executingFragment.adapter.notifyDataSetChanged();
        } else if (currentPage == 2) {
            batchText.setText(R.string.view_tv_batch_warehouse);
            warehouseFragment.adapter.setBatchMode(false);
            warehouseFragment.adapter.notifyDataSetChanged();
        }
    }

    private void resetTabColors() {
        // All three labels go back to dark blue; `onPageSelected` then turns the selected one
        // white.
        text1.setTextColor(getResources().getColor(R.color.dark_blue));
        text2.setTextColor(getResources().getColor(R.color.dark_blue));
        text3.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Sets the checked state of every displayed order in the same group as the given order.
     */
    public static void setOrderSelection(Order item, boolean checked) {
        List<Order> displayedOrders = null;
        GroupedOrderAdapter adapter = null;
        // A warehouse order picks the warehouse tab, a driver order the tab of its status. Any
        // other status leaves displayedOrders and adapter null.
        if (item.getRole().equals("warehouse")) {
            displayedOrders = warehouseFragment.displayedOrders;
            adapter = warehouseFragment.adapter;
        } else if (item.getStatus().equals("unPickupSigned") || item.getStatus().equals("unPickuped")) {
            displayedOrders = unPickupFragment.displayedOrders;
            adapter = unPickupFragment.adapter;
        } else if (item.getStatus().equals("unDeliverySigned") || item.getStatus().equals("unDeliveried")) {
            displayedOrders = executingFragment.displayedOrders;
            adapter = executingFragment.adapter;
        }
        // The role or status must match one of the branches above, or the list and adapter stay
        // null; `item` must also have a non-null group id, because it is compared with each row's
        // id.
        for (Order order : displayedOrders) {
            // Rows without a group id are never changed. For example, with rows of groups g1, g1,
            // g2 and null, checking a g1 item sets both g1 rows and leaves the others unchanged.
            if (order.getGroupId() != null && item.getGroupId().equals(order.getGroupId())) {
                adapter.checkedMap.put(order.getId(), checked);
            }
        }
        // One refresh after the loop updates every changed row at once.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves batch mode if active, otherwise goes to the home screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Batch mode is detected by the label reading cancel. This path hides the upload bar
            // and turns batch mode off for the current tab, but it does not clear `allSelected` or
            // the adapters' select-all state as `resetBatchMode` does.
            if (batchText.getText().equals(getString(R.string.view_tv_cancel))) {
                uploadEventLayout.setVisibility(View.GONE);
                if (currentPage == 0) {
                    batchText.setText(R.string.view_tv_batch_pickup);
                    unPickupFragment.adapter.setBatchMode(false);
                    unPickupFragment.adapter.notifyDataSetChanged();
                } else if (currentPage == 1) {
                    batchText.setText(R.string.view_tv_batch_delivery);
                    executingFragment.adapter.setBatchMode(false);
                    executingFragment.adapter.notifyDataSetChanged();
                } else if (currentPage == 2) {
                    batchText.setText(R.string.view_tv_batch_warehouse);
                    warehouseFragment.adapter.setBatchMode(false);
                    warehouseFragment.adapter.notifyDataSetChanged();
                }
            } else {
                // Outside batch mode, Back goes to the launcher instead of finishing, so this
                // activity and its heartbeat keep running in the background.
                Intent backHome = new Intent("android.intent.action.MAIN");
                backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                backHome.addCategory(Intent.CATEGORY_HOME);
                startActivity(backHome);
            }
            // Returning true consumes Back in both cases; other keys fall through to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class TabClickListener implements View.OnClickListener {

        private int position = 0;

        public TabClickListener(int i) {
            // The position is the pager index this label selects: 0, 1 or 2.
            position = i;
        }

        @Override
        public void onClick(View v) {
            vPager.setCurrentItem(position);
        }
    }

    final void syncOrderStatus() {
        final GenericDao<Order> dao = DaoFactory.getOrderDao(this.getApplicationContext());
        final GenericDao<Company> companyDao = DaoFactory.getCompanyDao(this.getApplicationContext());
        // Driver orders are requested in the four open statuses, warehouse orders only as
        // "unDeliveried", and the company list is requested too. The three requests are
        // independent and their callbacks may finish in any order.
        String[] status = new String[]{"unPickupSigned", "unPickuped", "unDeliverySigned", "unDeliveried"};
        // Both order callbacks get the same order DAO.
        ApiClient.getInstance(this.getApplicationContext()).getOrders(status, "driver", new OrderSyncCallback(this, dao));
        ApiClient.getInstance(this).getOrders(new String[]{"unDeliveried"}, "warehouse", new WarehouseOrderSyncCallback(this, dao));
        ApiClient.getInstance(this.getApplicationContext()).getCompanies(new CompanyLoadCallback(this, companyDao));
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Moves the tab cursor along with the swipe
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor
                    .getLayoutParams();

            // `currentPage` is still the page the swipe started from, because it changes only in
            // `onPageSelected`; `position` is the left of the two visible pages. Each branch
            // offsets the cursor from the start page by the swipe fraction of a third of the
            // screen.
            if (currentPage == 0 && position == 0) {

                // Swiping right from page 0: with a 1080-wide screen and an offset of 0.5,
                // leftMargin is 0.5 × 360 + 0 = 180.
                params.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentPage
                        * (screenWidth / 3));
            } else if (currentPage == 1 && position == 0) {

                // Swiping back toward the left page: with page 1, position 0 and an offset of 0.25
                // on a 1080 screen, leftMargin is -(0.75) × 360 + 360 = 90; as the offset falls to
                // 0, the cursor reaches the left page's slot.
                params.leftMargin = (int) (-(1 - positionOffset)
                        * (screenWidth * 1.0 / 3) + currentPage
                        * (screenWidth / 3));
            } else if (currentPage == 1 && position == 1) {

                params.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentPage
                        * (screenWidth / 3));
            } else if (currentPage == 2 && position == 1) {

                params.leftMargin = (int) (-(1 - positionOffset)
                        * (screenWidth * 1.0 / 3) + currentPage
                        * (screenWidth / 3));
            }
            // Combinations not listed, such as page 0 with position 1, leave the margin as it was.
            cursor.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {

            // Each selection hides the upload bar and shows the batch label again, so a new tab
            // always starts outside batch mode.
            MainActivity.this.resetTabColors();
            MainActivity.this.uploadEventLayout.setVisibility(View.GONE);
            MainActivity.this.batchText.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    batchText.setText(R.string.view_tv_batch_pickup);
                    // A tab's adapter may still be null if its fragment has not built its list
                    // yet; then only the label and colour change, and the select-all state is left
                    // as it was.
                    if (MainActivity.unPickupFragment.adapter != null) {
                        MainActivity.unPickupFragment.adapter.setBatchMode(false);
                        MainActivity.unPickupFragment.adapter.notifyDataSetChanged();
                        allSelected = false;
                        selectAllCheckBox.setText(R.string.view_cb_all_select);
                        selectAllCheckBox.setChecked(false);
                        MainActivity.unPickupFragment.adapter.setAllSelected(false);
                    }
                    text1.setTextColor(Color.WHITE);
                    break;
                case 1:
                    batchText.setText(R.string.view_tv_batch_delivery);
                    if (MainActivity.executingFragment.adapter != null) {
                        MainActivity.executingFragment.adapter.setBatchMode(false);
                        MainActivity.executingFragment.adapter.notifyDataSetChanged();
                        allSelected = false;
                        selectAllCheckBox.setText(R.string.view_cb_all_select);
                        selectAllCheckBox.setChecked(false);
                        MainActivity.executingFragment.adapter.setAllSelected(false);
                    }
                    text2.setTextColor(Color.WHITE);
                    break;
                case 2:
                    batchText.setText(R.string.view_tv_batch_warehouse);
                    if (MainActivity.warehouseFragment.adapter != null) {
                        MainActivity.warehouseFragment.adapter.setBatchMode(false);
                        MainActivity.warehouseFragment.adapter.notifyDataSetChanged();
                        allSelected = false;
                        selectAllCheckBox.setText(R.string.view_cb_all_select);
                        selectAllCheckBox.setChecked(false);
                        MainActivity.warehouseFragment.adapter.setAllSelected(false);
                    }
                    text3.setTextColor(Color.WHITE);
                    break;
            }
            // Updated last, so the scroll math above and any later click see the new tab.
            currentPage = position;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {

        /**
         * This starting list is replaced by the list passed to the constructor.
         */
        List<Fragment> fragments = new ArrayList<Fragment>();

        public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Defers to the base class, which reuses a fragment already added under this position
            // instead of calling `getItem` again.
            return super.instantiateItem(container, position);
        }
    }

    private void confirmSignOut() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setTitle(getString(R.string.prompt_dl_title_1));
        dialog.setMessage(getString(R.string.prompt_dl_login_out));
        // The OK button's logout work is done by `LogoutDialogListener`; the dialog can also be
        // dismissed with Back because it is cancelable.
        dialog.setPositiveButton(getString(R.string.view_bt_ok), new LogoutDialogListener(this));
        dialog.setNegativeButton(getString(R.string.view_tv_cancel), new DismissDialogListener(this));
        dialog.setCancelable(true);
        dialog.show();
    }

    public void confirmOrder(Order order) {
        // The progress dialog is shown before the request and passed to the callback, the only
        // place that can see the upload finish.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        final OrderEvent oe = new OrderEvent();
        oe.setMold("confirm");
        oe.setOrderId(order.getOrderId());
        // Builds a "confirm" event with status 0 for this order.
        oe.setStatus(0);
        // Attach the last known location when the location service has one
        if (LocationService.isLocated && LocationService.lastTrace != null) {
            DriverTrace dri = LocationService.lastTrace;
            oe.setLatitude(dri.getLatitude());
            oe.setLongitude(dri.getLongitude());
            if (!StringUtils.isEmpty(dri.getAddress())) {
                oe.setAddress(dri.getAddress());
            }
            // The trace time is used only when it is non-empty and differs from the fixed time
            // string checked here; otherwise the current time is formatted in the same "yyyy-MM-dd
            // HH:mm:ss" layout.
            if (!StringUtils.isEmpty(dri.getTime()) && !dri.getTime().equals("1970-01-01 00:00:00")) {
                oe.setEventTime(dri.getTime());
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                oe.setEventTime(sdf.format(new Date()));
            }
        }
        final GenericDao<Order> dao = DaoFactory.getOrderDao(this.getApplicationContext());
        final GenericDao<OrderEvent> orderEventDao = DaoFactory.getOrderEventDao(this.getApplicationContext());
        // The order's `getUpdated()` value goes first, and the four null arguments are passed
        // empty; `OrderConfirmCallback` gets the order, the event, both DAOs and the progress
        // dialog to handle the result.
        ApiClient.getInstance(MainActivity.this.getApplicationContext()).uploadEvent(order.getUpdated(), oe, null, null, null, null,
                new OrderConfirmCallback(this, order, oe, dao, orderEventDao, pd));
    }

}

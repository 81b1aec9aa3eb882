/*
 * onCreate fills in the version, wires the four rows and registers an upgrade-status receiver, and
 * onDestroy unregisters that same object, so the two must stay paired. The version row asks
 * UpdateChecker with the running version and passes its replies to VersionCheckHandler. Logout
 * goes through a confirm dialog whose OK and cancel buttons use separate listeners bound to this
 * screen.
 */
package com.drasabex.app.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.drasabex.app.AppConfig;
import com.drasabex.app.R;
import com.drasabex.app.api.UpdateChecker;
import com.drasabex.app.app.ZZQSApplication;

/**
 * 系统设置：版本与升级、修改密码、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The version check's message for "this is the newest version".
     */
    static final int MSG_LATEST_VERSION = UpdateChecker.NO_UPGRADE;
    private UpgradeStatusReceiver upgradeStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.view_tv_system_setting);
        ((TextView) findViewById(R.id.version_code)).setText(AppConfig.versionName);
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.update_version).setOnClickListener(this);
        findViewById(R.id.update_password).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        upgradeStatusReceiver = new UpgradeStatusReceiver(this);
        // Registered with LocalBroadcastManager, so only "UPGRADE_STATUS_BROADCAST" intents sent
        // through it inside this app reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeStatusReceiver,
                new IntentFilter("UPGRADE_STATUS_BROADCAST"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so the receiver does not outlive the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeStatusReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.update_version:
                // Each tap creates a new VersionCheckHandler that receives that check's replies.
                UpdateChecker.getInstance(getApplicationContext()).checkUpdate(ZZQSApplication.getAppVersion(), this,
                        new VersionCheckHandler(this));
                break;
            case R.id.update_password:
                startActivity(new Intent(this, RetrievePwdActivity.class));
                break;
            case R.id.logout:
                // setCancelable(true) lets back or a tap outside close the dialog without logging
                // out.
                new AlertDialog.Builder(this).setTitle(R.string.prompt_dl_title_1).setMessage(R.string.prompt_dl_login_out)
                        .setPositiveButton(R.string.view_bt_ok, new LogoutClickListener(this))
                        .setNegativeButton(R.string.view_tv_cancel, new DismissDialogListener2(this))
                        .setCancelable(true).show();
                break;
            default:
                break;
        }
    }
}

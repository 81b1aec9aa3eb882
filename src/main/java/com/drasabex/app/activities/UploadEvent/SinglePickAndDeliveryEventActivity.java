/*
 * Fills in the base screen for one order: its handler, the layout for pickup or delivery, and a
 * row that opens ActualDeliveryActivity. saveEvent stores the event and its files and hands them
 * to the upload thread. Then it either submits or sends 598 to the handler. The title bar's back
 * and the device's back both run exitPage.
 */
package com.drasabex.app.activities.UploadEvent;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.activities.ActualDeliveryActivity;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.utils.StringUtils;

/**
 * The pickup or delivery event ("mold" pickup or delivery) of one order, with photos, a voice note,
 * a remark, damage and the actual goods. Submitting saves and submits it; leaving with something
 * entered saves it for later (598).
 */
public class SinglePickAndDeliveryEventActivity extends BaseUploadEventActivity {
    TextView actualInfoView;

    @Override
    public void initHandler() {
        handler = new SinglePickDeliveryHandler(this);
    }

    @Override
    public void updateViewsByType() {
        entranceLayout.setVisibility(View.GONE);
        actualInfoView = (TextView) findViewById(R.id.tv_actualInfo);
        findViewById(R.id.rl_actualDelivery).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_actualDelivery).setOnClickListener(this);
        // Any kind other than "pickup" is treated as a delivery, which hides the pickup-only row.
        if (eventType.equals("pickup")) {
            statusText.setText(getString(R.string.view_tv_pickup));
            actualInfoView.setText("填写实际收货信息(选填)");
        } else {
            pickupLayout.setVisibility(View.GONE);
            statusText.setText(getString(R.string.view_tv_delivery));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_actualDelivery) {
            startActivityForResult(new Intent(this, ActualDeliveryActivity.class).putExtra("order", order),
                    ActualDeliveryActivity.REQUEST_CODE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ActualDeliveryActivity.REQUEST_CODE) {
            // The returned order, with its actual goods, replaces this screen's.
            order = data.getParcelableExtra("order");
            // The result must carry "isChange"; only "true" changes the label and its colour.
            if (data.getStringExtra("isChange").equals("true")) {
                actualInfoView.setTextColor(getResources().getColor(R.color.dark_black));
                actualInfoView.setText("修改实际交货信息");
            }
        }
    }

    @Override
    public void saveEvent() {
        // The submit button has already shown its dialog, so only a save on leaving shows one
        // here.
        if (!saving) {
            progressDialog.setMessage(getString(R.string.prompt_dl_saving_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        readInput();
        // Stops while the address is looked up; the geocode answer calls saveEvent again, which
        // repeats every step above.
        if (!locate()) {
            return;
        }
        // pickupChecked is set only when submit is pressed, so a save on leaving keeps its last
        // value or false.
        event.setFlag(pickupChecked ? 1 : 0);
        if (event.getId() > 0) {
            eventDao.update(event);
        } else {
            eventDao.insert(event);
        }
        // Each file is pointed at the event, whose id is now set because the event is stored.
        for (EventFile file : eventFiles) {
            file.setEventId(event.getId());
            if (file.getId() > 0) {
                eventFileDao.update(file);
            } else {
                eventFileDao.insert(file);
            }
        }
        sendEvents();
        if (submitAfterSave) {
            submitEvent("false");
        } else {
            // 598 reports a save without a submit.
            handler.sendEmptyMessage(598);
        }
    }

    @Override
    public void exitPage() {
        // Cleared so the save made on leaving does not submit and shows its own saving dialog.
        saving = false;
        submitAfterSave = false;
        // Only photos and the remark count; a voice note alone does not keep the screen from
        // closing without a save.
        if (eventFiles.size() <= 0 && StringUtils.isEmpty(remarkEdit.getText().toString().trim())) {
            finish();
        } else {
            saveEvent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The device's back key takes the same path as the title bar's back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}

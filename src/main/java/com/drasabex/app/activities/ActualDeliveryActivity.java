/*
 * Builds two parallel lists of Goods from the order's joined fields, lets the list adapter work on
 * them, and turns the edited list into one midway OrderEvent with its photos. Count changes and
 * the damage camera arrive through EventBus codes 917 and 915. After the camera returns,
 * ImageCompressThread runs behind a progress dialog, and uiHandler is where a goods gets marked
 * damaged. The save button may first ask for a lack reason through LackReasonHandler, and every
 * way of saving ends in commit().
 */
package com.drasabex.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.adapter.DeliveryGoodsAdapter;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.EventCode;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DialogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The goods actually picked up or delivered ("order"): per goods the quantity, and whether some
 * are damaged (with a photo) or lacking (with a reason). Saving records the damage and lack on the
 * server as a midway event and hands the order back with "isChange".
 */
public class ActualDeliveryActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE = 105;
    private static final int REQUEST_DAMAGE_PHOTO = 915;
    ProgressDialog progressDialog;
    Order order;
    /**
     * There is one event per screen. commit inserts it only while its id is still 0, so saving
     * again reuses it.
     */
    OrderEvent event = new OrderEvent();
    File photoFile;
    /**
     * These are the photos attached to the event. commit links each one to the event id, stores it
     * and uploads its path.
     */
    List<EventFile> eventFiles = new ArrayList<EventFile>();
    /**
     * The progress dialog is dismissed for any message. A what of 1 marks the goods at
     * damagePosition as damaged, and any other value shows the save-failed toast. damagePosition
     * must still point at the goods the photo was taken for.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                goods.get(damagePosition).setDamaged("true");
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(ActualDeliveryActivity.this, R.string.prompt_save_file_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Two separate Goods objects are built for each index. sourceGoods keeps the counts as parsed,
     * goods takes the changes, and commit compares the two index by index, so both lists must keep
     * the same length and order.
     */
    private final ArrayList<Goods> sourceGoods = new ArrayList<Goods>();
    private final ArrayList<Goods> goods = new ArrayList<Goods>();
    private DeliveryGoodsAdapter adapter;
    /**
     * Set by event 915 before the camera starts, and read by uiHandler when it marks the damage.
     */
    private int damagePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_actual_delivery);
        progressDialog = new ProgressDialog(this);
        // The order must come in the intent extra "order"; without it, the split calls below
        // throw.
        order = getIntent().getParcelableExtra("order");
        ((TextView) findViewById(R.id.head_title)).setText(R.string.title_activity_actual_delivery);
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        // Each field holds one value per goods, joined by /zzqs/. The names decide how many goods
        // there are, and a shorter list gives "" for its missing positions.
        String[] names = split(order.getGoodsNames());
        String[] quantities = split(order.getQuantities());
        String[] units = split(order.getQuantityUnits());
        String[] weights = split(order.getWeights());
        String[] weightUnits = split(order.getWeightUnits());
        String[] volumes = split(order.getVolumes());
        String[] volumeUnits = split(order.getVolumeUnits());
        for (int i = 0; i < names.length; i++) {
            // The Goods length and width slots receive the order's weights and volumes here.
            sourceGoods.add(new Goods(names[i], at(quantities, i), at(units, i), at(weights, i), at(weightUnits, i), at(volumes, i), at(volumeUnits, i)));
            goods.add(new Goods(names[i], at(quantities, i), at(units, i), at(weights, i), at(weightUnits, i), at(volumes, i), at(volumeUnits, i)));
        }
        adapter = new DeliveryGoodsAdapter(this, sourceGoods, goods);
        ((ListView) findViewById(R.id.lv_goods)).setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    /**
     * Empty input gives no goods. Otherwise String.split drops trailing empties, e.g.
     * "a/zzqs/b/zzqs/" gives {"a", "b"}.
     */
    private static String[] split(String joined) {
        return StringUtils.isEmpty(joined) ? new String[0] : joined.split("/zzqs/");
    }

    /**
     * A position out of range gives "", e.g. three names with two quantities leave the third
     * quantity empty.
     */
    private static String at(String[] values, int i) {
        return i < values.length ? values[i] : "";
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 917: a quantity changed, the total is shown again; 915: goods at position are damaged, a
     * photo of the damage is taken.
     */
    public void onEventMainThread(EventCode.IntTriple triple) {
        // Quantities are summed from goods, the edited list, and an empty one counts as 0, e.g.
        // "3", "" and "5" show 8. Non-numeric text would throw NumberFormatException.
        if (triple.getCode() == 917) {
            int total = 0;
            for (Goods item : goods) {
                total += StringUtils.isEmpty(item.getQuantity()) ? 0 : Integer.parseInt(item.getQuantity());
            }
            ((TextView) findViewById(R.id.tv_money)).setText(getString(R.string.view_tv_incomplete_goods_num) + total);
        } else if (triple.getCode() == 915) {
            damagePosition = triple.getPosition();
            // The file name carries the order id and the current time, so each damage photo gets
            // its own file in AppConfig.imageDir. The camera writes the picture there through
            // EXTRA_OUTPUT.
            photoFile = new File(AppConfig.imageDir, order.getOrderId() + "damage" + System.currentTimeMillis() + ".jpg");
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(camera, REQUEST_DAMAGE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera does nothing, so the goods stays unmarked.
        if (requestCode == REQUEST_DAMAGE_PHOTO && resultCode == RESULT_OK) {
            progressDialog.setMessage(getString(R.string.prompt_dl_compressed_image));
            progressDialog.show();
            new ImageCompressThread(this).start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back) {
            finish();
        } else if (v.getId() == R.id.btn_commit) {
            // A reason is asked for only while the event has no remark yet. Once one is given,
            // later saves go straight to commit.
            for (Goods item : goods) {
                if ("true".equals(item.getLacking()) && StringUtils.isEmpty(event.getRemark())) {
                    // The input dialog reports to LackReasonHandler, which decides whether the
                    // save goes ahead.
                    DialogUtils.showInputDialog(this, 7, getString(R.string.prompt_no_lack_reason), new LackReasonHandler());
                    return;
                }
            }
            commit();
        }
    }

    /**
     * Takes the reason for the lacking goods, then saves.
     */
    private class LackReasonHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Empty or null input leaves the remark unset, and nothing is saved.
            if (!StringUtils.isEmpty((String) msg.obj)) {
                event.setRemark((String) msg.obj);
                commit();
            }
        }
    }

    /**
     * Walks both lists together. actual sums the edited counts and planned sums the parsed ones,
     * while changed becomes true once any count differs or any goods is damaged or lacking. E.g.
     * planned 10 and actual 8 give actual quantity "8", set quantity "10" and isChange "true".
     */
    private void commit() {
        int actual = 0;
        int planned = 0;
        boolean changed = false;
        List<String> damagedNames = new ArrayList<String>();
        for (int i = 0; i < goods.size(); i++) {
            Goods item = goods.get(i);
            actual += StringUtils.isEmpty(item.getQuantity()) ? 0 : Integer.parseInt(item.getQuantity());
            planned += StringUtils.isEmpty(sourceGoods.get(i).getQuantity()) ? 0 : Integer.parseInt(sourceGoods.get(i).getQuantity());
            changed |= !item.getQuantity().equals(sourceGoods.get(i).getQuantity()) || "true".equals(item.getDamaged()) || "true".equals(item.getLacking());
            if ("true".equals(item.getDamaged())) {
                damagedNames.add(item.getName());
            }
        }
        order.setActualQuantity(String.valueOf(actual));
        order.setSetQuantity(String.valueOf(planned));
        event.setOrderId(order.getOrderId());
        event.setMold("halfway");
        event.setDamaged(!damagedNames.isEmpty());
        // The damaged names come first, then the lack reason after a space, e.g. damaged A and B
        // with the reason short give "A,B short".
        event.setRemark(TextUtils.join(",", damagedNames) + (StringUtils.isEmpty(event.getRemark()) ? "" : " " + event.getRemark()));
        List<String> photos = new ArrayList<String>();
        for (EventFile file : eventFiles) {
            photos.add(file.getPath());
        }
        // The files below take event.getId(), so the event is stored before them.
        if (event.getId() == 0) {
            DaoFactory.getOrderEventDao(this).insert(event);
        }
        for (EventFile file : eventFiles) {
            file.setEventId(event.getId());
            DaoFactory.getEventFileDao(this).insert(file);
        }
        // isChange is sent as the text "true" or "false", and this intent goes to
        // DeliverySaveCallback.
        Intent result = new Intent().putExtra("order", order).putExtra("isChange", changed ? "true" : "false");
        progressDialog.setMessage(getString(R.string.prompt_dl_submitting));
        progressDialog.show();
        // The upload takes the order's updated value, the event, the photo paths and the combined
        // remark.
        ApiClient.getInstance(getApplicationContext()).uploadEvent(order.getUpdated(), event, null, photos,
                event.getRemark(), null, order, new DeliverySaveCallback(this, result));
    }

    /**
     * One goods of the order, as the driver counts it. The flags are "true" or "false".
     */
    public static class Goods implements Parcelable {
        public static final Creator CREATOR = new GoodsCreator();
        private String name;
        private String quantity;
        private String unit;
        private String length;
        private String lengthUnit;
        private String width;
        private String widthUnit;
        /**
         * Both flags default to "false", so goods built from the order start undamaged and not
         * lacking.
         */
        private String damaged = "false";
        private String lacking = "false";

        Goods(String name, String quantity, String unit, String length, String lengthUnit, String width, String widthUnit) {
            this.name = name;
            this.quantity = quantity;
            this.unit = unit;
            this.length = length;
            this.lengthUnit = lengthUnit;
            this.width = width;
            this.widthUnit = widthUnit;
        }

        /**
         * Reads in the exact order that writeToParcel writes: the seven constructor values, then
         * damaged and lacking. Changing one side means changing the other.
         */
        Goods(Parcel source) {
            this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString());
            damaged = source.readString();
            lacking = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(name);
            parcel.writeString(quantity);
            parcel.writeString(unit);
            parcel.writeString(length);
            parcel.writeString(lengthUnit);
            parcel.writeString(width);
            parcel.writeString(widthUnit);
            parcel.writeString(damaged);
            parcel.writeString(lacking);
        }

        public String getName() {
            return name;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getUnit() {
            return unit;
        }

        public String getLength() {
            return length;
        }

        public String getLengthUnit() {
            return lengthUnit;
        }

        public String getWidth() {
            return width;
        }

        public String getWidthUnit() {
            return widthUnit;
        }

        public String getDamaged() {
            return damaged;
        }

        public void setDamaged(String damaged) {
            this.damaged = damaged;
        }

        public String getLacking() {
            return lacking;
        }

        public void setLacking(String lacking) {
            this.lacking = lacking;
        }
    }
}

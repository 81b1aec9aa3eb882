/*
 * Drives the account screens end to end against the local freight server and upload host. Each
 * test logs a seeded driver in, builds a screen with Robolectric and acts through clicks, dialogs
 * and faked camera or album results. It then waits with StandIns.await until the server's data,
 * the upload host or the stored user shows the change. takePhoto writes a JPEG to the screen's
 * target file and answers the screen's pending camera intent. click presses a button on the newest
 * dialog and idles the main looper so the button's handler runs.
 */
package com.drasabex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.User;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private JSONObject driver(int index) throws Exception {
        // Reads the server's live data, so each call sees every change made since the test began.
        // Index 0 is the driver who logs in with the first phone number.
        return standIns.server.data().getJSONArray("drivers").getJSONObject(index);
    }

    /**
     * Takes a photo as the camera would: a JPEG into the file the screen asked for.
     */
    private static void takePhoto(Activity screen, File target) throws Exception {
        // The camera intent must be the next activity the screen started. It is answered with
        // RESULT_OK and no data, because the screen reads the file it named itself.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(target)) {
            // A 40x30 bitmap compressed as JPEG at quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static void click(int button) {
        // Only the most recent dialog is used, so a dialog that the click itself opens has to be
        // fetched again afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewPortraitIsUploadedAndSavedWithTheUser() throws Exception {
        StandIns.login("13800000001", "123456");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.mobile_phone)).getText().toString());
        screen.findViewById(R.id.rl_name).performClick();
        // The name row is checked only for starting InputActivity with TYPE_NAME; that edit is not
        // carried through here.
        assertEquals(InputActivity.TYPE_NAME, shadowOf(screen).getNextStartedActivity().getIntExtra(InputActivity.INFO_TYPE_KEY, 0));

        screen.findViewById(R.id.rl_head).performClick();
        // Item 0 of the portrait dialog leads to the camera, whose target is the screen's
        // cameraTempFile.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(screen, screen.cameraTempFile);
        String portrait = screen.portraitFile.getAbsolutePath();
        // The wait ends when the server holds the portrait path as driver 0's photo. The same path
        // must then be on the upload host and on the saved user.
        StandIns.await(() -> portrait.equals(driver(0).optString("photo")));
        assertNotNull(standIns.uploads.file(portrait));
        assertEquals(portrait, ZZQSApplication.getInstance().getUser().getPortrait());
    }

    @Test
    public void aFieldIsCheckedThenSavedOrLeftAsItWas() throws Exception {
        StandIns.login("13800000001", "123456");
        Intent phone = new Intent().putExtra(InputActivity.INFO_TYPE_KEY, InputActivity.TYPE_PHONE);
        InputActivity input = Robolectric.buildActivity(InputActivity.class, phone).setup().get();
        // Four digits are rejected with the phone error toast.
        input.inputView.setText("1234");
        input.findViewById(R.id.head_right).performClick();
        assertEquals(input.getString(R.string.prompt_phone_is_error), ShadowToast.getTextOfLatestToast());
        input.inputView.setText("13900000009");
        input.findViewById(R.id.head_right).performClick();
        // A successful save finishes the screen, and that is the signal to check the server and
        // the saved user.
        StandIns.await(input::isFinishing);
        assertEquals("13900000009", driver(0).getString("phone"));
        assertEquals("13900000009", ZZQSApplication.getInstance().getUser().getPhone());

        Intent date = new Intent().putExtra(InputActivity.INFO_TYPE_KEY, InputActivity.TYPE_DRIVING_DATE);
        InputActivity dateInput = Robolectric.buildActivity(InputActivity.class, date).setup().get();
        // Saving before any date is picked gives the no-content toast.
        dateInput.findViewById(R.id.head_right).performClick();
        assertEquals(dateInput.getString(R.string.prompt_no_content), ShadowToast.getTextOfLatestToast());
        dateInput.findViewById(R.id.driver_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from zero, so month 5 is June and the server ends up with
        // 2012-06-18.
        picker.updateDate(2012, 5, 18);
        click(DialogInterface.BUTTON_POSITIVE);
        dateInput.findViewById(R.id.head_right).performClick();
        StandIns.await(dateInput::isFinishing);
        assertEquals("2012-06-18", driver(0).getString("driving_date"));

        // This screen reuses the phone intent. Saving it without typing gives the no-modify toast
        // and finishes at once, so there is nothing to wait for.
        InputActivity unchanged = Robolectric.buildActivity(InputActivity.class, phone).setup().get();
        unchanged.findViewById(R.id.head_right).performClick();
        assertEquals(unchanged.getString(R.string.prompt_no_modify), ShadowToast.getTextOfLatestToast());
        assertTrue(unchanged.isFinishing());
    }

    @Test
    public void platePhotosAreAddedMadeDefaultAndFetchedAgain() throws Exception {
        User user = StandIns.login("13800000001", "123456");
        PlatePhotosActivity plates = Robolectric.buildActivity(PlatePhotosActivity.class, new Intent().putExtra("user", user)).setup().get();
        // The first plate is photographed with the camera (dialog item 0); the second is picked
        // from the album (item 1).
        for (String plate : new String[]{"沪a12345", "浙b67890"}) {
            plates.findViewById(R.id.head_right).performClick();
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(input).getView()).setText(plate);
            // Confirming the plate number opens the photo source dialog read just below.
            click(DialogInterface.BUTTON_POSITIVE);
            if (plate.startsWith("沪")) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                takePhoto(plates, plates.imageFile);
            } else {
                // a small album picture, which needs no scaling
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
                File picked = File.createTempFile("album", ".jpg");
                try (FileOutputStream out = new FileOutputStream(picked)) {
                    Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // The album result carries a file Uri to the 200x150 JPEG as its data.
                shadowOf(plates).receiveResult(shadowOf(plates).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(picked)));
            }
            // count is read once the picture has been handed over. The wait needs remoteNames to
            // reach count + 1 and the server's plate_number to contain this plate.
            int count = plates.localPaths.size();
            StandIns.await(() -> plates.remoteNames.size() == count + 1 && driver(0).optString("plate_number").contains(plate));
        }
        // the album picture was saved from a bitmap of its own, not the recycled original
        assertTrue(!plates.bitmap.isRecycled());
        // Index 1 holds the album picture, the second one added.
        String second = plates.localPaths.get(1);
        assertNotNull(standIns.uploads.file(second));

        GridView grid = (GridView) plates.findViewById(R.id.plate_photos);
        // Idling first lets the grid lay out its cells before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the second cell and confirming moves that plate to the front of both
        // ;-separated lists on the server, number and photo alike.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        StandIns.await(() -> driver(0).getString("plate_number").equals("浙b67890;沪a12345"));
        assertEquals(second, driver(0).getString("plate_photo").split(";")[0]);
        // The first cell's mold view is visible once the default has moved there.
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(0).findViewById(R.id.mold).getVisibility());

        User stored = ZZQSApplication.getInstance().getUser();
        // Deleting the local copies and clearing their paths leaves the next screen only the
        // remote names to work from, so it must download them again.
        for (String path : stored.getLocalPlatePhoto().split(";")) {
            new File(path).delete();
        }
        stored.setLocalPlatePhoto("");
        PlatePhotosActivity again = Robolectric.buildActivity(PlatePhotosActivity.class, new Intent().putExtra("user", stored)).setup().get();
        // Both photos come back as local files, with the default still first among the remote
        // names.
        StandIns.await(() -> again.localPaths.size() == 2);
        assertEquals(second, again.remoteNames.get(0));
        assertTrue(new File(again.localPaths.get(0)).exists());
        // a photo the host no longer has keeps no other from showing
        stored.setPlatePhoto(second + ";gone.jpg");
        stored.setLocalPlatePhoto("");
        PlatePhotosActivity partly = Robolectric.buildActivity(PlatePhotosActivity.class, new Intent().putExtra("user", stored)).setup().get();
        // localPaths must still reach two entries, one for each remote name, even though the host
        // lacks gone.jpg.
        StandIns.await(() -> partly.localPaths.size() == 2);

        // a camera that wrote no file is reported, and the last picture is not saved in its place
        plates.findViewById(R.id.head_right).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("苏c13579");
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Deleting imageFile before the camera result is answered makes the camera appear to have
        // written nothing.
        plates.imageFile.delete();
        shadowOf(plates).receiveResult(shadowOf(plates).getNextStartedActivity(), Activity.RESULT_OK, null);
        StandIns.await(() -> plates.getString(R.string.prompt_unexpected_error_take_photo).equals(ShadowToast.getTextOfLatestToast()));
        // Half a second of looper time lets any delayed save run; imageFile must still not exist
        // afterwards.
        StandIns.idleFor(500);
        assertTrue(!plates.imageFile.exists());
    }

    @Test
    public void anInvitationIsAcceptedAndAPushedOneIsShown() throws Exception {
        StandIns.login("13800000001", "123456");
        CompaniesActivity screen = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
        // Driver 0 is seeded with two invitations.
        StandIns.await(() -> screen.companies.size() == 2);
        ListView list = (ListView) screen.findViewById(R.id.XListView);
        shadowOf(Looper.getMainLooper()).idle();
        // The row accepted is the one whose company has status 1. Rows in the list are offset by
        // its header views.
        int row = screen.companies.get(0).getStatus() == 1 ? 0 : 1;
        list.getChildAt(row + list.getHeaderViewsCount()).findViewById(R.id.accept).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        StandIns.await(() -> screen.getString(R.string.prompt_accept_company_success).equals(ShadowToast.getTextOfLatestToast()));
        // Seed invitation 0 becomes accepted on the server.
        assertEquals("accepted", standIns.server.data().getJSONArray("invitations").getJSONObject(0).getString("status"));

        // A new_invite_company push for company c9 must appear at the head of the open screen's
        // list.
        StandIns.push("{\"type\":\"new_invite_company\",\"company\":{\"_id\":\"c9\",\"name\":\"宁波港运\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("宁波港运", screen.companies.get(0).getCompanyName());
    }

    @Test
    public void anInvitationIsRefusedAndLeavesTheList() throws Exception {
        StandIns.login("13800000002", "654321");
        CompaniesActivity screen = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
        // The second driver has a single invitation. Refusing it empties both the screen's list
        // and the local company table, and marks seed invitation 2 refused.
        StandIns.await(() -> screen.companies.size() == 1);
        ListView list = (ListView) screen.findViewById(R.id.XListView);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.refused).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        StandIns.await(() -> screen.companies.isEmpty());
        assertEquals("refused", standIns.server.data().getJSONArray("invitations").getJSONObject(2).getString("status"));
        assertTrue(DaoFactory.getCompanyDao(screen).query(null, null, null, null, null, null, null).isEmpty());
    }

    @Test
    public void theVersionCheckSaysLatestOrDownloadsTheNewerOneAndSignOutLeaves() throws Exception {
        StandIns.login("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.update_version).performClick();
        StandIns.await(() -> settings.getString(R.string.prompt_is_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        // Publishing version 1028 makes the next check find a newer version. The apk bytes are put
        // on the upload host under the name that app_url ends with.
        standIns.server.data().put("version", new JSONObject().put("version", 1028).put("app_url", "/@zzqs1028.apk"));
        standIns.uploads.put("zzqs1028.apk", new byte[]{80, 75, 3, 4});
        // Clearing the toast history means showedToast below speaks only of this download.
        ShadowToast.reset();
        settings.findViewById(R.id.update_version).performClick();
        // The update prompt is a dialog, and its positive button starts the download.
        StandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        StandIns.await(() -> settings.getString(R.string.prompt_download_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowToast.showedToast(settings.getString(R.string.prompt_download_failed)));
        // The install intent is started from the application rather than the screen, so it is read
        // from the application's shadow.
        Intent install = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        settings.findViewById(R.id.logout).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(ZZQSApplication.getInstance().getUser());
        // Signing out clears the saved user and returns to LaunchActivity.
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}

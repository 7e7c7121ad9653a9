/*
 * Tests the profile screen opened from the head view of the my tab. The avatar test walks the
 * pick-then-crop chain by answering each started-for-result intent by hand. It returns an album
 * URI, writes an 8x8 JPEG into the crop's output file, and checks the image view, the save toast
 * and that the server stores the file's name and identical bytes. The wheel test sets gender and
 * age through dialog wheels and checks the labels, the server's record and the reopened choice.
 * The last test checks that a multipart body repeats exactly.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.model.Result;
import com.evvizo.newtiku.network.MultipartRequest;
import com.evvizo.newtiku.widget.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyDataFragmentTest extends TestSupport {

    private static CreateFragmentActivity openProfile() {
        logIn();
        MainActivity my = mainTab(4);
        click(my, R.id.head);
        return next(CreateFragmentActivity.class);
    }

    @Test
    public void anAlbumPictureIsCroppedShownAsTheAvatarAndUploaded() throws Exception {
        CreateFragmentActivity profile = openProfile();
        assertEquals(PHONE, ((TextView) profile.findViewById(R.id.username)).getText().toString());
        click(profile, R.id.head);
        shadowOf((AlertDialog) waitForDialog()).clickOnItem(0);
        ShadowActivity screen = shadowOf(profile);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with a media URI is what leads the screen to start the crop request
        // read next.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names its output file in EXTRA_OUTPUT; no crop app runs, so the test
        // writes the cropped picture there itself.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.receiveResult(crop.intent, Activity.RESULT_OK, null); // the crop is in its output file
        // A width of 8 shows the view holds the bitmap decoded from the very file the test wrote.
        assertEquals(8, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.head)).getDrawable()).getBitmap().getWidth());

        waitForToast("保存成功");
        Map<String, String> stored = StandInServer.profile(PHONE);
        assertEquals(cropped.getName(), stored.get("headername"));
        // The stored avatar is a URL that the test downloads; its bytes must equal the written
        // file's bytes exactly.
        try (InputStream in = new URL(stored.get("avatar")).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void genderAndAgeWheelsOfferTheirItemsAndKeepTheChoice() {
        CreateFragmentActivity profile = openProfile();
        click(profile, R.id.gender);
        AlertDialog dialog = (AlertDialog) waitForDialog();
        WheelView wheel = dialog.findViewById(R.id.wheel_view_wv);
        // The gender wheel opens on 男 (male); index 1 selects 女 (female).
        assertEquals("男", wheel.getSeletedItem());
        wheel.setSeletion(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_gender)).getText().toString());
        waitFor("the gender on the server", () -> "女".equals(StandInServer.profile(PHONE).get("sex")));

        click(profile, R.id.age);
        dialog = (AlertDialog) waitForDialog();
        wheel = dialog.findViewById(R.id.wheel_view_wv);
        // Index 29 shows as 30, which fits items counting from 1, where index i reads i + 1.
        wheel.setSeletion(29);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("30", ((TextView) profile.findViewById(R.id.tv_age)).getText().toString());
        waitFor("the age on the server", () -> "30".equals(StandInServer.profile(PHONE).get("age")));

        click(profile, R.id.gender);
        // The reopened gender wheel starts on the saved 女 rather than on its first item.
        assertEquals("女", ((WheelView) waitForDialog().findViewById(R.id.wheel_view_wv)).getSeletedItem());
    }

    @Test
    public void aRetriedProfileUploadSendsTheSameBody() {
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "Li");
        MultipartRequest<Result> upload = new MultipartRequest<>(StandInServer.start(), Result.class, null, null, null, fields, new HashMap<>());
        // Two getBody() calls on one request must give equal bytes, since a retried request asks
        // for its body again; a boundary or content built fresh on each call would fail here.
        assertArrayEquals(upload.getBody(), upload.getBody());
    }
}

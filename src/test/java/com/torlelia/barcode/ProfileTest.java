/*
 * Drives the profile flows end to end under Robolectric, from the capture screen's Me button
 * through login, password reset, sign-up, editing, password change, logout, Facebook and Google.
 * Robolectric only records the activities a screen starts, so each test follows them by hand with
 * next and passes results back with returnResult. A ReplacementServer started per test is seeded
 * with accounts, pictures and Facebook users, and afterwards shows what the app sent. System
 * properties feed the Facebook token and the Google person. CouponTest.settle lets background work
 * reach the screen before anything is asserted.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.Country;
import com.torlelia.barcode.profile.PasswordProcessor;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfilePictureLoader;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.server.ReplacementServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profiles from the capture screen's Me button: log in, sign up, edit, passwords, the profile screen, Facebook and Google. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Account JSON that seeds the server. Its pw field is the md5 hex of secret1, so logging in
     * with secret1 matches it and secret2 does not.
     */
    private static final String ANN = "{\"id\":\"7\",\"login\":\"annlee\",\"firstname\":\"Ann\",\"lastname\":\"Lee\","
            + "\"email\":\"ann@example.org\",\"country\":\"83\",\"pw\":\"" + PasswordProcessor.md5Hex("secret1") + "\"}";
    /**
     * Facebook user data served for token-carl. Its fields are expected to prefill the sign-up
     * form; the created account stores the month/day/year birthday as 1990-04-23 and the gender
     * male as m.
     */
    private static final String CARL = "{\"id\":\"10001\",\"first_name\":\"Carl\",\"last_name\":\"Cook\",\"gender\":\"male\","
            + "\"username\":\"carlcook\",\"birthday\":\"04/23/1990\",\"email\":\"carl@example.org\",\"hometown\":{\"name\":\"Lyon\"}}";

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        FreshInstall.reset();
        server = ReplacementServer.start();
        // A location fix, so that the sign-up form's country list does not wait for one.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        // The string location is the value of Context.LOCATION_SERVICE. The shadow's last known
        // location is what getLastKnownLocation returns.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() throws Exception {
        // Background tasks are finished before the server stops, so work still running does not
        // reach a stopped server.
        FreshInstall.finishBackgroundTasks();
        server.stop();
        // System properties live for the whole JVM, so every property a test sets must be in this
        // list or it would carry into the next test.
        for (String property : new String[] {"facebook.access_token", "google.account", "google.person_id",
                "google.given_name", "google.family_name", "google.birthday", "google.gender", "google.image_url"}) {
            System.clearProperty(property);
        }
    }

    /** The capture screen of a second start, after the tutorial of the first. */
    private static CaptureActivity capture() throws Exception {
        // The first launch shows the tutorial; only the second reaches the capture screen, which
        // is why only the second result is cast.
        AppLauncher.launch();
        return (CaptureActivity) AppLauncher.launch();
    }

    /** Taps the Me button and returns the screen it opens. */
    private static Activity me(CaptureActivity capture) throws Exception {
        capture.findViewById(R.id.capture_res_toolbar_me_button).performClick();
        return next(capture);
    }

    /** Starts the screen that the activity asked for last, as the system does. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each call
        // moves exactly one step along the flow.
        return AppLauncher.start(shadowOf(from).getNextStartedActivity());
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // A result is only final once the child has finished, so this guards against passing back
        // a half-set result.
        assertTrue(child.isFinishing());
        // Calls the parent's onActivityResult with the child's own intent as the request, plus the
        // code and data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Whether the field shows the error icon. */
    private static boolean marked(Activity activity, int field) {
        // getCompoundDrawables returns left, top, right and bottom; index 2 is the right one,
        // where EditText.setError puts its icon in a left-to-right layout.
        return ((EditText) activity.findViewById(field)).getCompoundDrawables()[2] != null;
    }

    private static String toastAfterTap(Activity activity, int button) throws Exception {
        // Clears earlier toasts, so a tap that shows none returns null rather than a toast from a
        // previous step.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        CouponTest.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Types each check's values into the fields and taps the button: the check's toast shows, only the field that it
     * marks has the error icon, and typing into that field clears the icon.
     */
    private static void checkRules(Activity activity, int button, int[] fields, int[] marks, String[][] checks) throws Exception {
        // Each row of checks holds one value per field, then the expected toast at index
        // fields.length. marks gives the index of the field that row should mark. For example, the
        // row bobb, secret1 and a valid address expects the too-short toast with mark 0, so only
        // the username field has the icon.
        for (int check = 0; check < checks.length; check++) {
            for (int field = 0; field < fields.length; field++) {
                type(activity, fields[field], checks[check][field]);
            }
            String toast = checks[check][fields.length];
            assertEquals(toast, toastAfterTap(activity, button));
            for (int field = 0; field < fields.length; field++) {
                // The toast is the failure message, so a failing row names its rule.
                assertEquals(toast, field == marks[check], marked(activity, fields[field]));
            }
            // Typing must clear the icon. The b left in the field is harmless because the next row
            // retypes every field, but it stays there after the last row.
            type(activity, fields[marks[check]], "b");
            assertFalse(toast, marked(activity, fields[marks[check]]));
        }
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest dialog is an AlertDialog; any other kind fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted to the main looper, such as dismissal and listener
        // effects, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(Activity activity, String id) {
        // The cache file for a profile id is the id between a leading dot and .png in the app's
        // external files directory; for id 7 it is .7.png.
        return new File(activity.getExternalFilesDir(null), "." + id + ".png");
    }

    /** A user that a start before left logged in. */
    private void loggedIn() throws Exception {
        // The server account and the locally saved profile share id 7 and the md5 of secret1. This
        // is why the password change below accepts secret1 as the current password.
        server.putAccount(ANN, null, null);
        ProfileData ann = new ProfileData("7", "annlee", PasswordProcessor.md5Hex("secret1"), "Ann", "Lee", "f", "Paris", "83",
                "1990-05-06", "ann@example.org", "", null, null);
        DbManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginUser(ann);
    }

    @Test
    public void logInChecksThePairWithTheServiceKeepsTheProfileAndCachesItsPictureUnderItsId() throws Exception {
        server.putAccount(ANN, null, null);
        // The picture served for id 7; after login it must appear in the cache file named by that
        // id.
        server.putPicture("http://id.profile-service.example/data/7.png", CouponTest.png(0xff8844cc));
        CaptureActivity capture = capture();
        Activity start = me(capture);
        assertEquals(StartProfileActivity.class, start.getClass());
        start.findViewById(R.id.start_profile_torlelia).performClick();
        LoginActivity login = (LoginActivity) next(start);

        type(login, R.id.login_username_edit, "annlee");
        type(login, R.id.login_password_edit, "secret2");
        // A wrong password marks both fields, so the screen does not reveal which of the two was
        // wrong.
        assertEquals("Wrong username or password.", toastAfterTap(login, R.id.login_button));
        assertTrue(marked(login, R.id.login_username_edit) && marked(login, R.id.login_password_edit));
        assertFalse(login.isFinishing());
        type(login, R.id.login_password_edit, "secret1");
        // Typing into the password field clears only that field's icon.
        assertFalse(marked(login, R.id.login_password_edit));

        login.findViewById(R.id.login_button).performClick();
        CouponTest.settle();
        // The login screen finishes with result code 64465. The start screen receives it through
        // returnResult and answers by finishing and starting the capture screen.
        assertEquals(64465, shadowOf(login).getResultCode());
        assertEquals("Ann", ProfileSession.getInstance().getProfile().getFirstName());
        assertEquals("7", DbManager.getInstance(login).getLoginUser().getId());
        assertTrue(picture(login, "7").exists());
        returnResult(start, login);
        assertTrue(start.isFinishing());
        // Now that a user is saved, Me opens the profile screen instead of the start screen.
        Activity profile = me((CaptureActivity) next(start));
        assertEquals(ProfileActivity.class, profile.getClass());
        assertTrue(AppLauncher.visibleTexts(profile).contains("annlee"));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyOrUnknownNameAndMailsAKnownOne() throws Exception {
        server.putAccount(ANN, null, null);
        Activity start = me(capture());
        start.findViewById(R.id.start_profile_torlelia).performClick();
        Activity login = next(start);
        login.findViewById(R.id.login_forget_pass).performClick();
        Activity forgot = next(login);

        // An empty name is refused with a toast before anything is sent.
        assertEquals("Please enter your username.", toastAfterTap(forgot, R.id.fpa_done));
        type(forgot, R.id.fpa_username, "nobody");
        assertEquals("This username does not exist.", toastAfterTap(forgot, R.id.fpa_done));
        assertTrue(marked(forgot, R.id.fpa_username));
        type(forgot, R.id.fpa_username, "annlee");
        assertFalse(marked(forgot, R.id.fpa_username));
        forgot.findViewById(R.id.fpa_done).performClick();
        CouponTest.settle();
        assertEquals("An e-mail with a new password was sent to you.", shadowOf(dialog()).getMessage().toString());
        // The server records exactly one password mail, for the known name.
        assertEquals("[annlee]", server.passwordMails().toString());
        // Tapping the dialog's neutral button finishes the screen.
        tap(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void signUpChecksTheFormCreatesTheAccountWithItsPictureAndLogsIn() throws Exception {
        server.putAccount(ANN, null, null);
        Activity start = me(capture());
        start.findViewById(R.id.start_profile_btnCreate).performClick();
        SignUpActivity signUp = (SignUpActivity) next(start);
        CouponTest.settle();
        // After settle the spinner has its list and is expected to select United States.
        assertEquals("United States", signUp.countrySpinner.getSelectedItem().toString());

        // username, password and e-mail: each rule with its toast and the field that it marks
        String[][] checks = {
            {"", "secret1", "bob@example.org", "Please enter a username."},
            {"bob.b", "secret1", "bob@example.org", "Please use letters and numbers only."},
            {"bobb", "secret1", "bob@example.org", "The username is too short. Minimum length is 5."},
            {"annlee", "secret1", "bob@example.org", "This username is already taken."},
            {"bobby", "", "bob@example.org", "Please enter a password."},
            {"bobby", "secret-1", "bob@example.org", "Please use letters and numbers only."},
            {"bobby", "secr1", "bob@example.org", "The password is too short. Minimum length is 6."},
            {"bobby", "secret1", "", "Please enter your e-mail address."},
            {"bobby", "secret1", "bob@example", "This e-mail address is not valid."}};
        int[] fields = {R.id.signup_username_edit, R.id.signup_password_edit, R.id.signup_email_edit};
        // Rows 0 to 3 mark the username, 4 to 6 the password and 7 to 8 the e-mail. Row 3 is taken
        // because the ANN account is on the server.
        int[] marks = {0, 0, 0, 0, 1, 1, 1, 2, 2};
        checkRules(signUp, R.id.signup_button, fields, marks, checks);
        // No failed check may leave a progress dialog open or create an account; account 2 is the
        // id the later valid submit gets.
        assertFalse(signUp.progressDialog.isShowing());
        assertNull(server.account("2"));

        // a wide picture from the gallery keeps its proportions: its middle square fills the avatar
        Bitmap wide = Bitmap.createBitmap(3200, 800, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xff3366cc);
        int[] square = new int[800 * 800];
        Arrays.fill(square, 0xff22aa44);
        wide.setPixels(square, 0, 800, 1200, 0, 800, 800);
        pickFromGallery(signUp, mediaPicture(signUp, CouponTest.png(wide)));
        Bitmap shown = ((BitmapDrawable) signUp.avatarView.getDrawable()).getBitmap();
        // A tenth of the width tells crop from squeeze. If the whole picture were scaled into the
        // avatar, that point would map to x 320 of the original, which is blue. A centre crop
        // shows green everywhere.
        assertEquals(0xff22aa44, shown.getPixel(shown.getWidth() / 10, shown.getHeight() / 2));
        // one from an app that gives no file path replaces it, and so does the next
        Uri picked = Uri.parse("content://com.example.photos/picture/5");
        // The content resolver shadow serves these bytes for a Uri that has no media store row, as
        // from an app that gives no file path.
        shadowOf(signUp.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(CouponTest.png(0xff884400)));
        pickFromGallery(signUp, picked);
        assertNotEquals(0xff22aa44, avatarColor(signUp.avatarView));
        // A third pick replaces the second; its colour is the one the upload check expects later.
        pickFromGallery(signUp, mediaPicture(signUp, CouponTest.png(0xffeeaa00)));

        // After checkRules the username is bobby and the password secret1 from the last row, but
        // the e-mail field holds the b typed to clear its icon. It has to be retyped.
        type(signUp, R.id.signup_email_edit, "bob@example.org");
        type(signUp, R.id.signup_FirstName_edit, "Bob");
        type(signUp, R.id.signup_city_edit, "Paris");
        signUp.findViewById(R.id.signup_button).performClick();
        CouponTest.settle();
        JSONObject bob = server.account("2");
        // The server stores the md5 hex of the password, never the typed text.
        assertEquals("bobby " + PasswordProcessor.md5Hex("secret1") + " Bob Paris",
                bob.getString("login") + " " + bob.getString("pw") + " " + bob.getString("firstname") + " " + bob.getString("city"));
        // The account's country is the id of the country selected in the spinner.
        assertEquals(String.valueOf(((Country) signUp.countrySpinner.getSelectedItem()).getId()), bob.getString("country"));
        Bitmap uploaded = ProfilePictureLoader.loadBitmap("http://id.profile-service.example/data/2.png");
        // The uploaded picture's centre has the colour of the last picked picture.
        assertEquals(0xffeeaa00, uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2));
        assertTrue(picture(signUp, "2").exists());
        assertEquals("bobby", DbManager.getInstance(signUp).getLoginUser().getUsername());
        assertEquals("Your account was created.", shadowOf(dialog()).getMessage().toString());
        tap(dialog(), DialogInterface.BUTTON_NEUTRAL);
        // The screen finishes with result code 186447 only after the dialog's neutral button is
        // tapped.
        assertEquals(186447, shadowOf(signUp).getResultCode());

        returnResult(start, signUp);
        // The session is logged in once the start screen has received the sign-up result.
        assertTrue(ProfileSession.getInstance().isLoggedIn());
        Activity profile = me((CaptureActivity) next(start));
        assertTrue(AppLauncher.visibleTexts(profile).contains("bobby"));
    }

    @Test
    public void editTheProfileAndChangeThePasswordWithItsRules() throws Exception {
        loggedIn();
        ProfileActivity profile = (ProfileActivity) me(capture());
        profile.findViewById(R.id.me_edit_button).performClick();
        CouponTest.settle();
        SignUpActivity edit = (SignUpActivity) next(profile);
        CouponTest.settle();
        assertEquals("Edit profile", edit.header.titleText.getText().toString());
        assertEquals("annlee", edit.usernameEdit.getText().toString());
        assertFalse(edit.usernameEdit.isEnabled());
        // The country is the saved profile's, id 83.
        assertEquals(83, ((Country) edit.countrySpinner.getSelectedItem()).getId());

        // a camera app that wrote the photo to the output file (given below Android 7) and sent no thumbnail
        edit.photoFile = new File(edit.getExternalFilesDir(null), "signup_photo.jpg");
        Files.write(edit.photoFile.toPath(), CouponTest.png(0xff884400));
        edit.findViewById(R.id.signup_avatar_container).performClick();
        shadowOf(dialog().getListView()).performItemClick(0);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(0xff884400, avatarColor(edit.avatarView));

        // a new photo from the camera and a new last name
        edit.findViewById(R.id.signup_avatar_container).performClick();
        shadowOf(dialog().getListView()).performItemClick(0);
        IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 160 by 120 thumbnail returned in the data extra; the uploaded picture is checked at
        // pixel 100, 100 for its colour.
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffcc3333);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        type(edit, R.id.signup_LastName_edit, "Smith");
        edit.findViewById(R.id.signup_button).performClick();
        CouponTest.settle();
        assertEquals("Smith", server.account("7").getString("lastname"));
        assertEquals(0xffcc3333, ProfilePictureLoader.loadBitmap("http://id.profile-service.example/data/7.png").getPixel(100, 100));
        assertEquals("Smith", DbManager.getInstance(edit).getLoginUser().getLastName());
        returnResult(profile, edit);
        // The profile screen shows this toast when it receives the edit screen's result.
        assertEquals("Profile saved.", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.me_edit_button).performClick();
        CouponTest.settle();
        edit = (SignUpActivity) next(profile);
        edit.findViewById(R.id.signup_change_password_btn).performClick();
        ChangePasswordActivity change = (ChangePasswordActivity) next(edit);
        assertEquals("Change the password of your account (annlee)", ((TextView) change.findViewById(R.id.cpa_text)).getText().toString());
        // current, new and confirmation: each rule with its toast and the field that it marks
        String[][] checks = {
            {"", "newpass1", "newpass1", "Please enter your current password."},
            {"secret2", "newpass1", "newpass1", "The current password is wrong."},
            {"secret1", "", "", "Please enter a new password."},
            {"secret1", "new.pass1", "new.pass1", "Please use letters and numbers only."},
            {"secret1", "newp1", "newp1", "The password is too short. Minimum length is 6."},
            {"secret1", "newpass1", "newpass2", "The new passwords do not match."},
            {"secret1", "newpass1", "", "Please confirm the new password."}};
        int[] fields = {R.id.cpa_current_password, R.id.cpa_new_password, R.id.cpa_confirm_password};
        // The empty new password row marks the new field even though the confirmation is empty
        // too, so the new password is checked first. A matching new password with an empty
        // confirmation marks the confirmation.
        int[] marks = {0, 0, 1, 1, 1, 2, 2};
        checkRules(change, R.id.cpa_done, fields, marks, checks);
        assertFalse(change.isFinishing());
        // After checkRules the fields hold secret1, newpass1 and the b that cleared the
        // confirmation's icon; retyping gives a matching pair.
        type(change, R.id.cpa_confirm_password, "newpass1");
        change.findViewById(R.id.cpa_done).performClick();
        CouponTest.settle();
        // The server's pw is now the md5 hex of newpass1.
        assertEquals(PasswordProcessor.md5Hex("newpass1"), server.account("7").getString("pw"));
        // The change screen finishes with result code 9622, and the edit screen answers with the
        // Password changed toast.
        assertEquals(9622, shadowOf(change).getResultCode());
        returnResult(edit, change);
        assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theProfileScreenShowsTheUserAndLogsOutToTheConnectChoices() throws Exception {
        loggedIn();
        CaptureActivity capture = capture();
        // The cached picture is written before the profile screen opens; its colour in the avatar
        // shows the screen reads that file.
        Files.write(picture(capture, "7").toPath(), CouponTest.png(0xff8844cc));
        ProfileActivity profile = (ProfileActivity) me(capture);
        assertTrue(AppLauncher.visibleTexts(profile).contains("annlee"));
        assertEquals(0xff8844cc, avatarColor((ImageView) profile.findViewById(R.id.me_avatare)));

        profile.findViewById(R.id.meLogout).performClick();
        assertEquals("Do you want to log out?", shadowOf(dialog()).getMessage().toString());
        // Declining the dialog keeps the user on screen.
        tap(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppLauncher.visibleTexts(profile).contains("annlee"));
        profile.findViewById(R.id.meLogout).performClick();
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After logout the same screen shows only the title and the three sign-in choices.
        assertEquals("[Me, Sign in with your account, Sign in with Facebook, Sign in with Google]", AppLauncher.visibleTexts(profile).toString());
        assertNull(DbManager.getInstance(profile).getLoginUser());
        // Logout deletes the cached picture as well as the saved user and the session.
        assertFalse(picture(profile, "7").exists());
        assertFalse(ProfileSession.getInstance().isLoggedIn());

        profile.header.scanButton.performClick();
        // The scan button finishes the profile screen with result code 7226.
        assertEquals(7226, shadowOf(profile).getResultCode());
    }

    /** The texts of the sign-up form's fields, from username to city, and of the birthday button. */
    private static String form(SignUpActivity signUp) {
        StringBuilder texts = new StringBuilder();
        for (int field : new int[] {R.id.signup_username_edit, R.id.signup_email_edit, R.id.signup_FirstName_edit,
                R.id.signup_LastName_edit, R.id.signup_phone_edit, R.id.signup_city_edit, R.id.singup_birthday}) {
            // Each text is followed by a bar, so an empty field shows as two bars in a row, as the
            // phone does in the expected forms.
            texts.append(((TextView) signUp.findViewById(field)).getText()).append('|');
        }
        return texts.toString();
    }

    /** The colour in the middle of the avatar that the view shows. */
    private static int avatarColor(ImageView view) {
        Bitmap avatar = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
    }

    /** Picks the picture from the gallery for the sign-up screen. */
    private static void pickFromGallery(SignUpActivity signUp, Uri picked) {
        signUp.findViewById(R.id.signup_avatar_container).performClick();
        // Item 1 of the avatar dialog opens the gallery, which is started with request code 333.
        shadowOf(dialog().getListView()).performItemClick(1);
        IntentForResult gallery = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(333, gallery.requestCode);
        shadowOf(signUp).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Puts the picture in the device's media store and returns its address there. */
    private static Uri mediaPicture(SignUpActivity signUp, byte[] picture) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting a row gives the Uri. The bytes are then written through the resolver, so the
        // app reads the picture back by that Uri; closing the stream completes the write.
        Uri picked = signUp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        OutputStream out = signUp.getContentResolver().openOutputStream(picked);
        out.write(picture);
        out.close();
        return picked;
    }

    /** Taps the choice, lets its background work reach the screen and tells whether the profile screen shows a user. */
    private static boolean connect(ProfileActivity profile, int choice) throws Exception {
        profile.findViewById(choice).performClick();
        CouponTest.settle();
        // Log out is on screen only while a user is shown, so its presence tells whether the
        // connect succeeded.
        return AppLauncher.visibleTexts(profile).contains("Log out");
    }

    @Test
    public void facebookOpensAPrefilledSignUpForAnUnknownIdAndLogsInTheLinkedOne() throws Exception {
        System.setProperty("facebook.access_token", "token-carl");
        server.putFacebookUser("token-carl", CARL, CouponTest.png(0xff3366cc));
        Activity start = me(capture());
        start.findViewById(R.id.start_profile_facebook).performClick();
        CouponTest.settle();
        SignUpActivity signUp = (SignUpActivity) next(start);
        CouponTest.settle();
        // A Facebook sign-up is started with request code 110; Google's uses 109.
        assertEquals(110, signUp.requestCode);
        assertEquals("carlcook|carl@example.org|Carl|Cook||Lyon|04/23/1990|", form(signUp));
        signUp.findViewById(R.id.signup_avatar_container).performClick();
        // The avatar dialog has a third item for the Facebook picture, which item 2 loads after
        // settle.
        assertEquals(3, dialog().getListView().getCount());
        shadowOf(dialog().getListView()).performItemClick(2);
        CouponTest.settle();
        assertEquals(0xff3366cc, avatarColor(signUp.avatarView));
        type(signUp, R.id.signup_password_edit, "secret1");
        signUp.findViewById(R.id.signup_button).performClick();
        CouponTest.settle();
        JSONObject carl = server.account("1");
        // The account keeps the Facebook id 10001 and stores the gender male as m and the birthday
        // 04/23/1990 as 1990-04-23.
        assertEquals("10001 carlcook m 1990-04-23 Lyon", carl.getString("Facebook") + " " + carl.getString("login") + " "
                + carl.getString("gender") + " " + carl.getString("birthdate") + " " + carl.getString("city"));
        tap(dialog(), DialogInterface.BUTTON_NEUTRAL);
        returnResult(start, signUp);

        ProfileActivity profile = (ProfileActivity) me((CaptureActivity) next(start));
        profile.findViewById(R.id.meLogout).performClick();
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        // A token that Facebook refuses changes nothing, and the next try goes through.
        System.setProperty("facebook.access_token", "token-expired");
        assertFalse(connect(profile, R.id.meConnectFacebook));
        assertFalse(profile.progressDialog.isShowing());
        System.setProperty("facebook.access_token", "token-carl");
        assertTrue(connect(profile, R.id.meConnectFacebook));
        assertEquals("1", ProfileSession.getInstance().getProfile().getId());
        // A successful connect caches the account's picture under its id 1.
        assertTrue(picture(profile, "1").exists());
    }

    /**
     * Sets the Google person's properties; the picture address is set separately by the test that
     * needs it.
     */
    private static void googlePerson() {
        System.setProperty("google.account", "doradiaz@example.com");
        System.setProperty("google.person_id", "g-77");
        System.setProperty("google.given_name", "Dora");
        System.setProperty("google.family_name", "Diaz");
        System.setProperty("google.birthday", "1991-02-03");
        System.setProperty("google.gender", "female");
    }

    /** Taps Google on the start screen, chooses the account in the picker and returns the sign-up screen that opens. */
    private static ActivityController<SignUpActivity> googleOnStart(Activity start) throws Exception {
        // Runs pending main-looper work first, so the tap starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.start_profile_google).performClick();
        IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(9000, picker.requestCode);
        // The account picker returns RESULT_OK with no data intent.
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, null);
        CouponTest.settle();
        // Builds the sign-up screen with a controller instead of AppLauncher, so the caller can
        // drive its lifecycle, as the dropped sign-up test does.
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        CouponTest.settle();
        return signUp;
    }

    @Test
    public void googleSignsInThroughTheAccountPickerLinksTheNewAccountAndLogsItInLater() throws Exception {
        googlePerson();
        // putPicture returns the address the picture is served at. A size query is appended, and
        // the avatar must still load from it.
        System.setProperty("google.image_url", server.putPicture("https://lh3.example/dora.jpg", CouponTest.png(0xff22aa44)) + "?sz=50");
        Activity start = me(capture());
        SignUpActivity signUp = googleOnStart(start).get();
        assertEquals(109, signUp.requestCode);
        // Google gives no phone or city, and the birthday keeps its year-month-day form.
        assertEquals("doradiaz|doradiaz@example.com|Dora|Diaz|||1991-02-03|", form(signUp));
        assertEquals(0xff22aa44, avatarColor(signUp.avatarView));
        type(signUp, R.id.signup_password_edit, "secret1");
        signUp.findViewById(R.id.signup_button).performClick();
        CouponTest.settle();
        // The account is linked to the Google person id, and the gender female is stored as f.
        assertEquals("g-77 f", server.account("1").getString("Google") + " " + server.account("1").getString("gender"));
        tap(dialog(), DialogInterface.BUTTON_NEUTRAL);
        returnResult(start, signUp);

        ProfileActivity profile = (ProfileActivity) me((CaptureActivity) next(start));
        profile.findViewById(R.id.meLogout).performClick();
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        CouponTest.settle();
        // The first Google tap shows no user; it only starts the account picker, which is answered
        // just below.
        assertFalse(connect(profile, R.id.meConnectGoogle));
        IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(9000, picker.requestCode);
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, null);
        CouponTest.settle();
        assertTrue(AppLauncher.visibleTexts(profile).contains("doradiaz"));
        assertTrue(picture(profile, "1").exists());
    }

    @Test
    public void aSignUpAfterADroppedGoogleSignUpLinksNoGoogleId() throws Exception {
        googlePerson();
        Activity start = me(capture());
        // The Google sign-up screen is destroyed without submitting. The next plain sign-up must
        // not carry the Google id over.
        googleOnStart(start).pause().stop().destroy();
        start.findViewById(R.id.start_profile_btnCreate).performClick();
        SignUpActivity signUp = (SignUpActivity) next(start);
        CouponTest.settle();
        type(signUp, R.id.signup_username_edit, "erikaberg");
        type(signUp, R.id.signup_password_edit, "secret1");
        type(signUp, R.id.signup_email_edit, "erika@example.org");
        signUp.findViewById(R.id.signup_button).performClick();
        CouponTest.settle();
        assertEquals("erikaberg", server.account("1").getString("login"));
        assertFalse(server.account("1").has("Google"));
    }

    @Test
    public void theStartScreensSignInsNeedANetworkAndLaterGoesBackToScanning() throws Exception {
        Activity start = me(capture());
        // A null active network makes the screen see no connection; connectivity is the value of
        // Context.CONNECTIVITY_SERVICE.
        shadowOf((ConnectivityManager) start.getSystemService("connectivity")).setActiveNetworkInfo(null);
        for (int row : new int[] {R.id.start_profile_torlelia, R.id.start_profile_facebook, R.id.start_profile_google}) {
            start.findViewById(row).performClick();
            assertEquals("A network connection is needed for this. Please connect and try again.",
                    shadowOf(dialog()).getMessage().toString());
            tap(dialog(), DialogInterface.BUTTON_POSITIVE);
            // With no network, each row shows only the dialog and starts nothing.
            assertNull(shadowOf(start).getNextStartedActivity());
        }
        // Later finishes the start screen and goes back to the capture screen.
        start.findViewById(R.id.start_profile_btnLater).performClick();
        assertTrue(start.isFinishing());
        assertEquals(CaptureActivity.class, next(start).getClass());
    }
}

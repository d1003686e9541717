/*
 * Drives the family screens end to end under Robolectric. Each test seeds accounts, caregivers and
 * kids through server calls, then opens Manage Family by way of Settings, the kids page or the
 * onboarding screens. It acts on the views and checks both what is shown and what the server then
 * lists. The helpers share the single screen field, which the @After step tears down. DeviceMedia
 * is registered before every test under the media authority, so camera and gallery picks resolve
 * to a file path the test controls. Colour and avatar pickers are run as real activities, and
 * pickIn feeds their results back to the host.
 */
package com.miriro.whtk;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.fragment.ManageFamilyFragment;
import com.miriro.whtk.ui.*;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.Preference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings → Manage Family and the sign-up onboarding: caregivers and kids. */
public class FamilyJobsTest extends AppTestBase {

	/**
	 * Ids of the add-caregiver form in the order first name, last name, email, phone; type with id
	 * 0 fills them by position, so more than four texts would index past the array.
	 */
	private static final int[] FORM = {R.id.edt_careTaker_FirstName, R.id.edt_careTaker_LastName,
			R.id.edt_careTaker_Email, R.id.edt_careTaker_PhoneNumber};
	/**
	 * The activity under test; tests that open a screen store it here so closeScreen can pause,
	 * stop and destroy it after the test.
	 */
	private ActivityController<? extends Activity> screen;

	/**
	 * Stands in for the device's media provider, with one picture file: the gallery's pick reads
	 * its path; the camera's file is scanned into it (the camera writes through the Uri it gets).
	 */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Static so that the test and the provider instance the app reaches share it: call records
		 * the file the app asks to be scanned, and the tests set it to the file the gallery query
		 * should return.
		 */
		static String path;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection and selection and answers one row whose DATA column holds
		 * path, so any image Uri the app queries resolves to that same path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			row.addRow(new Object[]{path});
			return row;
		}
		/**
		 * Records arg as the path and answers with a fixed content Uri under EXTRA_STREAM; the
		 * camera test reads the recorded path and writes a JPEG there before delivering RESULT_OK.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			path = arg;
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return scanned;
		}
		/**
		 * The remaining operations do nothing and answer null or 0.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Before
	public void deviceMedia() {
		// Registered before each test so the app's queries and calls on MediaStore.AUTHORITY reach
		// DeviceMedia.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	@After
	public void closeScreen() {
		// The field is null when a test fails before opening a screen; the guard keeps a
		// NullPointerException from hiding that failure.
		if (screen != null)
			screen.pause().stop().destroy();
	}

	/** Opens Manage Family from Settings as the account. */
	private Activity openFamily(Account account) {
		// The session is stored first, so that the screens built next run as this account.
		storeSession(account);
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		// The click only records the launch intent on the shadow; it is taken and the queue
		// cleared, so later getNextStartedActivity calls on other screens are not confused with
		// it.
		settings.get().findViewById(R.id.managefamily).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		shadowOf(settings.get()).clearNextStartedActivities();
		settings.pause().stop().destroy();
		// The Settings screen is destroyed first, and the family screen is built from the very
		// intent Settings produced, so its extras match a real launch.
		screen = Robolectric.buildActivity(ManageFamilyFragment.class, intent).setup();
		return screen.get();
	}

	/** The caregiver rows on screen, once there are n. */
	private static ListView rows(Activity family, int n) {
		ListView list = family.findViewById(R.id.careTaker_list);
		// Waits for both the adapter count and the laid-out children to equal n; the count can be
		// reached before layout, and getChildAt would then return null.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n);
		return list;
	}

	/** Presses Edit on row `position`; the row once it shows its edit form. */
	private static View edit(ListView list, int position) {
		list.getChildAt(position).findViewById(R.id.ct_primary_button_edit).performClick();
		// The click only starts the switch; the wait lasts until that row's edit layout is
		// visible, and the row is fetched again afterwards in case the list rebound its views.
		waitFor(() -> list.getChildAt(position).findViewById(R.id.layout_primary_caretaker_top).getVisibility() == View.VISIBLE);
		return list.getChildAt(position);
	}

	private static String text(Object root, int id) {
		// root may be an Activity or any View such as a list row; any other type throws
		// ClassCastException.
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static void type(Activity root, int id, String... texts) {
		// With id 0 the texts go into FORM in order, e.g. four texts fill first name through
		// phone; with any other id each text overwrites the same field, so only the last remains.
		for (int i = 0; i < texts.length; i++)
			((EditText) root.findViewById(id == 0 ? FORM[i] : id)).setText(texts[i]);
	}

	/**
	 * Assumes the most recent dialog is a MaterialDialog and clicks the button for the given
	 * action.
	 */
	private static void press(DialogAction action) {
		((MaterialDialog) latestDialog()).getActionButton(action).performClick();
	}

	/** Picks entry `which` of the open option list and confirms it. */
	private static void choose(int which) {
		// Waits for the list dialog first; as these tests use it, entry 0 leads to the avatar
		// picker, 1 to the camera and 2 to the gallery, and in edit mode 3 keeps the existing
		// photo.
		waitForDialog();
		((MaterialDialog) latestDialog()).setSelectedIndex(which);
		press(DialogAction.POSITIVE);
	}

	/** The screen started `type` for a result; the user taps its grid entry `position`; the result comes back. */
	private static void pickIn(Activity host, Class<? extends Activity> type, int position) {
		// Takes the pending for-result request and checks that it targets the expected picker
		// before building that picker from the same intent.
		IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		ActivityController<? extends Activity> picker = Robolectric.buildActivity(type, request.intent).setup();
		// The grid is found by position: the second child of the first child under
		// android.R.id.content, so a change to the picker's layout breaks this cast.
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(1);
		// Builds a fresh item view for the position and clicks it, so the picker sets its result
		// as it would on a real tap.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// Hands the picker's result code and intent back to the host under the original request,
		// then destroys the picker.
		shadowOf(host).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(),
				shadowOf(picker.get()).getResultIntent());
		picker.pause().stop().destroy();
	}

	/** Types a new kid's name and adds the kid with the first avatar. */
	private static void addWithAvatar(Activity family, String name) {
		// The name goes in first; with an empty name the add button shows an alert instead of the
		// photo options.
		type(family, R.id.edit_child_name, name);
		family.findViewById(R.id.button_child_add).performClick();
		choose(0);
		pickIn(family, ChooseAvatarActivity.class, 0);
	}

	private static void toast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text also satisfies
		// the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static JSONArray caregiversOnServer(Account account, String type) throws Exception {
		// caretaker/list answers a DATA object holding one array per type; the tests read
		// "primary" and "secondary".
		return call("caretaker/list", auth(account)).getJSONObject("DATA").getJSONArray(type);
	}

	/**
	 * Creates the caregiver through the server under me, with fixed last name Stone and phone
	 * 555-123-4567, and returns an Account filled with only the email and user id.
	 */
	private static Account addCaregiver(Account me, String name, String type) throws Exception {
		Account other = new Account();
		other.email = newEmail(name.toLowerCase());
		other.userId = call("caretaker/add", auth(me), "vUserName", name, "vLastName", "Stone", "vPhone", "555-123-4567",
				"eType", type, "vEmail", other.email).getJSONObject("DATA").getString("iUserID");
		return other;
	}

	private static void addKid(Account me, String name) throws Exception {
		// Each kid seeded this way has colour #43A047, avatar 1 and no picture.
		call("child/add", auth(me), "vChildName", name, "vColor", "#43A047", "iAvatarID", "1", "profile_pic", "");
	}

	private static JSONObject onlyKid(Account account) throws Exception {
		// Asserts that exactly one kid exists, so callers rely on the deletes and adds before
		// them.
		JSONArray kids = call("child/list", auth(account)).getJSONArray("DATA");
		assertEquals(1, kids.length());
		return kids.getJSONObject(0);
	}

	private static Activity kidsTab(Activity family) {
		// Returns the same activity so that callers can chain onto openFamily.
		family.findViewById(R.id.kids_tab).performClick();
		return family;
	}

	private static byte[] read(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails; readAllBytes needs Java 9
		// or later.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Waits until the first kid's picture shows the image Universal Image Loader loaded from url. */
	private static void showsPicture(Activity host, String url) {
		// The ImageView is looked up again on every poll, because the kid card may not exist yet.
		waitFor(() -> {
			ImageView image = host.findViewById(R.id.imageview_profile_pic_1);
			// Passes only when the shown bitmap is the very object (==) cached by Universal Image
			// Loader for url, which proves it came from that url and not from a placeholder.
			List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
			return image != null && image.getDrawable() instanceof BitmapDrawable && !loaded.isEmpty()
					&& ((BitmapDrawable) image.getDrawable()).getBitmap() == loaded.get(0);
		});
	}

	private static File jpeg(String path, int width, int height) throws Exception {
		File file = new File(path);
		// A new TYPE_INT_RGB image starts all black; only the size varies between calls, e.g.
		// 40x30 or 50x20, which keeps the files different.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	@Test
	public void viewCaregivers() throws Exception {
		// Ann is the primary account and Bob is added under her as Secondary, so the list shows
		// two rows with Ann's first.
		Account me = newPrimary("Ann");
		Account bob = addCaregiver(me, "Bob", "Secondary");
		ListView list = rows(openFamily(me), 2);
		View mine = list.getChildAt(0), other = list.getChildAt(1);
		assertEquals("Ann Test", text(mine, R.id.primary_textview_name));
		// Ann's own row hides its delete button, while the row stays in the list.
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.ct_primary_button_delete).getVisibility());
		assertEquals("Bob Stone", text(other, R.id.primary_textview_name));
		assertEquals(bob.email, text(other, R.id.primary_textview_mail));
		assertEquals("555-123-4567", text(other, R.id.primary_textview_contact));
		// A Secondary caregiver shows as access to assigned items only.
		assertEquals("Can Access Assigned Items", text(other, R.id.primary_textview_accessType));
	}

	@Test
	public void addSecondaryCaregiverWithNewEmail() throws Exception {
		Account me = newPrimary("Ann");
		Activity family = openFamily(me);
		rows(family, 1);
		String email = newEmail("cara");
		// Id 0 fills the four form fields; "555" is too short, so the first add is refused with
		// the phone toast.
		type(family, 0, "Cara", "Lane", email, "555");
		// Toggling access switches the form to secondary, and the options text changes to the
		// secondary message.
		family.findViewById(R.id.toggleonoff).performClick();
		assertEquals(family.getString(R.string.caregiver_secondary_message), text(family, R.id.txtView_careTaker_Options));
		family.findViewById(R.id.ct_primary_button_add).performClick();
		assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
		// Ten digits pass; the server later holds them as 555-111-2222.
		type(family, R.id.edt_careTaker_PhoneNumber, "5551112222");
		family.findViewById(R.id.ct_primary_button_add).performClick();
		assertEquals("Cara Lane", text(rows(family, 2).getChildAt(1), R.id.primary_textview_name));
		// After a successful add the toggle stays checked, while the email field is cleared.
		assertTrue(((ToggleButton) family.findViewById(R.id.toggleonoff)).isChecked());
		JSONObject cara = caregiversOnServer(me, "secondary").getJSONObject(0);
		assertEquals(email, cara.getString("vEmail"));
		assertEquals("555-111-2222", cara.getString("vPhone"));
		assertEquals("", text(family, R.id.edt_careTaker_Email));
	}

	@Test
	public void addCaregiverWhoHasAnAccountSendsInvite() throws Exception {
		Account me = newPrimary("Ann");
		Account dan = newPrimary("Dan");
		Activity family = openFamily(me);
		rows(family, 1);
		// Dan already has his own primary account, so adding his email triggers the invitation
		// path instead of a plain add.
		type(family, 0, "Dan", "Test", dan.email, "555-555-5555");
		family.findViewById(R.id.ct_primary_button_add).performClick();
		assertTrue(waitForDialog().contains("already has an account"));
		press(DialogAction.POSITIVE);
		waitFor(() -> waitForDialog().equals("Invitation sent successfully"));
		// Dan keeps his Primary type, and Ann's family now lists two primary caregivers, Ann and
		// Dan.
		assertEquals("Primary", logIn(dan).type);
		assertEquals(2, caregiversOnServer(me, "primary").length());
	}

	@Test
	public void caregiverAlreadyInFamilyIsRefused() throws Exception {
		Account me = newPrimary("Ann");
		Account bob = addCaregiver(me, "Bob", "Secondary");
		Activity family = openFamily(me);
		rows(family, 2);
		// The upper-case email is still refused by the local check, so the comparison ignores case
		// and no caregiver is added.
		type(family, 0, "Bob", "Stone", bob.email.toUpperCase(), "555-123-4567");
		family.findViewById(R.id.ct_primary_button_add).performClick();
		assertEquals("This Caregiver already exists", ShadowToast.getTextOfLatestToast());

		// added meanwhile elsewhere: the list on screen does not have it yet, the server refuses it
		Account eve = addCaregiver(me, "Eve", "Primary");
		// Only the email changes; Eve exists on the server, but not in the list on screen.
		type(family, R.id.edt_careTaker_Email, eve.email);
		family.findViewById(R.id.ct_primary_button_add).performClick();
		// Here the refusal comes back from the server as a dialog, not as the local toast.
		waitFor(() -> waitForDialog().equals("This Caregiver already exists"));
		// Two primaries remain, Ann and Eve, so the refused add created nothing.
		assertEquals(2, caregiversOnServer(me, "primary").length());
	}

	@Test
	public void editCaregiverNameAndPhone() throws Exception {
		Account me = newPrimary("Ann");
		addCaregiver(me, "Bob", "Secondary");
		Activity family = openFamily(me);
		// While a row is being edited, the add form at the top is hidden.
		View row = edit(rows(family, 2), 1);
		assertEquals(View.GONE, family.findViewById(R.id.layout_primary_caretaker).getVisibility());
		assertEquals("Bob", text(row, R.id.ct_primary_edit_name));
		// The email cannot be changed in the edit form.
		assertFalse(row.findViewById(R.id.ct_primary_edit_Email).isEnabled());
		((EditText) row.findViewById(R.id.ct_primary_edit_name)).setText("Robert");
		((EditText) row.findViewById(R.id.ct_primary_edit_phone)).setText("5559876543");
		// The phone is entered as bare digits; the server then holds 555-987-6543.
		row.findViewById(R.id.ct_primary_button_add).performClick();
		waitFor(() -> "Robert Stone".equals(text(rows(family, 2).getChildAt(1), R.id.primary_textview_name)));
		JSONObject bob = caregiversOnServer(me, "secondary").getJSONObject(0);
		assertEquals("Robert", bob.getString("vUserName"));
		assertEquals("555-987-6543", bob.getString("vPhone"));
		// Saving closes the edit, and the add form is shown again.
		assertEquals(View.VISIBLE, family.findViewById(R.id.layout_primary_caretaker).getVisibility());
	}

	@Test
	public void changingAccessAsksFirst() throws Exception {
		Account me = newPrimary("Ann");
		addCaregiver(me, "Bob", "Secondary");
		Activity family = openFamily(me);
		View row = edit(rows(family, 2), 1);
		ToggleButton access = row.findViewById(R.id.toggleonoff);
		// Bob starts as Secondary, so the toggle is off.
		assertFalse(access.isChecked());
		access.performClick();
		row.findViewById(R.id.ct_primary_button_add).performClick();
		// Saving a change of access first asks for confirmation.
		assertEquals("Change caregiver access?", ((MaterialDialog) latestDialog()).getTitleView().getText().toString());
		// NEUTRAL dismisses the request: the server still lists only Ann as primary.
		press(DialogAction.NEUTRAL);
		assertEquals(1, caregiversOnServer(me, "primary").length());

		// The toggle is still on, so saving again asks again, and POSITIVE promotes Bob.
		row.findViewById(R.id.ct_primary_button_add).performClick();
		press(DialogAction.POSITIVE);
		waitFor(() -> "Can Access Everything".equals(text(rows(family, 2).getChildAt(1), R.id.primary_textview_accessType)));
		assertEquals(2, caregiversOnServer(me, "primary").length());
	}

	@Test
	public void demotingYourselfForcesLogInAgain() throws Exception {
		Account me = newPrimary("Ann");
		addCaregiver(me, "Bob", "Primary");
		Activity family = openFamily(me);
		// A chat row is stored locally so the test can check that the forced log-out wipes it.
		DatabaseHandler db = new DatabaseHandler(family);
		db.insertChatDetail(me.userId, "Bob", "chat-" + me.userId, "See you at 5", "2024-05-01 10:00:00");
		// Ann edits her own row; turning access off demotes her from Primary.
		View mine = edit(rows(family, 2), 0);
		mine.findViewById(R.id.toggleonoff).performClick();
		mine.findViewById(R.id.ct_primary_button_add).performClick();
		press(DialogAction.POSITIVE);
		// After the change is confirmed, a second dialog explains the reduced access, and its OK
		// ends the session.
		waitFor(() -> waitForDialog().startsWith("You can now only access items assigned to you"));
		press(DialogAction.POSITIVE);
		waitFor(family::isFinishing);
		Intent splash = shadowOf(family).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// a new task in place of the old one: no screen of the session stays
		int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Only these two flags are checked, by masking; other flags on the intent are allowed.
		assertEquals(cleared, splash.getFlags() & cleared);
		// The session's local data is gone: chat rows, the installed HTTP cache, and the stored
		// email and API key (both read as empty strings).
		assertTrue(db.getChatDetails().isEmpty());
		assertNull(HttpResponseCache.getInstalled());
		Preference preference = new Preference(family);
		assertEquals("", preference.getStringValue(family.getString(R.string.pref_email)));
		assertEquals("", preference.getStringValue(family.getString(R.string.pref_X_API_KEY)));
		// The server records Ann as Secondary.
		assertEquals("Secondary", logIn(me).type);
	}

	@Test
	public void deleteCaregiver() throws Exception {
		Account me = newPrimary("Ann");
		addCaregiver(me, "Bob", "Secondary");
		Activity family = openFamily(me);
		// Bob is row 1; his delete asks for confirmation before anything is sent.
		rows(family, 2).getChildAt(1).findViewById(R.id.ct_primary_button_delete).performClick();
		assertEquals("Are you sure you want to delete this Caregiver?", waitForDialog());
		press(DialogAction.POSITIVE);
		rows(family, 1);
		// After the delete, the list drops to one row and the server has no secondary caregiver.
		assertEquals(0, caregiversOnServer(me, "secondary").length());
	}

	@Test
	public void addKidWithColourAndAvatar() throws Exception {
		Account me = newPrimary("Kim");
		Activity family = kidsTab(openFamily(me));
		type(family, R.id.edit_child_name, "Mia");
		family.findViewById(R.id.button_child_color).performClick();
		// Entry 3 of the colour grid is saved on the server as #7CB342.
		pickIn(family, ColorListActivity.class, 3);
		family.findViewById(R.id.button_child_add).performClick();
		choose(0);
		// Avatar grid position 0 is stored as iAvatarID "1".
		pickIn(family, ChooseAvatarActivity.class, 0);
		toast("Added Successfully");
		waitFor(() -> family.findViewById(R.id.textview_child_name_1) != null);
		assertEquals("Mia", text(family, R.id.textview_child_name_1));
		JSONObject mia = onlyKid(me);
		assertEquals("#7CB342", mia.getString("vColor"));
		assertEquals("1", mia.getString("iAvatarID"));
		// The chosen avatar is also saved as a downloadable picture, so vImage is not empty.
		assertTrue(read(mia.getString("vImage")).length > 0);
		showsPicture(family, mia.getString("vImage"));
	}

	@Test
	public void addKidWithPhotoFromCamera() throws Exception {
		Account me = newPrimary("Kim");
		Activity family = kidsTab(openFamily(me));
		type(family, R.id.edit_child_name, "Leo");
		family.findViewById(R.id.button_child_add).performClick();
		// Entry 1 opens the camera, which is expected to be an ACTION_IMAGE_CAPTURE request.
		choose(1);
		IntentForResult camera = shadowOf(family).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// DeviceMedia.call recorded the path the app asked to be scanned; writing the JPEG there
		// before the result acts as the camera's output.
		File photo = jpeg(DeviceMedia.path, 40, 30);
		// The result carries no data intent; the app must find the photo through the recorded
		// path.
		shadowOf(family).receiveResult(camera.intent, Activity.RESULT_OK, null);
		toast("Added Successfully");
		JSONObject leo = onlyKid(me);
		// A photo kid has avatar "0" and, with no colour picked, #EE1F59.
		assertEquals("0", leo.getString("iAvatarID"));
		assertEquals("#EE1F59", leo.getString("vColor"));
		// The server's file is byte for byte the written JPEG.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), read(leo.getString("vImage")));
		showsPicture(family, leo.getString("vImage"));
	}

	@Test
	public void editKidNameColourAndPicture() throws Exception {
		Account me = newPrimary("Kim");
		addKid(me, "Mia");
		Activity family = kidsTab(openFamily(me));
		// The kid card is built asynchronously, so the test waits for its edit button.
		waitFor(() -> family.findViewById(R.id.button_edit_child_detail_1) != null);
		family.findViewById(R.id.button_edit_child_detail_1).performClick();
		assertEquals("Mia", text(family, R.id.edit_child_name));
		type(family, R.id.edit_child_name, "Maya");
		family.findViewById(R.id.button_child_color).performClick();
		pickIn(family, ColorListActivity.class, 3);
		File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "maya.jpg").getPath(), 50, 20);
		// The gallery query in DeviceMedia answers this path for any Uri.
		DeviceMedia.path = photo.getPath();
		family.findViewById(R.id.button_child_add).performClick();
		// Entry 2 opens the gallery as an ACTION_PICK request.
		choose(2);
		IntentForResult gallery = shadowOf(family).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The Uri's id does not matter, because DeviceMedia.query ignores the uri.
		shadowOf(family).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		toast("Edited Successfully");
		JSONObject maya = onlyKid(me);
		assertEquals("Maya", maya.getString("vChildName"));
		assertEquals("#7CB342", maya.getString("vColor"));
		// Replacing the picture with a photo sets the avatar to "0".
		assertEquals("0", maya.getString("iAvatarID"));
		String url = maya.getString("vImage");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), read(url));
		showsPicture(family, url);

		// only the name changes: "Use Existing Photo" keeps the picture on the server
		waitFor(() -> "Maya".equals(text(family, R.id.textview_child_name_1)));
		family.findViewById(R.id.button_edit_child_detail_1).performClick();
		type(family, R.id.edit_child_name, "May");
		family.findViewById(R.id.button_child_add).performClick();
		choose(3);
		waitFor(() -> "May".equals(text(family, R.id.textview_child_name_1)));
		// The picture URL is unchanged, so no new image was uploaded.
		assertEquals(url, onlyKid(me).getString("vImage"));

		// CANCEL after Edit, leaving the tab, and NOPE or Back to a delete each end that mode: the next kid is new
		family.findViewById(R.id.button_edit_child_detail_1).performClick();
		// Pressing add while editing and then NEUTRAL cancels the edit.
		family.findViewById(R.id.button_child_add).performClick();
		waitForDialog();
		press(DialogAction.NEUTRAL);
		// Cancelling clears the name and puts back the colour button's BitmapDrawable background,
		// so the edited kid's colour is not kept.
		assertEquals("", text(family, R.id.edit_child_name));
		assertTrue(family.findViewById(R.id.button_child_color).getBackground() instanceof BitmapDrawable);
		// Zoe is added as a second kid, not as an edit of the first.
		addWithAvatar(family, "Zoe");
		waitFor(() -> family.findViewById(R.id.textview_child_name_2) != null);
		family.findViewById(R.id.button_edit_child_detail_1).performClick();
		family.findViewById(R.id.caregiver_tab).performClick();
		kidsTab(family);
		// Idling the main looper runs work posted by the tab switch before the next add.
		shadowOf(getMainLooper()).idle();
		addWithAvatar(family, "Ivy");
		waitFor(() -> family.findViewById(R.id.textview_child_name_3) != null);
		// Ivy, the third kid, gets the default #EE1F59 and not the colour from the abandoned edit.
		assertEquals("#EE1F59", call("child/list", auth(me)).getJSONArray("DATA").getJSONObject(2).getString("vColor"));
		family.findViewById(R.id.button_delete_child_1).performClick();
		waitForDialog();
		// NEUTRAL on the delete dialog keeps the kid, and Ada is still added as a new (fourth)
		// kid.
		press(DialogAction.NEUTRAL);
		addWithAvatar(family, "Ada");
		waitFor(() -> family.findViewById(R.id.textview_child_name_4) != null);
		family.findViewById(R.id.button_delete_child_1).performClick();
		waitForDialog();
		// Backing out of the delete dialog does the same, so Rhea becomes the fifth kid.
		latestDialog().onBackPressed();
		addWithAvatar(family, "Rhea");
		waitFor(() -> family.findViewById(R.id.textview_child_name_5) != null);

		// a cancelled camera keeps the kid's avatar when only the colour is saved
		family.findViewById(R.id.button_edit_child_detail_2).performClick();
		family.findViewById(R.id.button_child_add).performClick();
		choose(1);
		// The camera comes back cancelled, with no photo.
		shadowOf(family).receiveResult(shadowOf(family).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		family.findViewById(R.id.button_child_add).performClick();
		// Entry 4 saves without a new picture; Zoe, at server index 1, keeps avatar "1".
		choose(4);
		toast("Edited Successfully");
		assertEquals("1", call("child/list", auth(me)).getJSONArray("DATA").getJSONObject(1).getString("iAvatarID"));
	}

	@Test
	public void deleteKid() throws Exception {
		Account me = newPrimary("Kim");
		addKid(me, "Mia");
		Activity family = kidsTab(openFamily(me));
		// Fetched before the delete, so that the wait below can watch the pager's count fall to
		// zero.
		ViewPager pager = family.findViewById(R.id.view_pager);
		waitFor(() -> family.findViewById(R.id.button_delete_child_1) != null);
		family.findViewById(R.id.button_delete_child_1).performClick();
		assertEquals("Are you sure you want to delete this kid?", waitForDialog());
		press(DialogAction.POSITIVE);
		toast("Deleted Successfully");
		waitFor(() -> pager.getAdapter().getCount() == 0);
		// With no kids left, child/list answers SUCCESS "0".
		assertEquals("0", call("child/list", auth(me)).getString("SUCCESS"));

		// deleted meanwhile elsewhere: the server refuses, and the next kid is still added
		addWithAvatar(family, "Leo");
		waitFor(() -> family.findViewById(R.id.button_delete_child_1) != null);
		// The kid is removed through the server while its card is still on screen.
		call("child/delete", auth(me), "iChildID", onlyKid(me).getString("iChildID"));
		family.findViewById(R.id.button_delete_child_1).performClick();
		press(DialogAction.POSITIVE);
		// The server's refusal message is shown as a toast.
		toast("Child not found.");
		addWithAvatar(family, "Zoe");
		toast("Added Successfully");
		// The refused delete does not block the next add: Zoe is the only kid.
		assertEquals("Zoe", onlyKid(me).getString("vChildName"));
	}

	@Test
	public void kidsPageShowsEachKidsColourAndComesBackWhenRecreated() throws Exception {
		Account me = newPrimary("Kim");
		addKid(me, "Mia");
		// The two kids have different colours, so each name tag's colour can be told apart.
		call("child/add", auth(me), "vChildName", "Leo", "vColor", "#7CB342", "iAvatarID", "1", "profile_pic", "");
		storeSession(me);
		screen = Robolectric.buildActivity(ChildrenActivity.class).setup();
		waitFor(() -> screen.get().findViewById(R.id.textview_child_name_2) != null);
		assertEquals(Color.parseColor("#43A047"), tagColour(screen.get(), R.id.textview_child_name_1));
		assertEquals(Color.parseColor("#7CB342"), tagColour(screen.get(), R.id.textview_child_name_2));
		// Recreating the activity rebuilds the pages, and the kids are loaded again.
		screen.recreate();
		waitFor(() -> screen.get().findViewById(R.id.textview_child_name_2) != null);
		assertEquals("Leo", text(screen.get(), R.id.textview_child_name_2));
	}

	private static int tagColour(Activity host, int id) {
		// Reads the name tag's GradientDrawable fill; GradientDrawable.getColor needs API 24 or
		// later and returns a ColorStateList, whose default colour is compared.
		return ((GradientDrawable) host.findViewById(id).getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void secondaryCaregiverCannotChangeTheFamily() throws Exception {
		Account me = newPrimary("Ann");
		addKid(me, "Mia");
		Account bob = addCaregiver(me, "Bob", "Secondary");
		// Bob takes Ann's key as the X-API-KEY header for admin/register and sets his own
		// password, then logs in with it.
		bob.key = me.key;
		bob.password = "secret2";
		call("admin/register", new String[]{"X-API-KEY", bob.key}, "vUserName", "Bob", "vPassword", bob.password,
				"vEmail", bob.email, "ePlatform", "android", "vDeviceToken", "", "vZone", "UTC");
		Activity family = openFamily(logIn(bob));
		ListView list = rows(family, 2);
		// The controls stay on screen but are made inert for a Secondary user: not clickable, not
		// enabled, or not focusable.
		assertFalse(family.findViewById(R.id.ct_primary_button_add).isClickable());
		assertFalse(family.findViewById(R.id.toggleonoff).isEnabled());
		assertFalse(family.findViewById(R.id.edt_careTaker_FirstName).isFocusable());
		for (int i = 0; i < 2; i++) {
			assertFalse(list.getChildAt(i).findViewById(R.id.ct_primary_button_edit).isClickable());
			assertFalse(list.getChildAt(i).findViewById(R.id.ct_primary_button_delete).isClickable());
		}
		kidsTab(family);
		waitFor(() -> family.findViewById(R.id.button_edit_child_detail_1) != null);
		assertFalse(family.findViewById(R.id.button_child_add).isClickable());
		assertFalse(family.findViewById(R.id.button_edit_child_detail_1).isClickable());
		assertFalse(family.findViewById(R.id.button_delete_child_1).isClickable());
		family.findViewById(R.id.button_child_color).performClick();
		// Tapping the colour button starts no picker.
		assertNull(shadowOf(family).getNextStartedActivityForResult());
	}

	@Test
	public void onboardingShowsCaregiversThenKidsInPagesOfFive() throws Exception {
		Account me = newPrimary("Ann");
		// Six kids fill one page of five and one more.
		for (int i = 1; i <= 6; i++)
			addKid(me, "Kid" + i);
		storeSession(me);
		screen = Robolectric.buildActivity(CaregiverActivity.class).setup();
		Activity caregivers = screen.get();
		assertEquals("Ann Test", text(rows(caregivers, 1).getChildAt(0), R.id.primary_textview_name));
		caregivers.findViewById(R.id.txt_Next).performClick();
		Intent next = shadowOf(caregivers).getNextStartedActivity();
		assertEquals(ChildrenActivity.class.getName(), next.getComponent().getClassName());
		// Next starts the kids screen and finishes the caregiver screen.
		assertTrue(caregivers.isFinishing());
		screen.pause().stop().destroy();

		screen = Robolectric.buildActivity(ChildrenActivity.class, next).setup();
		Activity kids = screen.get();
		ViewPager pager = kids.findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null && kids.findViewById(R.id.textview_child_name_5) != null);
		// Two pages: Kid1 to Kid5 on the first, Kid6 alone on the second.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Kid5", text(kids, R.id.textview_child_name_5));
		pager.setCurrentItem(1);
		waitFor(() -> pager.getChildCount() == 2);
		// Once the pager lays out both pages, Kid6 is the first card on page 2.
		assertEquals("Kid6", text(pager.getChildAt(1), R.id.textview_child_name_1));
		kids.findViewById(R.id.txt_Next).performClick();
		Intent home = shadowOf(kids).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Exact equality: Home is started with exactly NEW_TASK and CLEAR_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
	}
}

package com.evsabex.ismartandroid2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.PackageScanActivity;
import com.evsabex.ismartandroid2.ui.activity.SharedAccountActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.PasswordDialog;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.ui.activity.finger.AppKeyPassActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockActivity;
import com.evsabex.ismartandroid2.ui.activity.RegisterActivity;
import com.evsabex.ismartandroid2.ui.activity.UserRegisterVerifyActivity;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.settings.ForgetPasswordActivity;
import com.evsabex.ismartandroid2.ui.settings.ManagerPasswordSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.settings.UserQRActivity;
import com.evsabex.ismartandroid2.ui.settings.UserSettingActivity;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.evsabex.ismartandroid2.ui.settings.ResetPasswordActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.sdk.db.DbLibHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.StandInCloudServer;

/** Account, sync and settings screens, driven as a user does, against the stand-in cloud on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private StandInCloudServer cloud;
    private iSmartApplication app;
    private SharedPreferences config;

    @BeforeClass
    public static void gatewayOnThisMachine() {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        cloud = StandInCloudServer.start(0);
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort() + "/" + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        return new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on it). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** Waits for the app to start the given screen (started screens queue up app-wide) and returns its intent. */
    private Intent started(Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets the cloud's answers in flight arrive. */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** An account on the cloud, logged in as the app's session (the login screen is tested above). */
    private void loggedIn(final String name) throws Exception {
        post("api/user/register", "userName=" + name + "&password=secret&email=" + name + "@example.com");
        final boolean[] done = new boolean[1];
        RemoteUserService.CheckLogin(name, 1, "secret", "imei", 0, "", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                done[0] = true;
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
        waitFor(() -> done[0]);
        iSmartUser user = new iSmartUser();
        user.setUserName(name);
        app.setIsmartuser(user);
        config.edit().putString("login_name", name).putString("login_password", "secret").commit();
    }

    /** The stand-in cloud's record of an account. */
    @SuppressWarnings("unchecked")
    private java.util.Map<String, Object> cloudUser(String name) throws Exception {
        Field f = StandInCloudServer.class.getDeclaredField("users");
        f.setAccessible(true);
        return ((java.util.Map<String, java.util.Map<String, Object>>) f.get(cloud)).get(name);
    }

    private static void tap(android.view.View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Types into a field, leaving the focus in it as a tap does. */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
    }

    @Test
    public void logInOnTheLoginScreen() throws Exception {
        post("api/user/register", "userName=alice&password=secret&email=alice@example.com");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginName, "alice");
        type(login, R.id.loginPsw, "secret");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals("alice", app.getIsmartuser().getUserName());
        assertEquals("secret", config.getString("login_password", null));
        assertEquals(200, shadowOf(login).getResultCode());
    }

    /** The verify code the stand-in cloud sent (it prints it where a phone would get it). */
    private String lastVerifyCode() throws Exception {
        Field f = StandInCloudServer.class.getDeclaredField("verifyCodes");
        f.setAccessible(true);
        String code = null;
        for (Object c : (java.util.Set<?>) f.get(cloud)) {
            code = (String) c;
        }
        return code;
    }

    @Test
    public void registerWithAVerifiedPhone() throws Exception {
        final UserRegisterVerifyActivity verify = Robolectric.buildActivity(UserRegisterVerifyActivity.class).setup().get();
        type(verify, R.id.cellphone, "13800000000");
        verify.findViewById(R.id.sendverifycode).performClick();
        waitFor(() -> lastVerifyCode() != null);
        type(verify, R.id.verifycode, lastVerifyCode());
        verify.findViewById(R.id.nextBtn).performClick();
        Intent toRegister = started(RegisterActivity.class);
        assertEquals("13800000000", toRegister.getStringExtra("MobileNo"));

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        type(register, R.id.emailEditText, "bob@example.com");
        type(register, R.id.loginNameEdit, "bobby");
        type(register, R.id.pwdEdit, "secret1");
        type(register, R.id.pwdAgainEdit, "secret1");
        register.findViewById(R.id.registerBtn).performClick();
        waitFor(() -> "bobby".equals(config.getString("login_name", null)));
        // the "registered" dialog is confirmed; the screen logs in with the new account
        shadowOf(register).receiveResult(started(CustomDialog.class), Activity.RESULT_OK, null);
        waitFor(() -> register.isFinishing());
        assertEquals("bobby", app.getIsmartuser().getUserName());
        assertEquals(200, shadowOf(register).getResultCode());
    }

    @Test
    public void forgotPasswordIsResetWithAMailedCode() throws Exception {
        post("api/user/register", "userName=carol&password=oldpass&email=carol@example.com");
        final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.register_email, "carol@example.com");
        forget.findViewById(R.id.sendverifycode).performClick();
        waitFor(() -> lastVerifyCode() != null);
        type(forget, R.id.verifycode, lastVerifyCode());
        forget.findViewById(R.id.ok).performClick();
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started(ResetPasswordActivity.class)).setup().get();
        type(reset, R.id.reset_password, "newpass");
        type(reset, R.id.reset_pass_again, "newpass");
        reset.findViewById(R.id.ok).performClick();
        assertTrue(started(TipDialog.class).getBooleanExtra("success", false));
        assertTrue(post("api/user/login", "userName=carol&password=newpass").contains("\"result\":true"));
    }

    @Test
    public void accountPageShowsQrSetsMasterPasswordAndLogsOut() throws Exception {
        loggedIn("dora");
        UserSettingActivity page = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        page.findViewById(R.id.user_qrcode_layout).performClick();
        final UserQRActivity qr = Robolectric.buildActivity(UserQRActivity.class, started(UserQRActivity.class)).setup().get();
        waitFor(() -> ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null);

        page.findViewById(R.id.manager_pwd_layout).performClick();
        ManagerPasswordSettingActivity master = Robolectric.buildActivity(ManagerPasswordSettingActivity.class,
                started(ManagerPasswordSettingActivity.class)).setup().get();
        settle();
        tap(master.findViewById(R.id.vibratorBtn));
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_text)).setText("123456");
        ask.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "123456".equals(cloudUser("dora").get("managerPwd")));

        page.findViewById(R.id.logout_btn).performClick();
        assertNull(app.getIsmartuser());
        assertNull(config.getString("login_password", null));
    }

    @Test
    public void appLockSetsAPinThatUnlocks() throws Exception {
        // no fingerprint sensor here: the switch falls back to a 6-digit PIN
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        tap(lock.findViewById(R.id.vibratorBtn));
        Intent toPin = started(AppKeyPassActivity.class);
        AppKeyPassActivity pin = Robolectric.buildActivity(AppKeyPassActivity.class, toPin).setup().get();
        ((EditText) pin.findViewById(R.id.password_text)).setText("246810");
        settle();
        ((EditText) pin.findViewById(R.id.password_text)).setText("246810");
        assertEquals(AppKeyPassActivity.KEY_SMAE, shadowOf(pin).getResultCode());
        shadowOf(lock).receiveResult(toPin, AppKeyPassActivity.KEY_SMAE, null);
        assertTrue(config.getBoolean(AppLockActivity.FINGER, false));

        Intent unlock = new Intent(app, AppKeyPassActivity.class).putExtra(AppKeyPassActivity.APP_LOCK_PASS, AppKeyPassActivity.ACTION_KEY_DATA);
        AppKeyPassActivity check = Robolectric.buildActivity(AppKeyPassActivity.class, unlock).setup().get();
        ((EditText) check.findViewById(R.id.password_text)).setText("246810");
        assertEquals(300, shadowOf(check).getResultCode());
    }

    private List<String> roomNames() {
        List<String> names = new ArrayList<>();
        for (Room r : RoomManager.getInstance(app).getRooms()) {
            names.add(r.getName());
        }
        return names;
    }

    private Room addRoom(String name) throws Exception {
        final Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        final boolean[] done = new boolean[1];
        RoomManager.getInstance(app).addRoom(room, (r, e) -> done[0] = true);
        waitFor(() -> done[0]);
        return room;
    }

    @Test
    public void configurationGoesUpBehindTheMasterPasswordAndComesBack() throws Exception {
        loggedIn("erin");
        cloudUser("erin").put("managerPwd", "111111");
        addRoom("Attic");
        final SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();

        sync.findViewById(R.id.sysCloudBtn).performClick();
        shadowOf(sync).receiveResult(started(DelDialog.class), DelDialog.RESULTCODE, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_text)).setText("111111");
        ask.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> String.valueOf(cloudUser("erin").get("Configuration")).contains("Attic"));

        RoomManager.getInstance(app).deleteAllRoom();
        sync.findViewById(R.id.sysLocalBtn).performClick();
        shadowOf(sync).receiveResult(started(DelDialog.class), DelDialog.RESULTCODE, null);
        waitFor(() -> roomNames().contains("Attic"));
    }

    @Test
    public void configurationIsSharedWithAnotherAccount() throws Exception {
        post("api/user/register", "userName=gus&password=secret&email=gus@example.com");
        loggedIn("fay");
        // Settings > sync > share
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.shareBtn).performClick();
        final SharedAccountActivity share = Robolectric.buildActivity(SharedAccountActivity.class, started(SharedAccountActivity.class)).setup().get();
        settle();
        type(share, R.id.editAccount, "gus");
        share.findViewById(R.id.sharedBtn).performClick();
        waitFor(() -> ((ListView) share.findViewById(R.id.swipe_listview)).getAdapter() != null);
        assertEquals("gus", ((ListView) share.findViewById(R.id.swipe_listview)).getAdapter().getItem(0));

        loggedIn("gus");
        final SharedAccountActivity shared = Robolectric.buildActivity(SharedAccountActivity.class).setup().get();
        ((RadioButton) shared.findViewById(R.id.radio_for_shared)).setChecked(true);
        waitFor(() -> ((ListView) shared.findViewById(R.id.swipe_listview)).getAdapter() != null);
        assertEquals("fay", ((ListView) shared.findViewById(R.id.swipe_listview)).getAdapter().getItem(0));
    }

    @Test
    public void solutionPackageScannedReplacesTheDevices() throws Exception {
        loggedIn("hal");
        app.setCurrentRoom(addRoom("Hall"));
        PackageScanActivity scan = Robolectric.buildActivity(PackageScanActivity.class).setup().get();
        scan.findViewById(R.id.btn_scan).performClick();
        // the camera reads the package's QR code
        shadowOf(scan).receiveResult(started(MipcaActivityCapture.class), Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"pkgid\":\"demo\",\"pwd\":\"1234\"}"));
        assertEquals(MainActivity.class.getName(), started(MainActivity.class).getComponent().getClassName());
        assertNotNull(RoomManager.getInstance(app).searchDevice("ACCF2300DE000002"));
        assertEquals(0, RoomManager.getInstance(app).searchDevice("ACCF2300DE000001").getDevicetype());
    }
}

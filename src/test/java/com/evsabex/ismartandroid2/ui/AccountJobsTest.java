/*
 * Drives the app's login, registration, password reset, account page, sync, sharing, app lock,
 * push, settings, mail and update screens under Robolectric, tapping views and handing started
 * intents and results back as a user and the system would. Each test runs against a fresh local
 * HTTP cloud server on a free port, whose address setUp stores in the "domain_config" preferences
 * before calling VersionHelper.setUp; tearDown stops that server. Network answers are delivered on
 * the main looper, so waitFor and settle keep idling it, and started drains the application's
 * queue of started intents until the wanted screen turns up. Helpers such as loggedIn, addRoom and
 * cloudUser set up state directly or reach into the server's private maps by reflection. A few
 * tests bring their own HttpServer or a one-shot SMTP peer instead.
 */
package com.evsabex.ismartandroid2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.GatewayJobsTest;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.evsabex.ismartandroid2.ui.activity.AdvancedActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.VersionUpdateActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.settings.PasswordChangedAlarmActivity;
import com.evsabex.ismartandroid2.ui.activity.SendMailActivity;
import com.evsabex.ismartandroid2.ui.activity.PackageScanActivity;
import com.evsabex.ismartandroid2.ui.activity.SharedAccountActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.PasswordDialog;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.ui.activity.finger.AppKeyPassActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockActivity;
import com.evsabex.ismartandroid2.ui.activity.RegisterActivity;
import com.evsabex.ismartandroid2.ui.activity.UserRegisterVerifyActivity;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.settings.ForgetPasswordActivity;
import com.evsabex.ismartandroid2.ui.settings.AssociatAccountActivity;
import com.evsabex.ismartandroid2.ui.settings.AssociationActivity;
import com.evsabex.ismartandroid2.ui.settings.CustomServerActivity;
import com.evsabex.ismartandroid2.ui.settings.EnviromentDataStandardActivity;
import com.evsabex.ismartandroid2.ui.settings.ManagerPasswordSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingItemActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.settings.UserQRActivity;
import com.evsabex.ismartandroid2.ui.settings.UserSettingActivity;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.StandInCloudServer;

/** Account, sync and settings screens, driven as a user does, against the stand-in cloud on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Created anew in setUp for every test; its port is what the app's domain preference points
     * at, so state registered here never carries over between tests.
     */
    private StandInCloudServer cloud;
    private iSmartApplication app;
    /**
     * The app's "CONFIG" preferences, read and written directly by the tests: login name and
     * password, app-lock flags, update version, URL and path, and display settings.
     */
    private SharedPreferences config;

    /**
     * Runs once before any test in the class, and sets a process-wide system property, so code
     * reading "ismart.gateway.host" sees the loopback address.
     */
    @BeforeClass
    public static void gatewayOnThisMachine() {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        // Done before the application is fetched, so no test reuses the room manager or database
        // helper that an earlier test built.
        reopen();
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // Port 0 lets the operating system choose a free port, and getPort reports the one chosen,
        // so parallel or repeated runs do not collide.
        cloud = StandInCloudServer.start(0);
        // commit writes synchronously, so the new domain is stored before VersionHelper.setUp is
        // called on the next line.
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    /** The database and the room data are opened afresh, as at the next start. */
    private static void reopen() throws Exception {
        // Clears the static "mInstance" field of each of the three classes, so the next
        // getInstance call builds a new object that reads the database again; a class without that
        // field makes getDeclaredField throw NoSuchFieldException and fails the test.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            // The null target is allowed because the field is static.
            f.set(null, null);
        }
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Sends form as the body of a POST to the cloud at the given path, fails the test unless the
     * status is 200, and returns the whole answer. The form is sent as is, not URL-encoded, so
     * values must not contain "&" or "="; for example "userName=alice&password=secret" reaches the
     * server as two fields.
     */
    private String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort() + "/" + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        // The delimiter "\\A" matches only at the start of input, so next() returns the entire
        // stream as one token; an empty body makes next() throw NoSuchElementException.
        return new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on it). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of idling plus a 50 ms sleep, roughly 20 seconds, with the condition
        // checked before each round. The final assertion calls the condition once more, so a
        // timeout fails the test, and a condition with side effects, such as the one in started,
        // runs an extra time.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the HTTP client's background threads time to post their answers
            // before the next idle.
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The confirmation the screen started is answered with its OK, as a user taps it. */
    private void confirm(Activity screen) throws Exception {
        // Waits for the DelDialog the screen started, builds it, taps OK, and passes the dialog's
        // result code to the screen. receiveResult finds the request code under which the screen
        // started that intent and calls the screen's onActivityResult, which is how the
        // confirmation reaches it here.
        Intent ask = started(DelDialog.class);
        DelDialog dialog = Robolectric.buildActivity(DelDialog.class, ask).setup().get();
        UserTaps.tap(dialog, R.id.widgets_dialog_ok);
        shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
    }

    /** Waits for the app to start the given screen (started screens queue up app-wide) and returns its intent. */
    private Intent started(Class<?> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Every queued intent that is not the wanted screen is taken off and dropped, while
            // the loop stops as soon as a match is found and leaves later intents queued. Tests
            // must therefore ask for screens in the order the app starts them, or an earlier call
            // discards an intent a later one needs.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents without a component are skipped, and classes are compared by full name.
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
        // A fixed pass of 20 rounds, about one second, used where a screen's cloud answers leave
        // no single state to wait for.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** An account on the cloud, logged in as the app's session (the login screen is tested above). */
    private void loggedIn(final String name) throws Exception {
        // The account is created over HTTP first, so the login below has something to accept.
        post("api/user/register", "userName=" + name + "&password=secret&email=" + name + "@example.com");
        final boolean[] done = new boolean[1];
        // The handler only sets the flag on success; a failed login leaves it false, so the
        // waitFor below times out and fails the test.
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
        // The session user is placed on the application directly instead of passing through the
        // login screen.
        iSmartUser user = new iSmartUser();
        user.setUserName(name);
        app.setIsmartuser(user);
        // The same keys the login screen fills, as logInOnTheLoginScreen checks for
        // login_password.
        config.edit().putString("login_name", name).putString("login_password", "secret").commit();
    }

    /** The stand-in cloud's record of an account. */
    @SuppressWarnings("unchecked")
    private java.util.Map<String, Object> cloudUser(String name) throws Exception {
        // Reads the server's private "users" map by reflection and returns the live inner map, or
        // null for an unregistered name, so tests can both read it and change the server's state,
        // as configurationGoesUpBehindTheMasterPasswordAndComesBack does with managerPwd.
        Field f = StandInCloudServer.class.getDeclaredField("users");
        f.setAccessible(true);
        return ((java.util.Map<String, java.util.Map<String, Object>>) f.get(cloud)).get(name);
    }


    /** Home › settings tab › a row: the screen the row opens. */
    private Intent fromSettings(int row, Class<?> screen) throws Exception {
        // Opens the home screen on its settings tab, taps the row and waits for the screen that
        // row starts. The home screen is then paused, stopped and destroyed, so it does not stay
        // alive beside the screen under test.
        ActivityController<MainActivity> home = GatewayJobsTest.settingsTab();
        UserTaps.tap(home.get(), row);
        Intent next = started(screen);
        home.pause().stop().destroy();
        return next;
    }

    /** Types into a field, leaving the focus in it as a tap does. */
    private static void type(Activity a, int id, String text) {
        // Besides setting the text, focus is moved to the field and recorded on the activity's
        // shadow, so code that reads getCurrentFocus finds this field.
        EditText field = a.findViewById(id);
        field.setText(text);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
    }

    @Test
    public void logInOnTheLoginScreen() throws Exception {
        // The account must exist on the cloud before the login screen can accept it.
        post("api/user/register", "userName=alice&password=secret&email=alice@example.com");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromSettings(R.id.account_layout, LoginActivity.class)).setup().get();
        type(login, R.id.loginName, "alice");
        type(login, R.id.loginPsw, "secret");
        UserTaps.tap(login, R.id.loginBtn);
        // The login screen finishing is the sign that the login round trip is done.
        waitFor(() -> login.isFinishing());
        assertEquals("alice", app.getIsmartuser().getUserName());
        assertEquals("secret", config.getString("login_password", null));
        // 200 here is the screen's activity result code, which the settings flow reads, not an
        // HTTP status.
        assertEquals(200, shadowOf(login).getResultCode());
    }

    @Test
    public void configurationRefusedAfterLoginClosesTheWaitDialog() throws Exception {
        // a cloud that lets the account in but answers its configuration download "unauthorized" (401)
        final boolean[] asked = new boolean[1];
        // A separate server on a free port that answers the login path with success and status
        // 200, and every other path with an error body and status 401.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            boolean login = ex.getRequestURI().getPath().endsWith("api/user/login");
            // The flag is or-ed, so it stays true once the configuration download has been asked
            // for, whatever comes after.
            asked[0] |= ex.getRequestURI().getPath().endsWith("api/user/downloadConfiguration");
            byte[] body = (login ? "{\"result\":true,\"value\":{\"AllowLogin\":true,\"id\":\"1\",\"UserName\":\"lee\",\"Email\":\"\"}}"
                    : "{\"result\":false,\"value\":null,\"errno\":100004}").getBytes("UTF-8");
            // The exact body length is sent, so the client reads a fixed-length answer.
            ex.sendResponseHeaders(login ? 200 : 401, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        try {
            // The app's domain is moved to this server and VersionHelper.setUp is run again, the
            // same pairing setUp uses.
            app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + refusing.getAddress().getPort()).commit();
            VersionHelper.setUp(app);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.loginName, "lee");
            type(login, R.id.loginPsw, "secret");
            UserTaps.tap(login, R.id.loginBtn);
            // First make sure the failing download was really requested, then that the latest
            // dialog, the wait dialog, has been closed.
            waitFor(() -> asked[0]);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            refusing.stop(0);
        }
    }

    /** The verify code the stand-in cloud sent (it prints it where a phone would get it). */
    private String lastVerifyCode() throws Exception {
        // Reads the server's private "verifyCodes" map and returns the value met last while
        // iterating, or null when no code has been sent; each test sends at most one code before
        // reading it.
        Field f = StandInCloudServer.class.getDeclaredField("verifyCodes");
        f.setAccessible(true);
        String code = null;
        for (Object c : ((java.util.Map<?, ?>) f.get(cloud)).values()) {
            code = (String) c;
        }
        return code;
    }

    /** Login › sign up (request 100) › verified phone › register: the login screen returns logged in (200),
     *  and the app lock that the phone's previous user set is cleared. */
    @Test
    public void registerWithAVerifiedPhone() throws Exception {
        // Lock settings left by another user are stored first, so the test can show that
        // registering clears them.
        config.edit().putString("login_name", "ivan").putBoolean(AppLockActivity.FINGER, true)
                .putString(AppKeyPassActivity.APP_LOCK_PASS, "135790").commit();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserTaps.tap(login, R.id.signUpBtn);
        // Sign-up is started for a result, and the shadow hands back both its intent and request
        // code, which must be 100.
        org.robolectric.shadows.ShadowActivity.IntentForResult toVerify = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(100, toVerify.requestCode);
        final UserRegisterVerifyActivity verify = Robolectric.buildActivity(UserRegisterVerifyActivity.class, toVerify.intent).setup().get();
        type(verify, R.id.cellphone, "13800000000");
        UserTaps.tap(verify, R.id.sendverifycode);
        // The code only exists on the server after the send button's request has been answered.
        waitFor(() -> lastVerifyCode() != null);
        type(verify, R.id.verifycode, lastVerifyCode());
        UserTaps.tap(verify, R.id.nextBtn);
        Intent toRegister = started(RegisterActivity.class);
        // The verified phone number travels to the registration screen as the "MobileNo" extra.
        assertEquals("13800000000", toRegister.getStringExtra("MobileNo"));

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        type(register, R.id.emailEditText, "bob@example.com");
        type(register, R.id.loginNameEdit, "bobby");
        type(register, R.id.pwdEdit, "secret1");
        type(register, R.id.pwdAgainEdit, "secret1");
        UserTaps.tap(register, R.id.registerBtn);
        // The registration screen stores the new login name once the cloud has accepted it, so
        // that is what the test waits for.
        waitFor(() -> "bobby".equals(config.getString("login_name", null)));
        // the "registered" dialog's OK is tapped; the screen logs in with the new account
        Intent registered = started(CustomDialog.class);
        CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, registered).setup().get();
        UserTaps.tap(dialog, R.id.widgets_dialog_cancel);
        assertTrue(dialog.isFinishing());
        // The dialog's result is handed back by hand, because Robolectric does not deliver results
        // between separately built activities.
        shadowOf(register).receiveResult(registered, shadowOf(dialog).getResultCode(), null);
        waitFor(() -> register.isFinishing());
        assertEquals("bobby", app.getIsmartuser().getUserName());
        assertEquals(200, shadowOf(register).getResultCode());
        // Registering switched the fingerprint flag off and emptied the stored PIN.
        assertFalse(config.getBoolean(AppLockActivity.FINGER, true));
        assertEquals("", config.getString(AppKeyPassActivity.APP_LOCK_PASS, null));
        // Results climb the chain one screen at a time: the registration result goes to the verify
        // screen with code 200, then the verify screen's result goes to the login screen under the
        // request-100 intent, after which the login screen finishes with 200.
        shadowOf(verify).receiveResult(toRegister, 200, shadowOf(register).getResultIntent());
        shadowOf(login).receiveResult(toVerify.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(200, shadowOf(login).getResultCode());
    }

    @Test
    public void forgotPasswordIsResetWithAMailedCode() throws Exception {
        // The account starts with "oldpass", so the login at the end proves the new password
        // replaced it.
        post("api/user/register", "userName=carol&password=oldpass&email=carol@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserTaps.tap(login, R.id.forgetpassword);
        final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class)).setup().get();
        type(forget, R.id.register_email, "carol@example.com");
        UserTaps.tap(forget, R.id.sendverifycode);
        started(TipDialog.class); // "code sent": taken here, so that the reset's own tip is the next one
        // The code the server stored for this mail address is typed as the user would after
        // reading the mail.
        type(forget, R.id.verifycode, lastVerifyCode());
        UserTaps.tap(forget, R.id.ok);
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started(ResetPasswordActivity.class)).setup().get();
        assertFalse(reset.findViewById(R.id.reset_old_password).isShown()); // the mailed code stands for the old password
        type(reset, R.id.reset_password, "newpass");
        type(reset, R.id.reset_pass_again, "newpass");
        UserTaps.tap(reset, R.id.ok);
        // The reset's tip dialog reports its outcome in the boolean "success" extra.
        assertTrue(started(TipDialog.class).getBooleanExtra("success", false));
        // Logging in directly over HTTP with the new password confirms the change reached the
        // cloud.
        assertTrue(post("api/user/login", "userName=carol&password=newpass").contains("\"result\":true"));
    }

    @Test
    public void accountPageQrMasterPasswordLinkedAccountAndLogout() throws Exception {
        loggedIn("dora");
        UserSettingActivity page = Robolectric.buildActivity(UserSettingActivity.class, fromSettings(R.id.account_layout, UserSettingActivity.class)).setup().get();
        UserTaps.tap(page, R.id.user_qrcode_layout);
        final UserQRActivity qr = Robolectric.buildActivity(UserQRActivity.class, started(UserQRActivity.class)).setup().get();
        // The QR image is set only after an asynchronous step, so the test waits for the drawable
        // instead of checking at once.
        waitFor(() -> ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null);

        UserTaps.tap(page, R.id.manager_pwd_layout);
        ManagerPasswordSettingActivity master = Robolectric.buildActivity(ManagerPasswordSettingActivity.class,
                started(ManagerPasswordSettingActivity.class)).setup().get();
        // Lets the page's first cloud answers arrive before the switch is touched, so they cannot
        // overwrite what follows.
        settle();
        UserTaps.touch(master.findViewById(R.id.vibratorBtn));
        // The switch opens a plain dialog, not an activity, so it is found through ShadowDialog
        // rather than the queue of started intents.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_text)).setText("123456");
        UserTaps.tap(ask.findViewById(R.id.btn_sure));
        // Success is judged on the server's own record of the account, under the key "managerPwd".
        waitFor(() -> "123456".equals(cloudUser("dora").get("managerPwd")));

        UserTaps.tap(page, R.id.account_association_layout);
        // The controller is kept so the screen can later be paused and resumed, which makes it
        // reload the linked accounts.
        ActivityController<AssociationActivity> linkedScreen = Robolectric.buildActivity(AssociationActivity.class, started(AssociationActivity.class)).setup();
        final AssociationActivity linked = linkedScreen.get();
        settle();
        UserTaps.tap(linked, R.id.account_google);
        AssociatAccountActivity google = Robolectric.buildActivity(AssociatAccountActivity.class, started(AssociatAccountActivity.class)).setup().get();
        type(google, R.id.emailEditText, "dora@gmail.example");
        UserTaps.tap(google, R.id.ok);
        // The save shows a toast with the save_successful text, which is what the test waits for.
        waitFor(() -> google.getString(R.string.save_successful).equals(ShadowToast.getTextOfLatestToast()));
        // Pausing and resuming the page makes it ask the cloud again, and the new linked address
        // must then appear in its text view.
        linkedScreen.pause().resume();
        waitFor(() -> "dora@gmail.example".contentEquals(((TextView) linked.findViewById(R.id.tv_three_account_email2)).getText()));

        // Logging out clears the session user and the stored password but not the login name.
        UserTaps.tap(page, R.id.logout_btn);
        assertNull(app.getIsmartuser());
        assertNull(config.getString("login_password", null));
    }

    @Test
    public void appLockSetsAPinThatUnlocks() throws Exception {
        // no fingerprint sensor here: the switch falls back to a 6-digit PIN
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, fromSettings(R.id.rl_app_lock, AppLockActivity.class)).setup().get();
        // With no fingerprint hardware, touching the switch starts the PIN screen.
        UserTaps.touch(lock.findViewById(R.id.vibratorBtn));
        Intent toPin = started(AppKeyPassActivity.class);
        AppKeyPassActivity pin = Robolectric.buildActivity(AppKeyPassActivity.class, toPin).setup().get();
        ((EditText) pin.findViewById(R.id.password_text)).setText("246810");
        settle();
        ((EditText) pin.findViewById(R.id.password_text)).setText("246810");
        // Matching entries end the PIN screen with the KEY_SMAE result code.
        assertEquals(AppKeyPassActivity.KEY_SMAE, shadowOf(pin).getResultCode());
        // Passing that result to the lock screen is what turns the stored lock flag on.
        shadowOf(lock).receiveResult(toPin, AppKeyPassActivity.KEY_SMAE, null);
        assertTrue(config.getBoolean(AppLockActivity.FINGER, false));

        // Built with the ACTION_KEY_DATA value under APP_LOCK_PASS, the PIN screen checks an
        // entered PIN against the stored one instead of setting a new one.
        Intent unlock = new Intent(app, AppKeyPassActivity.class).putExtra(AppKeyPassActivity.APP_LOCK_PASS, AppKeyPassActivity.ACTION_KEY_DATA);
        AppKeyPassActivity check = Robolectric.buildActivity(AppKeyPassActivity.class, unlock).setup().get();
        ((EditText) check.findViewById(R.id.password_text)).setText("246810");
        // The correct PIN ends the check with result code 300.
        assertEquals(300, shadowOf(check).getResultCode());
    }

    /**
     * Collects the names of the rooms the current RoomManager holds; after reopen that means the
     * rooms read back from the database.
     */
    private List<String> roomNames() {
        List<String> names = new ArrayList<>();
        for (Room r : RoomManager.getInstance(app).getRooms()) {
            names.add(r.getName());
        }
        return names;
    }

    /**
     * Adds a room through the RoomManager and waits for its callback. The flag is set whatever the
     * callback's error argument holds, so a failed add is only noticed by later checks.
     */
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
        // Putting a master password straight into the server's record makes the upload ask for it.
        cloudUser("erin").put("managerPwd", "111111");
        addRoom("Attic");
        final SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, fromSettings(R.id.sync_layout, SyncActivity.class)).setup().get();

        UserTaps.tap(sync, R.id.sysCloudBtn);
        confirm(sync);
        // The password dialog appears only because the account has a master password, and it is
        // the latest dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_text)).setText("111111");
        UserTaps.tap(ask.findViewById(R.id.btn_sure));
        // The upload is proven by the server's stored configuration containing the room's name.
        waitFor(() -> String.valueOf(cloudUser("erin").get("Configuration")).contains("Attic"));
        waitFor(() -> sync.findViewById(R.id.sysLocalBtn).isClickable()); // the upload has finished

        // Deleting the local rooms first makes the download's restoring of "Attic" observable.
        RoomManager.getInstance(app).deleteAllRoom();
        UserTaps.tap(sync, R.id.sysLocalBtn);
        confirm(sync);
        waitFor(() -> roomNames().contains("Attic"));
    }

    @Test
    public void configurationIsSharedWithAnotherAccount() throws Exception {
        // gus is registered but not logged in, so fay can share with an account that exists on the
        // server.
        post("api/user/register", "userName=gus&password=secret&email=gus@example.com");
        loggedIn("fay");
        Room attic = addRoom("Attic");
        final Device lamp = new Device("Lamp", 65, 0, "a0-11-22-33-44-55-77-01");
        lamp.setRctype("OUTLET");
        final boolean[] added = new boolean[1];
        // The flag becomes true only when the device was added without an error.
        attic.addDevice(app, lamp, (d, e) -> added[0] = e == null);
        waitFor(() -> added[0]);
        // Settings > sync: fay's configuration goes up, then is shared with gus
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, fromSettings(R.id.sync_layout, SyncActivity.class)).setup().get();
        UserTaps.tap(sync, R.id.sysCloudBtn);
        confirm(sync);
        // The configuration must be on the server before it can be shared.
        waitFor(() -> String.valueOf(cloudUser("fay").get("Configuration")).contains("Attic"));
        UserTaps.tap(sync, R.id.shareBtn);
        final SharedAccountActivity share = Robolectric.buildActivity(SharedAccountActivity.class, started(SharedAccountActivity.class)).setup().get();
        // Lets the share screen load its current list before an account is typed.
        settle();
        type(share, R.id.editAccount, "gus");
        UserTaps.tap(share, R.id.sharedBtn);
        // The list gets an adapter only once the cloud's answer has arrived; its first row is then
        // the account shared with.
        waitFor(() -> ((ListView) share.findViewById(R.id.swipe_listview)).getAdapter() != null);
        assertEquals("gus", ((ListView) share.findViewById(R.id.swipe_listview)).getAdapter().getItem(0));

        // The session switches to gus on the same server and device.
        loggedIn("gus");
        // gus's own rooms are deleted, so any "Attic" found later can only come from fay's
        // configuration.
        RoomManager.getInstance(app).deleteAllRoom(); // gus's own home
        final SharedAccountActivity shared = Robolectric.buildActivity(SharedAccountActivity.class).setup().get();
        // This radio button shows the accounts that share with the logged-in user, where fay is
        // expected first.
        UserTaps.touch(shared.findViewById(R.id.radio_for_shared));
        waitFor(() -> ((ListView) shared.findViewById(R.id.swipe_listview)).getAdapter() != null);
        assertEquals("fay", ((ListView) shared.findViewById(R.id.swipe_listview)).getAdapter().getItem(0));

        // gus takes fay's configuration: her row, then the confirmation
        UserTaps.tapRow((ListView) shared.findViewById(R.id.swipe_listview), 0);
        confirm(shared);
        // The sync_success toast marks the end of taking the shared configuration.
        waitFor(() -> app.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(roomNames().contains("Attic"));
        // the next start reads the same database and finds them
        reopen();
        assertTrue(roomNames().contains("Attic"));
        // The device is found again by the same identifier it was created with.
        assertEquals("Lamp", RoomManager.getInstance(app).searchDevice("a0-11-22-33-44-55-77-01").getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shareWithdrawnElsewhereLeavesNoRowToTap() throws Exception {
        post("api/user/register", "userName=ivy&password=secret&email=ivy@example.com");
        loggedIn("hank");
        // hank shares with ivy from his own share screen before the session switches.
        final SharedAccountActivity share = Robolectric.buildActivity(SharedAccountActivity.class).setup().get();
        settle();
        type(share, R.id.editAccount, "ivy");
        UserTaps.tap(share, R.id.sharedBtn);
        waitFor(() -> ((ListView) share.findViewById(R.id.swipe_listview)).getAdapter() != null);

        loggedIn("ivy");
        ActivityController<SharedAccountActivity> sharedScreen = Robolectric.buildActivity(SharedAccountActivity.class).setup();
        final SharedAccountActivity shared = sharedScreen.get();
        UserTaps.touch(shared.findViewById(R.id.radio_for_shared));
        waitFor(() -> ((ListView) shared.findViewById(R.id.swipe_listview)).getAdapter() != null);
        // hank stops sharing from his own phone; ivy comes back to the page, which asks the cloud again
        Field f = StandInCloudServer.class.getDeclaredField("shares");
        f.setAccessible(true);
        ((java.util.Map<String, java.util.Set<String>>) f.get(cloud)).get("hank").remove("ivy");
        // Pausing and resuming the page makes it ask the cloud for the list again.
        sharedScreen.pause().resume();
        final TextView empty = shared.findViewById(R.id.load);
        // With nothing shared, the page shows the account_by_shared text in its empty view and
        // hides the list.
        waitFor(() -> shared.getString(R.string.account_by_shared).contentEquals(empty.getText()));
        assertTrue(empty.isShown());
        assertFalse(shared.findViewById(R.id.swipe_listview).isShown()); // hank's old row is gone, not left to tap
    }

    @Test
    public void solutionPackageScannedReplacesTheDevices() throws Exception {
        loggedIn("hal");
        // The room set as current is where the scanned package's devices are expected to land.
        app.setCurrentRoom(addRoom("Hall"));
        PackageScanActivity scan = Robolectric.buildActivity(PackageScanActivity.class).setup().get();
        UserTaps.tap(scan, R.id.btn_scan);
        // the camera reads the package's QR code
        shadowOf(scan).receiveResult(started(MipcaActivityCapture.class), Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"pkgid\":\"demo\",\"pwd\":\"1234\"}"));
        // A successful scan starts the home screen.
        assertEquals(MainActivity.class.getName(), started(MainActivity.class).getComponent().getClassName());
        // The package's devices are looked up by their identifiers in the room data afterwards.
        assertNotNull(RoomManager.getInstance(app).searchDevice("AC-CF-23-00-DE-00-00-02"));
        assertEquals(0, RoomManager.getInstance(app).searchDevice("AC-CF-23-00-DE-00-00-01").getDevicetype());
    }

    /**
     * The app's SMTP transport, bent to a tiny plain SMTP peer on 127.0.0.1 (test resource
     * META-INF/javamail.providers names it): the mail's host inside SendMailManager is never reached.
     */
    public static class LocalSmtp extends SMTPTransport {
        /**
         * Static, so the test sets it before the app sends and every transport instance the mail
         * session creates uses it.
         */
        static int port;

        public LocalSmtp(Session session, URLName url) {
            super(session, url);
        }

        @Override
        protected synchronized boolean protocolConnect(String host, int p, String user, String password) throws MessagingException {
            // the app's SSL factory on its SMTPS port gives way to the plain local peer
            session.getProperties().put("mail.smtp.socketFactory.class", "javax.net.SocketFactory");
            session.getProperties().put("mail.smtp.socketFactory.port", port);
            return super.protocolConnect("127.0.0.1", port, user, password);
        }
    }

    /** Answers one SMTP session and returns what came after DATA. */
    private static String receiveOneMail(ServerSocket server) throws Exception {
        // Serves exactly one connection: a 220 greeting, "250 ok" for each command, a 354 after
        // DATA followed by reading lines up to the lone ".", and "221 bye" on QUIT, which ends the
        // loop. After the dot, the DATA command itself gets its 250, which is the reply a client
        // expects at that point.
        try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            out.print("220 localhost\r\n");
            out.flush();
            StringBuilder data = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                // Commands are matched case-insensitively by upper-casing the line.
                String cmd = line.toUpperCase();
                if (cmd.startsWith("DATA")) {
                    out.print("354 go\r\n");
                    out.flush();
                    while (!(line = in.readLine()).equals(".")) {
                        data.append(line).append('\n');
                    }
                }
                out.print(cmd.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                out.flush();
                if (cmd.startsWith("QUIT")) {
                    break;
                }
            }
            // Returns the lines between DATA and the dot joined with "\n", as they arrived, with
            // no dot-unstuffing.
            return data.toString();
        }
    }

    @Test
    public void loginTroubleMailCarriesTheDataDump() throws Exception {
        // The room gives the data dump something recognisable to look for.
        addRoom("Cellar");
        // never a real SMTP host: stop here unless the transport is the local one
        assertTrue(Session.getInstance(new Properties()).getTransport("smtp") instanceof LocalSmtp);
        // Bound to the loopback address with a backlog of 1 on a free port, closed by
        // try-with-resources when the test ends.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The port must be stored before the app sends, since LocalSmtp reads it when it
            // connects.
            LocalSmtp.port = smtp.getLocalPort();
            // The SMTP peer runs on its own thread so the test thread can keep driving the
            // screens, and the Future yields the mail body.
            Future<String> mail = Executors.newSingleThreadExecutor().submit(() -> receiveOneMail(smtp));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.loginName, "ivy");
            // The tips link on the login screen opens the mail screen, and the typed login name
            // travels with it.
            UserTaps.tap(login, R.id.tips);
            SendMailActivity send = Robolectric.buildActivity(SendMailActivity.class, started(SendMailActivity.class)).setup().get();
            type(send, R.id.account_email, "ivy@example.com");
            UserTaps.tap(send, R.id.sendBtn);
            // Waits at most 20 seconds for the mail, then fails with a timeout.
            String body = mail.get(20, TimeUnit.SECONDS);
            // The dump is attached under the login name typed on the login screen, "ivy.txt".
            assertTrue(body.contains("filename=ivy.txt"));
            // Removing "=" followed by a line break undoes quoted-printable soft line breaks, so
            // the room name is found even where the encoder wrapped it.
            assertTrue(body.replace("=\n", "").contains("\"Cellar\""));
        }
    }

    @Test
    public void passwordChangedElsewhereLogsOutAndRestarts() throws Exception {
        iSmartUser user = new iSmartUser();
        user.setUserName("jon");
        // The session is set directly, as if the user had logged in earlier.
        app.setIsmartuser(user);
        config.edit().putString("login_name", "jon").putString("login_password", "secret").commit();
        // the app is on screen
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));

        // The push payload is passed the way the service reads it, as JSON in the "data" extra.
        Intent push = new Intent(app, PushHandlerService.class).putExtra("data", "{\"pushType\":5,\"type\":1}");
        // create followed by handleIntent runs the service's intent handling synchronously on the
        // test thread, so the effects can be checked on the next line.
        Robolectric.buildIntentService(PushHandlerService.class, push).create().handleIntent();
        assertNull(app.getIsmartuser());
        assertNull(config.getString("login_password", null));
        PasswordChangedAlarmActivity alarm = Robolectric.buildActivity(PasswordChangedAlarmActivity.class,
                started(PasswordChangedAlarmActivity.class)).setup().get();
        UserTaps.tap(alarm, R.id.btn_sure);
        Intent restart = started(SplashActivity.class);
        // assertEquals needs exactly these two flags and no others on the restart intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void appPreferencesAreKept() throws Exception {
        loggedIn("kim");
        SettingItemActivity settings = Robolectric.buildActivity(SettingItemActivity.class, fromSettings(R.id.setting_layout, SettingItemActivity.class)).setup().get();
        settle();
        UserTaps.touch(settings.findViewById(R.id.vibratorBtn));
        // Touching the vibration switch stores VIBRATOR as true in the preferences, while the
        // application's enableVibrator field reads false afterwards.
        assertTrue(config.getBoolean(SettingItemActivity.VIBRATOR, false));
        assertFalse(app.enableVibrator);
        UserTaps.touch(settings.findViewById(R.id.airModelBtn));
        // The air-model switch is saved on the cloud, where the account's record holds 1 under
        // "airModel".
        waitFor(() -> Integer.valueOf(1).equals(cloudUser("kim").get("airModel")));

        UserTaps.tap(settings, R.id.enviroment_data_choose);
        EnviromentDataStandardActivity standard = Robolectric.buildActivity(EnviromentDataStandardActivity.class,
                started(EnviromentDataStandardActivity.class)).setup().get();
        UserTaps.tapRow((ListView) standard.findViewById(R.id.list), 1);
        // Tapping the second row, index 1, stores 1 under "EnviromentDataStandard".
        assertEquals(1, config.getInt("EnviromentDataStandard", 0));
    }

    /**
     * A plain file server (no ranges: always the whole file) with the package, and what the start's
     * update check stores for it: a version one above the installed one.
     */
    private HttpServer updateServed(final byte[] apk) throws Exception {
        // Every request to "/app.apk" gets status 200 and the whole file, whatever range it asks
        // for.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        files.start();
        // The stored version is one above the installed one so the update screen finds an update
        // waiting; with versionCode 1 installed, "verCode" becomes 2.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        config.edit().putInt("verCode", installed + 1).putString("description", "fixes")
                .putString("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/app.apk").commit();
        return files;
    }

    @Test
    public void updateIsDownloadedAndAnUnsignedPackageIsNotInstalled() throws Exception {
        // Bytes that cannot be a signed package, 17 of them.
        final byte[] apk = "not really an apk".getBytes("UTF-8");
        HttpServer files = updateServed(apk);
        try {
            final VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, fromSettings(R.id.updateVersion_layout, VersionUpdateActivity.class)).setup().get();
            final Button download = update.findViewById(R.id.downloadBtn);
            UserTaps.tap(download);
            // The download button's text changes to the install text once the file is complete.
            waitFor(() -> update.getString(R.string.install).contentEquals(download.getText()));
            // The stored "updatePath" names the downloaded file, whose size must equal the served
            // body.
            assertEquals(apk.length, new File(config.getString("updatePath", "")).length());
            // The second tap is the install; no activity may be started for it.
            UserTaps.tap(download);
            // not signed like this app: deleted and fetched again, never installed
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void updateLeftHalfDoneIsFetchedWholeAgain() throws Exception {
        final byte[] apk = "not really an apk".getBytes("UTF-8");
        HttpServer files = updateServed(apk);
        try {
            // an earlier download of this version stopped after 5 bytes
            File part = new File(app.getExternalCacheDir(), app.getString(R.string.app_name) + "-" + config.getInt("verCode", 0) + ".apk");
            java.nio.file.Files.write(part.toPath(), Arrays.copyOf(apk, 5));
            final VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, fromSettings(R.id.updateVersion_layout, VersionUpdateActivity.class)).setup().get();
            final Button download = update.findViewById(R.id.downloadBtn);
            UserTaps.tap(download);
            waitFor(() -> update.getString(R.string.install).contentEquals(download.getText()));
            // Because the server always sends the whole file, a download that appended to the 5
            // saved bytes would leave 22 bytes; only a fresh full download makes the file equal
            // the 17 served bytes.
            assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(part.toPath())));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void customServerDomainIsUsedAtOnce() throws Exception {
        // A second server, so the domain typed below differs from the one setUp stored.
        StandInCloudServer other = StandInCloudServer.start(0);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // On the login screen this button opens the advanced settings screen.
            UserTaps.tap(login, R.id.registerBtn);
            AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class, started(AdvancedActivity.class)).setup().get();
            UserTaps.tap(advanced, R.id.custom_server_rl);
            CustomServerActivity custom = Robolectric.buildActivity(CustomServerActivity.class, started(CustomServerActivity.class)).setup().get();
            // The domain is typed as host and port, into a field whose id is emailEditText.
            type(custom, R.id.emailEditText, "127.0.0.1:" + other.getPort());
            UserTaps.tap(custom, R.id.ok);
            // The data server URL must reflect the new domain at once, with no restart in between.
            assertTrue(PublishHelper.getDataServerUrl().contains("127.0.0.1:" + other.getPort()));
        } finally {
            other.stop();
        }
    }
}

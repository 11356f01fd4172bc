/*
 * Runs the account and configuration-sync requests of RemoteUserService against a
 * StandInCloudServer on a free local port. Before each test, the domain in the "domain_config"
 * preferences is pointed at that server, then VersionHelper.setUp runs. The server is stopped
 * after each test. The call helper turns each asynchronous request into a parsed JSON answer by
 * polling the main looper, where the response handler runs.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.VersionHelper;
import com.zenbevan.EllESDK.PublicMethod.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import standin.cloud.StandInCloudServer;

/** Account and sync calls against the stand-in cloud on 127.0.0.1, chosen through the custom-server setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteUserServiceTest {
    private StandInCloudServer cloud;

    @Before
    public void pointAppAtStandIn() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        // Port 0 lets the server take any free port, which getPort reads back for the domain
        // setting.
        cloud = StandInCloudServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The domain is saved before VersionHelper.setUp is called.
        new SharedPreference(app, "domain_config").saveString("domain", "127.0.0.1:" + cloud.getPort());
        VersionHelper.setUp(app);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** Runs one request and waits for its answer on the main looper. */
    private static JSONObject call(Consumer<AsyncHttpResponseHandler> request) throws InterruptedException {
        // A one-element array lets the anonymous handler hand its body back to the enclosing
        // method.
        final String[] body = new String[1];
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                body[0] = content;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Any failure becomes a JSON object with failure true, so the caller still
                // receives an object to parse.
                body[0] = "{\"failure\":true}";
            }
        });
        // Sleeps 10 ms and runs the main looper, up to 500 times (about 5 s). The loop ends once
        // either callback has set the body.
        for (int i = 0; i < 500 && body[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return JSONObject.parseObject(body[0]);
    }

    @Test
    public void registerThenLogInAndWrongPasswordIsRefused() throws Exception {
        // Registration must report AllowLogin true in its value object before logging in is tried.
        JSONObject registered = call(h -> RemoteUserService.RegisterUser("", 1, "ann@example.com", "ann", "secret", 0, h));
        assertTrue(registered.getJSONObject("value").getBoolean("AllowLogin"));

        JSONObject login = call(h -> RemoteUserService.CheckLogin("ann", 1, "secret", "imei", 0, "ann@example.com", h));
        assertTrue(login.getBoolean("result"));
        assertEquals("ann", login.getJSONObject("value").getString("UserName"));

        // The same user name with a different password must get result false.
        assertFalse(call(h -> RemoteUserService.CheckLogin("ann", 1, "wrong", "imei", 0, "ann@example.com", h)).getBoolean("result"));
    }

    @Test
    public void configurationUploadedIsDownloaded() throws Exception {
        // The answers to registering and logging in are not checked. These calls only prepare the
        // account that the upload and download below use.
        call(h -> RemoteUserService.RegisterUser("", 1, "bo@example.com", "bo", "pw", 0, h));
        call(h -> RemoteUserService.CheckLogin("bo", 1, "pw", "imei", 0, "bo@example.com", h));

        assertTrue(call(h -> RemoteUserService.UploadUserConfiguration("{\"rooms\":[1]}", "7", h)).getBoolean("result"));
        // The download takes only the handler, so a method reference fits the Consumer.
        // ClientVersion comes back as the number 7, from the string "7" sent with the upload.
        JSONObject value = call(RemoteUserService::DownloadUserConfiguration).getJSONObject("value");
        assertEquals(7, value.getIntValue("ClientVersion"));
        assertEquals("{\"rooms\":[1]}", value.getString("Configuration"));
    }
}

/*
 * Builds form-style query strings whose fun value selects the operation, then posts each to the
 * same etdbapi path under WebServerConfig.HistoryMsgServer through HttpUtils. The bind, unbind and
 * token methods post synchronously and return only whether the post threw; the server's reply is
 * dropped. The message, device, user and login methods pass the caller's OnMsgBlock to
 * HttpUtils.doPostAsyn, so their results arrive only through that callback. Only bindingWithMac
 * reads the static UserToken, which should be set before it is called.
 */
package com.zenbevan.ELLEWebSDK;

import com.zenbevan.Callback.OnMsgBlock;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MsgSDK
{

    /**
     * Static, so it is shared by every MsgSDK instance; string concatenation turns a null value
     * into the text "null".
     */
    public static String UserToken;


    public MsgSDK()
    {

    }

    /**
     * String.valueOf makes a null argument the text "null" before encoding; for example, "a b&c"
     * becomes "a+b%26c", so the value cannot split the query.
     */
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a standard Java charset, so this raw-text fallback is not expected to run.
            return String.valueOf(value);
        }
    }

    /**
     * Binding Mac with Account
     * if the request is sent return true;
     * othserwise return false; no more callback
     *
     * @param mac
     * @param pushId
     */
    public boolean bindingWithMac(long mac, String pushId)
    {
        // The mac is appended as a decimal long, and the token comes from UserToken rather than
        // from a parameter.
        String queryString = "fun=30001&mac=" + mac + "&uuid=" + pushId + "&type=android" + "&token=" + UserToken;

        try
        {
            // Returns true whenever doPost returns and false on any exception.
            String result = HttpUtils.doPost(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi", queryString);
            //当前不处理返回
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean updateToken(String newToken, String pushId)
    {
        // The new token is sent explicitly; UserToken is not updated here.
        String queryString = "fun=30004&token=" + newToken + "&uuid=" + pushId;

        try
        {
            String result = HttpUtils.doPost(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi", queryString);
            //当前不处理返回
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean unbindingWithMac(long mac, String pushId)
    {
        String queryString = "fun=30002&mac=" + mac + "&uuid=" + pushId + "&type=android";

        try
        {
            String result = HttpUtils.doPost(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi", queryString);
            //当前不处理返回
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void getMsgFrom(long startTime, long endTime, long mac, OnMsgBlock callback)
    {
        // Exceptions thrown by the call itself are only printed, so the callback may never run.
        String queryString = "fun=20012&mac=" + mac + "&starttime=" + startTime + "&endtime=" + endTime;

        try
        {
            HttpUtils.doPostAsyn(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi",
                    queryString, callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void getDevList(String token, OnMsgBlock callback)
    {
        String queryString = "fun=40004&token=" + token;

        try
        {
            HttpUtils.doPostAsyn(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi",
                    queryString, callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void addUser(String account, String passwd, String imei, OnMsgBlock callback)
    {
        // Exceptions here are swallowed without printing, unlike getDevList and userLogin.
        String queryString = "fun=40001&account=" + encodeParam(account) + "&pwd=" + encodeParam(passwd) + "&imei=" + imei;

        try
        {
            HttpUtils.doPostAsyn(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi",
                    queryString, callback);
        }
        catch (Exception e)
        {
        }
    }

    public void getUserInfo(String token, OnMsgBlock callback)
    {
        String queryString = "fun=40002&token=" + token;

        try
        {
            HttpUtils.doPostAsyn(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi",
                    queryString, callback);
        }
        catch (Exception e)
        {
        }
    }

    public void userLogin(String account, String passwd, OnMsgBlock callback)
    {
        // Account and password pass through encodeParam; the reply text reaches the callback.
        String queryString = "fun=40003&account=" + encodeParam(account) + "&pwd=" + encodeParam(passwd);

        try
        {
            HttpUtils.doPostAsyn(WebServerConfig.HistoryMsgServer + "/EllETechnologDB/etdbapi",
                    queryString, callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}

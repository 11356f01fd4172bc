/*
 * Sends commands to a voice scene box: a count query (order -1), a supported-commands query (32),
 * a user query (33) and a user setting (34). All of them go through the one sendCmd helper, with
 * sequence numbers drawn from the inherited seqH. Replies first reach the SmartDevice base class
 * and are then passed on to the listener, if one is registered.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.VoiceSceneBoxResponse;

import java.io.UnsupportedEncodingException;

public class VoiceSceneBox extends SmartDevice<VoiceSceneBoxResponse> {

    public VoiceSceneBox(String mac, String serialNo) {
        super(0x63, 0, mac, serialNo);
    }

    public void queryOrdersNumber() {
        // Order -1 is sent as byte 0xFF with no payload.
        sendCmd(netService.getSeq(seqH), (byte) -1, null);
    }

    public void querySupportOrders() {
        sendCmd(netService.getSeq(seqH), (byte) 32, null);
    }

    public void queryConfigUser() {
        sendCmd(netService.getSeq(seqH), (byte) 33, null);
    }

    public void setConfigUser(String user) {
        // A null or empty user sends nothing at all.
        if (user != null && user.length() > 0) {
            // The sequence number is taken before encoding, so the finally block always has one to
            // send with.
            int seq = netService.getSeq(seqH);
            // The 26-byte payload holds the user bytes, zero-padded, and ends with the checksum in
            // byte 25.
            byte[] buf = new byte[26];
            try {
                byte[] bytes = user.getBytes("UTF-8");
                // User names longer than 25 UTF-8 bytes are cut to 25 bytes so they do not
                // collide with the checksum byte.
                int len = Math.min(bytes.length, buf.length - 1);
                System.arraycopy(bytes, 0, buf, 0, len);
                // last byte holds the checksum of the user bytes
                for (int i = 0; i < len; i++) {
                    // The byte sum wraps modulo 256. For example, "ab" gives 0x61 + 0x62 = 0xC3.
                    buf[25] += bytes[i];
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // Because this is a finally block, the command goes out even if encoding failed.
                // In that case the payload is all zeros.
                sendCmd(seq, (byte) 34, buf);
            }
        }
    }

    @Override
    public void callbackSuccess(VoiceSceneBoxResponse response) {
        super.callbackSuccess(response);
        if (callbackInterface != null) {
            callbackInterface.onSuccess(response);
        }
    }

    @Override
    public void callbackFail(VoiceSceneBoxResponse response) {
        super.callbackFail(response);
        if (callbackInterface != null) {
            callbackInterface.onFail(response);
        }
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
    }

    @Override
    public int executeCMD(int func, String addr) {
        return super.executeCMD(func, addr);
    }

    /**
     * Every command from this device is sent with the false flag and no last argument.
     */
    private void sendCmd(int seq, byte order, byte[] data) {
        sendCMD(false, order, seq, data, null);
    }
}

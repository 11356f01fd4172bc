/*
 * Drives a device of type 160 that stores user records, chiefly face data pushed in pages.
 * sendFaceData splits the byte array into pageTotal pages and sends a start command (cmd 32). Each
 * reply reaches callbackSuccess, which uses seq >> 8 to tell start replies from page replies (cmd
 * 34). It then sends the next page or a stop command, retries a failed step up to resends times,
 * and rewrites the reply's result before forwarding it to callbackInterface. faceData, number and
 * resendsCount carry the transfer state between replies, and a new sendFaceData call replaces
 * them.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartFaceResponse;
import com.ixdelor.ismartandroid2.response.Status;

public class SmartFace extends SmartDevice<SmartFaceResponse> {

    /**
     * Values for the first payload byte of addUser.
     */
    private final int TYPE_FACE = 1;
    private final int TYPE_HAND = 2;
    private final int TYPE_PASSWORD = 3;
    private final int TYPE_CARD = 4;
    private final int TYPE_STOP = 5;

    /**
     * Compared against reply results and written back into them for the callback.
     */
    public static final int SEND_FACE_SUCCESS = 0;
    public static final int SEND_FACE_FAIL = 1;  // 发送指纹失败
    public static final int SEND_FACE_ING = 2;//发送指纹中

    /**
     * High parts taken lazily, one per command family, so replies can be routed by seq >> 8; zero
     * means not yet taken.
     */
    private int deleteUserSeqH;
    private int sendFaceDataSeqH;
    private int mAddFaceDataSeqH;
    private byte[] faceData;
    private int faceId;
    public static final int resendsMax = 3;// 表示重发最大次数
    private int resends =3; // 重发次数上限
    /**
     * Retries made for the current step; reset whenever a step succeeds.
     */
    private int resendsCount=0;
    public static final int faceDataMax = 253;//每包最大长度
    private int faceDataLength = faceDataMax;// 每包长度
    private int pageTotal;// 总页数
    /**
     * One-based index of the page last sent.
     */
    private int number = 1;

    public SmartFace(String deviceMac, String deviceName) {
        super(160, 0, deviceMac, deviceName);
    }

    public int deleteUser(int userId){
        if(deleteUserSeqH==0){
            deleteUserSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(deleteUserSeqH);
        // The payload is 0x01 followed by userId in big-endian order; userId 258 gives 0x01, 0x01,
        // 0x02.
        sendCmd(seq,35,new byte[] {0x01, (byte) (userId >> 8), (byte) (userId)});
        return seq;
    }

    @Override
    public int turnOn(int delay){
        return  0;
    }

    @Override
    public int turnOff(int delay){
        return  0;
    }

    /**
     * 发送指纹数据指令
     */
    public void sendFaceData(byte[] faceData, int faceId){
        sendFaceData(faceData,faceId,faceDataLength,resends);
    }

    public void sendFaceData(byte[] faceData, int faceId, int faceDataLength, int resends){
        this.faceData = faceData;
        this.faceId = faceId;
        this.faceDataLength = faceDataLength;
        this.resends = resends;
        // Rounds up: 600 bytes at 253 per page is 2 remainder 94, giving 3 pages. An empty array
        // gives 0 pages, and a faceDataLength of 0 throws ArithmeticException.
        pageTotal = this.faceData.length%this.faceDataLength==0 ? (this.faceData.length/this.faceDataLength):(this.faceData.length/this.faceDataLength)+1;
        addUser(faceId,TYPE_FACE,0);
    }

    private int addUser(int userId, int type, int action){
        if( mAddFaceDataSeqH==0){
            mAddFaceDataSeqH = netService.getSeqH();
        }
        // number holds the action of the last start command (0); a stop command leaves it at
        // pageTotal. callbackSuccess treats number != pageTotal as "the start command has not
        // been acknowledged yet".
        if (type != TYPE_STOP) {
            number = action;
        }
        int seq = netService.getSeq(mAddFaceDataSeqH);

        // The payload is type, userId high byte, userId low byte, action.
        sendCmd(seq, 32, new byte[]{(byte) type,(byte) (userId >> 8), (byte) (userId), (byte) action});
        return seq;
    }

    /**
     * 发送指纹信息
     * @param data  指纹数据
     * @param index 索引，从1开始
     */
    private int sendUserData(byte[] data,int index, int length){
        if (sendFaceDataSeqH == 0) {
            sendFaceDataSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(sendFaceDataSeqH);
        // The last partial page is shorter: for 600 bytes at 253, index 3 gives 759 > 600, so 600
        // % 253 + 1 = 95 bytes. When the length divides evenly, the last page stays full-sized.
        byte[] userBytes = new byte[index*length > data.length ? data.length%length + 1 : (length+1)];
        userBytes[0] = (byte)index;
        System.arraycopy(data, (index-1)*length, userBytes, 1, userBytes.length - 1);
        sendCmd(seq, 34, userBytes);
        return seq;
    }

    /**
     * Frame layout is 0x02, msgLength, cmd, data, checksum. msgLength counts the data plus the
     * checksum byte, so null data yields a four-byte frame.
     */
    private void sendCmd(int seq, int cmd, byte[] data){
        int msgLength;
        if (data == null || data.length <= 0) {
            msgLength = 1;
        } else {
            msgLength = data.length + 1;
        }
        byte[] bytes = new byte[msgLength + 3];
        bytes[0] = 0x02;
        bytes[1] = (byte) msgLength;
        bytes[2] = (byte) cmd;
        if (data != null && data.length > 0) {
            System.arraycopy(data, 0, bytes, 3, data.length);
        }

        bytes[bytes.length - 1] = getCheckCode(bytes);
        sendCMD(false,(byte)cmd, seq,bytes,null);
    }

    /**
     * Sums bytes from the length byte through the last data byte, skipping the start byte and the
     * checksum slot. The byte cast keeps the low eight bits even when the sum is negative.
     */
    private byte getCheckCode(byte[] command) {
        int sum = 0;
        for (int i = 1; i < command.length - 1; i++) {
            sum += command[i];
        }
        return (byte) (sum % 256);
    }

    public int getFaceId() {
        return faceId;
    }
    public int getPageTotal() {
        return pageTotal;
    }

    @Override
    public int executeCMD(int func, String param) {
        // param is dropped, so no delay is ever parsed.
        return super.executeCMD(func, null);
    }

    @Override
    protected void setCMD(Status responseBean) {
        super.setCMD(responseBean);
    }

    @Override
    public void callbackFail(SmartFaceResponse responseBean) {
        super.callbackFail(responseBean);
        if (callbackInterface != null)
            callbackInterface.onFail(responseBean);
    }

    @Override
    public void callbackSuccess(SmartFaceResponse status) {
        // Runs setCMD and stores status before the page total and user id are filled in.
        super.callbackSuccess(status);
        status.setPageTotal(pageTotal);
        status.setUserId(faceId);
        // Handles a start reply while the start has not yet been acknowledged.
        if((status.getSeq() >> 8)==mAddFaceDataSeqH&&number!=pageTotal){
            if(status.getResult() == SEND_FACE_SUCCESS){
                number = 1;
                resendsCount = 0;
                sendUserData(faceData,number, faceDataLength);
                status.setResult(SEND_FACE_ING);//发送中
            }else{
                if(resendsCount<resends){
                    // Resends the start command without touching pages.
                    addUser(faceId,TYPE_FACE,0);
                    resendsCount++;
                    status.setResult(SEND_FACE_ING);//发送中
                }else{
                    status.setResult(SEND_FACE_FAIL);//发送失败
                }
            }
        }else if((status.getSeq() >> 8)==sendFaceDataSeqH){
            if(status.getResult() == SEND_FACE_SUCCESS){
                resendsCount = 0;
                if(number<this.pageTotal){
                    number++;
                    sendUserData(this.faceData, number, faceDataLength);
                    status.setResult(SEND_FACE_ING);//发送中
                }else{
                    // After the final page, reports the last index and sends the stop command. The
                    // stop leaves number at pageTotal, so its reply is not handled as a start
                    // reply.
                    status.setPageIndex(pageTotal);
                    addUser(faceId,TYPE_STOP,0);
                    status.setResult(SEND_FACE_SUCCESS);//发送成功
                }
            }else{
                if(resendsCount<resends){
                    sendUserData(this.faceData, number, faceDataLength);
                    resendsCount++;
                    status.setResult(SEND_FACE_ING);//发送中
                }else{
                    status.setResult(SEND_FACE_FAIL);//发送失败
                }
            }
        }

        // Every reply is forwarded, including stop replies and replies to other commands, with its
        // result possibly rewritten above.
        if (callbackInterface != null){
            callbackInterface.onSuccess(status);
        }
    }
}

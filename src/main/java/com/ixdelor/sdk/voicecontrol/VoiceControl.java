/*
 * Interprets a spoken command string and carries it out, through DeviceSelecter for device control
 * or by finding a named scene and running its actions with a SceneRunner. Every matchAndExec
 * overload ends in matchAndExecTask, which normalises numerals and script, passes room, language
 * and message to the selector, and for type -1 or 3 also tries scenes. Action results return
 * through onActionStateChange, which turns each send state into a VoiceControlResult for the
 * VoiceControlListener or, before sending, a call to VoiceStartCmdListener. setAdapter and
 * setListener must be called before a scene can match, since matchScene uses both without null
 * checks.
 */
package com.ixdelor.sdk.voicecontrol;

import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.ismartandroid2.music.MusicSelector;
import com.ixdelor.ismartandroid2.utils.ChineseHelper;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class VoiceControl implements ActionListener {
    public static final int LAN_CN = 0;
    public static final int LAN_EN = 1;

    private static final String TAG = "VoiceControl";
    /**
     * Overwritten by every matchAndExecTask call, so the single-argument matchAndExec reuses the
     * language of the last call.
     */
    private int mLan = LAN_CN;
    private VoiceControlListener mListener;
    private VoiceControlAdapter mAdapter;
    private int mCurrentRoom;

    /**
     * Gains one runner per executed scene and is emptied only by isRunning once nothing is
     * running.
     */
    private List<SceneRunner> sceneRunners = new ArrayList<SceneRunner>();
    private DeviceSelecter deviceSelecter;
    private VoiceStartCmdListener mStartCmdListener;
    private boolean sceneOrderExec = true;

    public VoiceControl(int currentRoom) {
        mCurrentRoom = currentRoom;
        deviceSelecter = new DeviceSelecter();
    }

    public void setCurRoom(int currentRoom) {
        mCurrentRoom = currentRoom;
    }

    /**
     * Uses mLan, the language of the previous call or setLan.
     */
    public boolean matchAndExec(String msg) throws Exception {
        return matchAndExec(msg, mLan);
    }

    /**
     * 匹配并执行语音控制命令
     *
     * @param msg 控制命令字符串
     * @param lan 语言
     * @return 对于正确的命令返回true；否则返回false
     * @throws Exception 不做任何处理
     */
    public boolean matchAndExec(String msg, int lan) throws Exception {
        return matchAndExec(msg, lan, true);
    }

    public boolean matchAndExec(String msg, int lan, boolean sceneOrderExec) throws Exception {
        // Type -1 makes matchAndExecTask try scenes as well as devices.
        return matchAndExecTask(-1, msg, lan, sceneOrderExec);
    }

    /**
     * 匹配并执行语音控制命令
     *
     * @param type   类型(-1或3时同时匹配场景)
     * @param msg    控制命令字符串
     * @param lan    语言
     * @param action 场景动作是否按顺序执行
     * @return 对于正确的命令返回true；否则返回false
     * @throws Exception 不做任何处理
     */
    public boolean matchAndExecTask(int type, String msg, int lan, boolean action) throws Exception {
        // Conversion happens before the selector and scene matching, so both see digits and
        // simplified characters.
        msg = replaceNumber(msg);
        mLan = lan;
        sceneOrderExec = action;
        boolean result = false;
        deviceSelecter.setCurrentRoom(mCurrentRoom);
        deviceSelecter.setLan(lan);
        deviceSelecter.setMsg(msg);

        // Device selection runs for every type, so one message can drive a device and a scene
        // together.
        if (deviceSelecter.selectDevice(type)) {
            result = true;
        }

        // For types -1 and 3 the result is true if either a device or a scene matched; other types
        // depend on the device match alone.
        if (type == -1 || type == 3) {
            if (matchScene(msg) || result)
                result = true;
            else
                result = false;
        }

        if (!result) {
            GLog.i(TAG, "无法理解指令");
        }

        return result;
    }

    private boolean mactchMusic(String msg) {
        return MusicSelector.getInstance().mactchMusic(msg, null) != null;
    }

    private boolean matchScene(String msg) {
        boolean result = false;
        // Both message and scene names are lowercased, making English scene names match regardless
        // of case.
        msg = msg.toLowerCase(Locale.CHINA);
        final int size = mAdapter.getSceneCount();
        List<Map<String, Object>> matchScenes = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < size; i++) {//搜寻场景
            SceneInfo scene = mAdapter.getSceneInfo(i);
            String sceneName = scene.getName().toLowerCase(Locale.CHINA);
            List<String> scenes = SceneSetting.getScenes(mLan).get(sceneName);
            // With no alias list, or an empty one, the scene's own name is its only candidate.
            if (scenes == null || scenes.size() == 0) {
                if (scenes == null)
                    scenes = new ArrayList<String>();
                scenes.add(sceneName);
            }

            for (int j = 0; j < scenes.size(); j++) {
                String name = scenes.get(j);

                // Plain substring test; every alias found in the message is recorded, so several
                // candidates from several scenes can accumulate.
                if (msg.contains(name)) {
                    result = true;
                    GLog.i(TAG, "匹配到场景：" + name);
                    Map<String, Object> matchScene = new HashMap<String, Object>();
                    matchScene.put("name", name);
                    matchScene.put("scene", scene);
                    matchScenes.add(matchScene);
                }
            }
        }

        if (matchScenes.size() > 0) {
            String name = (String) matchScenes.get(0).get("name");
            SceneInfo scene = (SceneInfo) matchScenes.get(0).get("scene");

            // A later candidate replaces the current one only if its name contains the current
            // name and is longer: with matches "movie" then "movie night", the second wins; with
            // "movie night" first, it stays; for unrelated names the first match wins.
            for (int i = 1; i < matchScenes.size(); i++) {
                String tempName = (String) matchScenes.get(i).get("name");
                if (tempName.contains(name)) {
                    if (tempName.length() > name.length()) {
                        name = tempName;
                        scene = (SceneInfo) matchScenes.get(i).get("scene");
                    }
                }
            }

            GLog.i(TAG, "最匹配到场景：" + name);
            // A scene without actions is reported as NO_ACTION with the scene id in the cmd slot
            // and no runner is started, yet the method still returns true.
            if (mAdapter.getActionCount(scene) == 0) {
                VoiceControlResult vcr = new VoiceControlResult(VoiceControlResult.NO_ACTION, scene.getId(), "", 0, 0);
                mListener.onCommandFinish(vcr);
                return result;
            }

            // The runner is kept in sceneRunners so isRunning can poll it, and this object listens
            // so each action's state arrives in onActionStateChange.
            SceneRunner sceneRunner = new SceneRunner(sceneOrderExec);
            sceneRunners.add(sceneRunner);
            sceneRunner.setAdapter(new VoiceSceneAdapter(scene));
            sceneRunner.setListener(VoiceControl.this);
            sceneRunner.execute(false);
        }
        return result;
    }

    public void setLan(int lan) {
        mLan = lan;
    }

    public void setAdapter(VoiceControlAdapter adapter) {
        mAdapter = adapter;
        deviceSelecter.setAdapter(adapter);
    }

    public void setListener(VoiceControlListener listener) {
        mListener = listener;
        deviceSelecter.setListener(listener);
    }

    public void setStartCmdListener(VoiceStartCmdListener listener) {
        this.mStartCmdListener = listener;
        deviceSelecter.setStartCmdListener(listener);
    }

    @Override
    public void onActionStateChange(ActionData data) {
        // Without a listener every event is dropped, including state 1, so VoiceStartCmdListener
        // is not called either.
        if (mListener == null)
            return;
        int result = VoiceControlResult.CONTROL_SUCCESS;
        // Send states map as 3 to failure, 2 to success, 4 to NO_IRKEY and 5 to NO_IRBOX; state 1
        // is the pre-execution event and any other state is ignored.
        if (data.getSendState() == 3) {
            result = VoiceControlResult.CONTROL_FAIL;
        } else if (data.getSendState() == 2) {
            result = VoiceControlResult.CONTROL_SUCCESS;
        } else if (data.getSendState() == 4) {
            result = VoiceControlResult.NO_IRKEY;
        } else if (data.getSendState() == 5) {
            result = VoiceControlResult.NO_IRBOX;
        } else if (data.getSendState() == 1) {//执行前事件
            // When the low byte of the device type is 32 the IR box address is reported instead of
            // the device's own address.
            int deviceType = data.getDeviceType() & 0xff;
            String devMac = deviceType == 32 ? data.getIrboxMac() : data.getDeviceMac();
            onStartCommand(devMac, data.getData(), data.getFunc());
            return;
        } else {
            return;
        }

        int cmd = data.getFunc();
        if ((data.getDeviceType() & 0xff) == 32) {
            // For device type 32 the command comes from the data string; non-numeric data makes
            // parseInt throw.
            cmd = Integer.parseInt(data.getData());
        }

        // Commands above 115 keep only their last two digits: 301 becomes 1 and 116 becomes 16,
        // while 115 stays.
        cmd = (cmd > 115) ? cmd % 100 : cmd;

        String devMac = data.getDeviceMac();
        // An empty device address is replaced by the action's data string.
        if (devMac == null || "".equals(devMac)) {//设备地址为空时取data字段
            devMac = data.getData();
        }

        VoiceControlResult vcr = new VoiceControlResult(result, cmd, devMac, data.getDeviceType(), data.getDeviceVer());
        // Road is set only for integer data, and initRoad then decides from device type and cmd
        // whether the number is used.
        if (isInteger(data.getData()))
            vcr.initRoad(Integer.valueOf(data.getData()));
        mListener.onCommandFinish(vcr);
    }

    private void onStartCommand(String devMac, String road, int cmd) {
        int iRoad = 0;
        try {
            // If parsing fails, iRoad stays 0 and the exception is swallowed.
            if (isInteger(road)) {
                iRoad = Integer.parseInt(road);
            }
        } catch (Exception e) {
        }
        if (mStartCmdListener != null)
            mStartCmdListener.onStartCommand(devMac, iRoad, cmd);
    }

    private boolean isInteger(String str) {
        if (str == null || str.isEmpty()) return false;
        // Accepts an optional sign followed by digits, such as "12" or "-3"; "1.5" is rejected.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    private String replaceNumber(String msg) {
        // Chinese numerals become digits first, then traditional characters are turned into
        // simplified ones.
        msg = SwitchNumber.chineseNumberToNumber(msg);
        msg = ChineseHelper.convertToSimplifiedChinese(msg);
        return msg;
    }

    public boolean isRunning() {
        // Runners are checked only while the device selector is idle; one running runner is enough
        // for true.
        boolean result = deviceSelecter.isRunning();
        if (!result) {
            for (SceneRunner sceneRunner : sceneRunners) {
                result |= sceneRunner.isRunning();
            }
        }

        // Once neither the selector nor any runner is active, finished runners are dropped.
        if (!result && sceneRunners.size() > 0)
            sceneRunners.clear();

        return result;
    }

    /**
     * Binds one scene so SceneRunner's index-based calls are forwarded to mAdapter with that
     * scene; mAdapter is read at call time, so replacing the adapter mid-run changes the source.
     */
    private class VoiceSceneAdapter implements SceneAdapter {
        private SceneInfo scene;

        public VoiceSceneAdapter(SceneInfo scene) {
            this.scene = scene;
        }

        @Override
        public int getActionCount() {
            return mAdapter.getActionCount(scene);
        }

        @Override
        public ActionData getActionData(int pos) {
            return mAdapter.getActionData(scene, pos);
        }

    }

}

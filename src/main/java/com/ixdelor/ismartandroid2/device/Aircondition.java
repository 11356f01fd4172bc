/*
 * Models an infrared-controlled air conditioner that keeps its last known state and turns each
 * pressed key code into a packed control frame. sendIRKey stores the key's group and then
 * delegates to the base class. explainHxwData first updates the state through changeDeviceStatus.
 * It then writes that state, the group, the address bytes and a checksum into the frame.
 * setTemprature lets a reported temperature code refresh the same fields, and the nested
 * AirconditionStatus holds the byte codes that are written into the frame.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

/**
 * Aircondition 空调类
 */
public class Aircondition extends IRemoteBase {
    /**
     * Stored temperature in degrees, starting at 0; it is also the value the next temperature key
     * is compared against to choose plus or minus.
     */
    private int airTemperature;
    private int airWindSpeed;
    private int airPowerStatus;
    private int airWindDirection;
    private int airWindDirectionAutoStatus;
    private int airMode;
    /**
     * Category of the last key (one of the CLICK_* codes), written into byte 9 of the frame.
     */
    private int airCurrentPressBtnType;
    /**
     * Group of the last key sent; only its low two bytes reach the frame.
     */
    private int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Aircondition(String deviceMac, String gw) {
        super(0xF220, 0, deviceMac, gw);
    }

    /**
     * 记录按键所属分组后发送
     *
     * @param key
     * @return
     */
    @Override
    public int sendIRKey(IRKey key) {
        // Recorded here so that explainHxwData, which packs groupId into bytes 2 and 3, uses the
        // group of the most recently sent key.
        groupId = key.getGroup();
        return super.sendIRKey(key);
    }

    /**
     * Applies a key code to the stored state: codes 99 to 115 are fixed buttons, and anything else
     * is read as a temperature key. Every code except 100 (power off) also forces power on. Codes
     * 101 and 110 have no case and fall to the default branch. There they only switch power on and
     * set a plus or minus type, since they are not above 115.
     */
    private void changeDeviceStatus(int pressedKey) {
        switch (pressedKey) {
            case 99:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airCurrentPressBtnType = AirconditionStatus.CLICK_POWER;
                break;
            case 100:
                airPowerStatus = AirconditionStatus.POWER_OFF;
                airCurrentPressBtnType = AirconditionStatus.CLICK_POWER;
                break;
            case 102:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airWindSpeed = AirconditionStatus.WIND_SPEED_AUTO;
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
                break;
            case 103:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airWindSpeed = AirconditionStatus.WIND_SPEED_LOW;
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
                break;
            case 104:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airWindSpeed = AirconditionStatus.WIND_SPEED_MID;
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
                break;
            case 105:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airWindSpeed = AirconditionStatus.WIND_SPEED_HIGH;
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_SPEED;
                break;
            case 106:
                airPowerStatus = AirconditionStatus.POWER_ON;
                // A fixed direction switches automatic swing off, so the direction and the swing
                // flag never both claim control.
                airWindDirection = AirconditionStatus.WIND_DIRECTION_DOWN;
                airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
                break;
            case 107:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airWindDirection = AirconditionStatus.WIND_DIRECTION_MID;
                airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
                break;
            case 108:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airWindDirection = AirconditionStatus.WIND_DIRECTION_UP;
                airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_CLOSE;
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION;
                break;
            case 109:
                airPowerStatus = AirconditionStatus.POWER_ON;
                // Automatic swing parks the direction at CLOSE; explainHxwData swaps CLOSE for
                // DOWN before packing, so CLOSE itself is not sent.
                airWindDirectionAutoStatus = AirconditionStatus.WIND_DIRECTION_AUTO_OPEN;
                airWindDirection = AirconditionStatus.WIND_DIRECTION_CLOSE; //风向在跟着改变
                airCurrentPressBtnType = AirconditionStatus.CLICK_WIND_DIRECTION_AUTO;
                break;
            case 111:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airMode = AirconditionStatus.MODE_AUTO;
                airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
                break;
            case 112:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airMode = AirconditionStatus.MODE_COLD;
                airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
                break;
            case 113:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airMode = AirconditionStatus.MODE_DEHUMINIFIER;
                airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
                break;
            case 114:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airMode = AirconditionStatus.MODE_WIND;
                airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
                break;
            case 115:
                airPowerStatus = AirconditionStatus.POWER_ON;
                airMode = AirconditionStatus.MODE_WARM;
                airCurrentPressBtnType = AirconditionStatus.CLICK_MODE;
                break;
            default:
                // Default branch: temperature keys, plus any code not listed above.
                airPowerStatus = AirconditionStatus.POWER_ON;

                // This compares the temperature the key code converts to with the stored
                // temperature, so a higher temperature counts as plus and a lower one as minus.
                int newTemperature = pressedKey > 200 ? pressedKey - 200 : pressedKey - 100;
                // Example: with 24 stored, key 226 converts to 26 and gives PLUS, key 122 converts
                // to 22 and gives MINUS, and a key converting to 24 gives PLUS.
                if (newTemperature < airTemperature) {
                    airCurrentPressBtnType = AirconditionStatus.CLICK_TEMPERATURE_MINUS;
                } else {
                    airCurrentPressBtnType = AirconditionStatus.CLICK_TEMPERATURE_PLUS;
                }

                // 温度键: 大于200为制冷温度, 大于115为制热温度
                if (pressedKey > 200) {
                    // Key 226 sets cooling at 26 degrees and key 125 sets heating at 25; codes of
                    // 115 and below that reach here change neither mode nor temperature.
                    airMode = AirconditionStatus.MODE_COLD;
                    airTemperature = pressedKey - 200;
                } else if (pressedKey > 115) {
                    airMode = AirconditionStatus.MODE_WARM;
                    airTemperature = pressedKey - 100;
                }
                break;
        }
    }


    @Override
    protected byte[] explainHxwData(int pressedKey, String mac) {
        // State is updated first, so the frame reflects the key being pressed rather than the
        // previous one.
        changeDeviceStatus(pressedKey);
        byte[] macByteArray = ConvertUtils.boxAddrStringToByteArray(mac);
        // The frame has the 4 header and group bytes, 7 state bytes, a 0xFF marker and a checksum,
        // plus one byte per address byte. Example: 8 address bytes give 21 bytes, with the address
        // at 11 to 18, 0xFF at 19 and the checksum at 20.
        int length = 4 + 9 + macByteArray.length;
        byte[] packedbytes = new byte[length];

        packedbytes[0] = (byte) 0x30;
        packedbytes[1] = (byte) 0x01;
        byte[] groupByteArray = ConvertUtils.intToBytes2(groupId);
        // 取低两个字节
        packedbytes[2] = groupByteArray[2];
        packedbytes[3] = groupByteArray[3];
        //设置温度
        packedbytes[4] = (byte) getAirTemperature();
        //设置风速
        packedbytes[5] = (byte) getAirWindSpeed();

        // CLOSE is replaced through the setter, so the stored direction stays DOWN after this
        // frame as well.
        if (this.getAirWindDirection() == AirconditionStatus.WIND_DIRECTION_CLOSE) {
            this.setAirWindDirection(AirconditionStatus.WIND_DIRECTION_DOWN);
        }

        packedbytes[6] = (byte) getAirWindDirection();
        packedbytes[7] = (byte) getAirWindDirectionAutoStatus();

        packedbytes[8] = (byte) getAirPowerStatus();

        packedbytes[9] = (byte) getClickBtnType();

        packedbytes[10] = (byte) getAirMode();


        // The first address byte is written increased by one; the remaining address bytes follow
        // unchanged from byte 12 on.
        packedbytes[11] = (byte) (macByteArray[0] + 1);
        System.arraycopy(macByteArray, 1, packedbytes, 12, macByteArray.length - 1);
        // The marker sits directly before the checksum byte.
        packedbytes[packedbytes.length - 2] = (byte) 0xFF;

        // The checksum is the sum of every byte before it, kept to its low 8 bits; summing signed
        // bytes gives the same low 8 bits as summing them unsigned.
        int sum = 0;
        for (int i = 0; i < packedbytes.length - 1; i++) {
            sum += packedbytes[i];
        }
        packedbytes[packedbytes.length - 1] = (byte) (sum);
        return packedbytes;
    }

    public int getAirMode() {
        return airMode;
    }

    public void setAirMode(int airMode) {
        this.airMode = airMode;
    }


    public void setAirWindSpeed(int windPower) {
        this.airWindSpeed = windPower;
    }

    public void setAirPowerStatus(int onOrOFF) {
        this.airPowerStatus = onOrOFF;
    }

    public void setAirWindDirection(int direction) {
        this.airWindDirection = direction;
    }

    public void setAirWindDirectionAutoStatus(int autoStatus) {
        this.airWindDirectionAutoStatus = autoStatus;
    }

    public void setAirTemperature(int temperature) {
        this.airTemperature = temperature;
    }

    public int getAirWindSpeed() {
        return airWindSpeed;
    }

    public int getAirPowerStatus() {
        return airPowerStatus;
    }

    public int getAirWindDirection() {
        return airWindDirection;
    }

    public int getAirWindDirectionAutoStatus() {
        return airWindDirectionAutoStatus;
    }

    public int getAirTemperature() {
        return airTemperature;
    }


    /**
     * Returns the CLICK_* category of the last key, not the key code itself.
     */
    public int getClickBtnType() {
        return airCurrentPressBtnType;
    }

    //保存空调当前温度
    @Override
    public void setTemprature(int value) {
        // Accepts a reported temperature code. Above 200 means cooling at value minus 200, so 226
        // gives 26, and 17 to 30 means heating at that value. Both cases switch power on. Any
        // other value, such as 150 or 16, leaves all state unchanged.
        if (value > 200) {
            airTemperature = value - 200;
            airMode = AirconditionStatus.MODE_COLD;
            airPowerStatus = AirconditionStatus.POWER_ON;
        } else if (value >= 17 && value <= 30) {
            airTemperature = value;
            airMode = AirconditionStatus.MODE_WARM;
            airPowerStatus = AirconditionStatus.POWER_ON;
        }
    }

    // 空调模式
    public static class AirconditionStatus {
        //开关
        public static final byte POWER_OFF = 0x00;
        /**
         * These are the raw bytes packed into the frame; groups reuse numbers, so 0x01 means power
         * on, up, automatic swing on, auto speed, auto mode or the power click depending on the
         * byte position.
         */
        public static final byte POWER_ON = 0x01;

        //风向
        public static final byte WIND_DIRECTION_UP = 0x01;
        public static final byte WIND_DIRECTION_MID = 0x02;
        public static final byte WIND_DIRECTION_DOWN = 0x03;
        public static final byte WIND_DIRECTION_CLOSE = 0x04;

        //自动风向
        public static final byte WIND_DIRECTION_AUTO_OPEN = 0x01;
        public static final byte WIND_DIRECTION_AUTO_CLOSE = 0x02;

        //风速
        public static final byte WIND_SPEED_AUTO = 0x01;
        public static final byte WIND_SPEED_LOW = 0x02;
        public static final byte WIND_SPEED_MID = 0x03;
        public static final byte WIND_SPEED_HIGH = 0x04;

        //模式
        public static final byte MODE_AUTO = 0x01;
        public static final byte MODE_COLD = 0x02;
        public static final byte MODE_DEHUMINIFIER = 0x03;
        public static final byte MODE_WIND = 0x04;
        public static final byte MODE_WARM = 0x05;

        //用户操作按键
        public static final byte CLICK_POWER = 0x01;
        public static final byte CLICK_MODE = 0x02;
        public static final byte CLICK_WIND_SPEED = 0x03;
        public static final byte CLICK_WIND_DIRECTION = 0x04;
        public static final byte CLICK_WIND_DIRECTION_AUTO = 0x05;
        public static final byte CLICK_TEMPERATURE_PLUS = 0x06;
        /**
         * The two temperature clicks are chosen by changeDeviceStatus from comparing the old and
         * new temperature, not by a dedicated key.
         */
        public static final byte CLICK_TEMPERATURE_MINUS = 0x07;

    }

}

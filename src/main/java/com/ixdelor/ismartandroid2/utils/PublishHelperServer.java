/*
 * Reads server addresses and the build flag from the string map ConfigUtils.serverConfigMap, so a
 * getter returns null when its key is absent unless it supplies a default. getBuildType depends on
 * isRelease, which reads the BUILD entry, and getAudioUrl builds its value on getHotelServerURL.
 */
package com.ixdelor.ismartandroid2.utils;

public class PublishHelperServer
{
    /**
     * 返回发布类型
     */
    public static PublishHelper.BuildType getBuildType()
    {
        // Release is returned only when isRelease sees BUILD parse to 1; a missing key or any
        // other number gives Test.
        if(isRelease())
        {
            return PublishHelper.BuildType.Release;
        }
        return PublishHelper.BuildType.Test;
    }

    public static void setBuildType(PublishHelper.BuildType type)
    {

    }

    public static String getDataServerUrl()
    {
        return ConfigUtils.serverConfigMap.get("DATA_SERVER_URL");
    }

    public static String getControlServerURL(){
        return ConfigUtils.serverConfigMap.get("CONTROL_SERVER_URL");
    }
    public static String getControlServerIP(){
        return ConfigUtils.serverConfigMap.get("CONTROL_SERVER_IP");
    }
    public static int getControlServerPort(){
        // A missing key falls back to port 4002, while a present but non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        String s=ConfigUtils.serverConfigMap.get("CONTROL_SERVER_PORT");
        if(s!=null)
        return Integer.valueOf(s);
        return 4002;
    }
    public static String getMusicServerIP(){
        return ConfigUtils.serverConfigMap.get("MUSIC_SERVER_URL");
    }

    public static String getVersionSuffix()
    {
        return "";
    }

    /**
     * 获取酒店系统接口地址
     */
    public static String getHotelServerURL(){
        return ConfigUtils.serverConfigMap.get("HOTEL_SERVER_URL");
    }

    public static String getNBIOTServerURL(){
        return ConfigUtils.serverConfigMap.get("BULE_LOCK_URL");
    }
    public static String getAudioUrl(){
        // The path is appended with no separator added, so the configured hotel URL must already
        // end with one.
        String url = getHotelServerURL() + "hotel/voiceFile";
        return url;
    }
    public static boolean isRelease(){
        String build = ConfigUtils.serverConfigMap.get("BUILD");
        // A missing BUILD gives false; for example "1" gives true and "0" gives false.
        if (build!=null&&Integer.valueOf(build)==1){
            return true;
        }
        return false;
    }
}

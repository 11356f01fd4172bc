/*
 * Holds the name of a shared settings store and the keys for its entries as plain string
 * constants: login name, password, last version, lock password, email and user type.
 */
package com.evsabex.ismartandroid2.manager;

public class UserDataManager {
    public static final String SP_NAME = "CONFIG";
    public static final String LOGIN_NAME = "login_name";// 登录账号
    public static final String LOGIN_PASSWD = "login_password";// 登录密码
    public static final String LAST_VERSION = "lastVersion";// 上次版本号

    public static final String SAVE_SMART_LOCK_PWD = "save_lock_pwd";// 存储智能门锁密码

    public static final String USER_EMAIL = "user_email";// 电子邮箱账号
    public static final String USER_TYPE = "user_type";// 登录用户类型

}

/*
 * Singleton wrapper over the channel-config DAO. query selects a device's rows by deviceId, add
 * inserts a row and stores the returned id on the object, and update writes an existing row. Each
 * call goes straight to the DAO and prints and swallows any exception, so callers see a failure
 * only as an empty query result or an unchanged id.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.model.ChannelConfig;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel settings (table channelConfig) of the devices, read and written at once.
 */
public class ChannelManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance;
     * only the first caller's context reaches DaoFactory, and later contexts are ignored.
     */
    private static volatile ChannelManager mInstance;
    private DaoInterface<ChannelConfig> dao;

    public static ChannelManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ChannelManager.class) {
                if (mInstance == null) {
                    mInstance = new ChannelManager(context);
                }
            }
        }
        return mInstance;
    }

    private ChannelManager(Context context) {
        dao = DaoFactory.getDao(DaoFactory.CHANNEL_CONFIG, context);
    }

    /**
     * The settings of the device; an empty list on failure.
     */
    public List<ChannelConfig> query(int deviceId) {
        List<String> where = new ArrayList<String>();
        where.add("deviceId=" + deviceId);
        try {
            return dao.getItemByFeiled(where, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<ChannelConfig>();
        }
    }

    /**
     * Stores the setting and gives it its new id.
     */
    public void add(ChannelConfig config) {
        try {
            config.setId(dao.insertItem(config));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(ChannelConfig config) {
        try {
            dao.updateItem(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Manages smart lock records, their history and the names given to lock user ids, through three
 * DAOs from DAOFactory. The public operations other than getSmartLockInfoSyn are wrapped in a
 * Runnable on a one-thread pool. Queued jobs therefore run one after another in submission order,
 * and results arrive through DataModifyHandler.onResult on that pool thread rather than the
 * caller's, with null as the second argument. Conditions are built as strings, and text values
 * pass through escapeSql before being quoted. Inserts copy the returned row id back into the model
 * that was passed in.
 */
package com.evsabex.ismartandroid2.manager;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.service.DaoInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceManager {

	private static volatile DeviceManager mInstance;

	private DaoInterface<SmartLockModel> mSmartLockDao;

	private DaoInterface<SmartLockHistory> mSmartLockHistoryDao;

	/**
	 * DAO for entries that link a lock user id and a user name to a device address.
	 */
	private DaoInterface<UserIdNameModel> mSmartLockUserIdNameModeDao;

	/**
	 * A single worker thread means every queued job waits for the earlier ones, so an add followed
	 * by an update on the same model runs in that order.
	 */
	private ExecutorService mPool;

	private DeviceManager() {

		mSmartLockDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLock);

		mSmartLockHistoryDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLockHistory);

		mSmartLockUserIdNameModeDao = DAOFactory
				.getDao(DAOFactory.DaoType.SmartLockUserID);

		mPool = Executors.newFixedThreadPool(1);

	}

	/**
	 * Double-checked locking: the volatile field makes a fully built instance visible to threads
	 * that read it without the lock, and the second check stops two racing threads from each
	 * creating one.
	 */
	public static final DeviceManager getInstance() {
		if (mInstance == null) {
			synchronized (DeviceManager.class) {
				if (mInstance == null) {
					mInstance = new DeviceManager();
				}
			}
		}
		return mInstance;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Without a handler the query result would have nowhere to go, so nothing is queued.
	 */
	public void getSmartLockInfoList(
			final DataModifyHandler<List<SmartLockModel>> handler) {
		if (handler == null) {
			return;
		}

		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<SmartLockModel> smartLockList = mSmartLockDao
						.getItemByFeiled(null, null, null);
				handler.onResult(smartLockList, null);
			}
		});
	}

	/**
	 * The handler receives the first row whose deviceId matches, or null when none does.
	 */
	public void getSmartLockInfo(final int deviceId,
			final DataModifyHandler<SmartLockModel> handler) {
		if (handler == null) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<String> where = new ArrayList<String>();
				where.add("deviceId=" + deviceId);

				List<SmartLockModel> smartLockList = mSmartLockDao
						.getItemByFeiled(where, null, null);

				SmartLockModel sock = null;
				if (smartLockList.size() > 0) {
					sock = smartLockList.get(0);
				}
				handler.onResult(sock, null);
			}
		});
	}

	@Deprecated
	// 不建议使用同步方法 会阻塞主线程
	public SmartLockModel getSmartLockInfoSyn(int deviceId) {
		List<String> where = new ArrayList<String>();
		where.add("deviceId=" + deviceId);

		List<SmartLockModel> smartLockList = mSmartLockDao.getItemByFeiled(
				where, null, null);

		SmartLockModel sock = null;
		if (smartLockList.size() > 0) {
			sock = smartLockList.get(0);
		}
		return sock;
	}

	/**
	 * A null model is ignored and the handler is optional. After the insert, the returned row id
	 * is stored with setId, so the object handed to onResult, and still held by the caller,
	 * carries it; a DAO result of 12 leaves slm.getId() at 12.
	 */
	public void addSmartLockInfo(final SmartLockModel slm,
			final DataModifyHandler<SmartLockModel> handler) {
		if (slm == null) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				long ret = mSmartLockDao.insertItem(slm);
				slm.setId(ret);
				if (handler != null) {
					handler.onResult(slm, null);
				}
			}
		});

	}

	/**
	 * The row is located by slm.getId(), so the model should carry the id set by an earlier insert
	 * or read.
	 */
	public void updateSmartLockInfo(final SmartLockModel slm,
			final DataModifyHandler<SmartLockModel> handler) {
		if (slm == null) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<String> where = new ArrayList<String>();
				where.add("id=" + slm.getId());
				mSmartLockDao.updateItemByFeiled(slm, where, null);
				if (handler != null) {
					handler.onResult(slm, null);
				}
			}
		});
	}

	public void deleteSmartLockInfo(final SmartLockModel slm,
			final DataModifyHandler<SmartLockModel> handler) {
		if (slm == null) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {

				List<String> where = new ArrayList<String>();
				where.add("id=" + slm.getId());

				mSmartLockDao.deleteItemByFeiled(where, null);

				if (handler != null) {
					handler.onResult(slm, null);
				}
			}
		});
	}

	/**
	 * Removes lock rows by deviceId rather than row id and reports the device id back instead of a
	 * model.
	 */
	public void deleteSmartLockInfo(final int deviceId,
			final DataModifyHandler<Integer> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {

				List<String> where = new ArrayList<String>();
				where.add("deviceId=" + deviceId);

				mSmartLockDao.deleteItemByFeiled(where, null);

				if (handler != null) {
					handler.onResult(deviceId, null);
				}

			}
		});
	}

	public void addSmartLockHistory(final SmartLockHistory slh,
			final DataModifyHandler<SmartLockHistory> handler) {
		if (slh == null) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				long ret = mSmartLockHistoryDao.insertItem(slh);
				slh.setId(ret);
				if (handler != null) {
					handler.onResult(slh, null);
				}
			}
		});
	}

	/**
	 * History rows come back ordered by id descending, so the row with the highest id is first.
	 */
	public void getSmartLockHistory(
			final DataModifyHandler<List<SmartLockHistory>> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {

				List<SmartLockHistory> list = mSmartLockHistoryDao
						.getItemByFeiled(null, null, "id DESC");

				handler.onResult(list, null);
			}
		});
	}

	/**
	 * No handler is taken, so the caller gets no signal when the queued update has run.
	 */
	public void updateSmartLockHistory(final SmartLockHistory slh) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<String> where = new ArrayList<String>();
				where.add("id=" + slh.getId());
				mSmartLockHistoryDao.updateItemByFeiled(slh, where, null);
			}
		});
	}

	/**
	 * Entries are sorted by lockUserId ascending.
	 */
	public void getAllSmartLockUserID(
			final DataModifyHandler<List<UserIdNameModel>> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {

				List<UserIdNameModel> list = mSmartLockUserIdNameModeDao
						.getItemByFeiled(null, null, "lockUserId ASC");

				if (handler != null) {
					handler.onResult(list, null);
				}
			}
		});
	}

	/**
	 * Restricts the list to one device address, again sorted by lockUserId ascending.
	 */
	public void getAllSmartLockUserIDByDeviceAddr(final String deviceAddr,
			final DataModifyHandler<List<UserIdNameModel>> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<String> where = new ArrayList<String>();
				where.add("deviceAddr = '" + escapeSql(deviceAddr) + "'");

				List<UserIdNameModel> list = mSmartLockUserIdNameModeDao
						.getItemByFeiled(where, null, "lockUserId ASC");

				if (handler != null) {
					handler.onResult(list, null);
				}
			}
		});
	}

	/**
	 * The handler gets only the first matching entry, or null when the DAO returns null or no
	 * rows.
	 */
	public void querySmartLockUserIdName(final String deviceAddr,
			final String userName,
			final DataModifyHandler<UserIdNameModel> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<String> where = new ArrayList<String>();
				where.add("deviceAddr = '" + escapeSql(deviceAddr) + "'");
				where.add(" and ");
				where.add("userName = '" + escapeSql(userName) + "'");

				List<UserIdNameModel> list = mSmartLockUserIdNameModeDao
						.getItemByFeiled(where, null, null);
				if (handler != null) {
					if (list != null && list.size() > 0) {
						handler.onResult(list.get(0), null);
					} else {
						handler.onResult(null, null);
					}
				}
			}
		});

	}

	/**
	 * Like querySmartLockUserIdName, it hands the first match or null to the handler.
	 */
	public void getSmartLockUserIDByUserId(final String deviceAddr,
			final String lockUserId,
			final DataModifyHandler<UserIdNameModel> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {

				List<String> where = new ArrayList<String>();
				where.add("deviceAddr = '" + escapeSql(deviceAddr) + "'");
				where.add(" and ");
				where.add("lockUserId = " + lockUserId);

				List<UserIdNameModel> list = mSmartLockUserIdNameModeDao
						.getItemByFeiled(where, null, null);

				if (handler != null) {
					if (list != null && list.size() > 0) {
						handler.onResult(list.get(0), null);
					} else {
						handler.onResult(null, null);
					}
				}
			}
		});
	}

	public void addOrUpdateSmartLockUserIdName(final UserIdNameModel model,
			final DataModifyHandler<UserIdNameModel> handler) {
		if (model == null) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// An id of zero or less marks a model not yet stored: it is inserted and takes the
				// new row id, otherwise the row with that id is updated. A new model with id 0
				// that the DAO stores as row 7 becomes id 7, and passing it again updates row 7.
				if (model.getId() <= 0) {
					long ret = mSmartLockUserIdNameModeDao.insertItem(model);
					model.setId(ret);
				} else {
					List<String> where = new ArrayList<String>();
					where.add("id=" + model.getId());
					mSmartLockUserIdNameModeDao.updateItemByFeiled(model,
							where, null);
				}
				if (handler != null) {
					handler.onResult(model, null);
				}
			}
		});
	}

	/**
	 * Deletes by row id and returns the model itself to the handler.
	 */
	public void deleteSmartLockUserIdName(final UserIdNameModel model,
			final DataModifyHandler<UserIdNameModel> handler) {
		if (model == null) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<String> where = new ArrayList<String>();
				where.add("id=" + model.getId());

				mSmartLockUserIdNameModeDao.deleteItemByFeiled(where, null);

				if (handler != null) {
					handler.onResult(model, null);
				}

			}
		});
	}

	public void deleteSmartLockUserIdName(final String deviceAddr,
			final DataModifyHandler<String> handler) {
		// A null or empty address is rejected before queuing, so no delete runs with an empty
		// address condition; otherwise the entries stored under that address are removed.
		if (deviceAddr == null || deviceAddr.isEmpty()) {
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				List<String> where = new ArrayList<String>();
				where.add("deviceAddr = '" + escapeSql(deviceAddr) + "'");

				mSmartLockUserIdNameModeDao.deleteItemByFeiled(where, null);

				if (handler != null) {
					handler.onResult(deviceAddr, null);
				}

			}
		});
	}

}

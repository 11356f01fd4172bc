/*
 * Caches the scenes, scene actions and actions from three DAOs in id-keyed concurrent maps,
 * serving reads from those maps and sending writes through a single worker thread. The constructor
 * fills all three maps through loadData, so the singleton can be read at once. Each queued write
 * first changes the DAO, then updates the map and reports to the optional DataModifyHandler and,
 * for most of them, to the registered listeners, all on the worker thread. Ordered reads collect
 * id/order pairs from a map, sort them with ConvertUtils.quickSortAesc and map the ids back to
 * cached objects.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SceneManagerImp {
	private static final String TAG = "SceneManagerImp";
	private DaoInterface<Scene> sceneDao;
	private DaoInterface<SceneAction> sceneActionDao;
	private DaoInterface<Action> actionDao;

	/**
	 * Plain list; listeners are called in registration order from inside the worker thread's
	 * tasks.
	 */
	private List<SceneManagerListener> listListener = new ArrayList<SceneManagerListener>();
	/**
	 * volatile so that the unlocked read in getInstance sees a fully constructed instance.
	 */
	private static volatile SceneManagerImp mInstance;
	/**
	 * Single-thread pool: write tasks run one at a time in submission order, so a later write sees
	 * the map changes of an earlier one.
	 */
	private ExecutorService mPool;

	/**
	 * Caches keyed by each object's database id, filled by loadData and kept in step by the write
	 * methods.
	 */
	private ConcurrentHashMap<Integer, Scene> scenes;
	private ConcurrentHashMap<Integer, SceneAction> sceneActions;
	private ConcurrentHashMap<Integer, Action> actions;

	/**
	 * The Context is used only by the call that creates the instance; later calls ignore it.
	 */
	public static SceneManagerImp getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SceneManagerImp.class) {
				if (mInstance == null) {
					mInstance = new SceneManagerImp(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * The DAOs must be assigned before loadData runs, because loadData reads through them.
	 */
	private SceneManagerImp(Context context) {
		actionDao = DaoFactory.getDao(3, context);
		sceneDao = DaoFactory.getDao(4, context);
		sceneActionDao = DaoFactory.getDao(5, context);

		actions = new ConcurrentHashMap<Integer, Action>();
		scenes = new ConcurrentHashMap<Integer, Scene>();
		sceneActions = new ConcurrentHashMap<Integer, SceneAction>();

		mPool = Executors.newFixedThreadPool(1);
		// init data
		loadData();
	}

	/**
	 * Each map is cleared just before its reload, so a concurrent reader may briefly see it empty.
	 * A failed DAO read makes the matching getter return null.
	 */
	public void loadData() {
		actions.clear();
		List<Action> ia = getAllAction();
		for (Action a : ia) {
			actions.put(a.getId(), a);
		}
		scenes.clear();
		List<Scene> is = getAllScene();
		for (Scene s : is) {
			scenes.put(s.getId(), s);
		}
		sceneActions.clear();
		List<SceneAction> isa = getAllSceneAction();
		for (SceneAction sa : isa) {
			sceneActions.put(sa.getId(), sa);
		}
	}

	/**
	 * Order matters: the scene caches and scene rows go first, then every scene-action row, then
	 * sceneDao.initData repopulates scenes, and loadData rebuilds all three maps from the DAOs,
	 * actions included.
	 */
	void reInitData() throws Exception {
		deleteAllScene();
		sceneActionDao.deleteItemByFeiled(null, null);
		sceneDao.initData();
		loadData();
	}

	/**
	 * The caches are cleared before the DAO delete, so if the delete throws, the caches are
	 * already empty while the rows remain.
	 */
	void deleteAllScene() throws Exception {
		scenes.clear();
		sceneActions.clear();
		sceneDao.deleteItemByFeiled(null, null);
	}

	public void addSceneManagerListener(SceneManagerListener lis) {
		listListener.add(lis);
	}

	public void removeSceneManagerListener(SceneManagerListener lis) {
		listListener.remove(lis);
	}

	private List<Action> getAllAction() {
		try {
			return actionDao.getItemByFeiled(null, null, "orders");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns cached Action instances, not copies, for one device type. The array is sized for
	 * every action, but only its first count rows are filled and passed on. Example: with three
	 * actions of which two match, count is 2 and row 2 is never read.
	 */
	public List<Action> getActionByDeviceType(int deviceType) {
		// 先获取action的id列表，然后对id列表排序，然后再查询数据
		int[][] ia = new int[actions.size()][2];
		Iterator<Map.Entry<Integer, Action>> it = actions.entrySet().iterator();
		Map.Entry<Integer, Action> e;
		int count = 0;
		while (it.hasNext()) {
			e = it.next();
			if (e.getValue().getDeviceType() != deviceType) {
				continue;
			}
			ia[count][0] = e.getKey();
			ia[count++][1] = e.getValue().getOrders();
		}
		return getActionsByIds(ia, count);
	}

	/**
	 * Each row of ia holds {id, orders}. After quickSortAesc over rows 0..count-1, the ids in
	 * column 0 are read in row order to build the result.
	 */
	private List<Action> getActionsByIds(int[][] ia, int count) {
		long n = System.currentTimeMillis();
		ConvertUtils.quickSortAesc(ia, 0, count - 1);
		GLog.v("SceneMangaer", "Spend Time:" + (System.currentTimeMillis() - n));
		List<Action> list = new ArrayList<Action>();
		for (int i = 0; i < count; i++) {
			list.add(actions.get(ia[i][0]));
		}
		return list;
	}

	/**
	 * An order of -1 means unset and becomes one past the highest cached scene order. With orders
	 * 2 and 5 cached it becomes 6; with no scenes it becomes 1. This is computed on the caller's
	 * thread before the task is queued.
	 */
	public void addScene(final Scene scene,
			final DataModifyHandler<List<Scene>> handler) {
		if (scene.getOrders() == -1) {
			scene.setOrders(getMaxSceneOrder() + 1);
		}
		final List<Scene> list = new ArrayList<Scene>();
		list.add(scene);
		// Listeners run on the worker thread once the insert has succeeded and the scene's id is
		// set.
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					addScene(list);
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(list, e);
					}
					return;
				}
				for (SceneManagerListener lis : listListener) {
					lis.didAddScene(scene);
				}
				if (handler != null) {
					handler.onResult(list, null);
				}
			}
		});
	}

	/**
	 * Batch variant that does the same insert as addScene(List) on the worker thread, but notifies
	 * no listeners and fills in no orders.
	 */
	public void addScene(final List<Scene> scenes,
			final DataModifyHandler<List<Scene>> handle) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					addScene(scenes);
				} catch (Exception e) {
					e.printStackTrace();
					if (handle != null) {
						handle.onResult(scenes, e);
					}
					return;
				}
				if (handle != null) {
					handle.onResult(scenes, null);
				}
			}
		});
	}

	/**
	 * Runs synchronously on the caller's thread. Each ids[i] returned by insertItem is assigned to
	 * scenes.get(i) by position before the scene is cached. If insertItem throws, no ids are set
	 * and the cache is unchanged.
	 */
	public void addScene(List<Scene> scenes) throws Exception {
		int[] ids = sceneDao.insertItem(scenes);
		for (int i = 0; i < ids.length; i++) {
			Scene s = scenes.get(i);
			s.setId(ids[i]);
			this.scenes.put(s.getId(), s);
		}
	}

	/**
	 * A null model, or an id absent from the cache, is refused before any DAO call.
	 */
	public void updateScene(final Scene model,
			final DataModifyHandler<Scene> handle) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				boolean ret;
				try {
					if (model == null || !scenes.containsKey(model.getId())) {
						if (handle != null) {
							handle.onResult(null, new Exception("scene not found."));
						}
						return;
					}
					ret = sceneDao.updateItem(model);
					if (ret) {
						// The handler runs before the cache update and the listeners, so code in
						// the handler still reads the old cached scene.
						if (handle != null) {
							handle.onResult(model, null);
						}
						scenes.put(model.getId(), model);
						for (SceneManagerListener lis : listListener) {
							lis.didUpdateScene(model);
						}
					} else {
						if (handle != null) {
							handle.onResult(model, new Exception(
									"update failed."));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handle != null) {
						handle.onResult(model, e);
					}
				}
			}
		});
	}

	private List<Scene> getAllScene() {
		try {
			return sceneDao.getItemByFeiled(null, null, "orders");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes the row and the cache entry only; the cache entry is dropped whatever
	 * deleteItemByFeiled returns. This scene's actions stay in sceneActions, and
	 * deleteSceneActionBySceneId removes those. With no handler, a failure is rethrown as a
	 * RuntimeException on the worker thread.
	 */
	public void deleteSceneById(final Scene scene,
			final DataModifyHandler<Scene> handler) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<String> where = new ArrayList<String>();
					where.add("id=" + scene.getId());
					sceneDao.deleteItemByFeiled(where, null);
					scenes.remove(scene.getId());
					if (handler != null)
						handler.onResult(scene, null);
					for (SceneManagerListener listener : listListener) {
						listener.didRemoveScene(scene);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null)
						handler.onResult(scene, e);
					else
						throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Linear scan. With duplicate names, the first match in map iteration order wins, and that
	 * order is not tied to orders.
	 */
	public Scene getSceneByName(String name) {
		Iterator<Map.Entry<Integer, Scene>> it = scenes.entrySet().iterator();
		while (it.hasNext()) {
			Scene s = it.next().getValue();
			if (s.getName().equals(name)) {
				return s;
			}
		}
		return null;
	}

	public Scene getSceneById(int id) {
		return scenes.get(id);
	}

	/**
	 * Unlike the other ordered getters, this returns clones, so callers can change the returned
	 * scenes without changing the cache.
	 */
	public List<Scene> getAllSceneSortByOrder() {
		// 先获取scene的id列表，然后对id列表排序，然后再查询数据
		int[][] ia = new int[scenes.size()][2];
		Iterator<Map.Entry<Integer, Scene>> it = scenes.entrySet().iterator();
		Map.Entry<Integer, Scene> e;
		int count = 0;
		while (it.hasNext()) {
			e = it.next();
			ia[count][0] = e.getKey();
			ia[count++][1] = e.getValue().getOrders();
		}
		return getScenessByIds(ia, count);
	}

	/**
	 * Starts at 0, so orders of 0 or below never raise the result.
	 */
	private int getMaxSceneOrder() {
		// 遍历scenes中的所有元素
		int order = 0;
		Iterator<Map.Entry<Integer, Scene>> it = scenes.entrySet().iterator();
		while (it.hasNext()) {
			Scene scene = it.next().getValue();
			if (scene.getOrders() > order) {
				order = scene.getOrders();
			}
		}
		return order;
	}

	/**
	 * Returns one past the highest order among this scene's actions, or 0 when it has none; orders
	 * 0 and 3 give 4. Scene orders from getMaxSceneOrder instead start at 1.
	 */
	private int getMaxSceneActionOrder(int sceneId) {
		int order = 0;
		for (SceneAction a : sceneActions.values()) {
			if (a.getSceneId() != sceneId) {
				continue;
			}
			if (a.getOrders() >= order) {
				order = a.getOrders() + 1;
			}
		}
		return order;
	}

	private List<Scene> getScenessByIds(int[][] ia, int count) {
		long n = System.currentTimeMillis();
		ConvertUtils.quickSortAesc(ia, 0, count - 1);
		GLog.v("SceneMangaer", "Spend Time:" + (System.currentTimeMillis() - n));
		List<Scene> list = new ArrayList<Scene>();
		for (int i = 0; i < count; i++) {
			try {
				// The checked CloneNotSupportedException is wrapped in an unchecked exception.
				list.add((Scene) scenes.get(ia[i][0]).clone());
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
		return list;
	}

	/**
	 * sceneId is always overwritten with the scene's id. The id returned by insertItem is set on
	 * the model before it enters the cache, so the new id becomes its cache key.
	 */
	public void addSceneAction(final Scene scene, final SceneAction model,
			final DataModifyHandler<SceneAction> handle) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					model.setSceneId(scene.getId());
					if (model.getOrders() == -1) {
						model.setOrders(getMaxSceneActionOrder(scene.getId()));
					}
					model.setId(sceneActionDao.insertItem(model));
					GLog.i(TAG, "before add Action total count:" + sceneActions.size());
					sceneActions.put(model.getId(), model);
					GLog.i(TAG, "add Action:" + model.getId() +" total count:" + sceneActions.size());
					for (SceneManagerListener l : listListener) {
						l.didAddSceneAction(scene, model);
					}
					if (handle != null) {
						handle.onResult(model, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handle != null) {
						handle.onResult(model, e);
					}
				}
			}
		});
	}

	public void updateSceneAction(final SceneAction model,
			final DataModifyHandler<SceneAction> handler) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Only actions already cached under their id are updated. Listeners receive
					// didAddSceneAction with the owning scene looked up by sceneId, which is null
					// when that scene is not cached.
					if (!sceneActions.containsKey(model.getId())) {
						if (handler != null) {
							handler.onResult(model, new Exception(
									"action not found."));
						}
						return;
					}
					if (sceneActionDao.updateItem(model)) {
						sceneActions.put(model.getId(), model);
						for (SceneManagerListener l : listListener) {
							l.didAddSceneAction(
									scenes.get(model.getSceneId()), model);
						}
						if (handler != null) {
							handler.onResult(model, null);
						}
					} else {
						if (handler != null) {
							handler.onResult(model, new Exception(
									"update failed."));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(model, e);
					}
				}
			}
		});
	}

	public void deleteSceneActionById(final Scene scene,
			final SceneAction model,
			final DataModifyHandler<SceneAction> handler) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<String> where = new ArrayList<String>();
					where.add("id=" + model.getId());
					// The cache entry is removed only when the DAO reports success. Listeners get
					// the removed cached object, which is null if the action was not cached.
					if (sceneActionDao.deleteItemByFeiled(where, null)) {
						SceneAction sa = sceneActions
								.remove(model.getId());
						for (SceneManagerListener lis : listListener) {
							lis.didRemoveSceneAction(scene, sa);
						}
						if (handler != null) {
							handler.onResult(model, null);
						}
					} else {
						if (handler != null) {
							handler.onResult(model, new Exception(
									"delete failed."));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(model, e);
					}
				}
			}
		});
	}

	public void deleteSceneActionBySceneId(
			final Scene scene,
			final DataModifyHandler<List<SceneAction>> handler) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<String> where = new ArrayList<String>();
					where.add("sceneId=" + scene.getId());
					if (sceneActionDao.deleteItemByFeiled(where, null)) {
						List<SceneAction> list = new ArrayList<SceneAction>();
						// ConcurrentHashMap iterators tolerate removal during iteration, so
						// removing inside this values loop is allowed. The handler receives the
						// removed actions in map iteration order.
						for (SceneAction sa : sceneActions.values()) {
							if(sa.getSceneId() != scene.getId()){
								continue;
							}
							sceneActions.remove(sa.getId());
							list.add(sa);
							for (SceneManagerListener lis : listListener) {
								lis.didRemoveSceneAction(scene, sa);
							}
						}
						if (handler != null) {
							handler.onResult(list, null);
						}
					} else {
						if (handler != null) {
							handler.onResult(null, new Exception(
									"delete failed."));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(null, e);
					}
				}
			}
		});
	}
	
	/**
	 * Synchronous and cache-only: no DAO call is made, so the rows remain and a later loadData
	 * brings them back.
	 */
	public void deleteSceneActionByDeviceId(int devId) {
		Iterator<SceneAction> it = sceneActions.values().iterator();
		while (it.hasNext()) {
			if (it.next().getDevId() == devId) {
				it.remove();
			}
		}
	}

	/**
	 * Returns cached instances, not copies, for one scene, ordered through getSceneActionsByIds.
	 */
	public List<SceneAction> getSceneActionBySceneId(int sceneId) {
		Iterator<Map.Entry<Integer, SceneAction>> it = sceneActions.entrySet()
				.iterator();
		int[][] ia = new int[sceneActions.size()][2];
		Map.Entry<Integer, SceneAction> e;
		int count = 0;
		while (it.hasNext()) {
			e = it.next();
			if (e.getValue().getSceneId() != sceneId) {
				continue;
			}
			ia[count][0] = e.getKey();
			ia[count++][1] = e.getValue().getOrders();
		}
		GLog.i(TAG, "scene "+sceneId+" action count:"+count);
		return getSceneActionsByIds(ia, count);
	}

	private List<SceneAction> getSceneActionsByIds(int[][] ia, int count) {
		long n = System.currentTimeMillis();
		ConvertUtils.quickSortAesc(ia, 0, count - 1);
		GLog.v("SceneMangaer", "Spend Time:" + (System.currentTimeMillis() - n));
		List<SceneAction> list = new ArrayList<SceneAction>();
		for (int i = 0; i < count; i++) {
			list.add(sceneActions.get(ia[i][0]));
		}
		return list;
	}

	/**
	 * Public, unlike the other getAll readers. It queries the DAO each time without touching the
	 * cache and returns null if the query throws.
	 */
	public List<SceneAction> getAllSceneAction() {
		try {
			return sceneActionDao.getItemByFeiled(null, null, "orders");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

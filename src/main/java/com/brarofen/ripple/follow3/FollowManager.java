/*
 * Holds the followed apps in a map keyed by package name, writes them through a FollowStore on its
 * own handler thread, and syncs them with server endpoints. Store work is posted to the db
 * handler, and store results are posted back to the main-looper handler before they reach the map.
 * The first sync() loads the store for the current account tag, marks the cache initialized and
 * then pulls: the signed-in user's list, default suggestions for a new local user, or update times
 * for the cached packages. Changes are announced on the event bus as FOLLOW_DATA_READY,
 * FOLLOW_SYNC_SUCCESS, FOLLOW_DATA_CHANGE or FOLLOW_DATA_ERROR.
 */
package com.brarofen.ripple.follow3;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.platformtools.Log;
import com.brarofen.account.AccountConfig;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.appmanager.AppManager;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleDataFetcher;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the followed apps in an in-memory cache on the ui thread, persists them
 * through {@link FollowStore} on a separate database thread and syncs them with the server.
 */
public class FollowManager {

	private static final String TAG = "follow";

	private static final boolean DEBUG = true;

	/**
	 * Runs store calls in posting order on dbThread, so a task posted after load()'s task sees the
	 * store that load() created.
	 */
	private Handler dbHandler;

	private HandlerThread dbThread;

	private Handler uiHandler;

	private Context context;

	/**
	 * Keyed by package name; insertion order is kept, but getAll() sorts by title and saveLocal()
	 * replaces the whole content.
	 */
	private Map<String, FollowItem> cache;

	/**
	 * Set only after load() fills the cache; until then sync() loads instead of pulling, and the
	 * follow, remove and visit methods do nothing.
	 */
	private boolean cacheInitialized;

	private EventBus eventBus;

	/**
	 * Account uid, or an empty string when there is none; empty means not signed in, and the value
	 * names the store that load() opens.
	 */
	private String dataTag;

	/**
	 * Assigned on the db thread by load() and used only inside tasks run on that thread.
	 */
	private FollowStore followStore;

	public FollowManager(Context context) {
		this.context = context;
		this.dataTag = TextUtils.isEmpty(AccountConfig.getWDJUid()) ? "" : AccountConfig.getWDJUid();

		dbThread = new HandlerThread("follow_manager");
		// The thread must be started before its looper is taken, because getLooper() returns null
		// for a thread that is not alive.
		dbThread.start();
		dbHandler = new Handler(dbThread.getLooper());
		uiHandler = new Handler(Looper.getMainLooper());

		eventBus = (EventBus) CommonDataContext.getInstance().getServiceManager(
				"event_bus");
		cache = new LinkedHashMap<String, FollowItem>();
		cacheInitialized = false;
	}

	/**
	 * Receives the items found by fetch(), or an empty list when the default download fails.
	 */
	public interface Loader {

		void loaded(List<FollowItem> src);

	}

	/**
	 * Callback for the server pulls: each pull calls either fetched with the response entities or
	 * error.
	 */
	public interface Fetcher {

		void fetched(List<Entity> src);

		void error(Exception e);

	}

	/**
	 * Reads the store for the given tag without touching the shared cache or store field. Only
	 * when that store is empty and the tag is empty does it download default suggestions, turning
	 * each entity into an item with its clamped publish date. A failed download hands the loader
	 * an empty list, and a successful one also writes the preference through setAsOldLocalUser.
	 */
	public void fetch(final String tag, final Loader loader) {
		dbHandler.post(new Runnable() {
			@Override
			public void run() {
				final FollowStore followStore = new FollowStore(context, tag);
				final List<FollowItem> list = followStore.loadAll();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (list.isEmpty() && tag.isEmpty()) {
							Fetcher fetcher = new Fetcher() {
								@Override
								public void fetched(List<Entity> entities) {
									List<FollowItem> list = new ArrayList<FollowItem>();
									for (Entity entity : entities) {
										list.add(new FollowItem(new Model(
												entity), computePublishDate(entity)));
									}
									loader.loaded(list);
								}

								@Override
								public void error(Exception exception) {
									loader.loaded(new ArrayList<FollowItem>());
								}
							};
							pullDefaultApps(fetcher, false);
						} else {
							loader.loaded(list);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetcher for pull(): each entity becomes an item that keeps any cached visit time, and the
	 * whole cache is replaced through saveLocal(); an error becomes a FOLLOW_DATA_ERROR event
	 * carrying the exception.
	 */
	private FollowManager.Fetcher createDefaultFetcher() {
		return new FollowManager.Fetcher() {
			@Override
			public void fetched(List<Entity> entities) {
				List<FollowItem> list = new ArrayList<FollowItem>();
				for (Entity entity : entities) {
					list.add(convertAndMergeEntity(entity));
				}
				saveLocal(list);
			}

			@Override
			public void error(Exception exception) {
				eventBus.post(new EventBusManager.Event(
						EventBusManager.Type.FOLLOW_DATA_ERROR, exception));
			}
		};

	}

	// init for user! load local and sync to server
	private void load(final String tag) {
		debug("start load");
		dbHandler.post(new Runnable() {
			@Override
			public void run() {
				// Replaces the store field on the db thread, so tasks queued after this one write
				// to the new tag's store.
				followStore = new FollowStore(context, tag);
				final List<FollowItem> list = followStore.loadAll();

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared first so that after an account change the previous account's
						// items do not stay in the cache.
						cache.clear();
						for (FollowItem following : list) {
							cache.put(following.pn, following);
						}
						debug("load success %s, notify? %b", cache.size(),
								!isNewLocalUser());
						cacheInitialized = true;
						// A new local user gets no event yet; the pull below fetches default
						// suggestions, and saveLocal() posts READY or SYNC_SUCCESS then.
						if (!isNewLocalUser()) {
							eventBus.post(EventBusManager.Type.FOLLOW_DATA_READY);
						}
						// cacheInitialized is already true here, so this sync() goes straight to
						// pull().
						sync();
					}
				});
			}
		});
	}

	/**
	 * The first call loads the store, which ends by calling sync() again; later calls only pull.
	 */
	void sync() {
		if (!cacheInitialized) {
			load(dataTag);
		} else {
			pull();
		}

	}

	public boolean isCacheInit() {
		return cacheInitialized;
	}

	public List<String> getPackages() {
		List<String> pns = new ArrayList<String>();
		pns.addAll(cache.keySet());
		return pns;
	}

	/**
	 * Returns a fresh list; PRIMARY strength makes the collator compare base letters only,
	 * ignoring case and accent differences, and items with a null title sort last.
	 */
	public List<Model> getAll() {
		List<FollowItem> list = new ArrayList<FollowItem>(cache.values());
		// order by title
		final Collator collator = Collator.getInstance(Locale.CHINA);
		collator.setStrength(Collator.PRIMARY);

		Collections.sort(list, new Comparator<FollowItem>() {
			@Override
			public int compare(FollowItem lhs, FollowItem rhs) {
				String lhsTitle = getTitle(lhs);
				String rhsTitle = getTitle(rhs);
				if (lhsTitle == null) {
					return rhsTitle == null ? 0 : 1;
				}
				return rhsTitle != null ? collator.compare(lhsTitle, rhsTitle) : -1;
			}

			// Prefers the app-detail title and falls back to the model's own title when the detail
			// or its title is null.
			private String getTitle(FollowItem item) {
				return (item.model.getAppDetail() != null && item.model.getAppDetail().title != null) ?
						item.model.getAppDetail().title : item.model.getTitle();
			}
		});
		List<Model> res = new ArrayList<Model>();
		for (FollowItem item : list) {
			res.add(item.model);
		}
		debug("read all %d", res.size());
		return res;
	}

	public FollowItem get(String app) {
		return cache.get(app);
	}

	public int getFollowedCount() {
		return cache.size();
	}

	/**
	 * Ignored until the cache is initialized; for a signed-in user the change also goes to the
	 * server.
	 */
	public void setFollowed(Model m, boolean followed) {
		if (cacheInitialized) {
			if (followed) {
				add(m);
			} else {
				remove(m);
			}
		}
	}

	/**
	 * Same as setFollowed but never notifies the server.
	 */
	public void setFollowedLocal(Model m, boolean followed) {
		if (cacheInitialized) {
			if (followed) {
				addLocal(m);
			} else {
				removeLocal(m);
			}
		}
	}

	// update the cache and update the update_time
	private void add(Model m) {
		if (isLoginUser()) {
			add(m, true);
		} else {
			add(m, false);
		}
	}

	private void addLocal(Model m) {
		add(m, false);
	}

	/**
	 * Does nothing for a package already cached. A fresh model is built from the entity and the
	 * item starts with update timestamp 0 until pullUpdateTime() replaces it with the server's
	 * copy and writes it to the store.
	 */
	private void add(Model m, boolean notifyServer) {
		if (!cache.containsKey(m.getPackageName())) {
			Model model = new Model(m.getEntity());
			FollowItem item = new FollowItem(model, 0);
			cache.put(model.getPackageName(), item);

			pullUpdateTime(item);

			eventBus.post(new EventBusManager.Event(
					EventBusManager.Type.FOLLOW_DATA_CHANGE,
					new EventBusManager.FollowChangedApp(model.getPackageName(),
							true)));

			if (notifyServer) {
				// The push runs after the cache change; a rejected or failed push makes
				// resetMemFromDisk() realign the cache with the store.
				push(item, true);
			}
		}
	}

	// remove the package, update database
	private void remove(Model m) {
		if (isLoginUser()) {
			remove(m, true);
		} else {
			remove(m, false);
		}
	}

	private void removeLocal(Model m) {
		remove(m, false);
	}

	/**
	 * Removes each package, then posts a single FOLLOW_SYNC_SUCCESS instead of one change event
	 * per package; does nothing before the cache is initialized.
	 */
	public void removeList(List<String> pns, boolean notifyServer) {
		if (cacheInitialized) {
			for (String pn : pns) {
				removeInner(pn, notifyServer);
			}
			eventBus.post(EventBusManager.Type.FOLLOW_SYNC_SUCCESS);
		}
	}

	/**
	 * Posts the change event even when the package was not cached and removeInner() did nothing.
	 */
	private void remove(Model m, boolean notifyServer) {
		removeInner(m.getPackageName(), notifyServer);
		eventBus.post(new EventBusManager.Event(
				EventBusManager.Type.FOLLOW_DATA_CHANGE,
				new EventBusManager.FollowChangedApp(m.getPackageName(), false)));
	}

	/**
	 * Cache removal is immediate and the store removal is queued on the db thread; the server is
	 * told only when asked and the package was cached.
	 */
	private void removeInner(final String pn, boolean notifyServer) {
		final FollowItem item = cache.get(pn);
		if (item != null) {
			cache.remove(pn);

			dbHandler.post(new Runnable() {
				@Override
				public void run() {
					followStore.remove(pn);
				}
			});

			if (notifyServer) {
				push(item, false);
			}
		}
	}

	/**
	 * Stamps the visit with the current time in memory, persists it on the db thread and announces
	 * it as a change with the followed flag true; a null or uncached package, or an uninitialized
	 * cache, is ignored.
	 */
	public void visit(String app) {
		if (cacheInitialized && app != null) {
			final FollowItem followItem = cache.get(app);
			if (followItem != null) {
				followItem.setLatestVisit(System.currentTimeMillis());

				dbHandler.post(new Runnable() {
					@Override
					public void run() {
						followStore.visit(followItem);
					}
				});

				eventBus.post(new EventBusManager.Event(
						EventBusManager.Type.FOLLOW_DATA_CHANGE,
						new EventBusManager.FollowChangedApp(app, true)));
			}
		}
	}

	/**
	 * All items share one timestamp, and the db task gets its own copy of the value list, so later
	 * additions or removals in the cache don't change which items it stores.
	 */
	public void markAllVisit() {
		if (cacheInitialized) {
			final long timestamp = System.currentTimeMillis();
			final List<FollowItem> list = new ArrayList<FollowItem>(cache.values());
			for (FollowItem item : list) {
				item.setLatestVisit(timestamp);
			}

			dbHandler.post(new Runnable() {
				@Override
				public void run() {
					followStore.visitAll(list);
				}
			});

			eventBus.post(EventBusManager.Type.FOLLOW_SYNC_SUCCESS);
		}
	}

	public boolean has(String app) {
		return cache.containsKey(app);
	}

	// reinit cause current dataTag changed, attached to current user!
	public boolean reload() {
		String newDataTag = TextUtils.isEmpty(AccountConfig.getWDJUid()) ? "" : AccountConfig.getWDJUid();
		boolean dataTagChanged = !dataTag.equals(newDataTag);
		if (dataTagChanged) {
			dataTag = newDataTag;
			load(newDataTag);
		}
		return dataTagChanged;
	}

	/**
	 * A changed account is reloaded and load() syncs by itself; otherwise a plain sync runs, so
	 * one call starts one pull.
	 */
	public void refresh() {
		if (!reload()) {
			sync();
		}
	}

	// tell the server about a follow or unfollow
	private void push(final FollowItem item, boolean add) {

		String packageName = item.pn;
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageName", packageName);

		// The add flag picks the subscribe endpoint, otherwise the unsubscribe one.
		String url = add ? "http://api.example/api/v1/subscribe/sub.proto"
				: "http://api.example/api/v1/subscribe/unsub.proto";
		RippleDataFetcher<HttpResponse> fetcher = new RippleDataFetcher<HttpResponse>(
				url, params, HttpResponse.class);
		fetcher.setEnableCache(false);
		fetcher.fetch(new DataLoadListener<HttpResponse>() {

			@Override
			public void onLoadingStart(Op op) {

			}

			@Override
			public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
				// Only status 200 in the first response element counts as accepted.
				boolean success = opData.newData.get(0).status == 200;
				if (!success) {
					resetMemFromDisk(item);
				} else { // store the result to local!
					// Writes the cache's current state rather than the add flag, so if the user
					// toggled again before the reply, the store follows the latest choice.
					updateDiskFromMem(item);
				}
			}

			@Override
			public void onLoadingError(Op op, Exception e) {
				resetMemFromDisk(item);
			}
		});

	}

	/**
	 * Reads the follow state from the store on the db thread, then on the main looper puts the
	 * item back or drops it where the cache disagrees and announces the corrected state; when both
	 * agree nothing is posted.
	 */
	private void resetMemFromDisk(final FollowItem item) {
		dbHandler.post(new Runnable() {
			@Override
			public void run() {
				final boolean dbFollowed = followStore.isFollowed(item.pn);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean memFollowed = cache.containsKey(item.pn);
						if (memFollowed != dbFollowed) {
							if (dbFollowed) {
								cache.put(item.pn, item);
							} else {
								cache.remove(item.pn);
							}

							eventBus.post(new EventBusManager.Event(
									EventBusManager.Type.FOLLOW_DATA_CHANGE,
									new EventBusManager.FollowChangedApp(item.pn,
											dbFollowed)));
						}
					}
				});
			}
		});
	}

	private void updateDiskFromMem(final FollowItem item) {
		// Membership is sampled now, before the db task runs, so the store gets the state at reply
		// time.
		final boolean memFollowed = cache.containsKey(item.pn);
		dbHandler.post(new Runnable() {
			@Override
			public void run() {
				if (memFollowed) {
					followStore.add(item);
				} else {
					followStore.remove(item.pn);
				}
			}
		});
	}

	/**
	 * Chooses the pull by user type; on success each branch hands the default fetcher its
	 * entities, which replaces the cache through saveLocal().
	 */
	private void pull() {
		if (cacheInitialized) {
			FollowManager.Fetcher fetcher = createDefaultFetcher();
			if (isLoginUser()) {
				pullMyList(fetcher);
			} else if (isNewLocalUser()) {
				pullDefaultApps(fetcher, true);
			} else {
				pullUpdateTime(fetcher);
			}
		}
	}

	/**
	 * Installed apps are appended in server order and uninstalled ones are put at the front while
	 * fewer than 10 are held, so the front is always an uninstalled app unless none remain.
	 * Example: 10 uninstalled then 2 installed give 10 entries, then 11 with the front dropped,
	 * then the same again, ending with 8 uninstalled and 2 installed. Twelve installed apps all
	 * stay, since size then equals matchCount.
	 */
	private void pullDefaultApps(final FollowManager.Fetcher fetcher, final boolean updateTime) {
		String url = "http://api.example/api/v2/apps/topapplist.proto";
		RippleDataFetcher<HttpResponse> itemsFetcher = new RippleDataFetcher<HttpResponse>(
				url, null, HttpResponse.class);
		itemsFetcher.setEnableCache(false);
		itemsFetcher.fetch(new DataLoadListener<HttpResponse>() {
			@Override
			public void onLoadingStart(Op op) {

			}

			@Override
			public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
				HttpResponse response = opData.newData.get(0);
				if (response.status == 200 && response.entity != null) {
					AppManager appManager = (AppManager) CommonDataContext.getInstance()
							.getServiceManager("app");
					List<Entity> suggestList = new LinkedList<Entity>();
					int matchCount = 0;
					for (Entity entity : response.entity) {
						String packageName = entity.detail.app_detail.package_name;
						if (appManager.isInstalled(packageName)) {
							++matchCount;
							suggestList.add(entity);
						} else {
							if (suggestList.size() < 10) {
								suggestList.add(0, entity);
							}
						}

						// over 10 entries, drop a not installed one from the front
						if (suggestList.size() > 10 && suggestList.size() != matchCount) {
							suggestList.remove(0);
						}
					}
					// The preference receives the final list size.
					setAsOldLocalUser(suggestList.size());
					fetcher.fetched(suggestList);

					// For a new local user the suggestions just written to the cache are followed
					// by an update-time pull through a second default fetcher.
					if (updateTime) {
						pullUpdateTime(createDefaultFetcher());
					}

				} else {
					fetcher.error(new Exception("unexpected response status " + response.status));
				}
			}

			@Override
			public void onLoadingError(Op op, Exception e) {
				fetcher.error(e);
			}
		});

	}

	/**
	 * Requests update times for every cached package; skipped before the cache is initialized, and
	 * an empty cache sends an empty pns value.
	 */
	private void pullUpdateTime(FollowManager.Fetcher fetcher) {
		if (cacheInitialized) {
			List<String> pns = new ArrayList<String>();
			for (String pn : cache.keySet()) {
				pns.add(pn);
			}
			pullUpdateTime(pns, fetcher);
		}
	}

	/**
	 * Refreshes one newly added item: each returned entity replaces the cached item while it is
	 * still followed, and the cached item is then written to the store. On error the cached item
	 * is stored as it is, and an item removed in the meantime is not stored.
	 */
	private void pullUpdateTime(final FollowItem item) {
		List<String> pn = new ArrayList<String>();
		pn.add(item.pn);

		FollowManager.Fetcher fetcher = new FollowManager.Fetcher() {

			@Override
			public void fetched(List<Entity> entities) {
				for (Entity entity : entities) {
					FollowItem me = cache.get(item.pn);
					if (me != null) {
						FollowItem newItem = new FollowItem(new Model(entity),
								computePublishDate(entity));
						cache.put(item.pn, newItem);
					}
					saveToLocal();

					eventBus.post(new EventBusManager.Event(
							EventBusManager.Type.FOLLOW_DATA_CHANGE,
							new EventBusManager.FollowChangedApp(item.pn, true)));
				}
			}

			@Override
			public void error(Exception error) {
				saveToLocal();
			}

			private void saveToLocal() {
				final FollowItem current = cache.get(item.pn);
				if (current == null) {
					return;
				}
				dbHandler.post(new Runnable() {
					@Override
					public void run() {
						followStore.add(current);
					}
				});
			}
		};

		pullUpdateTime(pn, fetcher);
	}

	private void pullUpdateTime(List<String> packages, final Fetcher fetcher) {
		Map<String, String> parameters = new HashMap<String, String>();
		// Packages go out as one comma-separated value; packages a and b become "a,b".
		parameters.put("pns", TextUtils.join(",", packages));

		String url = "http://api.example/api/v2/apps/appsupdatetime.proto";
		RippleDataFetcher<HttpResponse> itemsFetcher = new RippleDataFetcher<HttpResponse>(
				url, parameters, HttpResponse.class);
		itemsFetcher.setEnableCache(false);
		itemsFetcher.fetch(new DataLoadListener<HttpResponse>() {

			@Override
			public void onLoadingStart(Op op) {

			}

			@Override
			public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
				HttpResponse response = opData.newData.get(0);
				if (response.status == 200 && response.entity != null) {
					fetcher.fetched(response.entity);
				} else {
					fetcher.error(new Exception("unexpected response status " + response.status));
				}
			}

			@Override
			public void onLoadingError(Op op, Exception e) {
				fetcher.error(e);
			}
		});

	}

	/**
	 * Takes the app entities among the sub-entities of the second top-level response entity; with
	 * one or no top-level entity the list is empty, which the default fetcher turns into an empty
	 * cache.
	 */
	private void pullMyList(final Fetcher fetcher) {
		debug("start pull");

		String url = "http://api.example/api/v1/category/myapplist.proto";
		RippleDataFetcher<HttpResponse> itemsFetcher = new RippleDataFetcher<HttpResponse>(
				url, null, HttpResponse.class);
		itemsFetcher.setEnableCache(false);
		itemsFetcher.fetch(new DataLoadListener<HttpResponse>() {

			@Override
			public void onLoadingStart(Op op) {
			}

			@Override
			public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {

				HttpResponse response = opData.newData.get(0);
				if (response.status == 200 && response.entity != null) {
					List<Entity> list = new ArrayList<Entity>();
					if (response.entity.size() > 1) {
						Entity container = response.entity.get(1);
						for (Entity entity : container.sub_entity) {
							if (entity.content_type == ContentTypeEnum.ContentType.APP) {
								list.add(entity);
							}
						}
					}
					debug("pull success %d", list.size());
					fetcher.fetched(list);
				} else {
					fetcher.error(new Exception("unexpected response status " + response.status));
				}
			}

			@Override
			public void onLoadingError(Op op, Exception e) {
				fetcher.error(e);
			}
		});
	}

	/**
	 * Title and update timestamp come from the response entity; a package not yet cached keeps
	 * visit time 0.
	 */
	private FollowItem convertAndMergeEntity(Entity entity) {
		long publishDate = computePublishDate(entity);
		FollowItem newItem = new FollowItem(new Model(entity), publishDate);
		// keep the visit time of an already cached item
		FollowItem oldItem = cache.get(newItem.pn);
		if (oldItem != null) {
			newItem.setLatestVisit(oldItem.getLatestVisit());
		}
		return newItem;
	}

	/**
	 * A missing date becomes 0 and a future date is clamped to now; a date one hour ahead becomes
	 * the current time, so a later visit still makes wasVisitedAfterUpdate() true.
	 */
	private static long computePublishDate(Entity entity) {
		long currentTime = System.currentTimeMillis();
		Long publishDate = entity.datePublished;
		if (publishDate == null) {
			publishDate = 0L;
		} else if (publishDate > currentTime) {
			publishDate = currentTime;
		}
		return publishDate;
	}

	/**
	 * Replaces the cache with the list, queues a full store rewrite and picks the event:
	 * FOLLOW_DATA_READY when membership changed, FOLLOW_SYNC_SUCCESS otherwise.
	 */
	private void saveLocal(final List<FollowItem> list) {
		int diff = 0;
		Set<String> oldKeys = new HashSet<String>();
		oldKeys.addAll(cache.keySet());
		cache.clear();
		for (FollowItem m : list) {
			String key = m.model.getPackageName();
			cache.put(key, m);
			// diff counts only keys that are new; removals show up only as a size change.
			if (!oldKeys.contains(key)) {
				++diff;
			}
		}

		// Drops every db task still queued, such as pending visit or remove writes, so the full
		// save is the next store operation.
		dbHandler.removeCallbacksAndMessages(null);
		dbHandler.post(new Runnable() {
			@Override
			public void run() {
				followStore.saveAll(list);
			}
		});
		debug("save local %d", diff);

		// Old a,b,c and new a,b give diff 0 but sizes 3 and 2, so READY; old a,b and new b,a give
		// diff 0 and equal sizes, so SYNC_SUCCESS.
		if (diff > 0 || (oldKeys.size() != cache.size())) {
			eventBus.post(EventBusManager.Type.FOLLOW_DATA_READY);
		} else {
			eventBus.post(EventBusManager.Type.FOLLOW_SYNC_SUCCESS);
		}

	}

	/**
	 * Signed in exactly when the account tag is non-empty.
	 */
	private boolean isLoginUser() {
		return !dataTag.isEmpty();
	}

	private boolean isNewLocalUser() {
		return !RippleApplication.getInstance().getUserPref().isOldLocalUser();
	}

	private void setAsOldLocalUser(int matchCount) {
		RippleApplication.getInstance().getUserPref()
				.setMaxFollowCountForUnlogin(matchCount);
	}

	private void debug(String msg, Object... args) {
		// DEBUG is a constant true, so every call logs.
		if (DEBUG) {
			Log.d(TAG, msg, args);
		}
	}
}

/*
 * Central registry of ad managers, reached through one lazily built instance. initScene fills a
 * scene map from server config. initBid builds one manager per configured placement, choosing the
 * class from the placement's ad type, and drops managers whose placements are missing from a newer
 * config. getPlacementManager turns a scene id into a manager through the scene's ad slot id, and
 * the typed getters cast that result, either throwing or reporting to Crashlytics depending on
 * strictMode. A listener registered by the constructor refills empty pools in small timed batches
 * whenever the app comes back from background.
 */
package app.ad.model;

import app.ad.core.EventScheduler;
import app.ad.core.MinovikAdWrapper;
import app.ads.report.AdEventTracker;
import app.rewarded.RewardAdManager;
import app.init.BaseConfigLoader;
import app.init.ConfigLoaderHook;
import app.ads.interstitial.InterstitialManager;
import app.instance.rewardinterstitial.RewardedInterstitialManager;
import app.instance.splash.SplashAdManager;
import ad.mrec.MrecManager;
import ad.nativead.NativeManager;
import banner.BannerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.ad.SceneProxy;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.ad.reward.RewardScene;
import com.minovik.sdk.ad.splash.SplashAdListener;
import com.minovik.sdk.ad.splash.SplashScene;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.AbTestInfo;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.server.ServerConfigurations;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.CommonConstants;
import com.minovik.sdk.utils.SpUtils;
import com.minovik.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class MinovikManager {
   /**
    * Set only by getInstance, which checks for null and creates the instance without any locking.
    */
   public static MinovikManager instance;
   /**
    * Callbacks waiting on SDK initialisation; InitDispatcher notifies each one and clears the set
    * after a success. Because it is a set, a callback object added several times is held once.
    */
   public final CopyOnWriteArraySet<InitCallback> initCallbacks = new CopyOnWriteArraySet<>();
   public final EventScheduler eventScheduler;
   public final AdSettings settings;
   /**
    * 3300000 ms is 55 minutes. initBid copies this into adTimeout only for managers it creates in
    * that call, so a later change does not reach managers that already exist.
    */
   public long expireMillis;
   /**
    * -1 marks a value not yet computed; getInstallStatus replaces it with 1 or 0 and keeps
    * returning that value for the life of the instance.
    */
   public int firstInstallStatus;
   /**
    * Maps placement id to manager. createManager fills it, initBid prunes it and the foreground
    * listener reads it; as a ConcurrentHashMap, its keys can be iterated while entries are added
    * or removed.
    */
   public final Map<String, AdManager> placementManagers;
   /**
    * Maps scene id to server scene. initScene adds or overwrites entries but never removes them,
    * so a scene left out of a newer config keeps resolving to its old slot.
    */
   public final Map<String, Scene> sceneMap;
   public final Map<String, SceneProxy> sceneProxies;
   public final Set<String> pendingSceneIds;
   public final Set<String> closedSceneIds;
   public final Set<String> shownPlacementIds;
   public final Set<String> disabledPlacementIds;
   public final Set<String> enabledSceneIds;
   public final Set<String> clickedAdIds;
   public final Set<String> reportedAdIds;
   /**
    * Scene ids of the splash and rewarded scenes in config order; the first is the default one
    * of the SplashAd and RewardAd calls without id.
    */
   public final CopyOnWriteArrayList<String> splashPlacements = new CopyOnWriteArrayList<>();
   public final CopyOnWriteArrayList<String> rewardPlacements = new CopyOnWriteArrayList<>();

   /**
    * The first call builds the instance, and building it also registers the foreground listener
    * with ActivityTracker.
    */
   public static MinovikManager getInstance() {
      if (instance == null) {
         instance = new MinovikManager();
      }

      return instance;
   }

   public MinovikManager() {
      this.eventScheduler = new EventScheduler();
      this.settings = new AdSettings();
      this.expireMillis = 3300000L;
      this.firstInstallStatus = -1;
      this.placementManagers = new ConcurrentHashMap<>();
      this.sceneMap = new ConcurrentHashMap<>();
      this.sceneProxies = new ConcurrentHashMap<>();
      this.pendingSceneIds = new HashSet<>();
      this.closedSceneIds = new HashSet<>();
      this.shownPlacementIds = new HashSet<>();
      this.disabledPlacementIds = new HashSet<>();
      this.enabledSceneIds = new HashSet<>();
      this.clickedAdIds = new HashSet<>();
      this.reportedAdIds = new HashSet<>();

      // Watches app foreground and background transitions and reloads ad pools that ran empty
      // while the app was away.
      ActivityTracker.ActivityListener listener = new ActivityTracker.ActivityListener() {
         // Placement ids waiting to be reloaded. The queue is created on first use and kept for
         // the listener's lifetime, so ids still queued when the app goes back to background are
         // loaded on a later tick. An id still waiting when the next foreground adds it again is
         // queued twice.
         public ConcurrentLinkedQueue<String> pendingQueue = null;
         // Stays true until the first onBackground, so the foreground event at launch only logs
         // and returns.
         public boolean inInitialForeground = true;

         @Override
         public void onForeground() {
            AdLog.LogD("MinovikManager", "appToForeground");
            if (this.inInitialForeground) return;

            ConfigLoaderHook sc = AdInitializer.sceneConfig;
            // Each time the app returns, the failure count of each scene config loader that exists
            // is set back to zero.
            if (sc != null) ((BaseConfigLoader)sc).retryCounter.failedCount = 0;

            sc = AdInitializer.pendingSceneConfig;
            if (sc != null) ((BaseConfigLoader)sc).retryCounter.failedCount = 0;

            // With no managers yet, for example before initBid has succeeded, there is nothing to
            // refill.
            if (MinovikManager.this.placementManagers.isEmpty()) return;

            MinovikManager mgr = MinovikManager.this;
            // The map is concurrent, so its size can change while keys are copied; the keys are
            // snapshotted into a list first, and the array is sized from that list.
            List<String> keys = new ArrayList<>(mgr.placementManagers.keySet());
            int size = keys.size();
            String[] ids = new String[size];

            int i = 0;
            for (String k : keys) {
               ids[i++] = k;
            }

            // Placements are reloaded in the priority order of their ad types
            AdSettings adSettings = mgr.settings;
            // Built the first time it is needed, with native ranked highest and splash lowest;
            // rewarded video and rewarded interstitial share level 3. A map already set on the
            // settings object is used as it is.
            if (adSettings.levelMap == null) {
               adSettings.levelMap = new HashMap<>();
               adSettings.levelMap.put(CommonConstants.ADTYPE.AD_TYPE_NATIVE_CN, CommonConstants.ADTYPELEVEL.LEVEL_1_MAX);
               adSettings.levelMap.put(CommonConstants.ADTYPE.AD_TYPE_INTERSTITIAL_CN, CommonConstants.ADTYPELEVEL.LEVEL_2);
               adSettings.levelMap.put(CommonConstants.ADTYPE.AD_TYPE_REWARD_VIDEO_CN, CommonConstants.ADTYPELEVEL.LEVEL_3);
               adSettings.levelMap.put(CommonConstants.ADTYPE.AD_TYPE_REWARD_INTERSTITIAL_CN, CommonConstants.ADTYPELEVEL.LEVEL_3);
               adSettings.levelMap.put(CommonConstants.ADTYPE.AD_TYPE_BANNER_CN, CommonConstants.ADTYPELEVEL.LEVEL_4);
               adSettings.levelMap.put(CommonConstants.ADTYPE.AD_TYPE_SPLASH_CN, CommonConstants.ADTYPELEVEL.LEVEL_5_MIN);
            }

            // Sorts ids in place over indices 0 to size - 1, and receives the manager map and the
            // level map so that each id can be ranked through its manager.
            Utils.quickSort(ids, 0, size - 1, mgr.placementManagers, adSettings.levelMap);

            for (i = 0; i < size; ++i) {
               String id = ids[i];
               AdManager m = MinovikManager.this.placementManagers.get(id);
               // Queues only managers whose adPool is not empty and whose isPoolEmpty() reports
               // true; tryLoadAd applies the same two checks before it loads. A manager removed
               // from the map since the snapshot is skipped.
               if (m != null && !m.adPool.isEmpty() && m.isPoolEmpty()) {
                  if (this.pendingQueue == null) {
                     this.pendingQueue = new ConcurrentLinkedQueue<>();
                  }
                  this.pendingQueue.offer(id);
                  AdLog.LogD("MinovikManager", "appToForeground queue add placementId = " + id);
                  // One analytics event per queued placement, carrying its id.
                  AdEventTracker.logEventWithValue(MediationUtil.getContext(), "ad_foreground_expired", "placementId", id);
               }
            }

            // Starts draining at once. Each foreground starts its own timer chain, and any chains
            // still running drain the same shared queue.
            scheduleLoad(0L);
         }

         @Override
         public void onBackground() {
            AdLog.LogD("MinovikManager", "appToBackground");
            this.inInitialForeground = false;
         }

         public final void scheduleLoad(long delayMs) {
            // The chain ends here: a null or empty queue schedules nothing more.
            if (this.pendingQueue == null || this.pendingQueue.isEmpty()) {
               AdLog.LogD("MinovikManager", "appToForeground loadAd queue = null");
               return;
            }
            AdLog.LogD("MinovikManager", "appToForeground loadAd queue = " + this.pendingQueue.size()
                  + " queneList=" + this.pendingQueue.toString());
            // Observable.timer emits once after the delay, by default on RxJava's computation
            // scheduler, so pollQueue and its loadAds calls run off the calling thread. An error
            // is only logged, and it also ends the chain.
            io.reactivex.Observable.timer(delayMs, TimeUnit.MILLISECONDS)
                  .subscribe(this::pollQueue,
                        throwable -> AdLog.LogE("MinovikManager", "appToForeground loadAd error: " + throwable));
         }

         // Loads at most two queued placements per tick
         private void pollQueue(Long tick) {
            // Example with 5 queued ids: the tick at 0 ms loads 2 and reschedules, the tick at
            // 5000 ms loads 2 more and reschedules, and the tick at 10000 ms loads the last one,
            // finds the queue empty and returns without rescheduling. With exactly 4 ids, the
            // second tick reschedules and the next scheduleLoad stops at its empty check.
            int count = 0;
            while (count < 2) {
               String pollId = this.pendingQueue.poll();
               if (pollId == null) {
                  return;
               }
               // The queue holds placement ids, so the manager is looked up by placement.
               AdManager x = MinovikManager.this.placementManagers.get(pollId);
               if (x != null) {
                  x.loadAds();
               }
               // An id whose manager is gone, for example because initBid removed it, still uses
               // one of the two loads of this tick.
               ++count;
            }
            this.scheduleLoad(5000L);
         }
      };

      ActivityTracker.getInstance().addListener(listener);
   }

   /**
    * Builds and registers a manager for a placement the first time its id is seen. Returns null
    * when the id already has a manager and also when the ad type matches none of the seven type
    * strings, so the return value alone does not tell these cases apart.
    */
   public final AdManager createManager(Placement p) {
      String id = p.getId();
      Object mgr = null;
      String typeStr = p.getAdType();

      int typeIndex = -1;
      // The type string must match exactly. Switching on a null string throws
      // NullPointerException; initBid skips null types unless strictMode is on.
      switch(typeStr) {
         case "MREC广告":
            typeIndex = 0;
            break;
         case "原生广告":
            typeIndex = 1;
            break;
         case "开屏广告":
            typeIndex = 2;
            break;
         case "插屏广告":
            typeIndex = 3;
            break;
         case "横幅广告":
            typeIndex = 4;
            break;
         case "插页式激励视频广告":
            typeIndex = 5;
            break;
         case "激励视频广告":
            typeIndex = 6;
            break;
         default:
            break;
      }

      // Every case checks the map first, so an existing manager is never replaced and keeps its
      // earlier channels and timeout.
      switch(typeIndex) {
         case 0:
            if (!this.placementManagers.containsKey(id)) {
               mgr = new MrecManager(p);
            }
            break;
         case 1:
            if (!this.placementManagers.containsKey(id)) {
               mgr = new NativeManager(p);
            }
            break;
         case 2:
            if (!this.placementManagers.containsKey(id)) {
               mgr = new SplashAdManager(p);
            }
            break;
         case 3:
            if (!this.placementManagers.containsKey(id)) {
               mgr = new InterstitialManager(p);
            }
            break;
         case 4:
            if (!this.placementManagers.containsKey(id)) {
               mgr = new BannerManager(p);
            }
            break;
         case 5:
            if (!this.placementManagers.containsKey(id)) {
               mgr = new RewardedInterstitialManager(p);
            }
            break;
         case 6:
            if (!this.placementManagers.containsKey(id)) {
               mgr = new RewardAdManager(p);
            }
      }

      // Registers the manager under the placement id, the same key that getPlacementManager
      // reaches through a scene's ad slot id.
      if (mgr != null) {
         this.placementManagers.put(id, (AdManager) mgr);
      }

      return (AdManager) mgr;
   }

   // Resolves a scene to the manager of its ad slot; status "1" marks an open scene
   public AdManager getPlacementManager(String sceneId) {
      if (sceneId == null) {
         return null;
      } else {
         // Resolution takes two hops: scene id to Scene through sceneMap, then the scene's ad slot
         // id to a manager through placementManagers. Any status other than "1" is treated as
         // closed.
         Scene scene = this.sceneMap.get(sceneId);
         if (scene == null) {
            AdLog.LogE("MinovikManager", "scene id not exist for:  " + sceneId);
            return null;
         } else if ("1".equals(scene.getStatus())) {
            String placementId = scene.getAdSlotId();
            // A slot id that is null or has no manager yet, for example before initBid has run,
            // gives null without a log line, unlike the two cases around it.
            return placementId != null && this.placementManagers != null && this.placementManagers.containsKey(placementId) ? this.placementManagers.get(placementId) : null;
         } else {
            AdLog.LogE("MinovikManager", "scene id close for:  " + sceneId);
            return null;
         }
      }
   }

   /**
    * In strictMode, a ClassCastException, for example from a scene whose slot holds a
    * BannerManager, reaches the caller. Otherwise it is recorded to Crashlytics and null is
    * returned. Either way, a null result is logged, whether it came from the cast or from
    * getPlacementManager.
    */
   public final RewardAdManager getRewardedManager(String sceneId) {
      RewardAdManager temp = null;
      if (this.settings.strictMode) {
         temp = (RewardAdManager)this.getPlacementManager(sceneId);
      } else {
         try {
            temp = (RewardAdManager)this.getPlacementManager(sceneId);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      if (temp == null) {
         AdLog.LogE("MinovikManager", "not rewarded manager object for:  " + sceneId);
      }

      return temp;
   }

   /**
    * Same strictMode cast handling and null logging as getRewardedManager, for interstitial slots.
    */
   public final InterstitialManager getInterstitialManager(String sceneId) {
      InterstitialManager temp = null;
      if (this.settings.strictMode) {
         temp = (InterstitialManager)this.getPlacementManager(sceneId);
      } else {
         try {
            temp = (InterstitialManager)this.getPlacementManager(sceneId);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      if (temp == null) {
         AdLog.LogE("MinovikManager", "not interstitial manager object for:  " + sceneId);
      }

      return temp;
   }

   /**
    * Same cast handling and null logging as getRewardedManager, for banner slots.
    */
   public final BannerManager getBannerManager(String sceneId) {
      BannerManager temp = null;
      if (this.settings.strictMode) {
         temp = (BannerManager)this.getPlacementManager(sceneId);
      } else {
         try {
            temp = (BannerManager)this.getPlacementManager(sceneId);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      if (temp == null) {
         AdLog.LogE("MinovikManager", "not banner manager object for:  " + sceneId);
      }

      return temp;
   }

   /**
    * Same cast handling and null logging as getRewardedManager, for MREC slots.
    */
   public final MrecManager getMrecManager(String sceneId) {
      MrecManager temp = null;
      if (this.settings.strictMode) {
         temp = (MrecManager)this.getPlacementManager(sceneId);
      } else {
         try {
            temp = (MrecManager)this.getPlacementManager(sceneId);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      if (temp == null) {
         AdLog.LogE("MinovikManager", "not mrec manager object for:  " + sceneId);
      }

      return temp;
   }

   /**
    * Same cast handling and null logging as getRewardedManager, for rewarded interstitial slots.
    */
   public final RewardedInterstitialManager getRewardedInterstitialManager(String sceneId) {
      RewardedInterstitialManager temp = null;
      if (this.settings.strictMode) {
         temp = (RewardedInterstitialManager)this.getPlacementManager(sceneId);
      } else {
         try {
            temp = (RewardedInterstitialManager)this.getPlacementManager(sceneId);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      if (temp == null) {
         AdLog.LogE("MinovikManager", "not rvInterstitial manager object for:  " + sceneId);
      }

      return temp;
   }

   /**
    * Same cast handling and null logging as getRewardedManager, for splash slots; preloadSplash
    * and destroySplash go through it.
    */
   public final SplashAdManager getSplashManager(String sceneId) {
      SplashAdManager temp = null;
      if (this.settings.strictMode) {
         temp = (SplashAdManager)this.getPlacementManager(sceneId);
      } else {
         try {
            temp = (SplashAdManager)this.getPlacementManager(sceneId);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      if (temp == null) {
         AdLog.LogE("MinovikManager", "not splash manager object for:  " + sceneId);
      }

      return temp;
   }

   /**
    * Same cast handling and null logging as getRewardedManager, for native slots.
    */
   public final NativeManager getNativeManager(String sceneId) {
      NativeManager temp = null;
      if (this.settings.strictMode) {
         temp = (NativeManager)this.getPlacementManager(sceneId);
      } else {
         try {
            temp = (NativeManager)this.getPlacementManager(sceneId);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }

      if (temp == null) {
         AdLog.LogE("MinovikManager", "not native manager object for:  " + sceneId);
      }

      return temp;
   }

   // 1 within the first day after the first recorded install, 0 afterwards
   public int getInstallStatus() {
      if (this.firstInstallStatus >= 0) {
         return this.firstInstallStatus;
      } else {
         // Set before storage is read, so every path below returns 1 unless the 24-hour check
         // changes it to 0.
         this.firstInstallStatus = 1;
         long adFirstInstall = SpUtils.getAdFirstInstall();
         long now = System.currentTimeMillis();
         if (adFirstInstall <= 0L) {
            // On the very first call with nothing stored, the current time becomes the install
            // time and the result is 1.
            SpUtils.putAdFirstInstall(now);
         } else {
            long timeDifference = now - adFirstInstall;
            // 86400000 ms is 24 hours. Example: a stored time 30 hours ago gives 0, and one 10
            // hours ago gives 1. The result is cached in firstInstallStatus, so a session that
            // crosses the 24-hour mark keeps returning 1 for the life of the instance.
            if (timeDifference > 86400000L) {
               this.firstInstallStatus = 0;
            }
         }

         return this.firstInstallStatus;
      }
   }

   /**
    * The argument is passed to getPlacementManager, so it is looked up in sceneMap. Returns true
    * only when a manager exists, its adPool is not empty and isPoolEmpty() is false. When
    * isPoolEmpty() is true, it starts loadAds and still returns false.
    */
   public final boolean tryLoadAd(String placementId) {
      AdManager temp = this.getPlacementManager(placementId);
      if (temp != null) {
         if (temp.adPool.isEmpty()) {
            return false;
         } else {
            boolean empty = temp.isPoolEmpty();
            if (empty) {
               temp.loadAds();
            }
            return empty != true;
         }
      } else {
         AdLog.LogD("MinovikManager", "not manager object for:  " + placementId);
         return false;
      }
   }

   /**
    * Hands the listener, together with the scene id, to the manager of the scene's slot; an
    * unknown or closed scene only logs.
    */
   public void addRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
      AdLoader temp = this.getPlacementManager(sceneId);
      if (temp != null) {
         temp.setRevenueListener(sceneId, listener);
      } else {
         AdLog.LogD("MinovikManager", "not manager object for:  " + sceneId);
      }

   }

   public void removeRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
      AdLoader temp = this.getPlacementManager(sceneId);
      if (temp != null) {
         temp.addRevenueListener(sceneId, listener);
      } else {
         AdLog.LogD("MinovikManager", "not manager object for:  " + sceneId);
      }

   }

   public void replaceRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
      AdLoader temp = this.getPlacementManager(sceneId);
      if (temp != null) {
         temp.removeRevenueListener(sceneId, listener);
      } else {
         AdLog.LogD("MinovikManager", "not manager object for:  " + sceneId);
      }

   }

   /**
    * Copies the server's scene list into sceneMap. Returns false for a null config, missing data,
    * a code other than 200 or a null scene list, and reports the reason through debugCallback when
    * one is given. Any exception while reading is caught and reported the same way.
    */
   public boolean initScene(ServerConfigurations c, AdInitializer.ChannelListener debugCallback) {
      try {
         if (c == null) {
            AdLog.LogE("MinovikManager", "error initScene: configurations = " + c);
            if (debugCallback != null) {
               debugCallback.onChannelChanged("configurations is null");
            }

            return false;
         } else if (c.getData() == null || c.getCode() != 200) {
            AdLog.LogE("MinovikManager", "error initScene:  configurations.getData() = " + c.getData() + " configurations.getCode() = " + c.getCode());
            if (debugCallback != null) {
               debugCallback.onChannelChanged("data is null: " + (c.getData() == null) + ", code = " + c.getCode());
            }

            return false;
         } else {
            List<Scene> sceneList = c.getData().getSceneList();
            if (sceneList == null) {
               if (debugCallback != null) {
                  debugCallback.onChannelChanged("sceneConfig is null: , code = " + c.getCode());
               }

               return false;
            } else {
               AdLog.LogD("MinovikManager", "initScene: sceneList " + sceneList);
               Iterator iterator = sceneList.iterator();

               // A later scene with the same id overwrites an earlier one; an empty list returns
               // true without changing the map.
               while(iterator.hasNext()) {
                  Scene scene = (Scene)iterator.next();
                  this.sceneMap.put(scene.getSceneId(), scene);
               }

               AdLog.LogD("MinovikManager", "initScene: sceneToPlacementMap " + this.sceneMap);
               return true;
            }
         }
      } catch (Exception e) {
         AdLog.LogE("MinovikManager", "initScene Exception = " + e.getMessage());
         if (debugCallback != null) {
            debugCallback.onChannelChanged("Exception: " + e.getMessage());
         }

         return false;
      }
   }

   /**
    * Builds or keeps one manager per configured placement and removes the rest. Its failure cases
    * and debugCallback messages follow initScene, with a null or empty placement list as one more
    * failure.
    */
   public boolean initBid(ServerConfigurations configurations, AdInitializer.ChannelListener debugCallback) {
      try {
         if (configurations == null) {
            AdLog.LogE("MinovikManager", "error initBid: configurations = " + configurations);
            if (debugCallback != null) {
               debugCallback.onChannelChanged("configurations is null");
            }

            return false;
         } else if (configurations.getData() == null || configurations.getCode() != 200) {
            AdLog.LogE("MinovikManager", "error initBid:  configurations.getData() = " + configurations.getData() + " configurations.getCode() = " + configurations.getCode());
            if (debugCallback != null) {
               debugCallback.onChannelChanged("data is null: " + (configurations.getData() == null) + ", code = " + configurations.getCode());
            }

            return false;
         } else {
            AbTestInfo abTestInfo = configurations.getData().getAbTestInfo();
            if (abTestInfo != null) {
               // Only the distribution type of the AB test info is saved.
               SpUtils.putAdAbTestInfo(abTestInfo.getDistributionType());
            }

            List<Placement> placements = configurations.getData().getPlacementList();
            if (placements != null && !placements.isEmpty()) {
               List<String> existPlacmentIds = new ArrayList<>();
               Iterator placementIterator = placements.iterator();

               while(placementIterator.hasNext()) {
                  Placement placement = (Placement)placementIterator.next();
                  // Outside strictMode, a null placement, id or ad type is reported to Crashlytics
                  // and skipped. In strictMode, such a placement throws further down, the catch
                  // returns false, and the removal step below never runs.
                  if (!this.settings.strictMode) {
                     if (placement == null) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Minovik Exception: placement is null."));
                        continue;
                     }

                     if (placement.getId() == null) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Minovik Exception: placement.getId() is null."));
                        continue;
                     }

                     if (placement.getAdType() == null) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Minovik Exception: placement.getAdType() is null."));
                        continue;
                     }
                  }

                  // Recorded for every placement that gets this far, including ones whose manager
                  // already exists, so those managers are not removed below.
                  existPlacmentIds.add(placement.getId());
                  AdLog.LogD("MinovikManager", "initBid: placement " + placement.toString());
                  AdManager temp = this.createManager(placement);
                  // createManager returns null for an id that already has a manager, so adTimeout
                  // and channels are set only on managers created in this call; an existing
                  // manager keeps its earlier channel list.
                  if (temp != null) {
                     temp.adTimeout = this.expireMillis;
                     temp.handleChannels(placement.getChannelList());
                  }
               }

               // Drop managers whose placements are no longer configured
               List<String> removePlacementIds = new ArrayList<>();
               // Example: with managers for A, B and C and a config listing A and D, A stays
               // unchanged, D is added, and B and C are removed. Stale ids are collected first and
               // removed in a second pass.
               Iterator idIterator = this.placementManagers.keySet().iterator();

               while(idIterator.hasNext()) {
                  String placementId = (String)idIterator.next();
                  if (!existPlacmentIds.contains(placementId)) {
                     removePlacementIds.add(placementId);
                  }
               }

               idIterator = removePlacementIds.iterator();

               while(idIterator.hasNext()) {
                  String placementId = (String)idIterator.next();
                      placementManagers.remove(placementId);
               }

               return true;
            } else {
               AdLog.LogE("MinovikManager", "error initBid: placements == null");
               if (debugCallback != null) {
                  debugCallback.onChannelChanged("placements is null");
               }

               return false;
            }
         }
      } catch (Exception e) {
         AdLog.LogE("MinovikManager", "initBid Exception = " + e.getMessage());
         if (debugCallback != null) {
            debugCallback.onChannelChanged("Exception: " + e.getMessage());
         }

         return false;
      }
   }

   /**
    * For each scene with a manager, takes the manager's current pooled ad when canLoad() is true,
    * and returns these ads sorted by eCPM, highest first. Returns null, not an empty list, for
    * null or empty input and when no scene qualifies.
    */
   public List<MinovikAd> queryMaxRevenueInfo(List<String> scenes) {
      if (scenes != null && !scenes.isEmpty()) {
         List<MinovikAd> sortedList = new ArrayList<>();
         MediationAd temp = null;
         boolean canShow = false;

         String sceneId;
         for(Iterator<String> iterator = scenes.iterator(); iterator.hasNext(); temp = null) {
            sceneId = iterator.next();
            AdManager placementManager = getPlacementManager(sceneId);
            if (placementManager != null) {
               temp = placementManager.adPool.currentAd();
               canShow = placementManager.canLoad();
               AdLog.LogD("MinovikManager", "querysceneMaxRevenueInfo sceneId = " + sceneId + " canShow = " + canShow + " ad = " + temp);
               if (temp != null && canShow) {
                  AdLog.LogD("MinovikManager", "querysceneMaxRevenueInfo sceneId = " + sceneId + " currentAd price = " + temp.bidPrice);
                  if (temp.minovikAd == null) {
                     // The wrapper is cached on the ad so repeated queries return the same
                     // MinovikAd object, retagged with the latest scene id.
                     temp.minovikAd = new MinovikAdWrapper(temp);
                  }

                  MinovikAd temMinovikAd = temp.minovikAd;
                  if (temMinovikAd instanceof MinovikAdWrapper) {
                     ((MinovikAdWrapper)temMinovikAd).sceneId = sceneId;
                  }

                  // If two scenes resolve to the same current ad, the same wrapper is added twice,
                  // and its sceneId ends up as whichever scene came later.
                  sortedList.add(temp.minovikAd);
               }
            }
         }

         if (sortedList.isEmpty()) {
            return null;
         } else {
            // Highest eCPM first
            Collections.sort(sortedList, (currentItem, nextItem) -> {
               if (nextItem != null) {
                  double diff = nextItem.getEcpm() - currentItem.getEcpm();
                  if (diff > 0.0) {
                     return 1;
                  }

                  if (diff < 0.0) {
                     return -1;
                  }
               }
               return 0;
            });
            return sortedList;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns null instead of throwing when no splash scene has been recorded.
    */
   public String getSplashPlacement() {
      return splashPlacements.isEmpty() ? null : splashPlacements.get(0);
   }

   /**
    * These splash checks go to SplashScene.obtain directly; they do not use getSplashManager or
    * its scene lookup.
    */
   public boolean isSplashReady(String sceneId) {
      return SplashScene.obtain(sceneId).isReady();
   }

   /**
    * Ready and past the placement's display interval.
    */
   public boolean canShowSplash(String sceneId) {
      return SplashScene.obtain(sceneId).canShow();
   }

   /**
    * Goes through getSplashManager, so an unknown or closed scene, or a slot of another type
    * outside strictMode, loads nothing.
    */
   public void preloadSplash(String sceneId) {
      SplashAdManager manager = getSplashManager(sceneId);
      if (manager != null) {
         manager.loadAds();
      }
   }

   public void setSplashListener(String sceneId, SplashAdListener listener) {
      SplashScene.obtain(sceneId).setListener(listener);
   }

   /**
    * Splash revenue listeners are registered like those of any other scene, through the manager of
    * the scene's slot.
    */
   public void setSplashRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
      addRevenueListener(sceneId, listener);
   }

   /**
    * A view splash is shown by its network over the current activity; a native one opens
    * NativeSplashActivity.
    */
   public void showSplash(String sceneId) {
      SplashScene.obtain(sceneId).showAd(null);
   }

   /**
    * Resolves the manager the same way as preloadSplash; nothing happens when no splash manager is
    * found.
    */
   public void destroySplash(String sceneId) {
      SplashAdManager manager = getSplashManager(sceneId);
      if (manager != null) {
         manager.destroy();
      }
   }

   /**
    * Returns null instead of throwing when no rewarded scene has been recorded.
    */
   public String getRewardPlacement() {
      return rewardPlacements.isEmpty() ? null : rewardPlacements.get(0);
   }

   /**
    * Like the splash checks, these go straight to RewardScene.obtain instead of
    * getRewardedManager.
    */
   public boolean isRewardReady(String sceneId) {
      return RewardScene.obtain(sceneId).isReady();
   }

   public boolean canShowReward(String sceneId) {
      return RewardScene.obtain(sceneId).canShow();
   }

   /**
    * Loads through getRewardedManager, so a scene that resolves to no rewarded manager loads
    * nothing.
    */
   public void preloadReward(String sceneId) {
      RewardAdManager manager = getRewardedManager(sceneId);
      if (manager != null) {
         manager.loadAds();
      }
   }

   public void setRewardListener(String sceneId, RewardAdListener listener) {
      RewardScene.obtain(sceneId).setListener(listener);
   }

   public void setRewardRevenueListener(String sceneId, MinovikAdRevenueListener listener) {
      addRevenueListener(sceneId, listener);
   }

   /**
    * Showing goes through RewardScene, while preloadReward and destroyReward go through the
    * manager lookup.
    */
   public void showReward(String sceneId) {
      RewardScene.obtain(sceneId).showAd();
   }

   public void destroyReward(String sceneId) {
      RewardAdManager manager = getRewardedManager(sceneId);
      if (manager != null) {
         manager.destroy();
      }
   }

   /**
    * Runtime switches read by the manager; each MinovikManager creates one AdSettings in its
    * constructor.
    */
   public static class AdSettings implements AdFilter {
      /**
       * Static, so every AdSettings object shares it, unlike the instance flags below.
       */
      public static boolean debugMode = false;
      public boolean testMode = false;
      public boolean disableEvent = false;
      /**
       * When true, bad config entries and wrong manager types throw instead of being reported to
       * Crashlytics and skipped.
       */
      public boolean strictMode = false;
      public boolean reportEnabled = false;
      /**
       * Ad type codes that are switched off; empty by default, which leaves every type enabled.
       */
      public Set<Integer> disabledAdTypes = new HashSet<>();
      /**
       * Maps ad type to load priority; null until the foreground listener first fills it with
       * defaults.
       */
      public Map<CommonConstants.ADTYPE, CommonConstants.ADTYPELEVEL> levelMap;

      /**
       * True unless adType is in disabledAdTypes; the int is boxed to Integer for the lookup.
       */
      public boolean isPlatformEnabled(int adType) {
         return !this.disabledAdTypes.contains(adType);
      }
   }
}

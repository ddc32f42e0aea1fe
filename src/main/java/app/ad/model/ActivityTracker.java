/*
 * Follows the app's activities through Android lifecycle callbacks, keeping a lock-guarded list of
 * non-ad activities and a count of started activities. getTopActivity reads the list and returns
 * the newest activity that is neither destroyed nor finishing. The started count drives foreground
 * and background notices: rising to one signals foreground and falling to zero signals background,
 * each skipped around a configuration change. Listeners are called on an IO scheduler. The single
 * instance registers itself with the application when first requested, so activities created
 * before that are not seen.
 */
package app.ad.model;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public static ActivityTracker getInstance() {
        // The holder class is loaded on the first call, so the instance and its callback
        // registration are created lazily and only once.
        return SingletonHolder.instance;
    }

    public static final class SingletonHolder {
        public static final ActivityTracker instance = new ActivityTracker();
    }

    public interface ActivityListener{
        void onForeground();
        void onBackground();
    }

    /**
     * Kept in first-seen order; read and written only under _rrwl.
     */
    public final List<Activity> activities = new ArrayList<>();
    public final ReentrantReadWriteLock _rrwl = new ReentrantReadWriteLock();
    /**
     * Counts every started activity, ad activities included, because it is updated before the ad
     * check in onActivityStarted.
     */
    public int startedCount = 0;
    /**
     * Carries whether the last stop was for a configuration change into the next start. A rotation
     * (stop drops the count to zero, then start raises it to one) therefore fires neither
     * background nor foreground.
     */
    public boolean configChanging = false;
    public CopyOnWriteArraySet<ActivityListener> listeners = new CopyOnWriteArraySet<>();

    public ActivityTracker() {
        MediationUtil.getApplication().registerActivityLifecycleCallbacks(this);
        MediationUtil.getApplication().registerComponentCallbacks(this);
    }

    private void notifyBackground(ObservableEmitter<Boolean> emitter){
        for(ActivityListener listener : listeners){
            listener.onBackground();
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void notifyForeground(ObservableEmitter<Boolean> emitter){
        for(ActivityListener listener : listeners){
            listener.onForeground();
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    public void addListener(ActivityListener listener){
        listeners.add(listener);
    }

    public void addActivity(Activity activity) {
        _rrwl.writeLock().lock();
        // Called on create, start and resume, so this check keeps each activity listed once at its
        // first-seen position.
        if(!activities.contains(activity))
            activities.add(activity);
        _rrwl.writeLock().unlock();
    }

    public Activity getTopActivity() {
        try {
            _rrwl.readLock().lock();
            if (activities.isEmpty())
                return null;
            // Scans from the newest entry backward; destroyed or finishing entries are skipped but
            // stay listed until onActivityDestroyed removes them.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity act = activities.get(i);
                boolean isDestroyed = act.isDestroyed() || act.isFinishing();
                if (!isDestroyed)
                    return act;
                else
                    AdLog.LogD("getActivity Activity isDestroyed = true act = " + act.toString());
            }
            return null;
        } finally {
            _rrwl.readLock().unlock();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        boolean isAdActivity = Utils.isAdActivity(activity);
        // Ad activities are never listed, so they can never become the top activity.
        if(isAdActivity)
            return;
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean isnew = ++startedCount == 1 && !configChanging;
        if (isnew) {
            // Listeners run off the main thread on the shared manager's IO scheduler; nothing
            // consumes the emitted value.
            Observable.create((ObservableEmitter<Boolean> emitter) -> notifyForeground(emitter)).subscribeOn(MinovikManager.getInstance().eventScheduler.io()).subscribe();
        }
        // Reset after every start, so only the start right after a configuration-change stop is
        // treated as not new.
        configChanging = false;

        boolean isAdActivity = Utils.isAdActivity(activity);
        if(isAdActivity)
            return;
        addActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AdLog.LogD("onActivityResumed: " + activity.toString());
        boolean isAdActivity = Utils.isAdActivity(activity);
        if(isAdActivity)
            return;
        addActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Background fires when the last started activity stops, unless for a configuration change;
        // the configuration-change flag is recorded afterwards for the next start.
        boolean isEnd = (--startedCount == 0) && !activity.isChangingConfigurations();
        if (isEnd) {
            Observable.create((ObservableEmitter<Boolean> emitter) -> notifyBackground(emitter)).subscribeOn(MinovikManager.getInstance().eventScheduler.io()).subscribe();
        }
        configChanging = activity.isChangingConfigurations();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AdLog.LogD("onActivityDestroyed: " + activity.toString());
        _rrwl.writeLock().lock();
        activities.remove(activity);
        AdLog.LogD("after onActivityDestroyed: " + activities.size()+ " actList = "+ activities.toString());
        _rrwl.writeLock().unlock();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int i) {

    }
}

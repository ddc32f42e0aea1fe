/*
 * Shows the list of events in a RecyclerView. startLoading checks connectivity, then shows a
 * spinner and arms a 15-second timeout that swaps in the network-error view; it tries the JSON
 * list cached in EventListSharedPreferences and falls back to GetEventListThread only when that
 * fails. Both paths end in loadEventList, which parses the stored JSON with Gson and posts the
 * adapter update through messageHandler, cancelling the timeout. onActivityResult relays navigation
 * requests from screens started here back to this activity's caller.
 */
package com.melnetor.event;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.config.ShareConstant;
import com.melnetor.event.eventlist.EventItem;
import com.melnetor.event.eventlist.EventListSharedPreferences;
import com.melnetor.event.eventlist.GetEventListThread;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventActivity extends BaseActivity {
    private static final String TAG = "EventActivity";
    public static final String KEY_RETURN_TYPE = TAG;
    public static final int REQUEST_CODE_GOTOCAMERA = 0x00000001;
    /**
     * Replaced wholesale by each successful parse; the posted UI runnable reads whichever list is
     * current when it runs.
     */
    private List<EventItem> mEventItems = new ArrayList<>();

    private ImageView mBack;
    private RecyclerView mRecyclerView;
    private EventRecyViewAdapter mEventRecyViewAdapter;
    private LinearLayout mNetworkError;
    private RelativeLayout mLoadingRelativeLayout;
    private ImageView mLoading;
    private TextView mRetry;

    /**
     * Timeout and failure action: shows the error view and hides the spinner; posted delayed by
     * startLoading and immediately on download failure.
     */
    private Runnable mErrorRunnable = new Runnable() {
        @Override
        public void run() {
            mNetworkError.setVisibility(View.VISIBLE);
            mLoadingRelativeLayout.setVisibility(View.INVISIBLE);
        }
    };

    private GetEventListThread mGetEventListThread;
    private EventListSharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.event.EventActivity" );
        mPreCreateFlag= true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initControl();
        startLoading();
    }

    private void initControl() {
        mSharedPreferences = new EventListSharedPreferences(getApplicationContext());
        mBack = findViewById(R.id.top_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Ripple drawables need Lollipop or later, so older devices keep the layout's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBack.setBackgroundResource(com.melnetor.filter.R.drawable.ripple_round_preeditor_bg);
        }

        mRecyclerView = findViewById(R.id.recyclerview_event_activity);
        mEventRecyViewAdapter = new EventRecyViewAdapter(EventActivity.this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mNetworkError = findViewById(R.id.event_network_error);
        mLoadingRelativeLayout = findViewById(R.id.loading_rl);
        mLoading = findViewById(com.melnetor.makeup.R.id.loading_image);
        ((AnimationDrawable) mLoading.getDrawable()).start();

        mRetry = findViewById(R.id.event_network_error_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a pressed overlay for 100 ms as click feedback, then reloads from scratch.
                findViewById(R.id.event_network_error_retry_press).setVisibility(View.VISIBLE);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.event_network_error_retry_press).setVisibility(View.INVISIBLE);
                    }
                }, 100);
                startLoading();
            }
        });
    }

    private void startLoading() {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
        if (isNetworkAvailable) {
            mNetworkError.setVisibility(View.INVISIBLE);
            mLoadingRelativeLayout.setVisibility(View.VISIBLE);
            // If no list is shown within 15 000 ms, mErrorRunnable reveals the error view; a
            // successful load removes it.
            messageHandler.postDelayed(mErrorRunnable, 15000);
            // Cached data wins; the network fetch only starts when the cache is not ready or holds
            // no usable list.
            if (!loadLocalData()) {
                initOnlineEvent();
            }
        } else {
            mNetworkError.setVisibility(View.VISIBLE);
            mLoadingRelativeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private boolean loadLocalData() {
        if (!mSharedPreferences.isReady()) {
            return false;
        } else {
            return loadEventList();
        }
    }

    private void initOnlineEvent() {
        // updateSucceed rereads the list from the same preferences key, so the downloaded JSON
        // must already be stored there; an empty or unparsable result counts as failure.
        mGetEventListThread = new GetEventListThread(getApplicationContext()) {
            @Override
            public void updateSucceed() {
                if (!loadEventList()) {
                    loadDataFailed();
                }
            }

            @Override
            public void updateFailed() {
                loadDataFailed();
            }

            private void loadDataFailed() {
                // Removing the pending delayed timeout before posting it immediately makes the
                // error view appear once, now, instead of again at the 15 s mark.
                messageHandler.removeCallbacks(mErrorRunnable);
                messageHandler.post(mErrorRunnable);
            }
        };
        mGetEventListThread.start();
    }

    private boolean loadEventList() {
        JSONArray jsonArray;
        try {
            // The cache holds a JSON array string under "eventGson"; it is parsed twice, once by
            // org.json to check for emptiness and once by Gson into EventItem objects, and an
            // empty array or empty Gson result returns false.
            jsonArray = new JSONArray(mSharedPreferences.getString("eventGson"));
            Log.v(TAG, jsonArray.toString());
            if (jsonArray.length() == 0) {
                return false;
            }
            mEventItems = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<EventItem>>() {
            }.getType());
            if (mEventItems.size() == 0) {
                return false;
            }
            // A true result means the update was posted, not yet applied; the runnable rechecks
            // the adapter (nulled in onDestroy), the list and isFinishing so a late post after the
            // activity closes does nothing.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEventRecyViewAdapter == null) return;
                    if (mEventItems==null||mEventItems.size()==0) return;
                    if(isFinishing())return;
                    mEventRecyViewAdapter.updateEventList(mEventItems);
                    mRecyclerView.setAdapter(mEventRecyViewAdapter);
                    messageHandler.removeCallbacks(mErrorRunnable);
                    mLoadingRelativeLayout.setVisibility(View.GONE);
                    mNetworkError.setVisibility(View.GONE);
                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "returnType"+requestCode+"#"+resultCode);
        // Cancelled results and results without data are passed straight to the superclass.
        if (resultCode != RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A child asking to unwind to a different activity, named by canonical class name in
        // "toback", is forwarded with RESULT_OK and this screen finishes; the checks below still
        // run on the same data.
        if (requestCode == REQUEST_CODE_GOTOCAMERA && null != data && data.hasExtra("toback")
                && getClass().getCanonicalName().equals(data.getStringExtra("toback")) == false) {
            Intent it = new Intent();
            it.putExtra("toback", data.getStringExtra("toback"));
            setResult(-1, it);
            finish();
        }

        // KEY_RETURN_TYPE is the TAG string "EventActivity"; a value of 1 under it closes this
        // screen, while 0 (also the default when absent) keeps it open.
        int returnType = data.getIntExtra(KEY_RETURN_TYPE, 0);
        Log.v(TAG, "returnType"+returnType);
        if (returnType == 1) {
            finish();
        }

        int shareActivityReturnType = data.getIntExtra(ShareConstant.KEY_RETURN_TYPE, 0);
        // Collage and filter-shop requests from the share screen are re-sent to this activity's
        // caller under the same key and value, so the request travels up the stack.
        if (shareActivityReturnType == ShareConstant.RETURN_TYPE_OPEN_COLLAGE) {
            Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
            Intent it = new Intent();
            it.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_OPEN_COLLAGE);
            setResult(-1, it);
            finish();
        } else if (shareActivityReturnType == ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP) {
            Log.v(TAG, "RETURN_TYPE_NEW_FILTER_SHOP");
            Intent it = new Intent();
            it.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP);
            setResult(-1, it);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.event.EventActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The adapter is nulled after destory so any runnable still queued by loadEventList bails
        // out at its null check.
        mLoading.clearAnimation();
        mEventRecyViewAdapter.destory();
        mEventRecyViewAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.event.EventActivity");
        super.onStart();
    }
}

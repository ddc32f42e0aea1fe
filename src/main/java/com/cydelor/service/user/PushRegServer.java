/*
 * Fetches the device's country code and a blacklist of countries from a remote service through
 * Retrofit, caching results in CameraConfig and passing the code to push, analytics and ad
 * logging. isNeedRequest decides whether a fetch is due and sets the date that a country-code
 * reply later stores, so it should run first. Both fetches are asynchronous: the public methods
 * return once the call is enqueued, and the callbacks do the saving. The base host is read from a
 * static field when an instance is built.
 */
package com.cydelor.service.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.analytics.CountryCodeStat;
import com.melnetor.util.CameraConfig;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.Logger;
import com.melnetor.selfie.AppConfig;
import com.melnetor.stat.StatApi;
import com.cydelor.common.push.pushCore.PushManager;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.service.country.BlackCountryReponse;
import com.cydelor.service.country.CountryCodeService;
import com.cydelor.service.country.CountryResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushRegServer {
    private static final String TAG = "PushRegServer";
    private static final String HOST = "https://cpi.service.example/";
    private static final String BETA = "https://cpi-beta.service.example/";
    /**
     * Takes effect only for instances constructed after the call. The system property
     * service.server, when set, points it at another server.
     */
    public static void setUseBetaHost(boolean use) {
        mHost = System.getProperty("service.server", use ? BETA : HOST);
    }
    /**
     * Static default used by constructors unless setUseBetaHost changes it; a service.server
     * system property overrides either host.
     */
    private static String mHost = System.getProperty("service.server", HOST);

    /**
     * Preference key under which the date of the last country-code reply with a body is stored.
     */
    private static final String KEY_ONEDAYREQUEST = "spkey_onedayrequest_countrycode";

    private Context mContext;
    private CountryCodeService mService;
    /**
     * Today's date string, set only by isNeedRequest; until that runs, the callback passes null to
     * be stored under the one-day key.
     */
    private String mDate;

    public PushRegServer(Context context) {
        this.mContext = context;
        // The client is bound to mHost as read here, with a 30-second connect timeout; later host
        // changes need a new instance.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mHost)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build();
        mService = retrofit.create(CountryCodeService.class);
    }

    public void getCountryCode() {
        Logger.debug(TAG, "getCountryCode >>>>>>");

        // Re-registers the cached code with push before the network call, so push keeps a code
        // even if the request fails; a RuntimeException here is swallowed so the request still
        // goes out.
        String oldCode = CameraConfig.getInstance(mContext).getCountryCode();
        if (!TextUtils.isEmpty(oldCode)) {
            try {
                PushManager.registerCountryCode(oldCode);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // The app version code fills both ver and appVersion, and the device locale's country,
        // possibly empty, is sent as code.
        mService.getCountryCode(AppUtils.getVersionCode(mContext),
                AppUtils.getVersionCode(mContext), Locale.getDefault().getCountry())
                .enqueue(new retrofit2.Callback<CountryResponse>() {
                    @Override
                    public void onResponse(Call<CountryResponse> call,
                                           Response<CountryResponse> response) {
                        Log.e(TAG, "saveCountryCode onResponse");

                        // Retrofit gives a null body for non-2xx replies, so those are ignored and
                        // leave the stored date unchanged.
                        CountryResponse responseBody = response.body();
                        if (responseBody != null) {
                            String data = responseBody.getData();
                            if (!TextUtils.isEmpty(data)) {
                                CountryCodeStat.logCountryCodeErp(mContext, data);
                                // Persisting, push registration and ad logging run only on a
                                // change: with cached US and reply US, only the stat and the date
                                // are recorded.
                                if (!data.equals(oldCode)) {
                                    try {
                                        CameraConfig.getInstance(mContext).setCountryCode(data);
                                        StatApi.setUserProperty("country",
                                                CameraConfig.getInstance(mContext).getCountryCode());
                                        Log.e(TAG, "saveCountryCode >>>>>> " + data);
                                        PushManager.registerCountryCode(data);
                                        AdSdkFacade.logEvent(data);
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Recorded for any parsed body, even one with empty data, so such a
                            // reply still counts as today's request.
                            AppConfig.getInstance().putString(KEY_ONEDAYREQUEST, mDate);
                        }
                    }

                    @Override
                    public void onFailure(Call<CountryResponse> call, Throwable t) {
                        // No date is stored, so the next isNeedRequest check still sees the older
                        // date.
                        Log.e(TAG, "getCountryCode onFailure: " + t.getMessage());
                    }
                });
        Logger.debug(TAG, "getCountryCode <<<<<<<");
    }

    /**
     * Replaces the cached blacklist with the reply's non-empty entries, deduplicated by the set;
     * an empty, null or failed reply keeps the previous set.
     */
    public void getBlackCountrySet() {
        Logger.debug(TAG, "getBlackCountrySet >>>>>>");
        mService.getBlackCountryList(AppUtils.getVersionCode(mContext)).enqueue(new retrofit2.Callback<BlackCountryReponse>() {
                                    @Override
                                    public void onResponse(Call<BlackCountryReponse> call,
                                                           Response<BlackCountryReponse> response) {
                                        BlackCountryReponse responseBody = response.body();
                                        if (responseBody != null) {
                                            List<String> data = responseBody.getData();
                                            HashSet<String> countries = new HashSet<>();
                                            if (data != null && !data.isEmpty()) {
                                                for(String country : data) {
                                                    if (!TextUtils.isEmpty(country)) {
                                                        countries.add(country);
                                                    }
                                                }
                                                if(countries.size() > 0) {
                                                    Log.e(TAG, "saveBlackCountrySet >>>>>>");
                                                    CameraConfig.getInstance(mContext).setCountrySet(countries);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BlackCountryReponse> call, Throwable t) {
                                    }
                                });
        Logger.debug(TAG, "getBlackCountrySet <<<<<<<");
    }

    /**
     * True only for a usable code: null, empty and UnKnow in any case give false, while CN gives
     * true.
     */
    public static boolean isCountryCodeUseless(String country) {
        return !TextUtils.isEmpty(country)
                && !country.equalsIgnoreCase("UnKnow");
    }

    /**
     * Sets mDate as a side effect, then returns true when no date is stored or the cached code is
     * unusable; otherwise it returns true only when the stored date differs, the network is up and
     * the date is at least seven days old.
     */
    public boolean isNeedRequest() {
        mDate = AppHelper2.getDateString();
        String stored_date = AppConfig.getInstance().getString2(KEY_ONEDAYREQUEST, null);
        if (TextUtils.isEmpty(stored_date)) {
            return true;
        }

        String countryCode = CameraConfig.getInstance(mContext).getCountryCode();
        // Asks again whenever no usable code is cached.
        if (!isCountryCodeUseless(countryCode)) {
            return true;
        }

        // Same day or offline means no request; both strings must parse as yyyy:MM:dd, and a parse
        // failure also returns false.
        if (!stored_date.equalsIgnoreCase(mDate) && AppHelper2.isNetworkConnected(mContext)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
            try {
                Date cur = dateFormat.parse(mDate);
                Calendar store = Calendar.getInstance();
                store.setTime(cur);
                // Both dates parse to local midnight, so a date stored seven days back equals
                // weekAgo and returns true, while one stored three days back is after it and
                // returns false.
                store.add(Calendar.DATE, -7);
                Date weekAgo = store.getTime();
                Date storedDate = dateFormat.parse(stored_date);
                if (storedDate.equals(weekAgo)) {
                    return true;
                } else {
                    return storedDate.before(weekAgo);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}

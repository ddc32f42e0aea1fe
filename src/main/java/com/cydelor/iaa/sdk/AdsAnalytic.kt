/*
 * Tracks ad revenue, impressions, fills, retention days and two daily counters, and logs analytics
 * events through EventLogger when a value crosses a per-country tier from the remote threshold
 * tables. onCreate sets the IaaConfig context, makes sure MMKV is ready, seeds the one-week,
 * one-day and three-day window ends, and fetches every rule table on an IO thread when a host is
 * known. The host comes from onSubscriptionPageEnter, so it has to be called before onCreate for
 * the fetch to run. All running totals, window ends and start markers live in IaaConfig, which is
 * shared state between calls. Tier events are logged only when IaaConfig.markOnce returns true for
 * their id.
 */
package com.cydelor.iaa.sdk

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.cydelor.common.network.RetrofitClient
import com.cydelor.common.utils.Logger
import com.tencent.mmkv.MMKV
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import kotlin.reflect.KProperty

/**
 * Holds the remote threshold tables, read through IaaConfig, that the tracking methods compare
 * revenue, impressions and counts against. The day windows and retention markers are read fresh
 * from IaaConfig on each call.
 */
object AdsAnalytic {
    /**
     * Log tag for every message this object writes through Logger.
     */
    private const val TAG = "iaa_AdsAnalytic"

    // Fetches the value on first access and keeps it once it is non-null
    private class LazyValue<T>(private val provider: androidx.core.util.Supplier<T>) {
        /**
         * Null means "not loaded yet", so a provider that returns null is asked again on the next
         * read, while a non-null table stays cached for the life of the process. A table cached
         * here is not replaced when onCreate later saves a newer copy to IaaConfig.
         */
        private var value: T? = null

        /**
         * Property-delegate entry point: the first non-null provider result is stored and returned
         * on every later read.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            if (value == null) {
                value = provider.get()
            }
            return value
        }
    }

    /**
     * Supplier used by the arpu property, reading the weekly revenue tier table from IaaConfig.
     */
    private object ArpuProvider : androidx.core.util.Supplier<Arpu?> {
        override fun get(): Arpu? {
            return IaaConfig.getArpu()
        }
    }

    /**
     * Supplier used by the ipu property, reading the impression tier table.
     */
    private object IpuProvider : androidx.core.util.Supplier<Ipu?> {
        override fun get(): Ipu? {
            return IaaConfig.getIpu()
        }
    }

    /**
     * Supplier used by the ecpm property, reading the per-country fill price floors that trackFill
     * compares against.
     */
    private object EcpmProvider : androidx.core.util.Supplier<Ecpm?> {
        override fun get(): Ecpm? {
            return IaaConfig.getEcpm()
        }
    }

    /**
     * Supplier for the mtc property, read from IaaConfig like the others.
     */
    private object MtcProvider : androidx.core.util.Supplier<Mtc?> {
        override fun get(): Mtc? {
            return IaaConfig.getMtc()
        }
    }

    /**
     * Supplier for the one-day revenue tier table that trackRevenue uses while the one-day window
     * is open.
     */
    private object OneDayArpuProvider : androidx.core.util.Supplier<One_Day_Arpu?> {
        override fun get(): One_Day_Arpu? {
            return IaaConfig.getOneDayArpu()
        }
    }

    /**
     * Supplier for the one-day impression tier table used by trackImpression.
     */
    private object OneDayIpuProvider : androidx.core.util.Supplier<One_Day_Ipu?> {
        override fun get(): One_Day_Ipu? {
            return IaaConfig.getOneDayIpu()
        }
    }

    /**
     * Supplier for the table that trackOneDayMtc passes to reportOneDayEvent.
     */
    private object OneDayMtcProvider : androidx.core.util.Supplier<One_Day_Mtc?> {
        override fun get(): One_Day_Mtc? {
            return IaaConfig.getOneDayMtc()
        }
    }

    /**
     * Supplier for the table that trackOneDayEtc passes to reportOneDayEvent.
     */
    private object OneDayEtcProvider : androidx.core.util.Supplier<One_Day_Etc?> {
        override fun get(): One_Day_Etc? {
            return IaaConfig.getOneDayEtc()
        }
    }

    /**
     * Each table below is read lazily through LazyValue and can be null, so every use goes through
     * a safe call and simply skips tier checks when a table is absent.
     */
    private val arpu by LazyValue(ArpuProvider)
    private val ipu by LazyValue(IpuProvider)
    private val ecpm by LazyValue(EcpmProvider)
    private val mtc by LazyValue(MtcProvider)
    private val oneDayArpu by LazyValue(OneDayArpuProvider)
    private val oneDayIpu by LazyValue(OneDayIpuProvider)
    private val oneDayMtc by LazyValue(OneDayMtcProvider)
    private val oneDayEtc by LazyValue(OneDayEtcProvider)

    /**
     * Default base URL for the rule fetch in onCreate, used only when the "iaa.server" system
     * property is not set; while it is null and the property is absent, onCreate does not fetch.
     */
    private var host: String? = null

    /**
     * Starts the tracking: the config store, the day windows, and a fetch of the rule tables from
     * the campaign host (AdSdkFacade.setCampaign; the system property "iaa.server" points it
     * elsewhere).
     */
    fun onCreate(context: Context) {
        // The application context is stored instead of the caller's context, so an Activity passed
        // in is not held by this long-lived object.
        IaaConfig.setContext(context.applicationContext)
        // IaaConfig keeps its data in MMKV.
        if (MMKV.getRootDir() == null) {
            MMKV.initialize(context.applicationContext)
        }
        // Windows are seeded before any fetch, so the one-day and three-day checks in the tracking
        // methods have end times even when no host is set.
        initExpiryDefaults()
        // getProperty returns host as the default, so the system property wins; with neither set,
        // onCreate ends here after local setup.
        val base = System.getProperty("iaa.server", host) ?: return
        val api = RetrofitClient.getRetrofit(base).create(IaaRuleApi::class.java)
        // Both values are passed to every rule request to pick the tables for this platform and
        // app package.
        val platform = "android"
        val cp = context.packageName
        // The eight fetches run one after another on a single IO-scheduler task, so the blocking
        // execute() calls stay off the caller's thread.
        Schedulers.io().scheduleDirect {
            // A failure of one fetch is logged inside fetchRule and the next fetch still runs, so
            // the tables are saved independently.
            fetchRule("arpu", { api.fetchArpuRule(platform, cp) }, IaaConfig::saveArpu)
            fetchRule("ipu", { api.fetchIpuRule(platform, cp) }, IaaConfig::saveIpu)
            fetchRule("ecpm", { api.fetchEcpmRules(platform, cp) }, IaaConfig::saveEcpm)
            fetchRule("mtc", { api.fetchMtcRule(platform, cp) }, IaaConfig::saveMtc)
            fetchRule("one day arpu", { api.fetchOneDayArpuRule(platform, cp) }, IaaConfig::saveOneDayArpu)
            fetchRule("one day ipu", { api.fetchOneDayIpuRule(platform, cp) }, IaaConfig::saveOneDayIpu)
            fetchRule("one day mtc", { api.fetchOneDayMtcRule(platform, cp) }, IaaConfig::saveOneDayMtc)
            fetchRule("one day etc", { api.fetchOneDayEtcRule(platform, cp) }, IaaConfig::saveOneDayEtc)
        }
    }

    /**
     * A rule that can't be fetched keeps the one stored before.
     */
    private fun <T> fetchRule(name: String, call: () -> Call<T>, save: (T?) -> Unit) {
        // execute() blocks, which is why fetchRule is only called from the IO task in onCreate.
        try {
            val response = call().execute()
            if (response.isSuccessful) {
                // The body can be null, and it is passed as is; the save function gets whatever
                // the server returned.
                save(response.body())
            } else {
                // Non-2xx responses and exceptions (network, parsing) are only logged, so none of
                // them reaches the scheduler thread.
                Logger.info(TAG, "rule $name: HTTP ${response.code()}")
            }
        } catch (e: Exception) {
            Logger.info(TAG, "rule $name: $e")
        }
    }

    /**
     * The campaign host the rule tables come from.
     */
    fun onSubscriptionPageEnter(host: String?) {
        // Only stores the value; it takes effect on the next onCreate call, which reads it as the
        // fallback base URL.
        this.host = host
    }

    /**
     * Each end time is written only while it is not positive, so calling this again never pushes
     * an existing window forward. All values are in seconds from IaaConfig.currentTimeSeconds().
     */
    fun initExpiryDefaults() {
        // one week, one day and three days in seconds
        if (IaaConfig.getOneWeekEnd() <= 0) {
            // Example: with currentTimeSeconds() at 1,000,000 this stores 1,604,800; trackRevenue
            // moves this end forward each time a week closes.
            IaaConfig.saveOneWeekEnd(IaaConfig.currentTimeSeconds() + 604800L)
        }

        // Once this one-day end has passed, the one-day revenue, impression and counter checks all
        // stop, because nothing in this object moves this value forward.
        if (IaaConfig.getOneDayEnd() <= 0) {
            IaaConfig.saveOneDayEnd(IaaConfig.currentTimeSeconds() + 86400L)
        }

        // Three-day end used only by the ad-show day tracking in trackImpression, which also is
        // never extended.
        if (IaaConfig.getThreeDayEnd() <= 0) {
            IaaConfig.saveThreeDayEnd(IaaConfig.currentTimeSeconds() + 259200L)
        }
    }

    /**
     * Event names passed to EventLogger by the retention, weekly revenue and fill reports.
     */
    interface Const {
        companion object {
            const val DAY1_RETENTION = "day1_retention"
            const val DAY2_RETENTION = "day2_retention"
            const val DAY3_RETENTION = "day3_retention"
            const val DAY4_RETENTION = "day4_retention"
            const val DAY5_RETENTION = "day5_retention"
            const val DAY6_RETENTION = "day6_retention"
            const val DAY7_RETENTION = "day7_retention"

            const val ONE_WEEK_REVENUE = "ad_oneweek_impression_revenue"

            const val AD_UNIT_REWARD_VIDEO_FILL = "ad_unit_rewardvideo_fill"
            const val AD_UNIT_INTERV_FILL = "ad_unit_inter_fill"
        }
    }

    /**
     * Start of the current local day, in seconds; used as the first-run marker for retention and
     * ad-show tracking.
     */
    private fun getTodayStart(): Long {
        return getDayStart(Date())
    }

    /**
     * Calendar.getInstance uses the default time zone, so the result is local midnight.
     * Milliseconds are not reset, but the integer division by 1000 drops them; for example
     * 00:00:00.750 gives the same second as 00:00:00.000.
     */
    private fun getDayStart(sourceDate: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = sourceDate
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        return calendar.time.time / 1000
    }

    /**
     * Empty or null input is ignored. A new country is stored only while none is known or the
     * stored value contains "unknow" (any case), so a real country is never overwritten.
     */
    fun onCountryChanged(country: String?) {
        if (TextUtils.isEmpty(country)) {
            return
        }

        val oldCountry: String? = IaaConfig.getCountryCode()
        Logger.debug(TAG, "Current country now=$oldCountry, new=$country")
        if (TextUtils.isEmpty(oldCountry) || oldCountry!!.contains("unknow", ignoreCase = true)) {
            // The user_country_code event is sent only together with that first real save, not on
            // every call.
            IaaConfig.saveCountryCode(country)

            val params = HashMap<String, String>()
            params["country_code"] = country!!
            EventLogger.logEventWithParams(IaaConfig.context, "user_country_code", params)
        }

        // Adds nothing to the totals but runs the full revenue pass, so the tiers are checked
        // against the country that may have just been stored. It can also close the weekly window
        // if its end has passed.
        trackRevenue(0.0)
    }

    // ***************retention****************

    fun trackRetention() {
        // Start marker meanings: 0 means never run, -1 means the flow has ended, and any other
        // value is the local midnight of the first launch in seconds.
        Logger.info(TAG, "retention!")

        val retentionStart: Long? = IaaConfig.getRetentionStart()
        if (retentionStart == 0L) {
            // The first launch only records the day; no retention event is logged on that call.
            Logger.info(TAG, "New user start first time!")
            val now = getTodayStart()
            IaaConfig.saveRetentionStart(now)
            IaaConfig.saveRetentionExpectLower(now)
            return
        }

        // Once terminated, retention never logs again, because nothing here resets the marker.
        if (retentionStart == -1L) {
            Logger.info(TAG, "New user flow terminated!")
            return
        }

        val now = IaaConfig.currentTimeSeconds()
        val interval = IaaConfig.getRetentionExpectLower()
        // Before the lower bound of the expected interval, this launch is treated as a repeat
        // within a day that was already counted.
        if (now < interval.first) {
            Logger.info(TAG, "Already startup today,Do nothing!")
            return
        }

        if (now >= interval.first && now < interval.second) {
            // Whole days since the first launch's midnight. Example: start S and now S + 90,000
            // gives 90,000 / 86,400 = 1, so day1_retention; passDay 0 matches no branch and logs
            // nothing.
            val passDay =
                ((now - retentionStart!!) / 86400L).toInt()
            var eventId: String? = null
            when (passDay) {
                1 -> eventId = Const.DAY1_RETENTION
                2 -> eventId = Const.DAY2_RETENTION
                3 -> eventId = Const.DAY3_RETENTION
                4 -> eventId = Const.DAY4_RETENTION
                5 -> eventId = Const.DAY5_RETENTION
                6 -> eventId = Const.DAY6_RETENTION
                else -> if (passDay >= 7) {
                    eventId = Const.DAY7_RETENTION
                }
            }

            Logger.info(TAG, "retention ad event! id=$eventId")
            eventId?.let {
                EventLogger.logEvent(IaaConfig.context, it)
            }

            // Stores the interval's lower bound back through saveRetentionExpectLower, the same
            // setter used with the first-run midnight.
            IaaConfig.saveRetentionExpectLower(interval.first)
            return
        }

        // A launch at or after the interval's upper bound ends the flow for good by storing -1.
        Logger.info(TAG, "Terminate new user flow!")
        IaaConfig.saveRetentionStart(-1)
    }

    // **************revenue******************

    fun trackRevenue(amount: Double) {
        // amount is taken as is; the weekly sum, the lifetime total and every tier check below use
        // this value.
        val revenue = 1 * amount
        Logger.info(TAG, "revenue=$revenue")

        // The lifetime total is saved before any check runs, so it grows even when the country or
        // tables are missing.
        var totalRevenue: Double? = IaaConfig.getTotalRevenue()
        if (totalRevenue != null) {
            totalRevenue += revenue
        }
        IaaConfig.saveTotalRevenue(totalRevenue)
        Logger.info(TAG, "Now the total revenue=" + totalRevenue)

        // The weekly sum is kept separately from the lifetime total and is reset when its window
        // ends.
        var oneWeekRevenue: Double? = IaaConfig.getOneWeekRevenue()
        if (oneWeekRevenue != null) {
            oneWeekRevenue += revenue
        }

        val now = IaaConfig.currentTimeSeconds()
        // A null end is treated as 0, which closes the window right away. When it closes, the sum
        // including this call's revenue is reported, rounded half-up to six places (0.1234567
        // becomes 0.123457), and a new seven-day window starts from now.
        if (now >= IaaConfig.getOneWeekEnd() ?: 0L) {
            val temp = BigDecimal.valueOf(oneWeekRevenue!!)
                .setScale(6, BigDecimal.ROUND_HALF_UP)
                .toDouble()

            val params = HashMap<String, String>()
            params["revenue"] = temp.toString()

            Logger.info(TAG, "In this week, total revenue=$temp")
            EventLogger.logEventWithParams(IaaConfig.context, Const.ONE_WEEK_REVENUE, params)

            // one week in seconds
            IaaConfig.saveOneWeekEnd(now + 604800L)
            oneWeekRevenue = 0.0
        }
        IaaConfig.saveOneWeekRevenue(oneWeekRevenue)
        // The tier checks below compare the lifetime total, not the weekly sum, against the
        // thresholds.
        val total = totalRevenue!!

        val countryCode = IaaConfig.getCountryCode()
        Logger.info(TAG, "Now the country code=$countryCode")
        if (countryCode != null) {
            // Tiers are tested from highest to lowest, and the first match wins. A top-N match
            // also backfills the lower weekly events through reportMissedWeekRevenue. Example:
            // total below top10 but at least top20 calls it with 2, which sends top50, top40 and
            // top30, then top20 itself is sent below. top50 is the lowest tier and needs no
            // backfill.
            arpu?.let { arpu ->
                arpu.data?.ARPU?.forEach { country ->
                    if (country.country == countryCode) {
                        var eventId: String? = null
                        when {
                            total >= country.topValue.top10 -> {
                                reportMissedWeekRevenue(3)
                                eventId = "adltv_oneweek_top10percent"
                            }

                            total >= country.topValue.top20 -> {
                                reportMissedWeekRevenue(2)
                                eventId = "adltv_oneweek_top20percent"
                            }

                            total >= country.topValue.top30 -> {
                                reportMissedWeekRevenue(1)
                                eventId = "adltv_oneweek_top30percent"
                            }

                            total >= country.topValue.top40 -> {
                                reportMissedWeekRevenue(0)
                                eventId = "adltv_oneweek_top40percent"
                            }

                            total >= country.topValue.top50 -> eventId =
                                "adltv_oneweek_top50percent"
                        }

                        eventId?.let {
                            // markOnce decides whether an id is sent; when it returns false the
                            // tier is only logged locally, so repeated calls over the same tier do
                            // not send duplicates.
                            if (IaaConfig.markOnce(eventId)) {
                                Logger.info(TAG, "revenue ad event! id=$eventId")
                                EventLogger.logEvent(
                                    IaaConfig.context,
                                    eventId
                                )
                            } else {
                                Logger.info(TAG, "revenue have occurred! id=$eventId")
                            }
                        }
                    }
                }
            }

            // **************one_day_arpu******************
            val oneDayEnd = IaaConfig.getOneDayEnd()
            // The one-day checks run only until the one-day end; the early return skips them
            // without undoing the weekly work already done.
            if (now > oneDayEnd) {
                return
            }

            // Same walk as the weekly tiers but with nine levels. A top10 match backfills indices
            // 0 to 7 of oneDayRevenueEvents, which is top90 through top20, before sending top10.
            // top90 has no backfill.
            oneDayArpu?.let { arpu ->
                arpu.data?.oneDayARPU?.forEach { country ->
                    if (country.country == countryCode) {
                        var eventId: String? = null
                        when {
                            total >= country.topValue.top10 -> {
                                reportMissedOneDayRevenue(7)
                                eventId = "adltv_oneday_top10percent"
                            }

                            total >= country.topValue.top20 -> {
                                reportMissedOneDayRevenue(6)
                                eventId = "adltv_oneday_top20percent"
                            }

                            total >= country.topValue.top30 -> {
                                reportMissedOneDayRevenue(5)
                                eventId = "adltv_oneday_top30percent"
                            }

                            total >= country.topValue.top40 -> {
                                reportMissedOneDayRevenue(4)
                                eventId = "adltv_oneday_top40percent"
                            }

                            total >= country.topValue.top50 -> {
                                reportMissedOneDayRevenue(3)
                                eventId = "adltv_oneday_top50percent"
                            }

                            total >= country.topValue.top60 -> {
                                reportMissedOneDayRevenue(2)
                                eventId = "adltv_oneday_top60percent"
                            }

                            total >= country.topValue.top70 -> {
                                reportMissedOneDayRevenue(1)
                                eventId = "adltv_oneday_top70percent"
                            }

                            total >= country.topValue.top80 -> {
                                reportMissedOneDayRevenue(0)
                                eventId = "adltv_oneday_top80percent"
                            }

                            total >= country.topValue.top90 -> eventId =
                                "adltv_oneday_top90percent"
                        }

                        eventId?.let {
                            if (IaaConfig.markOnce(eventId)) {
                                Logger.info(TAG, "one day revenue ad event! id=$eventId")
                                EventLogger.logEvent(
                                    IaaConfig.context,
                                    eventId
                                )
                            } else {
                                Logger.info(TAG, "one day revenue have occurred! id=$eventId")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ordered from the lowest tier up, so walking indices 0 to N covers every tier below the
     * matched one; reportMissedOneDayRevenue depends on this order.
     */
    private val oneDayRevenueEvents = arrayOf( // one day top90,80,70,60,50,40,30,20
        "adltv_oneday_top90percent",
        "adltv_oneday_top80percent",
        "adltv_oneday_top70percent",
        "adltv_oneday_top60percent",
        "adltv_oneday_top50percent",
        "adltv_oneday_top40percent",
        "adltv_oneday_top30percent",
        "adltv_oneday_top20percent"
    )

    /* Supplement lower level event report
     *    0      1      2      3   index
     * top50% top40% top30% top20% event
     */
    fun reportMissedWeekRevenue(index: Int) {
        // Out-of-range indices do nothing. Example: index 1 sends top50 and top40, each only if
        // markOnce returns true.
        if (index > 3 || index < 0) {
            return
        }

        // Lowest tier first, matching the index table in the comment above.
        val events = arrayOf(
            "adltv_oneweek_top50percent",
            "adltv_oneweek_top40percent",
            "adltv_oneweek_top30percent",
            "adltv_oneweek_top20percent"
        )
        for (i in 0..index) {
            if (IaaConfig.markOnce(events[i])) {
                Logger.info(TAG, "Supplement revenue ad event! id=" + events[i])
                EventLogger.logEvent(IaaConfig.context, events[i])
            }
        }
    }

    /* Supplement lower level event report
     *    0      1      2      3    4      5      6      7   index
     * top90% top80% top70% top60% top50% top40% top30% top20% event
     */
    private fun reportMissedOneDayRevenue(index: Int) {
        // Valid indices are 0 to 7, matching oneDayRevenueEvents; index 7 walks all eight entries.
        if (index > 7 || index < 0) {
            return
        }

        for (i in 0..index) {
            if (IaaConfig.markOnce(oneDayRevenueEvents[i])) {
                Logger.info(
                    TAG,
                    "Supplement one day revenue ad event! id=" + oneDayRevenueEvents[i]
                )
                EventLogger.logEvent(IaaConfig.context, oneDayRevenueEvents[i])
            }
        }
    }

    // **************impression******************
    private fun runWithinOneDay(block: (() -> Unit)?) {
        // A now equal to the end still counts as inside the window; after it, the block is
        // skipped.
        val now = IaaConfig.currentTimeSeconds()
        val oneDayEnd = IaaConfig.getOneDayEnd()
        if (now > oneDayEnd) {
            return
        }

        // A null block is allowed and simply skipped.
        block?.invoke()
    }

    /**
     * The counter is incremented only inside the one-day window. The count is then compared with
     * the country's tiers, and the event names come from AdUnitIds.mtcIds().
     */
    fun trackOneDayMtc() {
        runWithinOneDay {
            // The increment happens even when no country is known yet, so the count keeps growing
            // and is checked on a later call.
            val count = AdLevelConfig.mtcLevel().increment()

            IaaConfig.getCountryCode()?.let { country ->
                reportOneDayEvent(
                    count * 1.0f,
                    country,
                    oneDayMtc?.data?.oneDayMTC,
                    AdUnitIds.mtcIds()
                )
            }
        }
    }

    /**
     * Same flow as trackOneDayMtc with the etc counter, table and event names.
     */
    fun trackOneDayEtc() {
        runWithinOneDay {
            val count = AdLevelConfig.etcLevel().increment()

            IaaConfig.getCountryCode()?.let { country ->
                reportOneDayEvent(
                    count * 1.0f,
                    country,
                    oneDayEtc?.data?.oneDayETC,
                    AdUnitIds.etcIds()
                )
            }
        }
    }

    /**
     * The impression count is saved first. Then the all-time IPU tiers, the one-day IPU tiers
     * (while the one-day window is open) and the three-day ad-show day events (while the three-day
     * window is open) are checked in that order. All tier checks need a known country.
     */
    fun trackImpression() {
        Logger.info(TAG, "impression!")
        var impressions: Int? = IaaConfig.getImpressions()
        if (impressions != null) {
            impressions++
        }

        Logger.info(TAG, "Total impressions: $impressions")
        IaaConfig.saveImpressions(impressions)
        // The count read here is used for every tier check in the rest of the call.
        val count = impressions!!

        IaaConfig.getCountryCode()?.let { country ->
            ipu?.let { ipu ->
                ipu.data?.IPU?.forEach { c ->
                    if (c.country == country) {
                        var eventId: String? = null
                        count.let {
                            when {
                                // Unlike the revenue tiers, impression tiers do no backfill; one
                                // call sends at most the single highest tier it reaches.
                                it.toFloat() >= c.topValue.top10 -> {
                                    eventId = "ad_impression_top10percent"
                                }

                                it.toFloat() >= c.topValue.top20 -> {
                                    eventId = "ad_impression_top20percent"
                                }

                                it.toFloat() >= c.topValue.top30 -> {
                                    eventId = "ad_impression_top30percent"
                                }

                                it.toFloat() >= c.topValue.top40 -> {
                                    eventId = "ad_impression_top40percent"
                                }

                                it.toFloat() >= c.topValue.top50 -> {
                                    eventId = "ad_impression_top50percent"
                                }

                                else -> {

                                }
                            }

                            eventId?.let {
                                if (IaaConfig.markOnce(eventId)) {
                                    Logger.info(TAG, "impression ad event! id=$eventId")
                                    EventLogger.logEvent(
                                        IaaConfig.context,
                                        eventId
                                    )
                                } else {
                                    Logger.info(TAG, "impression have occurred! id=$eventId")
                                }
                            }
                        }


                    }
                }
            }


            // one day ipu
            val now = IaaConfig.currentTimeSeconds()
            val oneDayEnd = IaaConfig.getOneDayEnd()
            if (now <= oneDayEnd) {
                oneDayIpu?.let { ipu ->
                    ipu.data?.oneDayIPU?.forEach { c ->
                        if (c.country == country) {
                            var eventId: String? = null
                            count.let {
                                when {
                                    // One-day impression tiers run from top10 to top90 and also
                                    // send only the matched tier, gated by markOnce.
                                    it.toFloat() >= c.topValue.top10 -> eventId =
                                        "adshow_oneday_top10percent"

                                    it.toFloat() >= c.topValue.top20 -> eventId =
                                        "adshow_oneday_top20percent"

                                    it.toFloat() >= c.topValue.top30 -> eventId =
                                        "adshow_oneday_top30percent"

                                    it.toFloat() >= c.topValue.top40 -> eventId =
                                        "adshow_oneday_top40percent"

                                    it.toFloat() >= c.topValue.top50 -> eventId =
                                        "adshow_oneday_top50percent"

                                    it.toFloat() >= c.topValue.top60 -> eventId =
                                        "adshow_oneday_top60percent"

                                    it.toFloat() >= c.topValue.top70 -> eventId =
                                        "adshow_oneday_top70percent"

                                    it.toFloat() >= c.topValue.top80 -> eventId =
                                        "adshow_oneday_top80percent"

                                    it.toFloat() >= c.topValue.top90 -> eventId =
                                        "adshow_oneday_top90percent"
                                }

                                eventId?.let {
                                    if (IaaConfig.markOnce(eventId)) {
                                        Logger.info(TAG, "one day show ad event! id=$eventId")
                                        EventLogger.logEvent(
                                            IaaConfig.context,
                                            eventId
                                        )
                                    } else {
                                        Logger.info(TAG, "one day show have occurred! id=$eventId")
                                    }
                                }
                            }

                        }
                    }
                }
            }

            // three day ad show report
            val threeDayEnd = IaaConfig.getThreeDayEnd()
            if (now <= threeDayEnd) {
                var showStart: Long? = IaaConfig.getAdShowStart()
                // On the first show, today's midnight is saved as both the start and the interval
                // marker. The call then goes on, where passDay is 0 and so no event is logged.
                if (showStart == 0.toLong()) {
                    Logger.info(TAG, "ad show start first time!")
                    val startTime = getTodayStart()
                    showStart = startTime
                    IaaConfig.saveAdShowStart(startTime)
                    IaaConfig.saveAdShowExpectLower(startTime)
                }

                if (showStart == -1.toLong()) {
                    Logger.info(TAG, "ad show flow terminated!")
                    // This return leaves trackImpression itself (a non-local return from the let
                    // lambda), which is fine here because this block is its last work.
                    return
                }


                val interval: Pair<Long, Long> = IaaConfig.getAdShowExpectLower()
                if (now < interval.first) {
                    Logger.info(TAG, "Already ad show today,Do nothing!")
                    return
                }

                if (now >= interval.first && now < interval.second) {
                    // Example: start S and now S + 100,000 gives passDay 1, so ad_show_day1; only
                    // days 1 and 2 have events.
                    val passDay = ((now - showStart!!) / 86400L).toInt()
                    var eventId: String? = null
                    when (passDay) {
                        1 -> eventId = "ad_show_day1"
                        2 -> eventId = "ad_show_day2"
                        else -> {

                        }
                    }

                    Logger.info(TAG, "ad show ad event! id=$eventId")
                    eventId?.let {
                        EventLogger.logEvent(
                            IaaConfig.context,
                            it
                        )
                    }

                    // The marker moves to the interval's upper bound, unlike trackRetention, which
                    // stores the lower bound back.
                    IaaConfig.saveAdShowExpectLower(interval.second)
                    return
                }

                Logger.info(TAG, "Terminate ad show flow!")
                // After the interval has passed, the flow ends permanently with -1.
                IaaConfig.saveAdShowStart(-1)

            }
        }
    }

    // **************fill******************
    fun trackFill(format: String, price: BigDecimal) {
        // Only the exact format strings "Rewarded" and "Interstitial" are checked; any other
        // format is logged and ignored.
        Logger.info(TAG, "Do fill, format=$format, price=${price}")

        val countryCode = IaaConfig.getCountryCode()
        Logger.info(TAG, "Now the country code=$countryCode")
        // Without a country no floor can be looked up, so fills are not reported.
        if (countryCode == null) {
            return
        }

        ecpm?.let { ecpm ->
            ecpm.data?.ECPM?.forEach { c ->
                if (c.country == countryCode) {
                    val params = HashMap<String, String>()
                    params["ad_format"] = format
                    params["country"] = countryCode

                    var temp = 0.0
                    // The floor is hierarchyOne divided by 1000, rounded to six places. The price
                    // is logged only when it is strictly above the floor, and the reported ecpm is
                    // price times 1000. Example: floor 5001 gives 5.001, and price 5.2 reports
                    // "5200.0". There is no markOnce here, so every qualifying fill is sent, once
                    // per matching country entry.
                    if ("Rewarded" == format) {
                        // 5001 / 1000 = 5.001
                        temp = BigDecimal.valueOf((c.adRewardVideoAd.hierarchyOne * 1.0 / 1000))
                            .setScale(6, BigDecimal.ROUND_HALF_UP)
                            .toDouble()
                        if (price.setScale(6, BigDecimal.ROUND_HALF_UP).toDouble() > temp) {
                            temp = price.setScale(6, BigDecimal.ROUND_HALF_UP).toDouble() * 1000
                            params["ecpm"] = temp.toString()
                            Logger.info(TAG, "Reward ad event!")
                            EventLogger.logEventWithParams(
                                IaaConfig.context,
                                Const.AD_UNIT_REWARD_VIDEO_FILL,
                                params
                            )
                        }
                    } else if ("Interstitial" == format) {
                        // Same rule using the interstitial floor and the interstitial fill event.
                        temp = BigDecimal.valueOf((c.interstitialAd.hierarchyOne * 1.0 / 1000))
                            .setScale(6, BigDecimal.ROUND_HALF_UP)
                            .toDouble()
                        if (price.setScale(6, BigDecimal.ROUND_HALF_UP).toDouble() > temp) {
                            temp = price.setScale(6, BigDecimal.ROUND_HALF_UP).toDouble() * 1000
                            params["ecpm"] = temp.toString()
                            Logger.info(TAG, "Inter ad event!")
                            EventLogger.logEventWithParams(
                                IaaConfig.context,
                                Const.AD_UNIT_INTERV_FILL,
                                params
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the first tier the value reaches, from top10 to top50, to indices 0 to 4 of adUnitIds,
     * so the array needs five entries for every tier to be reachable. A null entry or a value
     * below top50 sends nothing, and sends are gated by markOnce.
     */
    private fun reportOneDayEvent(
        value: Float,
        countryCode: String,
        arr: List<Slice_Country_Top5f>?,
        adUnitIds: Array<String?>
    ) {
        arr?.forEach {
            if (it.country == countryCode) {
                val eventId = when {
                    value >= it.topValue.top10 -> adUnitIds[0]
                    value >= it.topValue.top20 -> adUnitIds[1]
                    value >= it.topValue.top30 -> adUnitIds[2]
                    value >= it.topValue.top40 -> adUnitIds[3]
                    value >= it.topValue.top50 -> adUnitIds[4]
                    else -> null
                }

                eventId?.let {
                    if (IaaConfig.markOnce(eventId)) {
                        Logger.info(TAG, "one day event! id=$eventId")
                        EventLogger.logEvent(IaaConfig.context, eventId)
                    } else {
                        Logger.info(TAG, "one day event have occurred! id=$eventId")
                    }
                }

            }
        }
    }
}

/*
 * Models one ad slot's configuration: the slot id, its switch, timing values and a list of
 * per-channel AdInfo entries. AdInfo records where an ad comes from and how it is fetched, can be
 * reduced to a SimpleAdInfo, and is compared by channel and key alone.
 */
package com.cydelor.ad.server;

import com.cydelor.ad.AdTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 广告配置信息
 */
public class AdItem implements Serializable {
    public static final long serialVersionUID = 1L;

    public int slotId;                    //广告位id
    public List<AdInfo> adInfoList = new ArrayList<AdInfo>();  //广告信息列表
    public int showPeriod;        //播放间隔
    public int waitTime;          //等待时间
    public boolean enable;                //广告位开关

    @Override
    public String toString() {
        return String.format("{slotId : %d ,adInfoList : %s , showPeriod : %d , waitTime : %d , enable %s }",
                slotId, adInfoList.toString(), showPeriod, waitTime, enable);
    }

    public static class AdInfo implements Serializable {
        public static final long serialVersionUID = 1L;

        public int channelId = -1;           //广告来源
        public int adTypeId;                 //广告类型
        public String advertiseKey = null;          //渠道id
        public int cache;                   //是否缓存
        public int unitTime;                //单位时间
        public int unitNum;                //在单位时间内提供广告的数量
        public int isSync;                     //拉取广告的模式 , 1 为同步模式

        /**
         * The first argument becomes channelId; every other field keeps its default.
         */
        public AdInfo(int type, String advertiseKey) {
            this.channelId = type;
            this.advertiseKey = advertiseKey;
        }

        /**
         * Only the value 1 selects synchronous fetching; 0 or any other value counts as not
         * synchronous.
         */
        public boolean isSync() {
            return 1 == isSync;
        }

        public SimpleAdInfo getSimpleInfo() {
            return new SimpleAdInfo(channelId, adTypeId, advertiseKey);
        }

        @Override
        public String toString() {
            // Adds the name AdTypes gives for the numeric channel, so log lines are readable.
            String name = AdTypes.typeName(channelId);
            return String.format(Locale.US, "{channelId %d: %s, id: %s, cache:%d, unitTime: %d , unitNum:%d, isSync:%s}",
                    channelId, name, advertiseKey, cache, unitTime, unitNum, isSync);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            if (obj instanceof AdInfo) {
                AdInfo compareObj = (AdInfo) obj;
                // Only channelId and advertiseKey are compared, null-safely: two entries on
                // channel 3 with null keys are equal, but channel 3 with key null never equals
                // channel 3 with key "a".
                if (channelId == compareObj.channelId && (advertiseKey == null
                        ? compareObj.advertiseKey == null : advertiseKey.equals(compareObj.advertiseKey))) {
                    return true;
                }
            }
            return false;
        }
    }
}

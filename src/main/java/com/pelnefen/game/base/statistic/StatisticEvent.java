/*
 * Defines the user-behaviour events the statistics reporter can send, each paired with a fixed
 * integer code that getValue returns. The reporter turns an incoming code back into a constant by
 * indexing values() with it, so each constant's declared position must equal its number. Adding,
 * removing or reordering constants without keeping that match would make reports carry the wrong
 * event name. The constant's name, not its code, is what the report carries.
 */
package com.pelnefen.game.base.statistic;

import androidx.annotation.Keep;

/**
 * 用户行为数据列表，程序内序号对应。
 */
@Keep
public enum StatisticEvent {
    /**
     * 小游戏启动
     */
    LETO_GAME_START(0),
    /**
     * 小游戏退出
     */
    LETO_GAME_QUIT(1),
    /**
     * 小游戏挂起
     */
    LETO_GAME_SUSPEND(2),
    /**
     * 小游戏挂起恢复
     */
    LETO_GAME_CONTINUE(3),
    /**
     * 小游戏点击
     */
    LETO_GAME_CLICK(4),
    /**
     * 小游戏心跳包
     */
    LETO_GAME_HEART(5),
    /**
     * 小游戏框架初始化
     */
    LETO_SDK_INIT(6),
    /**
     * 进入小游戏平台
     */
    LETO_INTO_GAMECENTER(7),
    /**
     * 退出小游戏平台
     */
    LETO_QUIT_GAMECENTER(8),
    /**
     * 拉取游戏数据
     */
    LETO_GAME_GET(9),
    /**
     * 开始下载游戏
     */
    LETO_GAME_DOWNLOAD(10),
    /**
     * 取消下载游戏
     */
    LETO_GAME_CANCEL(11),
    /**
     * 开始解压游戏资源
     */
    LETO_GAME_UNZIP(12),
    /**
     * 游戏内视频广告的请求
     */
    LETO_INGAMEAD_REQUEST(13),
    /**
     * Positions 14 to 16 carry no event of their own but must stay declared. They keep every later
     * constant's ordinal equal to its code, so LETO_GAMESHORTCUT_CREATE stays at position 17.
     */
    UNUSED_14(14),
    UNUSED_15(15),
    UNUSED_16(16),
    /**
     * 游戏快捷方式创建
     */
    LETO_GAMESHORTCUT_CREATE(17),
    /**
     * 游戏推荐位曝光
     */
    LETO_GAME_EXPOSE(18),
    /**
     * 游戏收藏
     */
    LETO_GAME_COLLECT(19),
    /**
     * 解压失败-utf8
     */
    LETO_UNZIP_FAIL_UTF8(20),
    /**
     * 解压失败-gbk
     */
    LETO_UNZIP_FAIL_GBK(21),
    /**
     * 现金币模块-游戏内悬浮窗状态
     */
    LETO_COIN_GAMECENTER_TIMER_STATUS(22),
    /**
     * 现金币模块-游戏内悬浮窗打开
     */
    LETO_COIN_GAMECENTER_TIMER_OPEN(23),
    /**
     * 现金币模块-游戏内悬浮窗取消
     */
    LETO_COIN_GAMECENTER_TIMER_CLOSE(24),
    /**
     * 现金币模块-游戏内悬浮窗关闭
     */
    LETO_COIN_GAMECENTER_TIMER_HIDDEN(25),
    /**
     * 现金币模块-提现页面
     */
    LETO_COIN_GAMECENTER_WITHDRAWPAGE(26),
    /**
     * 现金币模块-后台timer开关变化
     */
    LETO_COIN_GAMECENTER_TIMER_SWITCH(27),
    /**
     * 现金币模块-小游戏数据清楚
     */
    LETO_COIN_GAMECENTER_CLEAR(28),
    /**
     * 现金币模块-游戏内视频-获取金币
     */
    LETO_COIN_GAMECENTER_VIDEO_GETCOINS(29),
    /**
     * 现金币模块-timer获取金币
     */
    LETO_COIN_GAMECENTER_GETCOINS(30),
    /**
     * 游戏中心下拉刷新列表事件
     */
    LETO_GAMECENTER_PULL_REFRESH(31),
    /**
     * 激励广告完成时
     */
    LETO_VIDEO_AD_PLAY_FINISHED(32),
    /**
     * 游戏中心上滑加载游戏更多游戏按钮
     */
    LETO_GAMECENTER_SCROLL_DOWN(33),
    /**
     * 悬浮球添加平时阶段金币
     */
    LETO_COIN_FLOAT_ADD_COIN(34),
    /**
     * 其他途径添加平时阶段金币
     */
    LETO_OTHER_ADD_COIN(35),
    /**
     * 拉新期间中途放弃
     */
    LETO_HIGH_COIN_ABORT(36),
    /**
     * 拉新期间获取金币
     */
    LETO_HIGH_COIN_GOT(37),
    /**
     * 游戏中心打开，砍一刀无金币，锁屏点击查看更多跳转到游戏中心
     */
    LETO_LOCKSCREEN_CLICK_MORE(38),
    /**
     * 游戏包md5校验失败
     */
    LETO_ZIP_MD5_VERIFY_FAIL(39),
    ;

    /**
     * Code sent for the event. It is package-private, so classes in this package may read it
     * directly instead of calling getValue.
     */
    final int nativeInt; // Package-private

    StatisticEvent(int ni) {
        nativeInt = ni;
    }

    /**
     * Returns the code given in the declaration, which for every constant here equals ordinal().
     */
    public int getValue() {
        return nativeInt;
    }
}

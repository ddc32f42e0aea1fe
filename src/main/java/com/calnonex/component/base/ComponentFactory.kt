/*
 * Keeps one process-wide registry of editor components, each slot holding a module's
 * implementation or, when nothing was registered, an empty placeholder. Readers go through the
 * getXxx methods or the public properties, and both create the placeholder on the first null read
 * and store it, so later reads return that same object until a setter replaces it. Setting a slot
 * to null does not clear it for good, because the next read installs a fresh placeholder. The
 * dynamic and multiexp slots have no placeholder and return null until set. initFactory must run
 * before bitmapPool is read and before the transform placeholder is built, since both depend on
 * what it stores.
 */
package com.calnonex.component.base

import android.content.Context
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.pool.BitmapPool
import com.calnonex.component.base.component.animation.AnimationComponent
import com.calnonex.component.base.component.control.EffectCallback
import com.calnonex.component.base.component.effect2.EffectComponent
import com.calnonex.component.base.component.filter.DynamicComponent
import com.calnonex.component.base.component.multiexp.MultiExpComponent
import com.calnonex.component.base.component.filter.FilterComponent
import com.calnonex.component.base.component.inpaint.InpaintComponent
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.pixel.PixelComponent
import com.calnonex.component.base.component.compose.ComposeComponent
import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.segment.SegmentComponent
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.sticker.StickerComponent
import com.calnonex.component.base.component.stroke.StrokeComponent
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.empty_component.EmptyAnimationComponent
import com.calnonex.component.base.empty_component.EmptyBackgroundComponent
import com.calnonex.component.base.empty_component.EmptyDecorationComponent
import com.calnonex.component.base.empty_component.EmptyEditComponent
import com.calnonex.component.base.empty_component.EmptyEffectComponent
import com.calnonex.component.base.empty_component.EmptyGraphicComponent
import com.calnonex.component.base.empty_component.EmptyFilterComponent
import com.calnonex.component.base.empty_component.EmptyMusicComponent
import com.calnonex.component.base.empty_component.EmptyPlayerComponent
import com.calnonex.component.base.empty_component.EmptyResComponent
import com.calnonex.component.base.empty_component.EmptySegmentComponent
import com.calnonex.component.base.empty_component.EmptyStaticEditComponent
import com.calnonex.component.base.empty_component.EmptyStickerComponent
import com.calnonex.component.base.empty_component.EmptyStrokeComponent
import com.calnonex.component.base.empty_component.EmptyTextComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * The constructor is private, so the only instance is Holder.INSTANCE, and every accessor below
 * returns it.
 */
class ComponentFactory private constructor() {
    companion object {
        /**
         * INSTANCE, getInstance, instance, instance(), getManager and ComponentManager.getInstance
         * all return this same object.
         */
        val INSTANCE: ComponentFactory = Holder.INSTANCE

        /** Java reaches the companion as ComponentFactory.companion too. */
        @JvmField
        val companion = this

        @JvmStatic
        fun getInstance(): ComponentFactory = INSTANCE

        val instance: ComponentFactory
            /**
             * The getter is exposed to Java as getIns so that it does not share a JVM name with
             * the getInstance function above.
             */
            @JvmStatic @JvmName("getIns") get() = INSTANCE

        fun instance(): ComponentFactory = INSTANCE

        fun getManager(): ComponentFactory = INSTANCE
    }

    /** Callers reach the factory as ComponentFactory.ComponentManager.getInstance() too. */
    object ComponentManager {
        @JvmStatic
        fun getInstance(): ComponentFactory = INSTANCE
    }

    private object Holder {
        /**
         * Created when Holder is first touched, which happens as the companion initializes
         * INSTANCE.
         */
        val INSTANCE = ComponentFactory()
    }

    /**
     * Application context saved by initFactory; it is null before that call, and the transform
     * placeholder is built from it.
     */
    private var context: Context? = null
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getGraphicComponent. */
    @set:JvmName("graphicComponentSlot")
    var graphicComponent: EffectComponent? = null
        /**
         * The accessor JVM names end in Slot because the default names, such as
         * getGraphicComponent, would collide with the hand-written getXxx and setXxx functions of
         * the same signature below; the same holds for every public slot property.
         */
        @JvmName("graphicComponentSlot") get() = field ?: EmptyGraphicComponent().also { field = it }
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getAnimationComponent. */
    @set:JvmName("animationComponentSlot")
    var animationComponent: AnimationComponent? = null
        @JvmName("animationComponentSlot") get() = field ?: EmptyAnimationComponent().also { field = it }
    /**
     * The private slots are plain fields, and only their getXxx functions substitute placeholders.
     */
    private var filterComponent: FilterComponent? = null
    private var strokeComponent: StrokeComponent? = null
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getDecorationComponent. */
    @set:JvmName("decorationComponentSlot")
    var decorationComponent: PixelComponent? = null
        @JvmName("decorationComponentSlot") get() = field ?: EmptyDecorationComponent().also { field = it }
    private var effectComponent: InpaintComponent? = null
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getBackgroundComponent. */
    @set:JvmName("backgroundComponentSlot")
    var backgroundComponent: EffectCallback? = null
        @JvmName("backgroundComponentSlot") get() = field ?: EmptyBackgroundComponent().also { field = it }
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getSegmentComponent. */
    @set:JvmName("segmentComponentSlot")
    var segmentComponent: SegmentComponent? = null
        @JvmName("segmentComponentSlot") get() = field ?: EmptySegmentComponent().also { field = it }
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getStaticEditComponent. */
    @set:JvmName("staticEditComponentSlot")
    var staticEditComponent: IStaticEditComponent? = null
        @JvmName("staticEditComponentSlot") get() = field ?: EmptyStaticEditComponent().also { field = it }
    private var stickerComponent: StickerComponent? = null
    private var musicComponent: IMusicComponent? = null
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getTextComponent. */
    @set:JvmName("textComponentSlot")
    var textComponent: TextComponent? = null
        @JvmName("textComponentSlot") get() = field ?: EmptyTextComponent().also { field = it }
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getPlayerComponent. */
    @set:JvmName("playerComponentSlot")
    var playerComponent: IPlayerComponent? = null
        @JvmName("playerComponentSlot") get() = field ?: EmptyPlayerComponent().also { field = it }
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getTransformComponent. */
    @set:JvmName("transformComponentSlot")
    var transformComponent: ComposeComponent? = null
        /**
         * EmptyEditComponent receives whatever context holds at that moment, so a first read
         * before initFactory builds it with null and keeps that instance until a setter replaces
         * it.
         */
        @JvmName("transformComponentSlot") get() = field ?: EmptyEditComponent(context).also { field = it }
    /** Read as a property by Kotlin callers; the getter installs the placeholder like getResComponent. */
    @set:JvmName("resComponentSlot")
    var resComponent: IResComponent? = null
        @JvmName("resComponentSlot") get() = field ?: EmptyResComponent().also { field = it }
    /**
     * Unlike the other slots, these two are returned exactly as stored, so callers must handle
     * null.
     */
    private var dynamicComponent: DynamicComponent? = null
    private var multiExpComponent: MultiExpComponent? = null


    /**
     * Because the property is lateinit, reading bitmapPool or getBitmapPool before initFactory
     * assigns it throws UninitializedPropertyAccessException; the getter is renamed so that it
     * does not collide with getBitmapPool.
     */
    @get:JvmName("bitmapPoolValue")
    lateinit var bitmapPool: BitmapPool

    fun getBitmapPool(): BitmapPool = bitmapPool

    /**
     * The split colours module (SplitColorsApplication) fills this slot; without it the empty
     * placeholder is returned.
     */
    fun getGraphicComponent(): EffectComponent? {
        // Reading graphicComponent here goes through its getter, which already stores an
        // EmptyGraphicComponent when the field is null.
        if (graphicComponent == null) {
            graphicComponent = EmptyGraphicComponent()
        }
        return graphicComponent
    }

    fun setAnimationComponent(value: AnimationComponent?) {
        // Passing null leaves the slot empty only until the next read, which installs a new
        // EmptyAnimationComponent.
        animationComponent = value
    }

    fun getAnimationComponent(): AnimationComponent? {
        if (animationComponent == null) {
            animationComponent = EmptyAnimationComponent()
        }
        return animationComponent
    }

    fun setFilterComponent(value: FilterComponent?) {
        filterComponent = value
    }

    fun getFilterComponent(): FilterComponent? {
        // The first read with nothing registered stores an EmptyFilterComponent, so repeated reads
        // return that same placeholder rather than a new one each time.
        if (filterComponent == null) {
            filterComponent = EmptyFilterComponent()
        }
        return filterComponent
    }

    fun setStrokeComponent(value: StrokeComponent?) {
        strokeComponent = value
    }

    /** The stroke module's component (StrokeApplication registers it), else the empty placeholder. */
    fun getStrokeComponent(): StrokeComponent? {
        if (strokeComponent == null) {
            strokeComponent = EmptyStrokeComponent()
        }
        return strokeComponent
    }

    fun setDecorationComponent(value: PixelComponent?) {
        decorationComponent = value
    }

    fun getDecorationComponent(): PixelComponent? {
        if (decorationComponent == null) {
            decorationComponent = EmptyDecorationComponent()
        }
        return decorationComponent
    }

    fun setEffectComponent(value: InpaintComponent?) {
        effectComponent = value
    }

    fun getEffectComponent(): InpaintComponent? {
        // This slot is shared: setInpaintComponent and getLayerComponent read and write it too, so
        // registering an inpaint brush replaces whatever effect component was set.
        if (effectComponent == null) {
            effectComponent = EmptyEffectComponent()
        }
        return effectComponent
    }

    fun setBackgroundComponent(value: EffectCallback?) {
        backgroundComponent = value
    }

    fun getBackgroundComponent(): EffectCallback? {
        if (backgroundComponent == null) {
            backgroundComponent = EmptyBackgroundComponent()
        }
        return backgroundComponent
    }

    fun setSegmentComponent(value: SegmentComponent?) {
        segmentComponent = value
    }

    fun getSegmentComponent(): SegmentComponent? {
        if (segmentComponent == null) {
            segmentComponent = EmptySegmentComponent()
        }
        return segmentComponent
    }

    fun setStaticEditComponent(value: IStaticEditComponent?) {
        staticEditComponent = value
    }

    fun getStaticEditComponent(): IStaticEditComponent? {
        if (staticEditComponent == null) {
            staticEditComponent = EmptyStaticEditComponent()
        }
        return staticEditComponent
    }

    fun setStickerComponent(value: StickerComponent?) {
        stickerComponent = value
    }

    fun getStickerComponent(): StickerComponent? {
        if (stickerComponent == null) {
            stickerComponent = EmptyStickerComponent()
        }
        return stickerComponent
    }

    fun setMusicComponent(value: IMusicComponent?) {
        musicComponent = value
    }

    fun getMusicComponent(): IMusicComponent? {
        if (musicComponent == null) {
            musicComponent = EmptyMusicComponent()
        }
        return musicComponent
    }

    fun setTextComponent(value: TextComponent?) {
        textComponent = value
    }

    fun getTextComponent(): TextComponent? {
        if (textComponent == null) {
            textComponent = EmptyTextComponent()
        }
        return textComponent
    }

    fun setPlayerComponent(value: IPlayerComponent?) {
        playerComponent = value
    }

    fun getPlayerComponent(): IPlayerComponent? {
        if (playerComponent == null) {
            playerComponent = EmptyPlayerComponent()
        }
        return playerComponent
    }

    fun setTransformComponent(value: ComposeComponent?) {
        transformComponent = value
    }

    fun getTransformComponent(): ComposeComponent? {
        if (transformComponent == null) {
            transformComponent = EmptyEditComponent(context)
        }
        return transformComponent
    }

    /** The off-screen filter; null until a filter module registers one. */
    fun setDynamicComponent(value: DynamicComponent?) {
        dynamicComponent = value
    }

    fun getDynamicComponent(): DynamicComponent? = dynamicComponent

    /** The double exposure view; null until the multiexp module registers one. */
    fun setMultiExpComponent(value: MultiExpComponent?) {
        multiExpComponent = value
    }

    fun getMultiExpComponent(): MultiExpComponent? = multiExpComponent

    /** The inpaint brush is held in the effect slot. */
    fun setInpaintComponent(value: InpaintComponent?) = setEffectComponent(value)

    /**
     * Returns the same object as getEffectComponent, including the EmptyEffectComponent
     * placeholder when nothing is registered.
     */
    fun getLayerComponent(): InpaintComponent? = getEffectComponent()

    fun setResComponent(value: IResComponent?) {
        resComponent = value
    }

    fun getResComponent(): IResComponent? {
        if (resComponent == null) {
            resComponent = EmptyResComponent()
        }
        return resComponent
    }


    /**
     * Stores the application context, initializes the storage SDK and creates the bitmap pool.
     * Then, on an IO coroutine, it makes sure the edit directory exists and imports the app_data
     * SharedPreferences into storage. Calling it again repeats each step, but the migration is
     * skipped by its own marker once done.
     */
    fun initFactory(context: Context) {
        this.context = context.applicationContext
        // StorageSdk.init runs before the coroutine asks for the app_data store, so that store
        // gets its MMKV instance at construction instead of through the deferred path.
        StorageSdk.init(context)
        // applicationContext can be null for some contexts; in that case no pool is created and
        // bitmapPool stays uninitialized.
        if (this.context != null) {
            bitmapPool = BitmapPool.get(context)
            // The coroutine is not tied to any lifecycle, and initFactory returns before the
            // directory and migration work finishes, so callers cannot rely on either being done.
            CoroutineScope(Dispatchers.IO).launch {
                // For a filesDir of /data/user/0/app/files this gives
                // /data/user/0/app/files/edit/, which mkdirs creates along with any missing
                // parents.
                val roor =
                    this@ComponentFactory.context!!.filesDir.absolutePath + "/edit/"
                val rootFile = File(roor).apply {
                    if (!exists()) {
                        mkdirs()
                    }
                }
                // Imports the SharedPreferences file named app_data into the MMKV store with the
                // same ID and sets hasMigrate_app_data there, so later calls skip the import.
                StorageSdk.getStorage("app_data").migrate("app_data")
            }
        }
    }
}

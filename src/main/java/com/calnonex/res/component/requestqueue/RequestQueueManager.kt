/*
 * Limits concurrent resource downloads to five calls tracked in activeCalls, with up to ten more
 * waiting in pendingRequests, all guarded by one lock. offer returns true when a slot is free and
 * otherwise queues the request or fails it with CANCEL. addCall records a running call under a
 * key, and removeCall drops one. When a removal leaves room, the oldest pending request goes to
 * startRequest. startRequest asks the server for a URL when the request has none, then hands off
 * to the resource component's downloadResLimited.
 */
package com.calnonex.res.component.requestqueue

import android.text.TextUtils
import android.util.Log
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.res.component.ResourceStateManager
import com.calnonex.res.component.request.ServerRequestManager
import okhttp3.ResponseBody
import retrofit2.Call

internal class RequestQueueManager private constructor() {

    companion object {
        val instance: RequestQueueManager = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = RequestQueueManager()
    }

    val tag = "RequestQueueManager"

    /**
     * Guards both activeCalls and pendingRequests; hasCapacity relies on callers holding it.
     */
    private val lock = Any()

    private var maxActiveCalls: Int = 5

    /**
     * 请求池，最大请求数
     */
    private var maxPendingRequests: Int = 10

    /**
     * Keyed by the string passed to addCall; adding an existing key replaces that call without
     * raising the count.
     */
    private val activeCalls = linkedMapOf<String, Call<ResponseBody>>()

    /**
     * 请求队列
     */
    private val pendingRequests = ArrayList<RQModel>()


    /**
     * Only one queued request is started per removal, and removing an unknown key still triggers a
     * start when below the limit.
     */
    internal fun removeCall(callMd5: String) {
        synchronized(lock) {
            activeCalls.remove(callMd5)
            when (hasCapacity()) {
                true -> drainQueue()
                else -> return
            }
        }
    }

    /**
     * True when a download may start now; otherwise the request waits in the queue (or, with
     * the queue full, fails) and starts again through downloadResLimited when a call ends.
     */
    internal fun offer(rqModel: RQModel): Boolean {
        synchronized(lock) {
            if (hasCapacity()) return true
            // With 5 calls active, a request finding 9 pending becomes the tenth; one finding 10
            // pending fails with CANCEL.
            if (pendingRequests.size < maxPendingRequests) {
                pendingRequests.add(rqModel)
            } else {
                rqModel.downloadListener?.onFail(ResourceDownloadState.CANCEL, "request queue is full")
            }
            return false
        }
    }

    internal fun addCall(key: String, call: Call<ResponseBody>) {
        synchronized(lock) { activeCalls[key] = call }
    }

    /**
     * Called only from removeCall with the lock already held; JVM monitors are reentrant, so
     * re-entering it here does not block.
     */
    private fun drainQueue(){
        // Start the next pending request, if any
        if (pendingRequests.isNotEmpty()) {
            synchronized(lock) {
                // The oldest queued request starts first, and startRequest runs while the lock is
                // held.
                startRequest(pendingRequests.removeFirst())
            }
        }
    }



    private fun hasCapacity(): Boolean  =  activeCalls.size < maxActiveCalls


    /**
     *【请求执行处】真正处理队列的地方--开始下载请求
     */
    private fun startRequest(rqModel: RQModel){
        Log.d(tag ,"startRequest: startRequest")
        val resNameSafe = rqModel.resName
        // An empty name fails with PARAMS_ERROR, and the state is recorded under an empty name.
        if( TextUtils.isEmpty(resNameSafe)){
            ResourceStateManager.getInstance().updateState(rqModel.context,"",
                ResourceDownloadState.PARAMS_ERROR
            )
            rqModel.downloadListener?.onFail( ResourceDownloadState.PARAMS_ERROR,"resName parse error")
            return
        }
        // If no resource component is available, apply is skipped and the request ends with no
        // callback.
        ComponentFactory.getInstance().getResComponent()?.apply {

            if(TextUtils.isEmpty(rqModel.downloadUrl)){
                // The first lambda handles a failed lookup and the second receives the resolved
                // URL.
                ServerRequestManager.getInstance().loadResourceNameViaServer(rqModel.context,
                    rqModel.resTypeId, resNameSafe, rqModel.packageLevel,
                    {
                        Logger.d(tag, "downloadRes fail:$it")
                        ResourceStateManager.getInstance()
                            .updateState(
                                rqModel.context,
                                resNameSafe,
                                ResourceDownloadState.NETWORK_ERROR
                            )
                        rqModel.downloadListener?.onFail( ResourceDownloadState.NETWORK_ERROR,"network error")
                    },
                    {

                        // An empty lookup result reports RESOURCE_NOT_EXIST to the listener, and
                        // no state update is made on this path.
                        if(TextUtils.isEmpty(it)){
                            rqModel.downloadListener?.onFail( ResourceDownloadState.RESOURCE_NOT_EXIST,"network error")
                        }else{

                            Logger.d(
                                tag, "downloadRes success:$it"
                            )
                            downloadResLimited(
                                it!!, rqModel.context,
                                resNameSafe, rqModel.resTypeId, rqModel.downloadListener
                            )
                        }
                    } )
            }else{
                // isEmpty returned false, so downloadUrl is non-null here and the non-null
                // assertion holds.
                downloadResLimited( rqModel.downloadUrl!!,  rqModel.context ,
                    rqModel.resName, rqModel.resTypeId, rqModel.downloadListener)
            }
        }
    }
}

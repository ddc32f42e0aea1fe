package com.melnetor.selfie.likee

import android.content.Context
import com.cydelor.service.stub.StubEncryptor

/** Whether the share screen offers the Likee story entry: the online switch "ss_share_likee_switcher" is "1". */
object LikeeManager {
    fun isShowLikee(context: Context): Boolean =
        "1" == StubEncryptor.getInstance().getString("ss_share_likee_switcher")
}

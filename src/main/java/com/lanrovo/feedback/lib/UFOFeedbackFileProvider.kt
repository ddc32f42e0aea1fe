package com.lanrovo.feedback.lib

import androidx.core.content.FileProvider

/**
 * 反馈工具FileProvider
 *
 */
class UFOFeedbackFileProvider : FileProvider() {
}

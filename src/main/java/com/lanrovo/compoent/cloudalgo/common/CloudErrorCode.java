package com.lanrovo.compoent.cloudalgo.common;

/**
 * Why a cloud algorithm call gave no result.
 */
public enum CloudErrorCode {
  CONTEXT_IS_NULL,
  HANDLER_IS_NULL,
  INPUT_BITMAP_IS_NULL,
  INPUT_BITMAP_IS_BAD,
  BITMAP_COMPRESS_FAIL,
  FACE_DETECT_FAIL,
  IMAGE_UPLOAD_FAIL,
  NETWORK_IS_ERROR,
  NETWORK_IS_TIMEOUT,
  SERVER_IS_ERROR,
  ERR_INVALID_INTERN_LOGIC
}

package com.melnetor.selfie.likee;

/**
 * The Likee list server's reply to LikeeApi.fetchLikeeList, handed whole to LikeeResponseCallback;
 * no file reads a field of it.
 */
public class LikeeResponse {
}

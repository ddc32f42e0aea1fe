package com.cydelor.shop.async;

/**
 * The shop's own AsyncTask: the platform's, whose background step, cancel flag and main-thread
 * result its tasks use.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

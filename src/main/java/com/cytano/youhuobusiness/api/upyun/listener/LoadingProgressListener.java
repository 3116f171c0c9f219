/*
 * Callback receiving progress as two ints, a progress value and a percentage.
 */
package com.cytano.youhuobusiness.api.upyun.listener;

public interface LoadingProgressListener {

    void onProgress( int progress,  int percentage );
}

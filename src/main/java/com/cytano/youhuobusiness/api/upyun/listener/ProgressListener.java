/*
 * Callback receiving a transferred count and a total count, both as longs.
 */
package com.cytano.youhuobusiness.api.upyun.listener;

public interface ProgressListener {

    void transferred( long num, long totals);
}

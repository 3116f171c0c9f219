/*
 * Completion callback with the same shape: success flag, result text, error text.
 */
package com.cytano.youhuobusiness.api.upyun.listener;

public interface LoadingCompleteListener {

    void result( boolean isComplete, String result, String error );
}

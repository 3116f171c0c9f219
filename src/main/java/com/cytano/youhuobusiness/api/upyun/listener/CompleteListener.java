/*
 * Callback reporting completion with a success flag, result text and error text.
 */
package com.cytano.youhuobusiness.api.upyun.listener;

public interface CompleteListener {

    void result( boolean isComplete, String result, String error );
}

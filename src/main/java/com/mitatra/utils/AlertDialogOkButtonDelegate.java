/*
 * Single callback with no arguments and no result, so an implementation can be passed as a lambda.
 */
package com.mitatra.utils;

public interface AlertDialogOkButtonDelegate {
    void alertDialogOkButtonDelegate();
}

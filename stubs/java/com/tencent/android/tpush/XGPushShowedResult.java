/*
 * Stand-in for XG push's com.tencent.android.tpush.XGPushShowedResult: the report of a shown
 * notification. The app reads nothing from it.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}

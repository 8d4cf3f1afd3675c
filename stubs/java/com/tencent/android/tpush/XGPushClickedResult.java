/*
 * Stand-in for XG push's com.tencent.android.tpush.XGPushClickedResult: the report of a tapped
 * notification. The app reads nothing from it.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}

/*
 * Stand-in for Tencent XG push (the push channel of a server, which no registry serves): written
 * from the app's calls. A notification that was shown.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}

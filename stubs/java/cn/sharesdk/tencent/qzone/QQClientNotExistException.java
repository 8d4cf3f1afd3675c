/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QQClientNotExistException: the error a QQ or
 * QZone action reports when the QQ client is not installed.
 */
package cn.sharesdk.tencent.qzone;

public class QQClientNotExistException extends Exception {
    public QQClientNotExistException() {
        super("QQ client is not installed");
    }
}

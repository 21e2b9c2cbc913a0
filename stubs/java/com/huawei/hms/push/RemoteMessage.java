// Stand-in for HMS push's RemoteMessage (a message HMS Core delivers); the project only logs it.
package com.huawei.hms.push;

/**
 * Empty, unlike the HMS class, which carries the message's data and sender.
 */
public class RemoteMessage {
}

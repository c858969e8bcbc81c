// Plain stand-in for Getui's GTNotificationMessage (push service, not served by any registry); the stand-in sends none.
package com.igexin.sdk.message;

/**
 * Empty here; the real message carries title and content.
 */
public class GTNotificationMessage {
}

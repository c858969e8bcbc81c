// Plain stand-in for Getui's GTCmdMessage (push service, not served by any registry); the stand-in sends none.
package com.igexin.sdk.message;

/**
 * Empty here; the real GTCmdMessage carries its command's action code.
 */
public class GTCmdMessage {
}

/*
 * Implements AdListener without overriding anything, so every callback keeps the interface's
 * behavior.
 */
package com.lordavia.ad;

import com.lordavia.ad.base.AdListener;

public class NoopAdListener implements AdListener {
}

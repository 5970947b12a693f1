/*
 * Notification listener with no overrides, so all of its behaviour comes from
 * NotificationListenerService.
 */
package com.welrovan.smart.android.screenlock

import android.service.notification.NotificationListenerService

class NLService : NotificationListenerService()

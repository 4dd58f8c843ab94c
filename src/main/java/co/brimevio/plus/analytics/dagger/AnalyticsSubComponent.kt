/*
 * Exposes the AnalyticsConnector that analytics listeners register with.
 */
package co.brimevio.plus.analytics.dagger

import co.brimevio.plus.analytics.AnalyticsConnector

interface AnalyticsSubComponent {
    fun analyticsConnector(): AnalyticsConnector
}

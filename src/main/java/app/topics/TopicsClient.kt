/*
 * Extends TopicsManagerBase and, per variant, either builds requests and maps responses itself or
 * falls back to the base behaviour.
 */
package app.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import app.common.ResponseConverter

class TopicsClient(manager: TopicsManager, val variant: Int) : TopicsManagerBase(manager) {
    /**
     * Variants 0, 1, 2 and 4 build a GetTopicsRequest that carries only shouldRecordObservation.
     * Any other variant, such as 3, uses the base request.
     */
    override fun buildRequest(topicsRequest: TopicsRequest): GetTopicsRequest {
        return when (variant) {
            0 -> RequestBuilders.asBuilder(RequestBuilders.newBuilder()).setShouldRecordObservation(topicsRequest.shouldRecordObservation).build()
            1 -> RequestBuilders.asBuilder(RequestBuilders.newBuilder()).setShouldRecordObservation(topicsRequest.shouldRecordObservation).build()
            2 -> RequestBuilders.asBuilder(RequestBuilders.newBuilder()).setShouldRecordObservation(topicsRequest.shouldRecordObservation).build()
            4 -> RequestBuilders.asBuilder(RequestBuilders.newBuilder()).setShouldRecordObservation(topicsRequest.shouldRecordObservation).build()
            else -> super.buildRequest(topicsRequest)
        }
    }

    /**
     * Only variants 0 and 2 convert through ResponseConverter. So variant 1 builds its own request
     * but maps responses through the base class.
     */
    override fun mapResponse(response: GetTopicsResponse): TopicsResult {
        return when (variant) {
            0 -> ResponseConverter.toTopicsResult(response)
            2 -> ResponseConverter.toTopicsResult(response)
            else -> super.mapResponse(response)
        }
    }
}

/*
 * Adapts saveHomeContent to a four-String function value. It forwards school profile,
 * announcement, article and social web URL positionally, without checking them.
 */
package com.quarario.app.ui

internal class SaveHomeContentAction(
    private val viewModel: FinanceViewModel
) : (String, String, String, String) -> Unit {
    override fun invoke(
        schoolProfile: String,
        announcement: String,
        article: String,
        socialWebUrl: String
    ) {
        viewModel.saveHomeContent(
            schoolProfile = schoolProfile,
            announcement = announcement,
            article = article,
            socialWebUrl = socialWebUrl
        )
    }
}

package com.seldedex.ma2.app

import com.seldedex.ma2.stamp_rally_ui.view.NautilusStampRallySpotListViewActivity

/** スタンプラリーのスポット一覧 of the app. */
class BasicStampRallySpotListViewActivity : NautilusStampRallySpotListViewActivity()

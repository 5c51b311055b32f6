package com.veldelor.lib_base.api.dto

/** One coin amount of api/config/adSlot/advertisingCoins; the backend sends plain numbers. */
typealias AdvertisingCoinConfig = Int

/*
 * Groups the upgrade and favor settings with a splash ad config, which may be null.
 */
package com.tormevia.nmg.model

data class InitInfo(val force_upgrade:ForceUpgrade,val favor: FavorInfo,val splash_ad:InterstitialAdConfig?)

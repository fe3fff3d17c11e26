/*
 * Pairs one magazine entry with a download state that can be reassigned in place.
 */
package com.tormevia.nmg.model.magazine

data class MagazineWrapper(val data: MagazineItem, var download: DownloadState)

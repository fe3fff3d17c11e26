package com.tormevia.nmg.model.magazine

/**
 * Where the local copy of a magazine issue stands.
 */
enum class DownloadState {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED
}

package com.brarato.utils

/**
 * Where a WeChat share goes: a chat (Session) or Moments (Timeline).
 */
enum class WxScene {
    Session,
    Timeline
}

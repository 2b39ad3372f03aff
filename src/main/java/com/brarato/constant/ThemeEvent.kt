package com.brarato.constant

/**
 * Sent through EventBus after the theme colours changed, so open screens can recolour themselves.
 */
class ThemeEvent

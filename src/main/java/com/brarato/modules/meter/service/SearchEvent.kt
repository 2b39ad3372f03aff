/*
 * Wraps one search string as an event object; nothing stops the string from being empty.
 */
package com.brarato.modules.meter.service

class SearchEvent(val string: String)

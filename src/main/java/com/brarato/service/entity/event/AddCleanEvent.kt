package com.brarato.service.entity.event

/**
 * A cleaning work order was added (sent through Bus).
 */
class AddCleanEvent

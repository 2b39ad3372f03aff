package com.brarato.service.entity.event

/**
 * A repair work order was added (sent through Bus).
 */
class AddRepairEvent

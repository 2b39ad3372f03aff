/*
 * Carries one business type and an estate id together as a single event object.
 */
package com.brarato.modules.meter.service

import com.brarato.modules.filtermenu.data.HouseBizTypeEnum

class EstateClickEvent(val bizType: HouseBizTypeEnum, val estateId: Int)

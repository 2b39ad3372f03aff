/*
 * Carries a search string and the key name it is filed under.
 */
package com.brarato.modules.filtermenu.data.event

class FilterBySearchEvent(val string:String, val keyName:String = "searchKey")

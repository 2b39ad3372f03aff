/*
 * Holds the number of bedrooms, living rooms and bathrooms in an apartment.
 */
package com.brarato.ui.form.model

data class Apartment(var bedRooms: Int, var livingRooms: Int, var bathRooms: Int)

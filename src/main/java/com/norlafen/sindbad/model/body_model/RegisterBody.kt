/*
 * Registration request body; confirmPassword goes out as password_confirmation and districtId as
 * district_id, and image defaults to an empty string, so it is sent even when not given.
 */
package com.norlafen.sindbad.model.body_model

import com.google.gson.annotations.SerializedName

class RegisterBody(
		@field:SerializedName("mobile")
		var mobile: String,
		@field:SerializedName("district_id")
		var districtId: Int,
		@field:SerializedName("password")
		var password: String,
		@field:SerializedName("password_confirmation")
		var confirmPassword: String,
		@field:SerializedName("street")
		var street: String,
		@field:SerializedName("email")
		var email: String,
		@field:SerializedName("name")
		var name : String,
		@field:SerializedName("image")
		var image : String = ""
)

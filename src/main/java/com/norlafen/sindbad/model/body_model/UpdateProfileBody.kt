/*
 * Profile update body with the registration fields minus the passwords; image defaults to null,
 * which Gson leaves out of the JSON by default.
 */
package com.norlafen.sindbad.model.body_model

import com.google.gson.annotations.SerializedName

class UpdateProfileBody(
		@field:SerializedName("mobile")
		var mobile: String,
		@field:SerializedName("district_id")
		var districtId: Int,
		@field:SerializedName("street")
		var street: String,
		@field:SerializedName("email")
		var email: String,
		@field:SerializedName("name")
		var name : String,
		@field:SerializedName("image")
		var image: String? = null
)

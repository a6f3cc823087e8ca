/*
 * Keeps app settings and session data in one private SharedPreferences file, reached through a
 * lazily created singleton. Every write uses edit().apply(), which updates the in-memory values at
 * once and writes to disk in the background. Every read falls back to a default when its key is
 * absent. saveUser copies the token, currency, country code and delivery cost out of a UserModel.
 */
package com.norlafen.sindbad.data

import android.content.Context
import android.content.SharedPreferences
import com.norlafen.sindbad.model.UserModel

class AppPreference private constructor(context: Context) {

    private val preference: SharedPreferences =
            context.getSharedPreferences("com.norlafen.sindbad sharedPreferenceName", Context.MODE_PRIVATE)

    /**
     * Reads as an empty string until a token is stored, for example by saveUser.
     */
    var userToken: String
        get() = preference.getString("USER_TOKEN", "")!!
        set(userToken) {
        preference.edit().putString("USER_TOKEN", userToken).apply()
    }
    /**
     * Reads "ar" until a language is stored.
     */
    var language: String
        get() = preference.getString("APP_LANGUAGE", "ar")!!
        set(language) {
        preference.edit().putString("APP_LANGUAGE", language).apply()
    }

    fun setAdminNumber(number: String) {
        preference.edit().putString("ADMIN_NUMBER", number).apply()
    }
    fun setCountryCode(code: String) {
        preference.edit().putString("COUNTRY_CODE", code).apply()
    }
    fun setDeliveryCost(cost: Int) {
        preference.edit().putInt("delivery_cost", cost).apply()
    }

    var countryCurrency: String
        get() = preference.getString("COUNTRY_CURRENCY", "")!!
        set(currency){
        preference.edit().putString("COUNTRY_CURRENCY",currency).apply()
    }

    /**
     * Paired with the no-argument isUserNeedToLogin below, which reads this flag and returns true
     * until false is written.
     */
    fun isUserNeedToLogin( needToLogin: Boolean){
        preference.edit().putBoolean("NEED_TO_LOGIN", needToLogin).apply()
    }

    fun requestPermission( request: Boolean){
        preference.edit().putBoolean("REQUEST_PERMISSION", request).apply()
    }

    /**
     * Reads 0.0 until a delivery location is saved.
     */
    var deliveryLat: Double
        get() = preference.getString("LATUUITE","0.0")!!.toDouble()
        set(lat){
        // SharedPreferences has no double type, so the value is stored as its toString text and
        // parsed back: 31.95 is kept as "31.95".
        preference.edit().putString("LATUUITE",lat.toString()).apply()
    }
    var deliveryLng: Double
        get() = preference.getString("LONGTIUTTE","0.0")!!.toDouble()
        set(lng){
        preference.edit().putString("LONGTIUTTE",lng.toString()).apply()
    }


    fun getAdminNumber(): String {
        return preference.getString("ADMIN_NUMBER", "0000")!!
    }
    fun getCountryCode(): String {
        return preference.getString("COUNTRY_CODE", "")!!
    }
    fun getDeliveryCost(): Int {
        return preference.getInt("delivery_cost", 0)
    }

    fun isUserNeedToLogin(): Boolean {
        return preference.getBoolean("NEED_TO_LOGIN", true)
    }
    fun requestPermission(): Boolean {
        return preference.getBoolean("REQUEST_PERMISSION", true)
    }
    companion object {
        private var instance: AppPreference? = null
        /**
         * Builds the instance on the first call and returns the cached one afterwards; later
         * context arguments are ignored.
         */
        fun getInstance(context: Context): AppPreference {
            return instance ?: AppPreference(context)
                .also { instance = it }
        }

        /**
         * Returns null until getInstance(context) has run once.
         */
        fun getInstance():  AppPreference? {
            return instance
        }
    }

    /**
     * Writes the token first. A null apiToken throws before anything is stored, but a null city,
     * country, currency or code throws only after the token is already saved.
     */
    fun saveUser( user: UserModel) {
        userToken = user.apiToken!!
        countryCurrency = user.city?.country?.currency!!
        setCountryCode(user.city!!.country!!.code!!)
        setDeliveryCost(user.city!!.deliveredCost)
    }




    /**
     * Uses keys separate from deliveryLat and deliveryLng, with the same string storage and 0.0
     * default.
     */
    var userLat: Double
        get() = preference.getString("userLat","0.0")!!.toDouble()
        set(lat){
        preference.edit().putString("userLat",lat.toString()).apply()
    }

    var userLng: Double
        get() = preference.getString("userLng","0.0")!!.toDouble()
        set(lng){
        preference.edit().putString("userLng",lng.toString()).apply()
    }


    fun setUnReadNotificationCount(notificationCount:Int){
        preference.edit().putInt("notification_count",notificationCount).apply()
    }
    fun getUnReadNotificationCount():Int{
       return preference.getInt("notification_count",0)
    }


    fun setUnReadOrderCount(orderCount:Int){
        preference.edit().putInt("order_count",orderCount).apply()
    }
    fun getUnReadOrderCount():Int{
        return preference.getInt("order_count",0)
    }



    /**
     * Uses one boolean key per order: orderId 42 uses "orderiID: 42". The getter reads false until
     * this runs, and clearBadgeStatusOnOrderShow removes the key so it reads false again.
     */
    fun orderMessageBadge(orderId: Int){
        preference.edit().putBoolean("orderiID: $orderId", true).apply()
    }
    fun getOrderMessageBadgeStatus(orderId: Int):Boolean{
        return preference.getBoolean("orderiID: $orderId", false)
    }
    fun clearBadgeStatusOnOrderShow(orderId: Int){
        preference.edit().remove("orderiID: $orderId").apply()
    }
}

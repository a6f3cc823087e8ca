/*
 * Wraps a Retrofit-generated ApiInterface in a singleton that builds the HTTP stack once and then
 * forwards calls. init sets up an OkHttp client with timeouts and request logging, a lenient Gson
 * converter and Retrofit against BASE_URL. Each public method passes its arguments, mostly an API
 * token and a language code, to the matching ApiInterface method and returns the Call unsent, so
 * the caller decides whether to execute or enqueue it. A few methods reshape their input first:
 * the email and "lang" maps, and the headers and target URL for sending a push message.
 */
package com.norlafen.sindbad.data

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.norlafen.sindbad.model.AboutModel
import com.norlafen.sindbad.model.AddToCartResponce
import com.norlafen.sindbad.model.CartModel
import com.norlafen.sindbad.model.CategoryModel
import com.norlafen.sindbad.model.CheckOutModel
import com.norlafen.sindbad.model.CityModel
import com.norlafen.sindbad.model.CountryModel
import com.norlafen.sindbad.model.CouponModel
import com.norlafen.sindbad.model.MainResponseBody
import com.norlafen.sindbad.model.NotificationModel
import com.norlafen.sindbad.model.OrderModel
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.model.SliderModel
import com.norlafen.sindbad.model.TermsModel
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.model.VendorCategoryModel
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.model.VerificationModel
import com.norlafen.sindbad.model.body_model.AddToCartBody
import com.norlafen.sindbad.model.body_model.CheckOutBody
import com.norlafen.sindbad.model.body_model.LoginBody
import com.norlafen.sindbad.model.body_model.RateBody
import com.norlafen.sindbad.model.body_model.RegisterBody
import com.norlafen.sindbad.model.body_model.UpdateProfileBody
import com.norlafen.sindbad.uitl.BASE_URL
import com.norlafen.sindbad.uitl.FCM_SEND_URL
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Header
import retrofit2.http.Path
import java.util.concurrent.TimeUnit

/**
 * The private constructor makes getInstance the only way to get an ApiClient.
 */
class ApiClient private constructor() {
    companion object {
        private var instance: ApiClient? = null
        /**
         * The first call creates the instance and later calls return the same object, so every
         * caller shares one OkHttp client and one Retrofit proxy.
         */
        fun getInstance(): ApiClient {
            if (instance == null) {
                instance = ApiClient()
            }
            return instance!!
        }
    }

    /**
     * Set once in init before any method can use it; no shown code assigns it again.
     */
    private var apiInterface : ApiInterface

    init {
        // Read and connect each time out after 60 seconds. Level.BASIC logs only each request's
        // method and URL and the response's status, never headers or bodies.
        val client = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(
                LoggingInterceptor.Builder()
                    .setLevel(Level.BASIC).build()
            )
            .build()
        // Lenient mode lets Gson read loosely formed JSON, such as unquoted names or single-quoted
        // strings, instead of throwing.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        // Retrofit requires the base URL to end in '/', and build() throws
        // IllegalArgumentException otherwise; create() returns a proxy whose methods each build a
        // new Call from the ApiInterface annotations.
        apiInterface = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(
                GsonConverterFactory.create(gson)
            )
            .client(client)
            .build()
            .create(ApiInterface::class.java)

    }


    /**
     * Nothing reaches the network until the caller runs execute() or enqueue() on the returned
     * Call, and Retrofit allows each Call to run only once, so a retry needs clone() or a new call
     * to this method.
     */
    fun login(language: String, userInfo: LoginBody) : Call<MainResponseBody<UserModel>> {
        return apiInterface.login(language, userInfo)
    }

    fun register(language: String, userInfo: RegisterBody) : Call<MainResponseBody<UserModel>> {
        return apiInterface.register(language, userInfo)
    }

    fun forgotPassword(language: String, email : String) : Call<MainResponseBody<Any>> {
        // The email is wrapped in a one-entry map under the key "email" before it is handed on.
        return apiInterface.forgotPassword(language, mapOf(Pair("email", email)))
    }

    fun forgotPasswordVerification(language: String, verificationModel: VerificationModel) : Call<MainResponseBody<Any>> {
        return apiInterface.forgotPasswordVerification(language, verificationModel)
    }

    fun getCountries(language: String) : Call<MainResponseBody<List<CountryModel>>> {
        return apiInterface.getCountries(language)
    }

    fun getCities(language: String, countryId: Int) : Call<MainResponseBody<List<CityModel>>> {
        return apiInterface.getCities(language, countryId)
    }


    fun getLatestProduct(apiToken: String, language: String) : Call<MainResponseBody<List<VendorsModel>>> {
        // The language goes out twice: once as its own argument and once in a one-entry map, e.g.
        // "ar" gives mapOf("lang" to "ar").
        return apiInterface.getLatestProducts(apiToken, language, mapOf(Pair("lang", language)))
    }

    fun getMostOrderedProducts(apiToken: String, language: String) : Call<MainResponseBody<List<CategoryModel>>> {
        return apiInterface.getMostOrderedProducts(apiToken, language)
    }

    fun getSlider(apiToken: String, language: String) : Call<MainResponseBody<List<SliderModel>>> {
        return apiInterface.getSlider(apiToken, language)
    }

    fun getNotification(apiToken: String, language: String) : Call<MainResponseBody<List<NotificationModel>>> {
        return apiInterface.getNotifications(apiToken, language)
    }

    fun getVendorsWithCatId(userToken: String, language: String, categoryId: Int) : Call<MainResponseBody<List<VendorsModel>>> {
        // Same pattern as getLatestProduct: the language also goes out in a "lang" map, together
        // with the category id.
        return apiInterface.getVendorsWithCatId(userToken, language, categoryId, mapOf(Pair("lang", language)))
    }
    fun getSpecialVendors(userToken: String, language: String, categoryId: Int) : Call<MainResponseBody<List<VendorsModel>>> {
        return apiInterface.getSpecialVendors(userToken, language)
    }

    fun getVendorCategory(@Header("x-api-key") userToken: String, @Path("language") language: String, @Path("vendor_id") vendorId : Int)
        : Call<MainResponseBody<List<VendorCategoryModel>>> {
        return apiInterface.getVendorCategory(userToken, language, vendorId)
    }

    fun getProductByVendorId(userToken: String, language: String, catId: Int) : Call<MainResponseBody<List<ProductModel>>> {
        return apiInterface.getProductByVendorId(userToken, language, catId)
    }

    fun getProductWithId(userToken: String, language: String, productId: Int) : Call<MainResponseBody<ProductModel>> {
        return apiInterface.getProductWithId(userToken, language, productId)
    }

    fun addToCart(userToken: String, language: String, orderDetails : AddToCartBody) : Call<MainResponseBody<AddToCartResponce>> {
        return apiInterface.addToCart(userToken, language, orderDetails)
    }

    fun getCart(userToken: String, language: String) : Call<MainResponseBody<CartModel>> {
        return apiInterface.getCart(userToken, language)
    }
    /**
     * quantity is a Double, so a fractional amount such as 1.5 is passed on unchanged.
     */
    fun updateCartCount(userToken: String, language: String, cartItemId : Int, quantity : Double) :
            Call<MainResponseBody<CartModel>> {
        return apiInterface.updateCartCount(userToken, language, cartItemId, quantity)
    }

    fun removeItemFromCart(userToken: String, language: String, itemId: Int) : Call<MainResponseBody<JsonObject>> {
        return apiInterface.removeItemFromCart(userToken, language, itemId)
    }

    fun checkCoupon(userToken: String, language: String, coupon: String) : Call<MainResponseBody<CouponModel>> {
        return apiInterface.checkCoupon(userToken, language, coupon)
    }

    /**
     * The parameter order here, with checkoutDetails before language, matches the order used in
     * the ApiInterface.checkOut call.
     */
    fun checkOut(userToken: String, checkoutDetails : CheckOutBody, language: String) : Call<MainResponseBody<CheckOutModel>> {
        return apiInterface.checkOut(userToken, checkoutDetails, language)
    }

    fun getUserOrders(userToken: String, language: String) : Call<MainResponseBody<List<OrderModel>>> {
        return apiInterface.getUserOrders(userToken, language)
    }

    fun getUserProfile(userToken: String, language: String) : Call<MainResponseBody<UserModel>> {
        return apiInterface.getUserProfile(userToken, language)
    }

    fun updateProfile(userToken: String, language: String, profileInfo: UpdateProfileBody)
            : Call<MainResponseBody<UserModel>> {
        return apiInterface.updateProfile(userToken, language, profileInfo)
    }

    fun getAbout(userToken: String, language: String)
            : Call<MainResponseBody<AboutModel>> {
        return apiInterface.getAbout(userToken, language)
    }

    fun getTerms(userToken: String, language: String)
            : Call<MainResponseBody<TermsModel>> {
        return apiInterface.getTerms(userToken, language)
    }
    fun search(userToken: String, language: String, query: String)
            : Call<MainResponseBody<List<ProductModel>>> {
        return apiInterface.search(userToken, language, query)
    }

    fun updateFcmToken(userToken: String, language: String, fcmToken: String)
            : Call<MainResponseBody<JSONObject>> {
        return apiInterface.updateFirebaseToken(userToken, language, fcmToken)
    }

    /**
     * The caller builds the JsonObject and it is forwarded as is; this method adds no fields to
     * it.
     */
    fun addOrDeleteFav(userToken: String, language: String, productId: JsonObject) :
            Call<MainResponseBody<List<JSONObject>>> {
        return apiInterface.addOrDeleteFav(userToken, language, productId)
    }

    fun getFav(userToken: String, language: String) :
            Call<MainResponseBody<List<ProductModel>>> {
        return apiInterface.getFav(userToken, language)
    }

    fun rate(userToken: String, language: String, rateBody: RateBody) :
            Call<MainResponseBody<List<JSONObject>>> {
        return apiInterface.rate(userToken, language, rateBody)
    }

    /**
     * Unlike the other methods, this one takes no user token or language; it passes FCM_SEND_URL
     * as the target and sends a new header map with Authorization and Content-Type on every call.
     */
    fun sendMessageNotification(body: JsonObject): Call<JSONObject> {
        val map : MutableMap<String , String > = mutableMapOf()
        map["Authorization"] = "key=YOUR_FCM_SERVER_KEY"
        map["Content-Type"] = "application/json"
        return apiInterface.sendMessageNotification(FCM_SEND_URL, map ,body)
    }



}

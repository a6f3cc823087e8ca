/*
 * Declares the app's Retrofit endpoints. Each method only builds a Call, which the caller then
 * executes or enqueues. Every relative path begins with a {language} segment filled from the
 * language argument. The store calls pass the user's token as an x-api-key header. Every reply is
 * parsed into MainResponseBody with the payload type as its parameter, except
 * sendMessageNotification, which targets a full URL with caller-supplied headers and returns a
 * bare JSONObject.
 */
package com.norlafen.sindbad.data

import com.google.gson.JsonObject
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
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiInterface {


    /**
     * login, register, getCities, getCountries and the password reset calls carry no x-api-key, so
     * they work before any token is saved. The UserModel returned here is what
     * AppPreference.saveUser stores, including apiToken. updateCartCount sends quantity as a
     * Double query value, so 2 goes out as "2.0".
     */
    @POST("{language}/api/clients/login")
    fun login(@Path("language") language: String?, @Body userInfo: LoginBody?): Call<MainResponseBody<UserModel>>

    /**
     * Replies with the same UserModel wrapper as login.
     */
    @POST("{language}/api/clients/register")
    fun register(@Path("language") language: String?, @Body userInfo: RegisterBody?): Call<MainResponseBody<UserModel>>

    /**
     * vendorId fills the path, so 7 requests {language}/api/vendors/7/categories.
     */
    @GET("{language}/api/vendors/{vendor_id}/categories")
    fun getVendorCategory(@Header("x-api-key") userToken:String?,@Path("language") language: String?, @Path("vendor_id") vendorId:Int): Call<MainResponseBody<List<VendorCategoryModel>>>



    /**
     * The reply is an AddToCartResponce, not the cart contents; getCart is the call that returns a
     * CartModel.
     */
    @POST("{language}/api/orders/add_to_cart")
    fun addToCart(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Body orderDetails: AddToCartBody?): Call<MainResponseBody<AddToCartResponce>>

    @GET("{language}/api/orders/carts")
    fun getCart(@Header("x-api-key") userToken: String?, @Path("language") language: String?): Call<MainResponseBody<CartModel>>

    /**
     * Retrofit drops a null query value, so a null query requests products/search with no name
     * parameter.
     */
    @GET("{language}/api/products/search")
    fun search(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Query("name") query: String?): Call<MainResponseBody<List<ProductModel>>>

    @DELETE("{language}/api/orders/delete/{item_id}")
    fun removeItemFromCart( @Header("x-api-key") userToken: String?,  @Path("language") language: String?, @Path("item_id") itemId: Int): Call<MainResponseBody<JsonObject>>

    /**
     * Replies with a CartModel, so the caller gets cart data back from this call without a
     * separate getCart.
     */
    @PUT("{language}/api/orders/update_cart/{card_item_id}")
    fun updateCartCount(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Path("card_item_id") cartItemId: Int,  @Query("quantity") quantity: Double): Call<MainResponseBody<CartModel>>


    /**
     * Requests the v2 categories endpoint and parses a list of CategoryModel.
     */
    @GET("{language}/api/v2/categories")
    fun getMostOrderedProducts(@Header("x-api-key") apiToken: String?, @Path("language") language: String?): Call<MainResponseBody<List<CategoryModel>>>


    @GET("{language}/api/slider")
    fun getSlider(@Header("x-api-key") apiToken: String?, @Path("language") language: String?): Call<MainResponseBody<List<SliderModel>>>


    @POST("{language}/api/vendors")
    fun getSpecialVendors(@Header("x-api-key") userToken: String?, @Path("language") language: String?): Call<MainResponseBody<List<VendorsModel>>>


    /**
     * The map becomes the request body through whatever converter the Retrofit instance was built
     * with; the reply is a list of VendorsModel.
     */
    @POST("{language}/api/vendors")
    fun getLatestProducts(@Header("x-api-key") apiToken: String?, @Path("language") language: String?, @Body lang: Map<String, String>): Call<MainResponseBody<List<VendorsModel>>>

    @POST("{language}/api/categories/{categoryId}/vendors")
    fun getVendorsWithCatId(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Path("categoryId") categoryId: Int, @Body lang: Map<String, String>): Call<MainResponseBody<List<VendorsModel>>>

    /**
     * The path value is a category id: catId 3 requests vendors/categories/3/products.
     */
    @GET("{language}/api/vendors/categories/{cat_id}/products")
    fun getProductByVendorId(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Path("cat_id") catId: Int): Call<MainResponseBody<List<ProductModel>>>


    @GET("{language}/api/products/{product_id}")
    fun getProductWithId(@Header("x-api-key") userToken: String?, @Path("language") language: String?,@Path("product_id") productId:Int): Call<MainResponseBody<ProductModel>>


    /**
     * The product id travels inside the JSON object body rather than the path, and one add_delete
     * endpoint serves this call.
     */
    @POST("{language}/api/favorites/add_delete")
    fun addOrDeleteFav(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Body productId:JsonObject?): Call<MainResponseBody<List<JSONObject>>>

    @GET("{language}/api/favorites/all")
    fun getFav(@Header("x-api-key") userToken: String?, @Path("language") language: String?): Call<MainResponseBody<List<ProductModel>>>


    /**
     * countryId goes in the path; getCountries below uses the same cities path without an id and
     * parses CountryModel items instead.
     */
    @GET("{language}/api/cities/{country_id}")
    fun getCities(@Path("language") language: String?, @Path("country_id") countryId:Int): Call<MainResponseBody<List<CityModel>>>

    @GET("{language}/api/cities")
    fun getCountries( @Path("language") language: String?): Call<MainResponseBody<List<CountryModel>>>


    @GET("{language}/api/clients/profile")
    fun getUserProfile(@Header("x-api-key") userToken: String?, @Path("language") language: String?): Call<MainResponseBody<UserModel>>

    @POST("{language}/api/clients/update_profile")
    fun updateProfile(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Body profileInfo:UpdateProfileBody?): Call<MainResponseBody<UserModel>>



    /**
     * A null coupon is left out of the query string entirely.
     */
    @GET("{language}/api/orders/check_coupon")
    fun checkCoupon(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Query("coupon") coupon:String?): Call<MainResponseBody<CouponModel>>

    /**
     * Retrofit places arguments by annotation, not position, so having the body before language
     * does not change the request.
     */
    @POST("{language}/api/orders/testcheckout")
    fun checkOut(@Header("x-api-key") userToken: String?, @Body checkoutDetails:CheckOutBody?, @Path("language") language: String?): Call<MainResponseBody<CheckOutModel>>

    @GET("{language}/api/orders/myorders")
    fun getUserOrders(@Header("x-api-key") userToken: String?, @Path("language") language: String?): Call<MainResponseBody<List<OrderModel>>>

    @GET("{language}/api/about")
    fun getAbout(@Header("x-api-key") userToken: String?, @Path("language") language: String?): Call<MainResponseBody<AboutModel>>

    @GET("{language}/api/terms")
    fun getTerms(@Header("x-api-key") userToken: String?, @Path("language") language: String?): Call<MainResponseBody<TermsModel>>


    @GET("{language}/api/clients/notifications")
    fun getNotifications(@Header("x-api-key") apiToken: String?, @Path("language") language: String?): Call<MainResponseBody<List<NotificationModel>>>


    @POST("{language}/api/rate")
    fun rate(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Body rateBody:RateBody?): Call<MainResponseBody<List<JSONObject>>>

    @POST
    fun sendMessageNotification(
        @Url url: String,
        @HeaderMap header: Map<String, String>,
        @Body body: JsonObject?
    ): Call<JSONObject>


    /**
     * forgotPassword and forgotPasswordVerification post to the same endpoint. Only the body
     * differs: a key-value map here and a VerificationModel in the next call.
     */
    @POST("{language}/api/clients/forget_password")
    fun forgotPassword(@Path("language") language: String?, @Body email: Map<String?, String?>?): Call<MainResponseBody<Any>>
    @POST("{language}/api/clients/forget_password")
    fun forgotPasswordVerification(@Path("language") language: String?, @Body verificationModel: VerificationModel?): Call<MainResponseBody<Any>>
    /**
     * fcmToken travels in the query string of a PUT with no body, so a null value sends no
     * fcm_token parameter.
     */
    @PUT("{language}/api/client/update_fcm_token")
    fun updateFirebaseToken(@Header("x-api-key") userToken: String?, @Path("language") language: String?, @Query("fcm_token") fcmToken: String?): Call<MainResponseBody<JSONObject>>

}

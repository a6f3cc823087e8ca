/*
 * Holds one product as parsed from JSON by Gson, with each field bound to its key through
 * @SerializedName. The outer class carries flat price figures, media lists, a vendor and a list of
 * DetailsEntity groups, each holding SubdetailsEntity options, while two nested price classes
 * group the kilo and piece prices. Because the class has a no-argument constructor, a key missing
 * from the JSON leaves that field's initializer default (0, "", false or null) in place.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductModel {

    @Expose
    @SerializedName("id")
    val id: Int = 0
    @Expose
    @SerializedName("name")
    val name: String = ""
    @Expose
    @SerializedName("description")
    val description: String = ""


    @Expose
    @SerializedName("price")
    val price: Double = 0.0
    @Expose
    @SerializedName("price_after_discount")
    val priceAfterDiscount: Double = 0.0
    @Expose
    @SerializedName("discount")
    val discount: Double = 0.0
    @Expose
    @SerializedName("rate")
    val rate: Double = 0.0
    /**
     * The only var in the outer class, so the liked state can be changed on the object after
     * parsing; it is nullable and starts at false.
     */
    @Expose
    @SerializedName("liked")
    var isLiked: Boolean? =  false

    /**
     * A named, indexed group whose subdetails list stays null when its key is missing from the
     * JSON.
     */
    class DetailsEntity {
        @Expose
        @SerializedName("id")
        val id: Int = 0
        @Expose
        @SerializedName("name")
        val name: String = ""

        @Expose
        @SerializedName("index")
        val index: Int = 0
        @Expose
        @SerializedName("subdetails")
        val  subdetails: List<SubdetailsEntity>? = null

    }


    class SubdetailsEntity {
        @Expose
        @SerializedName("id")
        val id: Int = 0
        @Expose
        @SerializedName("name")
        val name: String = ""

        @Expose
        @SerializedName("price")
        val price: Double = 0.0
        /**
         * A nullable String here, unlike the Int type field in the two price classes below.
         */
        @Expose
        @SerializedName("type")
        val type: String? = ""
        @Expose
        @SerializedName("price_by_kilo")
        val priceByKilo: Double = 0.0
        @Expose
        @SerializedName("price_by_piece")
        val priceByPiece: Double = 0.0
        @Expose
        @SerializedName("index")
        val index: Int = 0
    }


    @Expose
    @SerializedName("images")
    val images: List<String>? = null
    @Expose
    @SerializedName("videos")
    val videos: List<String>? = null


    @Expose
    @SerializedName("prices")
    val prices: PricesEntity? = null


    /**
     * Uses the same class as pricesAfterDisount, so both keys parse into the same three fields.
     */
    @Expose
    @SerializedName("product_prices")
    val productPrices: PricesAfterDisountEntity? = null

    @Expose
    @SerializedName("prices_after_disount")
    val pricesAfterDisount: PricesAfterDisountEntity? = null


    @Expose
    @SerializedName("vendor")
    val vendor: VendorsModel? = null

    @Expose
    @SerializedName("image_path")
    val imagePath: String? = null


    @Expose
    @SerializedName("details")
    val details: List<DetailsEntity>? = null


    @Expose
    @SerializedName("sort")
    val sort: Int = 0

    /**
     * PricesEntity and PricesAfterDisountEntity declare identical fields and keys; only the Kotlin
     * type differs.
     */
    class PricesEntity {
        @Expose
        @SerializedName("price_by_kilo")
        val priceByKilo: Double = 0.0

        @Expose
        @SerializedName("price_by_piece")
        val priceByPiece: Double = 0.0

        @Expose
        @SerializedName("type")
        val type: Int = 0
    }


    class PricesAfterDisountEntity {
        @Expose
        @SerializedName("price_by_kilo")
        val priceByKilo: Double = 0.0

        @Expose
        @SerializedName("price_by_piece")
        val priceByPiece: Double = 0.0

        @Expose
        @SerializedName("type")
        val type: Int = 0
    }
}

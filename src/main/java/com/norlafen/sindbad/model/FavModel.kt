/*
 * Pairs a product with its list position; both can change later.
 */
package com.norlafen.sindbad.model

class FavModel(var positionInAdapter: Int, var item: ProductModel)
